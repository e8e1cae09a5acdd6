/*
 * Shows the saved hearing test profiles, lets the user select, edit or delete one, and opens
 * DallaLinActivity to record a new test. On every resume, LoadProfilesTask runs on the disk
 * executor to reload the profiles behind hearingTests. Tapping a row goes through onItemClick to
 * applyProfile, which stores the name in prefs, hands the profile to AudioUtils, rebuilds the
 * shared AppConstants ear point lists and posts a graph refresh. Each selection rewires the edit
 * and delete icons to that index, and the companion's dialog helpers take the fragment as an
 * argument. Views are found through findCachedView, whose cache is emptied in onDestroyView.
 */
package app.dallalin

import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import android.widget.Toast
import androidx.activity.OnBackPressedCallback
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.hearing.audio.IntPair
import app.hearing.model.DallaLin
import app.hearing.ui.test.DallaLinAdapter
import app.hearing.ui.test.IconAdapter
import app.hearing.util.AppConstants
import app.hearing.util.AppExecutors
import app.login.ResourceIds
import com.belvelio.hearingaid.R
import com.belvelio.hearingaid.database.AdvancedHearingAidDatabase
import com.belvelio.hearingaid.main.MainApp
import com.belvelio.hearingaid.services.AudioEffectService
import com.belvelio.hearingaid.ui.activities.DallaLinActivity
import com.zallaro.ZallaRo
import app.util.AudioUtils
import java.util.Locale

class DallaLinFragment : Fragment(), DallaLinAdapter.OnItemClickListener {
    /**
     * Set from the application in onCreateView, so reading it earlier throws because it is
     * lateinit.
     */
    lateinit var database: AdvancedHearingAidDatabase
    /**
     * Stays false until the first applyProfile call while attached, and that first call only sets
     * it, so the audio service is restarted only from the second selection onward.
     */
    private var appliedProfile = false

    private val TAG: String = "DallaLinFragment"
    /**
     * Maps a view id to the view found for it. It is created lazily and cleared in onDestroyView,
     * so views from a destroyed layout are not handed out after the view is recreated.
     */
    private var viewCache: HashMap<Int, View?>? = null
    /**
     * Indices from the list rows, the icon listeners and the dialogs all point into this list, so
     * they must stay valid for its current contents.
     */
    @JvmField var hearingTests: ArrayList<DallaLin> = ArrayList()
    @JvmField var prefs: SharedPreferences? = null
    /**
     * indexOfCurrentProfile compares this by exact, case-sensitive name.
     */
    @JvmField var currentProfile = "N/A"

    override fun onDestroyView() {
        super.onDestroyView()
        viewCache?.clear()
    }

    /**
     * Hides or shows the graph, its labels, the list and the edit and delete icons together. Every
     * id must exist in the inflated layout, or the `!!` throws.
     */
    fun setGraphVisibility(visibility: Int) {
        findCachedView(ResourceIds.frequenciesTxtView)!!.visibility = visibility
        findCachedView(ResourceIds.ll_dallaLinMainGraph)!!.visibility = visibility
        findCachedView(ResourceIds.graphLegend)!!.visibility = visibility
        findCachedView(ResourceIds.dallaLinRecyclerView)!!.visibility = visibility
        findCachedView(ResourceIds.editProfileIcon)!!.visibility = visibility
        findCachedView(ResourceIds.deleteProfileIcon)!!.visibility = visibility
    }

    override fun onResume() {
        super.onResume()
        // Reloads on every resume, so tests saved in DallaLinActivity appear when returning
        // here.
        AppExecutors.instance.diskIO.execute(LoadProfilesTask(this))
    }

    /**
     * Holds the profile index captured when the icons were wired. Type 0 opens the delete
     * confirmation, type 1 opens the edit dialog, and any other type throws.
     */
    inner class ProfileButtonListener(
        private val type: Int,
        private val index: Int,
        private val fragment: DallaLinFragment
    ) : View.OnClickListener {

        override fun onClick(v: View?) {
            when (type) {
                0 -> {
                    confirmDelete(fragment,index)
                }
                1 -> {
                    showEditDialog(fragment,index)
                }
                else -> {
                    throw NullPointerException()
                }
            }
        }
    }

    /**
     * Returns the cached view, or else looks the id up in the current root and stores the result.
     * With no root view, it returns null and caches nothing. A lookup that finds nothing stores
     * null, which makes the next call search again.
     */
    fun findCachedView(id : Int): View? {
        if (viewCache == null) {
            viewCache = HashMap()
        }
        var cacheView = viewCache!![id]
        if (cacheView == null) {
            val rawView = view ?: return null
            cacheView = rawView.findViewById(id)
            viewCache!![id] = cacheView
        }
        return cacheView
    }


    /**
     * Takes prefs and database from the application before inflating, so both are ready by
     * onViewCreated and onResume.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        prefs = (requireActivity().application as MainApp).appPreferences
        database = (requireActivity().application as MainApp).database

        return inflater.inflate(R.layout.fragment_hearing_test, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // A back press finishes the hosting activity instead of popping the fragment. The callback
        // is bound to viewLifecycleOwner, so it is removed along with the view.
        requireActivity()
            .onBackPressedDispatcher
            .addCallback(viewLifecycleOwner, object : OnBackPressedCallback(true) {
                override fun handleOnBackPressed() {
                    requireActivity().finish()
                }
            })


        findCachedView(ResourceIds.newDallaLinBtn)!!.setOnClickListener {
            // The create_new_profile entry is not counted toward the limit. For example, with a
            // limit of 5, that entry plus five tests counts 5 and shows the toast, while four
            // tests count 4 and open the test screen.
            if (hearingTests.count { it.name != getString(R.string.create_new_profile) } < AppConstants.HEARING_TEST_LIMIT) {
                // Stops the effect service before the test screen is opened.
                AudioEffectService.stopIfRunning(requireContext())
                val intent = Intent(activity, DallaLinActivity::class.java)
                startActivity(intent)
            } else {
                Toast.makeText(
                    requireContext(),
                    getString(R.string.maxDallaLinLimitMsg, AppConstants.HEARING_TEST_LIMIT.toString()),
                    Toast.LENGTH_SHORT
                ).show()
            }
        }
    }

    override fun onItemClick(view: View, position: Int) {
        applyProfile(position)
    }

    fun applyProfile(index: Int) {
        // Rewires both icons on every selection so that delete and edit act on the row that was
        // just picked.
        findCachedView(ResourceIds.deleteProfileIcon)!!.setOnClickListener (ProfileButtonListener(0, index,this) )
        findCachedView(ResourceIds.editProfileIcon)!!.setOnClickListener (ProfileButtonListener(1, index ,this))
        if (activity != null) {
            // Restart the running audio effect so the newly selected profile takes effect
            if (AudioEffectService.isRunning && appliedProfile) {
                // The work is queued on the disk executor and then moved straight back to the UI
                // thread, because the view and Handler calls below need the main thread.
                AppExecutors.instance.diskIO.execute {
                        requireActivity().runOnUiThread {
                            // The graph stays hidden behind the loading indicator during the 2000
                            // ms gap between stop and start. The restart still runs, through the
                            // application context, when the screen is left in that gap.
                            showLoading(this)
                            val appContext = requireContext().applicationContext
                            AudioEffectService.stopIfRunning(appContext)
                            Handler(Looper.getMainLooper()).postDelayed({
                                AudioEffectService.start(appContext)
                                if (view != null) hideLoading(this)
                            }, 2000)
                        }

                }
            } else {
                appliedProfile = true
            }
        }

        // An index outside hearingTests throws here. This comes after the icons are rewired and
        // the restart is scheduled.
        val dallaLin = hearingTests[index]
        val profileName = dallaLin.name

        if (prefs != null) {
            prefs!!.edit().putString(requireContext().getString(R.string.current_profile), profileName).apply()
        }
        AudioUtils.applyProfile(dallaLin)
        prefs!!.edit().putString(getString(R.string.current_profile), hearingTests[index].name).apply()

        // Builds a new list for each ear, pairing each of 11 frequencies from 125 Hz to 8000 Hz
        // with the profile's value. Any code that reads AppConstants afterwards sees these lists.
        AppConstants.leftEarPoints = ArrayList()
        AppConstants.leftEarPoints.add(IntPair(125, hearingTests[index].leftEar.freq125))
        AppConstants.leftEarPoints.add(IntPair(250, hearingTests[index].leftEar.freq250))
        AppConstants.leftEarPoints.add(IntPair(500, hearingTests[index].leftEar.freq500))
        AppConstants.leftEarPoints.add(IntPair(750, hearingTests[index].leftEar.freq750))
        AppConstants.leftEarPoints.add(IntPair(1000, hearingTests[index].leftEar.freq1000))
        AppConstants.leftEarPoints.add(IntPair(1500, hearingTests[index].leftEar.freq1500))
        AppConstants.leftEarPoints.add(IntPair(2000, hearingTests[index].leftEar.freq2000))
        AppConstants.leftEarPoints.add(IntPair(3000, hearingTests[index].leftEar.freq3000))
        AppConstants.leftEarPoints.add(IntPair(4000, hearingTests[index].leftEar.freq4000))
        AppConstants.leftEarPoints.add(IntPair(6000, hearingTests[index].leftEar.freq6000))
        AppConstants.leftEarPoints.add(IntPair(8000, hearingTests[index].leftEar.freq8000))

        AppConstants.rightEarPoints = ArrayList()
        AppConstants.rightEarPoints.add(IntPair(125, hearingTests[index].rightEar.freq125))
        AppConstants.rightEarPoints.add(IntPair(250, hearingTests[index].rightEar.freq250))
        AppConstants.rightEarPoints.add(IntPair(500, hearingTests[index].rightEar.freq500))
        AppConstants.rightEarPoints.add(IntPair(750, hearingTests[index].rightEar.freq750))
        AppConstants.rightEarPoints.add(IntPair(1000, hearingTests[index].rightEar.freq1000))
        AppConstants.rightEarPoints.add(IntPair(1500, hearingTests[index].rightEar.freq1500))
        AppConstants.rightEarPoints.add(IntPair(2000, hearingTests[index].rightEar.freq2000))
        AppConstants.rightEarPoints.add(IntPair(3000, hearingTests[index].rightEar.freq3000))
        AppConstants.rightEarPoints.add(IntPair(4000, hearingTests[index].rightEar.freq4000))
        AppConstants.rightEarPoints.add(IntPair(6000, hearingTests[index].rightEar.freq6000))
        AppConstants.rightEarPoints.add(IntPair(8000, hearingTests[index].rightEar.freq8000))
        // Posting to the graph layout runs GraphRefreshTask on the UI thread after pending layout
        // work has finished.
        findCachedView(ResourceIds.hearingGraphLayoutFrag)!!.post(GraphRefreshTask(this))

    }


    companion object {

        /**
         * Chooses the label by case: a blank name gives the name-missing string, the
         * create_new_profile or DefaultProfile name gives stop_create_new_changing, a null or
         * blank icon gives "no_icon", and anything else gives an empty string. For example, name
         * "Office" with a null icon returns "no_icon".
         */
        fun getProfileLabel(ctx: Context, sName: String, icon: String?): String {
            return if (sName.isNotBlank()) {
                when (true) {
                    (sName == ctx.getString(R.string.create_new_profile)) -> {
                        return ctx.getString(R.string.stop_create_new_changing)
                    }
                    (sName == ctx.getString(R.string.DefaultProfile)) -> {
                        ctx.getString(R.string.stop_create_new_changing)
                    }
                    (icon == null || icon.isBlank()) -> {
                        "no_icon"
                    }
                    else -> ""
                }
            } else {
                ctx.getString(R.string.dallaLinNameMissing)
            }
        }

        @JvmStatic
        fun loadProfiles(fragment: DallaLinFragment) {
            AppExecutors.instance.diskIO.execute(LoadProfilesTask(fragment))
        }

        /**
         * Swaps the graph views for the loading indicator. The cast throws if the indicator view
         * is missing or is not a ZallaRo.
         */
        fun showLoading(fragment: DallaLinFragment) {
            fragment.setGraphVisibility(View.GONE)
            (fragment.findCachedView(ResourceIds.loadingIndicator) as ZallaRo).visibility = View.VISIBLE
        }

        /**
         * Reverses showLoading: the graph views come back and the indicator is hidden.
         */
        fun hideLoading(fragment: DallaLinFragment) {
            fragment.setGraphVisibility(View.VISIBLE)
            (fragment.findCachedView(ResourceIds.loadingIndicator) as ZallaRo).visibility = View.GONE
        }

        @JvmStatic
        fun indexOfCurrentProfile(fragment: DallaLinFragment): Int {
            val testSize: Int = fragment.hearingTests.size
            for (i in 0 until testSize) {
                if (fragment.currentProfile == fragment.hearingTests[i].name) {
                    return i
                }
            }
            return -1
        }

        /**
         * Does nothing when the fragment is detached or the position is out of range. Yes hands
         * the deletion to DeleteProfileClickListener, and No uses the shared
         * DismissClickListener.instance.
         */
        fun confirmDelete(fragment: DallaLinFragment, position: Int) {
            if (fragment.activity == null) {
                return
            }
            if (position < fragment.hearingTests.size) {
                val alertBuilder: AlertDialog.Builder = AlertDialog.Builder(fragment.activity)
                alertBuilder.setTitle(fragment.getString(R.string.confirm))
                var leadingTxt: String = fragment.getString(R.string.confirm_dallalin_delete_msg)
                // Places the profile's name into the message template through a format
                // placeholder.
                leadingTxt = java.lang.String.format(leadingTxt, fragment.hearingTests[position].name)
                alertBuilder.setMessage(leadingTxt)
                alertBuilder.setPositiveButton(
                    fragment.getString(R.string.yes),
                    DeleteProfileClickListener(fragment, position)
                )
                alertBuilder.setNegativeButton(
                    fragment.getString(R.string.no),
                    DismissClickListener.instance
                )
                alertBuilder.create().show()
            }
        }

        /**
         * Does nothing when the fragment is detached or the position is out of range. The dialog
         * is filled with the profile's current name and icon, and the old name is captured for
         * SaveTestClickListener. The transparent window background lets the custom layout draw its
         * own background. The button listeners are attached after show().
         */
        fun showEditDialog(fragment: DallaLinFragment, position: Int) {
            if (fragment.activity == null) {
                return
            }
            if (position < fragment.hearingTests.size) {
                val ctx = fragment.activity
                val alertDialog: AlertDialog.Builder = AlertDialog.Builder(ctx)
                val editView = View.inflate(fragment.activity, R.layout.dialog_layout_save_edit_profile, null)
                val recyclerView = editView.findViewById<RecyclerView>(ResourceIds.iconRecyclerView)
                recyclerView.layoutManager = LinearLayoutManager(
                    fragment.activity,
                    LinearLayoutManager.HORIZONTAL, false)
                editView.findViewById<TextView>(ResourceIds.title).text = fragment.getString(R.string.EditProfile)
                editView.findViewById<EditText>(ResourceIds.new_name).setText(fragment.hearingTests[position].name)
                val profileIconAdapter = IconAdapter(fragment.requireContext(), fragment.hearingTests[position].icon)
                editView.findViewById<RecyclerView>(ResourceIds.iconRecyclerView).adapter = profileIconAdapter
                val oldProfileTitle: String = fragment.hearingTests[position].name
                alertDialog.setView(editView)
                val customDialog: AlertDialog = alertDialog.create()
                customDialog.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
                customDialog.show()

                editView.findViewById<Button>(ResourceIds.cancelBtn).setOnClickListener(DismissDialogListener(customDialog))
                editView.findViewById<Button>(ResourceIds.saveBtn).setOnClickListener(
                    SaveTestClickListener(fragment, editView, oldProfileTitle, position, customDialog))
            }
        }

        @JvmStatic
        fun findProfileByName(fragment: DallaLinFragment, title: String?): DallaLin? {
            val profilesWithTitle = ArrayList<DallaLin>()
            for (model in fragment.hearingTests) if (model.name.uppercase(Locale.ROOT) == title!!.uppercase(Locale.ROOT)) profilesWithTitle.add(model)
            if (profilesWithTitle.size == 1) {
                return profilesWithTitle[0]
            }
            return null
        }
    }
}
