/*
 * Hosts the app's main screen, a bottom menu with three tabs whose fragments are swapped into
 * R.id.container by navigateToFragment, which also recolours the menu. onCreate opens the home
 * tab, then, on every tenth counted app start and only when a user id is stored, posts the id to
 * the server on a background executor with ChinaStatusCallback handling the reply. onResume
 * compares the app component's ChinaUser expiry date with the current time and shows a
 * non-cancelable expiry dialog, first with a grace-period message and later with a paywall path
 * that finishes the activity. View lookups go through findViewCached, and the nested listeners
 * reuse the shared alertDialog and prefs.
 */
package com.belvelio.hearingaid.ui.activities

import android.Manifest
import android.app.AlertDialog
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.SharedPreferences
import android.content.pm.PackageManager
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import com.belvelio.hearingaid.R
import com.belvelio.hearingaid.main.MainApp
import com.google.android.material.snackbar.Snackbar
import app.login.ResourceIds
import app.hearing.aid.network.ApiConfig
import app.hearing.util.AppExecutors
import app.common.base.network.HttpTask
import app.subscription.ChinaUser
import app.dallalin.DallaLinFragment
import app.dallalin.HomeFragment
import app.dallalin.SettingsFragment
import app.hearing.ui.graph.ChinaStatusCallback
import app.hearing.ui.graph.ChinaStatusFunction
import me.grantland.widget.AutofitTextView
import okhttp3.MediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody
import uk.co.deanwild.materialshowcaseview.MaterialShowcaseSequence
import uk.co.deanwild.materialshowcaseview.MaterialShowcaseView
import uk.co.deanwild.materialshowcaseview.ShowcaseConfig
import org.json.JSONException
import org.json.JSONObject
import java.util.Calendar
import java.util.Date
import java.util.HashMap
import java.util.concurrent.TimeUnit

class MainActivity : AppCompatActivity() {
    
    /**
     * Exposed as a plain Java field so other classes can read the tag directly.
     */
    @JvmField val logTag = "MainActivityDebug"
    /**
     * showPermissionDialog compares against this; any other request code gets the microphone
     * wording.
     */
    private val phoneStatePermissionRequestCode = 1
    /**
     * Created once in onCreate and reused by onResume and DialogDismissListener, so it must exist
     * before the first onResume.
     */
    lateinit var alertDialog: AlertDialog
    /**
     * Created lazily by findViewCached on its first call.
     */
    private var viewCache: HashMap<Int, View?>? = null
    /**
     * Taken from the app component in onCreate; onResume reads it to work out how long ago the
     * subscription expired.
     */
    lateinit var chinaUser: ChinaUser
    /**
     * Preferences from MainApp, separate from the app_mode preferences read in onCreate; they hold
     * the first-open, grace-period and purchase flags.
     */
    private lateinit var prefs: SharedPreferences
    
    /**
     * Selects a tab by comparing the name with the string resources for home, hearing test and
     * settings; any other name changes nothing. The chosen tab's icon and label get colorMain and
     * the other two get colorUnSelectedText with transparent backgrounds.
     */
    fun navigateToFragment(newFragClassName: String) {
        
        if (newFragClassName == getString(R.string.home)) {
            
            findViewCached<ImageView>(ResourceIds.homeNavIcon).setColorFilter(ContextCompat.getColor(applicationContext, R.color.colorMain))
            findViewCached<AutofitTextView>(ResourceIds.homeNavText).setTextColor(ContextCompat.getColor(applicationContext, R.color.colorMain))
            
            findViewCached<ImageView>(ResourceIds.dallaLinNavIcon).setColorFilter(ContextCompat.getColor(applicationContext, R.color.colorUnSelectedText))
            findViewCached<AutofitTextView>(ResourceIds.dallaLinNavText).setTextColor(ContextCompat.getColor(applicationContext, R.color.colorUnSelectedText))
            findViewCached<LinearLayout>(ResourceIds.dallaLinMenuItem).setBackgroundColor(ContextCompat.getColor(applicationContext, android.R.color.transparent))
            
            findViewCached<ImageView>(ResourceIds.settingNavIcon).setColorFilter(ContextCompat.getColor(applicationContext, R.color.colorUnSelectedText))
            findViewCached<AutofitTextView>(ResourceIds.settingNavText).setTextColor(ContextCompat.getColor(applicationContext, R.color.colorUnSelectedText))
            findViewCached<LinearLayout>(ResourceIds.settingMenuItem).setBackgroundColor(ContextCompat.getColor(applicationContext, android.R.color.transparent))
            
            // check if already added
            val fragment = supportFragmentManager.findFragmentByTag(getString(R.string.home))
            // show the existing home fragment, or add a new one
            if(fragment != null){
                // replace removes every other fragment in the container and puts the existing home
                // fragment back; show is needed because the other tabs leave it hidden.
                val ft = supportFragmentManager.beginTransaction()
                ft.replace(R.id.container, fragment)
                ft.show(fragment)
                ft.commit()
            }else{
                // The home fragment is created only here, tagged with the home name, so later
                // calls find and reuse it by that tag.
                val ft = supportFragmentManager.beginTransaction()
                ft.add(R.id.container, HomeFragment(), newFragClassName)
                ft.commit()
            }
            
        } else if (newFragClassName == getString(R.string.hearing_test)) {
            
            findViewCached<ImageView>(ResourceIds.dallaLinNavIcon).setColorFilter(ContextCompat.getColor(applicationContext, R.color.colorMain))
            findViewCached<AutofitTextView>(ResourceIds.dallaLinNavText).setTextColor(ContextCompat.getColor(applicationContext, R.color.colorMain))
            
            findViewCached<ImageView>(ResourceIds.homeNavIcon).setColorFilter(ContextCompat.getColor(applicationContext, R.color.colorUnSelectedText))
            findViewCached<AutofitTextView>(ResourceIds.homeNavText).setTextColor(ContextCompat.getColor(applicationContext, R.color.colorUnSelectedText))
            findViewCached<LinearLayout>(ResourceIds.homeMenuItem).setBackgroundColor(ContextCompat.getColor(applicationContext, android.R.color.transparent))
            
            findViewCached<ImageView>(ResourceIds.settingNavIcon).setColorFilter(ContextCompat.getColor(applicationContext, R.color.colorUnSelectedText))
            findViewCached<AutofitTextView>(ResourceIds.settingNavText).setTextColor(ContextCompat.getColor(applicationContext, R.color.colorUnSelectedText))
            findViewCached<LinearLayout>(ResourceIds.settingMenuItem).setBackgroundColor(ContextCompat.getColor(applicationContext, android.R.color.transparent))
            
            // A fresh instance is made on every call, so tapping this tab again while it is
            // showing rebuilds it.
            val newFragment = DallaLinFragment()
            val transaction = supportFragmentManager.beginTransaction()
            
            // HomeFragment is hidden rather than removed so its state survives. The other tab's
            // fragment is removed before the new one is added, so one tab shows at a time.
            for (fragment in supportFragmentManager.fragments) {
                if (fragment is HomeFragment) {
                    transaction.hide(fragment)
                } else {
                    transaction.remove(fragment)
                }
            }
            
            transaction.add(R.id.container, newFragment, newFragClassName)
            transaction.commit()
            
        } else if (newFragClassName == getString(R.string.settings)) {
            
            findViewCached<ImageView>(ResourceIds.settingNavIcon).setColorFilter(ContextCompat.getColor(applicationContext, R.color.colorMain))
            findViewCached<AutofitTextView>(ResourceIds.settingNavText).setTextColor(ContextCompat.getColor(applicationContext, R.color.colorMain))
            
            findViewCached<ImageView>(ResourceIds.homeNavIcon).setColorFilter(ContextCompat.getColor(applicationContext, R.color.colorUnSelectedText))
            findViewCached<AutofitTextView>(ResourceIds.homeNavText).setTextColor(ContextCompat.getColor(applicationContext, R.color.colorUnSelectedText))
            findViewCached<LinearLayout>(ResourceIds.homeMenuItem).setBackgroundColor(ContextCompat.getColor(applicationContext, android.R.color.transparent))
            
            findViewCached<ImageView>(ResourceIds.dallaLinNavIcon).setColorFilter(ContextCompat.getColor(applicationContext, R.color.colorUnSelectedText))
            findViewCached<AutofitTextView>(ResourceIds.dallaLinNavText).setTextColor(ContextCompat.getColor(applicationContext, R.color.colorUnSelectedText))
            findViewCached<LinearLayout>(ResourceIds.dallaLinMenuItem).setBackgroundColor(ContextCompat.getColor(applicationContext, android.R.color.transparent))
            
            // Same pattern as the hearing test tab: home is hidden, any other fragment removed,
            // and a new SettingsFragment is added under the settings tag.
            val newFragment = SettingsFragment()
            val transaction = supportFragmentManager.beginTransaction()
            
            for (fragment in supportFragmentManager.fragments) {
                if (fragment is HomeFragment) {
                    transaction.hide(fragment)
                } else {
                    transaction.remove(fragment)
                }
            }
            
            transaction.add(R.id.container, newFragment, newFragClassName)
            transaction.commit()
        }
        
    }
    
    /**
     * Click handler for the three menu items; it maps the view id to the matching tab name, and
     * clicks from other views are ignored.
     */
    fun onNavItemSelect(view: View) {
        
        when (view.id) {
            R.id.homeMenuItem -> navigateToFragment(getString(R.string.home))
            R.id.dallaLinMenuItem -> navigateToFragment(getString(R.string.hearing_test))
            R.id.settingMenuItem -> navigateToFragment(getString(R.string.settings))
        }
        
    }
        
        /**
         * Calls BackPressHelper.revertState and then finishes the activity, running any exit
         * transition, instead of calling super.onBackPressed.
         */
        override fun onBackPressed() {
            BackPressHelper.revertState()
            
            super.finishAfterTransition()
        }
        
        /**
         * The home tab is opened before prefs, chinaUser and alertDialog are set, so nothing
         * reached from that call may use those fields yet.
         */
        override fun onCreate(savedInstanceState: Bundle?) {
            super.onCreate(savedInstanceState)
            setContentView(R.layout.activity_main)
            var s = "MainActivity frags: " + supportFragmentManager.fragments
            navigateToFragment(getString(R.string.home))
            
            prefs = ((application as MainApp).appPreferences)
            val firstTime = prefs.getBoolean(getString(R.string.firstTimeOpenApp), true)
            
            chinaUser = (application as MainApp).getAppComponent()
            // An empty dialog is built here; onResume fills in its view each time the subscription
            // is found expired.
            alertDialog = AlertDialog.Builder(this).create()
            
            // every tenth app start, the user's status is refreshed from the server
            
            val checkEvery = 10
            val status = ChinaStatusCallback(this)
            val appMode = this.getSharedPreferences(getString(R.string.app_mode), Context.MODE_PRIVATE)
            
            // The count is only read here, not increased; with the default of 1 the check below
            // stays off until the stored count reaches 10.
            val countAppEntered = appMode.getInt(getString(R.string.pOpenAppCount), 1)
            val userId = appMode.getString(getString(R.string.pUserId), null)
            
            // Without a stored user id there is nothing to send, so the status request is skipped
            // and only an error is logged.
            if(userId == null){
                Log.e(logTag, "No userID. Don't check china user status")
            }else {
                // The request goes out only when the count is a multiple of 10, such as 10, 20 or
                // 30; the greater-than-one test cannot reject any count the modulo already passed.
                if(countAppEntered % checkEvery == 0 && countAppEntered > 1){
                    // The reply is handed to ChinaStatusFunction, which wraps a
                    // ChinaStatusCallback built on this activity.
                    val onResponse = ChinaStatusFunction(status)
                    ApiConfig.prepare()
                    val client = OkHttpClient()
                    // Only the id has a value; the other three fields are sent as empty strings.
                    val json = JSONObject()
                    try {
                        json.put("id", userId)
                        json.put("in_free_trial", "")
                        json.put("sub_expiration", "")
                        json.put("buy_count", "")
                    } catch (e: JSONException) {
                        e.printStackTrace()
                    }
                    val body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), json.toString())
                    val request = Request.Builder()
                            .url("https://api.example/api.php/getUserInfo")
                            .addHeader("X-API-Key", "YOUR_API_KEY")
                            .method("POST", body)
                            .build()
                    // The call is wrapped in an HttpTask and run on the networkIO executor, so
                    // onCreate does not wait for the network.
                    val call = client.newCall(request)
                    val task = HttpTask(call, onResponse)
                    AppExecutors.instance.networkIO.execute(task)
                }
            }
        }
        
        /**
         * Only an intent that carries the SnackbarMsg extra with a non-null string shows a
         * message; any other new intent does nothing here.
         */
        override fun onNewIntent(intent: Intent?) {
            super.onNewIntent(intent)
            val extras = intent?.extras
            if (intent != null && intent.hasExtra(getString(R.string.SnackbarMsg))) {
                
                val msg = extras?.getString(getString(R.string.SnackbarMsg))
                if(msg != null){
                    // LENGTH_INDEFINITE keeps the message on screen until the user taps CLOSE, or
                    // until the snackbar is otherwise dismissed.
                    val snack = Snackbar.make(findViewById(android.R.id.content), msg, Snackbar.LENGTH_INDEFINITE)
                    
                    // The action does no work of its own; tapping a snackbar action dismisses the
                    // snackbar.
                    val dialogClickListener = NoOpViewClickListener
                    snack.setAction("CLOSE", dialogClickListener)
                    
                    // keep the snackbar above the bottom menu
                    val fabMainMenu = findViewCached<LinearLayout>(ResourceIds.mainMenu)
                    snack.setAnchorView(fabMainMenu)
                    
                    val actionColor =  ContextCompat.getColor(this, R.color.colorMain)
                    snack.setActionTextColor(actionColor)
                    
                    snack.show()
                }
            }
        }
        
        /**
         * Only request code 0 is handled here, which matches the RECORD_AUDIO check inside it;
         * other codes go to the superclass.
         */
        override fun onRequestPermissionsResult(
                requestCode: Int,
                permissions: Array<String>,
                grantResults: IntArray) {
            when (requestCode) {
                0 -> {
                    
                    // If request is cancelled, the result arrays are empty.
                    if (grantResults.isNotEmpty()) {
                        // The permission is checked again rather than read from grantResults. If
                        // it is still denied, showPermissionDialog gets code 0 and so shows the
                        // microphone rationale.
                        if (ContextCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
                            showPermissionDialog(requestCode)
                        }
                    } else {
                        // request cancelled.
                        finish()
                    }
                    
                    return
                }
                else -> {
                    super.onRequestPermissionsResult(requestCode, permissions, grantResults)
                }
            }
        }
        
        /**
         * Runs on every return to the screen, so the expiry check repeats after the user comes
         * back from elsewhere.
         */
        public override fun onResume() {
            super.onResume()
            // The ChinaUser is fetched again here instead of using the field, so an expiry date
            // changed since onCreate is seen.
            val currentChinaUser = (application as MainApp).getAppComponent()
            
            if (currentChinaUser.subExpirationDate != null && currentChinaUser.subExpirationDate!!.before(Calendar.getInstance().time)) {
                
                val dialogView = layoutInflater.inflate(R.layout.dialog_expired, null, false)
                // The window background is cleared so the inflated dialog_expired layout draws its
                // own shape.
                alertDialog.getWindow()!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
                alertDialog.setView(dialogView)
                alertDialog.setCancelable(false)
                
                // Once this flag is true, the grace message is never shown again.
                val usedGracePeroid = prefs.getBoolean(getString(R.string.pUsedGracePeriod), false)
                
                val gotItPaywall = dialogView.findViewById<View>(R.id.gotItPaywall) as TextView
                
                val expiredMsg = dialogView.findViewById<View>(R.id.expiredMsg) as TextView
                
                // Hours since expiry are truncated, so 72 hours and 59 minutes still counts as 72
                // and falls in the grace branch. Example: expired 50 hours ago, so the hours are
                // 50 and the message shows toDays(50 h) = 2.
                if (!usedGracePeroid && TimeUnit.MILLISECONDS.toHours(Date().time - chinaUser.subExpirationDate!!.time) <= 72) { // under 72 hours = grace period
                    expiredMsg.text = getString(R.string.Paywall_GracePeriod, TimeUnit.MILLISECONDS.toDays(Date().time - chinaUser.subExpirationDate!!.time).toInt().toString())
                    // Action 0 only dismisses the dialog and clears the first-time-open flag, so
                    // the user can keep using the app during grace.
                    gotItPaywall.setOnClickListener(DialogDismissListener(0, this))
                } else {
                    // The grace flag is set only here, once the window has passed or was already
                    // used, so every later expiry check goes straight to this branch.
                    prefs.edit().putBoolean(getString(R.string.pUsedGracePeriod), true).apply()
                    // Action 1 opens the paywall and finishes the activity, so the user cannot go
                    // past this dialog.
                    gotItPaywall.setOnClickListener(DialogDismissListener(1, this))
                }
                alertDialog.show()
            } else {
                // If the subscription is valid again, for example renewed while this activity was
                // paused, a dialog left open from earlier is closed.
                if (alertDialog.isShowing) {
                    alertDialog.dismiss()
                }
            }
        }
        
        override fun onStop() {
            super.onStop()
            // The user state is saved whenever the activity stops, using the application context.
            ChinaUser.save(getApplicationContext())
        }
        
        /**
         * Shows the rationale as a plain dialog; its OK button only closes it and does not ask for
         * the permission again.
         */
        fun showPermissionDialog(requestCode: Int) {
            
            var title = getString(R.string.micPermissionTitle)
            var message = String.format(getString(R.string.record_permission_rationale))
            
            // Code 1 switches to the phone-state text; every other code keeps the microphone text.
            if (requestCode == phoneStatePermissionRequestCode) {
                title = getString(R.string.phoneStatePermission)
                message = String.format(getString(R.string.phone_state_permission_rationale))
            }
            
            val builder = AlertDialog.Builder(this)
            builder.setTitle(title)
            builder.setMessage(message)
            
            builder.setPositiveButton("OK", NoOpDialogClickListener)
            
            val dialog = builder.create()
            // The dismiss listener dismisses the same dialog that is already being dismissed.
            dialog.setOnDismissListener(DismissDialogListener(dialog))
            dialog.show()
            
        }
        
        /**
         * Results are cached by id for later calls. A null lookup is stored, but it counts as a
         * miss and is looked up again next time. The cast is unchecked, so asking for the wrong
         * view type fails at the caller, not here.
         */
        fun <T : View> findViewCached(id: Int): T {
            if(viewCache == null){
                viewCache = HashMap()
            }
    
            // The map is read with !!, which relies on the null check just above having created
            // it.
            var cachedView = viewCache!![id]
            if(cachedView == null){
                cachedView = findViewById(id)
                viewCache!![id] = cachedView
            }
            
            @Suppress("UNCHECKED_CAST")
            return cachedView as T
        }
        
        // shows the tutorial overlays for the hearing test tab, the mic selection and the power button one after another
        fun showTutorialOverlays() {
            
            // The 300 ms config delay is applied to each prompt in the sequence.
            val config = ShowcaseConfig()
            config.delay = 300L
            val sequence = MaterialShowcaseSequence(this)
            sequence.setConfig(config)
            
            // Each prompt points at a view found through findViewCached, so these targets must
            // exist in the current layout when this runs.
            val dallaLinPrompt = MaterialShowcaseView.Builder(this)
            dallaLinPrompt.setTarget(findViewCached<LinearLayout>(ResourceIds.dallaLinMenuItem))
            dallaLinPrompt.setDismissText(getString(R.string.GOTIT))
            dallaLinPrompt.setContentText(getString(R.string.TakeDallaLinToMakeProfile))
            // With dismiss-on-touch off, only the GOT IT text moves the sequence to the next
            // prompt.
            dallaLinPrompt.setDismissOnTouch(false)
            dallaLinPrompt.withRectangleShape()
            sequence.addSequenceItem(dallaLinPrompt.build())
            
            
            val micSelectionPrompt = MaterialShowcaseView.Builder(this)
            micSelectionPrompt.setTarget(findViewCached<ImageView>(ResourceIds.micSelectionIcon))
            micSelectionPrompt.setDismissText(getString(R.string.GOTIT))
            micSelectionPrompt.setContentText(getString(R.string.micSelectBtnTxt))
            micSelectionPrompt.setDismissOnTouch(false)
            micSelectionPrompt.withRectangleShape()
            sequence.addSequenceItem(micSelectionPrompt.build())
            
            
            // The power button prompt is added last, so it shows third, after the hearing test tab
            // and the mic selection prompts.
            val powerPrompt = MaterialShowcaseView.Builder(this)
            powerPrompt.setTarget(findViewCached<TextView>(ResourceIds.powerBtn))
            powerPrompt.setDismissText(getString(R.string.GOTIT))
            powerPrompt.setContentText(getString(R.string.HitPlay))
            powerPrompt.setDismissOnTouch(false)
            powerPrompt.withRectangleShape()
            sequence.addSequenceItem(powerPrompt.build())
            
            
            // The sequence starts only when at least one prompt was queued.
            sequence.start()
    }
    
    // region listeners and methods
    
    inner class DialogDismissListener(val action: Int, val activity: AppCompatActivity) : View.OnClickListener {
        /**
         * The shared alertDialog is always dismissed first; action then picks what follows: 0
         * clears the first-time-open flag, 1 goes to the paywall, and any other value does nothing
         * more.
         */
        override fun onClick(v: View?) {
            alertDialog.dismiss()
            
            when (action) {
                0 -> {
                    // The write is async through apply, but later reads from the same preferences
                    // see the new value.
                    prefs.edit().putBoolean(getString(R.string.firstTimeOpenApp), false).apply()
                }
                1 -> {
                    // This clears the purchase flag before finishing, so the stored state agrees
                    // with the expired subscription. The paywall opens so the user can renew.
                    prefs.edit().putBoolean(getString(R.string.userHasPurchased), false).apply()
                    // The paywall is opened through PaywallDialogListener before finish, so it
                    // starts while this activity is still alive.
                    PaywallDialogListener(1, activity).onClick(v)
                    activity.finish()
                }
            }
            
        }
    }
    
    
    /**
     * Passes the dismiss event back to the dialog it was made for.
     */
    internal class DismissDialogListener(private val dialog: AlertDialog) : DialogInterface.OnDismissListener{
        override fun onDismiss(dialogInterface: DialogInterface?) {
            dialog.dismiss()
        }
    }
    
    
    // region buttons clicks and onClick Override
    
    internal object NoOpDialogClickListener: DialogInterface.OnClickListener{
        /**
         * Gives the OK button something to call; the alert dialog closes itself after any button
         * press.
         */
        override fun onClick(dialogInterface: DialogInterface?, which: Int) {
            // nothing here
        }
    }
    
    
    /**
     * Gives the snackbar's CLOSE action something to call, so the tap only dismisses it.
     */
    internal object NoOpViewClickListener : View.OnClickListener {
        override fun onClick(v: View?) {
            // nothing here
        }
    }
    
    // endregion
}
