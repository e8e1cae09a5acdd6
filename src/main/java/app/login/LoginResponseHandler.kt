/*
 * Reacts to the server's login reply, which arrives as a JSON string through invoke. On result "0"
 * it saves the user id and posts a free-trial request, which is answered by
 * FreeTrialResponseHandler. Otherwise it may show a wrong-code toast and always resets the login
 * button.
 */
package app.login

import android.widget.Toast
import com.belvelio.hearingaid.LoginActivity
import com.belvelio.hearingaid.R
import app.common.base.network.HttpTask
import app.hearing.util.AppExecutors
import okhttp3.MediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody
import org.json.JSONException
import org.json.JSONObject

class LoginResponseHandler(private val activity: LoginActivity) : (String) -> Unit {

    override operator fun invoke(ret: String) {
        // JSONObject throws JSONException on non-JSON text, and get throws if a key is missing.
        val res = JSONObject(ret)
        // The check matches only the string "0"; a numeric 0 comes back as an Integer and fails
        // it.
        if (res.get("result") == "0") {
            val userId = res.get("id")
            // The cast throws ClassCastException if the server sends the id as a number.
            activity.prefs.edit().putString(activity.getString(R.string.pUserId), userId as String)
                .apply()
            // Request a free trial for every new user.
            val freeTrialUserId = res.get("id") as String
            val onResponse = FreeTrialResponseHandler(activity)
            val client = OkHttpClient()
            val json = JSONObject()
            try {
                json.put("id", freeTrialUserId)
            } catch (e: JSONException) {
                e.printStackTrace()
            }
            // The body is the JSON object {"id": <user id>}.
            val body = RequestBody.create(
                MediaType.parse("application/json; charset=utf-8"),
                json.toString()
            )
            val request = Request.Builder()
                .url("https://api.hearing-app.example/api.php/buyFreeTrial")
                .addHeader("X-API-Key", "YOUR_API_KEY")
                .method("POST", body)
                .build()
            val call = client.newCall(request)
            // The call is handed to HttpTask on the networkIO executor, not run on the calling
            // thread.
            AppExecutors.instance.networkIO.execute(HttpTask(call, onResponse))
        } else {
            // Only this exact message gets a toast; any other failure just resets the button.
            if (res.get("msg") == "wrong sms code") {
                Toast.makeText(
                    activity,
                    activity.getString(R.string.errorWrongSMSCode),
                    Toast.LENGTH_LONG
                ).show()
            }
            activity.resetLoginButton(activity.getString(R.string.Login))
        }
    }

}
