/*
 * Copies the thread's current StrictMode policy and only adds permitNetwork, so its other checks
 * stay and other threads keep their own policies.
 */
package app.hearing.aid.network

import android.os.StrictMode

/**
 * Network set-up the app runs before it builds a request: the calling thread's StrictMode policy
 * is relaxed to allow network access, so building the client and request there is not flagged.
 */
object ApiConfig {

    fun prepare() {
        StrictMode.setThreadPolicy(StrictMode.ThreadPolicy.Builder(StrictMode.getThreadPolicy()).permitNetwork().build())
    }
}
