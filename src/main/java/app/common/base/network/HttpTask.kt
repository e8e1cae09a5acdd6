/*
 * Executes an OkHttp call synchronously on whatever thread runs it, then posts only the body
 * string to the main thread, so onResponse never runs on the calling thread.
 */
package app.common.base.network

import android.util.Log
import app.hearing.util.AppExecutors
import okhttp3.Call
import java.io.IOException

/**
 * Runs the call on the executor thread it is handed to and passes the response body, whatever the
 * HTTP status, to onResponse on the main thread, where the handlers update views. A call that
 * fails without a response (no connection, timeout) is logged and onResponse is not invoked.
 */
class HttpTask(private val call: Call, private val onResponse: (String) -> Unit) : Runnable {

    override fun run() {
        val body = try {
            // use closes the response even if reading the body throws; a missing body yields "".
            call.execute().use { response -> response.body()?.string() ?: "" }
        } catch (e: IOException) {
            Log.e("HttpTask", "${call.request().url()} failed", e)
            return
        }
        AppExecutors.instance.mainThread.execute { onResponse(body) }
    }
}
