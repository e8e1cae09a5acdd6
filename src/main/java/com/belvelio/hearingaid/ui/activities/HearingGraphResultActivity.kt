/*
 * Shows the left and right ear thresholds held in AppConstants as two series on a DallaLinGraph
 * and lets the user keep them as a profile. onCreate reads the profile name and save permission
 * from the intent, fills the graph in a runnable posted to its layout, and wires the two buttons
 * through ButtonClickListener. The companion functions serve the save flow: createProfileData
 * turns the same threshold lists into a DallaLin, saveProfile records its name and queues the
 * write off the main thread, and showDuplicateDialog asks before overwriting. findById keeps each
 * view it finds in a per-activity map.
 */
package com.belvelio.hearingaid.ui.activities

import app.login.ResourceIds
import app.hearing.util.AppConstants
import app.hearing.util.AppExecutors
import app.hearing.model.GraphData
import app.hearing.model.GraphSeries
import app.hearing.model.DallaLin
import app.hearing.ui.graph.DismissDialogListener
import app.hearing.ui.graph.SaveRecordsClickListener
import app.hearing.ui.graph.SaveResultRunnable
import com.belvelio.hearingaid.R
import com.belvelio.hearingaid.database.AdvancedHearingAidDatabase
import com.belvelio.hearingaid.main.MainApp
import com.belvelio.hearingaid.utils.DallaLinGraph

import android.graphics.Color
import android.graphics.Point
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity

class HearingGraphResultActivity : AppCompatActivity() {
    /**
     * Taken from MainApp in onCreate; reading it any earlier throws.
     */
    lateinit var database: AdvancedHearingAidDatabase
    /**
     * Stays false unless the intent carries profileName; ButtonClickListener reads it, and it sets
     * whether the save button is enabled.
     */
    var saveable = false
    /**
     * Created lazily by findById on its first call.
     */
    private var viewCache: HashMap<Int, View?>? = null
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_hearing_graph_test)
        database = (application as MainApp).database

        // isSaveAble defaults to true, but only when profileName is present; without profileName,
        // saving stays off.
        if (intent.hasExtra("profileName")) {
            val bundle = intent.extras!!
            val result = bundle.getString("profileName", "")
            saveable = bundle.getBoolean("isSaveAble", true)
            // An empty name leaves the layout's own text in place.
            if (result.length > 0) {
                val testResultTxt = findById<TextView>(ResourceIds.testResultText)
                testResultTxt.text = result
            }
        }

        // Posting to the layout's message queue defers the graph setup until after onCreate has
        // returned.
        findById<RelativeLayout>(ResourceIds.hearingGraphLayout).post {
            AppConstants.apply {
                val leftEar = GraphSeries().apply {
                    this.leftEar = true
                    color = Color.parseColor("#00366e")
                }

                var index = 0
                for (threshold in leftEarPoints) {
                    // Only every other pair is drawn: the post-increment tests 0, 1, 2 in turn, so
                    // indexes 0, 2, 4 are kept and six pairs give three points.
                    if (index++ % 2 == 1) continue
                    val point = Point()
                    // first becomes x and second becomes y exactly as stored, with no scaling
                    // here.
                    point.x = threshold.first
                    point.y = threshold.second
                    leftEar.points.add(point)
                }

                val rightEar = GraphSeries().apply {
                    this.leftEar = false
                    color = Color.RED
                }

                // Reset so the right ear also starts keeping from its first pair.
                index = 0
                for (threshold in rightEarPoints) {
                    if (index++ % 2 == 1) continue
                    val point = Point()
                    point.x = threshold.first
                    point.y = threshold.second
                    rightEar.points.add(point)
                }

                val graph = findById<DallaLinGraph>(ResourceIds.hearingGraph)
                graph.addDataSeries(leftEar)
                graph.addDataSeries(rightEar)
            }
        }
        findById<Button>(ResourceIds.cancelSave).setOnClickListener(ButtonClickListener(0, this))
        findById<Button>(ResourceIds.saveSetting).setOnClickListener(ButtonClickListener(1, this))
        // The enabled state follows saveable as read from the intent above.
        findById<Button>(ResourceIds.saveSetting).isEnabled=saveable
    }

    // Looks a view up once and keeps it for later calls
    @Suppress("UNCHECKED_CAST")
    fun <T : View> findById(id: Int): T {
        if (viewCache == null) {
            viewCache = HashMap()
        }
        // A stored null counts as absent, so ids not found before are looked up again; if the view
        // is still missing, the cast to the non-null type throws.
        var view = viewCache!![id]
        if (view == null) {
            view = findViewById(id)
            viewCache!![id] = view
        }
        return view as T
    }

    companion object {
        /**
         * Samples the same eleven frequencies, 125 to 8000, for each ear through pointFor, reading
         * the same lists the graph draws from; only the two ears are set on the returned DallaLin.
         */
        fun createProfileData(activity: HearingGraphResultActivity): DallaLin {
            val left = GraphData().apply {
                AppConstants.run {
                    freq125 = pointFor(125, leftEarPoints)
                    freq250 = pointFor(250, leftEarPoints)
                    freq500 = pointFor(500, leftEarPoints)
                    freq750 = pointFor(750, leftEarPoints)
                    freq1000 = pointFor(1000, leftEarPoints)
                    freq1500 = pointFor(1500, leftEarPoints)
                    freq2000 = pointFor(2000, leftEarPoints)
                    freq3000 = pointFor(3000, leftEarPoints)
                    freq4000 = pointFor(4000, leftEarPoints)
                    freq6000 = pointFor(6000, leftEarPoints)
                    freq8000 = pointFor(8000, leftEarPoints)
                }
            }

            val right = GraphData().apply {
                AppConstants.run {
                    freq125 = pointFor(125, rightEarPoints)
                    freq250 = pointFor(250, rightEarPoints)
                    freq500 = pointFor(500, rightEarPoints)
                    freq750 = pointFor(750, rightEarPoints)
                    freq1000 = pointFor(1000, rightEarPoints)
                    freq1500 = pointFor(1500, rightEarPoints)
                    freq2000 = pointFor(2000, rightEarPoints)
                    freq3000 = pointFor(3000, rightEarPoints)
                    freq4000 = pointFor(4000, rightEarPoints)
                    freq6000 = pointFor(6000, rightEarPoints)
                    freq8000 = pointFor(8000, rightEarPoints)
                }
            }

            return DallaLin().apply {
                leftEar = left
                rightEar = right
            }
        }

        @JvmStatic
        fun saveProfile(activity: HearingGraphResultActivity, profile: DallaLin) {
            val preferences = (activity.application as MainApp).appPreferences
            // apply() writes the preference asynchronously; the name is recorded before the
            // database save is queued, so it is set even if that save fails.
            preferences.edit().putString(activity.getString(R.string.current_profile), profile.name).apply()
            // SaveResultRunnable runs on the disk IO executor and receives only the activity.
            AppExecutors.instance.diskIO.execute(SaveResultRunnable(activity))
        }

        @JvmStatic
        fun showToast(activity: HearingGraphResultActivity, message: String) {
            Toast.makeText(activity, message, Toast.LENGTH_SHORT).show()
        }

        fun showDuplicateDialog(activity: HearingGraphResultActivity, profile: DallaLin, dallaLin: DallaLin, parentDialog: AlertDialog) {
            val mbuilder = AlertDialog.Builder(activity)
            mbuilder.setTitle(activity.getString(R.string.DuplicateDallaLin))
                    .setMessage(activity.getString(R.string.overwriteDallaLin))
            // Yes passes both profiles and the parent dialog to SaveRecordsClickListener; the
            // parent dialog is not dismissed here.
            mbuilder.setPositiveButton(activity.getString(R.string.yes), SaveRecordsClickListener(activity, dallaLin, profile, parentDialog))
            // No uses one shared DismissDialogListener instance rather than a new listener.
            mbuilder.setNegativeButton(activity.getString(R.string.no), DismissDialogListener.instance)
            val dialog = mbuilder.create()
            dialog.show()
        }
    }
}
