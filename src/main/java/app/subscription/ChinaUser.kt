/*
 * Holds a subscription state that is shared across the process and stored as Gson JSON in app
 * preferences. getInstance loads it once from there. updateFromJson merges a server response into
 * it and then persists through save.
 */
package app.subscription

import android.content.Context
import android.util.Log
import com.belvelio.hearingaid.R
import com.belvelio.hearingaid.main.MainApp
import com.google.gson.Gson
import com.google.gson.annotations.SerializedName
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import org.json.JSONObject

data class ChinaUser(
    @SerializedName("freeTrial") var inFreeTrial: Boolean = false,
    @SerializedName("eDate") var subExpirationDate: Date? = null,
    @SerializedName("subStatus") var subStatus: Int? = null,
    @SerializedName("buyCount") var buyCount: Int? = null
) {

    companion object ChinaUserStore {

        @Volatile private var INSTANCE: ChinaUser? = null

        fun getInstance(applicationContext: Context): ChinaUser{
            // The second null check inside the lock keeps two threads that both saw null from each
            // loading a copy.
            return INSTANCE ?: synchronized(this) {
                INSTANCE ?: load(applicationContext).also { INSTANCE = it }
            }
        }

        fun load(context: Context?): ChinaUser {
            // The context must be the MainApp application object; any other context fails this
            // cast.
            val app = context as MainApp
            val p = app.appPreferences
            val json = p.getString(context.getString(R.string.pChinaUser), "")
            // An empty stored value gives a default user with no free trial and every other field
            // null.
            val chinaUser = if (json == "") ChinaUser() else Gson().fromJson(json, ChinaUser::class.java)
            return chinaUser
        }

        fun save(applicationContext: Context){
            val app = applicationContext as MainApp
            val p = app.appPreferences
            // This writes app.getAppComponent() rather than the receiver, so an update persists
            // only on that shared instance.
            val chinaUser = app.getAppComponent()
            val gson = Gson()
            p.edit().putString(
                applicationContext.getString(R.string.pChinaUser),
                gson.toJson(chinaUser)
            ).apply()
        }

    }

    fun updateFromJson(context: Context, data: JSONObject){
        // A key that is missing or null in data leaves its field unchanged.
        if (data.has("in_free_trial") && !data.isNull("in_free_trial")) {
            // Only the integer 1 gives true and any other integer gives false; a non-integer value
            // throws on the cast.
            inFreeTrial = data.get("in_free_trial") as Int == 1
        }
        if (data.has("sub_expiration") && !data.isNull("sub_expiration")) {
            val eDateString = data.get("sub_expiration") as String
            val sdf = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH)
            try {
                subExpirationDate = sdf.parse(eDateString)
            } catch (e: Exception) {
                // A string that does not match the pattern clears the date instead of keeping the
                // earlier one.
                subExpirationDate = null
                Log.e("ChinaUser", Log.getStackTraceString(e))
            }
        }
        if (data.has("sub_status") && !data.isNull("sub_status")) {
            subStatus = data.get("sub_status") as Int
        }
        ChinaUser.save(context.applicationContext)
    }

}
