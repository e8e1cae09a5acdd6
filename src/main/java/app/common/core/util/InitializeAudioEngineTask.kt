/*
 * Reads a profile name from the preferences and looks it up through the profile DAO. On a match,
 * it stores the profile in the shared Ref before calling AudioUtils.applyProfile, so whoever
 * shares the Ref sees it in holder.element.
 */
package app.common.core.util

import android.content.Context
import android.content.SharedPreferences
import android.util.Log
import app.hearing.database.DallaLinDaoImpl
import app.hearing.model.DallaLin
import app.util.AudioUtils
import com.belvelio.hearingaid.R
import com.belvelio.hearingaid.database.AdvancedHearingAidDatabase
import kotlin.jvm.internal.Ref

/**
 * Loads the current hearing profile, the one whose name is stored under R.string.current_profile,
 * from the database into holder and hands it to the engine. With no stored name or no profile of
 * that name, holder keeps what it holds; tag names the task in the log.
 */
class InitializeAudioEngineTask(
    private val tag: String,
    private val preferences: SharedPreferences,
    private val context: Context,
    private val database: AdvancedHearingAidDatabase,
    private val holder: Ref.ObjectRef<DallaLin>
) : Runnable {

    override fun run() {
        // With nothing stored, the name is "", which is then looked up like any other name.
        val name = preferences.getString(context.getString(R.string.current_profile), "")!!
        // The cast is needed because DallaLinDao declares no methods. findByName is a blocking
        // Room query, so run() belongs on a worker thread.
        val profile = (database.getProfileDao() as DallaLinDaoImpl).findByName(name)
        if (profile == null) {
            Log.i(tag, "no stored profile named \"$name\"")
            return
        }
        holder.element = profile
        AudioUtils.applyProfile(profile)
    }
}
