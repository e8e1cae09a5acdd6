/*
 * Saves the current hearing-graph result as a new named profile from the save dialog. The click
 * listener validates the trimmed name and chosen icon, builds the profile data from the activity
 * and hands it to GraphSaveTask on the disk executor. When the name is free, that task inserts the
 * profile, then closes the dialog and the activity. When the name is taken, it queues
 * GraphSaveUiPoster, which switches to the UI thread so GraphSaveUiRunnable can show the duplicate
 * dialog with both profiles.
 */
package app.hearing.ui.graph

import android.view.View
import android.widget.EditText
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import app.login.ResourceIds
import app.hearing.database.DallaLinDaoImpl
import app.hearing.util.AppExecutors
import app.hearing.model.DallaLin
import app.dallalin.DallaLinFragment
import app.hearing.ui.test.IconAdapter
import com.belvelio.hearingaid.R
import com.belvelio.hearingaid.ui.activities.HearingGraphResultActivity

class GraphSaveClickListener(val activity: HearingGraphResultActivity, private val view: View, val dialog: AlertDialog) : View.OnClickListener {
    override fun onClick(v: View) {
        val newDallaLinName = view.findViewById<EditText>(ResourceIds.new_name).text.toString().trim()
        val iconRecyclerView = view.findViewById<RecyclerView>(ResourceIds.iconRecyclerView)
        val adapter = iconRecyclerView.adapter as IconAdapter
        val selectedIconName = adapter.getSelectedIconName()
        val errorString = DallaLinFragment.getProfileLabel(activity, newDallaLinName, selectedIconName)
        if (errorString != "") {
            // A missing icon has no text field to mark, so it is reported as a toast instead.
            if (errorString == "no_icon") {
                Toast.makeText(activity, activity.getString(R.string.pickIcon), Toast.LENGTH_LONG).show()
            } else {
                view.findViewById<EditText>(ResourceIds.new_name).error = errorString
            }
        } else {
            // Name and icon are set only after validation passes, so the profile handed to the
            // task always carries the checked name and a selected icon.
            val profileData = HearingGraphResultActivity.createProfileData(activity)
            profileData.setName(newDallaLinName)
            profileData.setIcon(selectedIconName!!)
            AppExecutors.instance.diskIO.execute(GraphSaveTask(this, profileData))
        }
    }

    /**
     * Runs on the disk executor, so the database lookup and insert stay off the UI thread.
     */
    class GraphSaveTask(val listener: GraphSaveClickListener, val dallaLin: DallaLin) : Runnable {
        override fun run() {
            // does profile exist?
            val duplicateLabelTest = (listener.activity.database!!.getProfileDao() as DallaLinDaoImpl).findByName(dallaLin.getName())
            if (duplicateLabelTest == null) {
                // safe to insert
                (listener.activity.database!!.getProfileDao() as DallaLinDaoImpl).insertAll(dallaLin)
                HearingGraphResultActivity.saveProfile(listener.activity, dallaLin)
                listener.dialog.dismiss()
                listener.activity.finish()
            } else {
                // The duplicate dialog has to be built on the UI thread, so this queues a poster
                // that switches to it through runOnUiThread.
                AppExecutors.instance.diskIO.execute(GraphSaveUiPoster(this, duplicateLabelTest))
            }
        }

        class GraphSaveUiPoster(val task: GraphSaveTask, val dallaLin: DallaLin) : Runnable {
            override fun run() {
                task.listener.activity.runOnUiThread(GraphSaveUiRunnable(this))

            }

            class GraphSaveUiRunnable(val poster: GraphSaveUiPoster) : Runnable {
                override fun run() {
                    // The dialog receives the unsaved profile, the stored profile with the same
                    // name, and the save dialog so it can be closed afterwards.
                    HearingGraphResultActivity.showDuplicateDialog(poster.task.listener.activity, poster.task.dallaLin, poster.dallaLin, poster.task.listener.dialog)
                }
            }
        }
    }
}
