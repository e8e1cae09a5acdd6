/*
 * Hosts the settings screen: a child preference list, a premium button that opens the paywall, a
 * background-noise seek bar tied to the audio engine, and the subscription expiration date.
 * onCreateView commits the preference child into the settings container, and onStart commits a
 * fresh one each time the fragment starts. onViewCreated must load prefs and chinaUser before the
 * seek bar setup and before onStart reads them. onDestroyView removes the child and clears the
 * reference, so the cycle can begin again with the next view.
 */
package app.dallalin

import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.belvelio.audiotool.AudioEngine
import com.belvelio.hearingaid.R
import com.belvelio.hearingaid.main.MainApp
import com.belvelio.hearingaid.ui.activities.PaywallActivity
import com.google.android.material.button.MaterialButton
import com.jaygoo.widget.RangeSeekBar
import app.login.ResourceIds
import app.subscription.ChinaUser
import app.hearing.util.AppConstants
import androidx.preference.Preference
import androidx.preference.PreferenceFragmentCompat
import java.text.SimpleDateFormat
import java.util.Locale

/**
 * Fragment of settings preference.
 */
class SettingsFragment : Fragment() {
    @JvmField val TAG = "SettingsFragment"
    /**
     * Null until onViewCreated assigns it; setSeekBarSettings dereferences it with !!, so it must
     * only run after that assignment.
     */
    @JvmField var prefs: SharedPreferences? = null
    private lateinit var chinaUser: ChinaUser
    /**
     * The child fragment last committed to the container; null before onCreateView and after
     * onDestroyView.
     */
    private var preferenceScreen: PreferenceScreenFragment? = null

    private fun newPreferenceScreen(): PreferenceScreenFragment {
        val fragment = PreferenceScreenFragment()
        val bundle = Bundle()
        fragment.arguments = bundle
        return fragment
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        preferenceScreen = newPreferenceScreen()
        // Replace with a fixed tag keeps at most one preference child in the container; commit is
        // asynchronous, so it runs once the inflated view below is attached.
        childFragmentManager.beginTransaction().replace(
            R.id.settingsPreferenceContainer,
            preferenceScreen!!,
            "PreferenceScreen"
        ).commit()
        return inflater.inflate(R.layout.fragment_setting, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // The SharedPreferences file name comes from a string resource and is opened private to
        // the app.
        prefs = requireActivity().getSharedPreferences(getString(R.string.app_mode), Context.MODE_PRIVATE)
        (requireActivity().application as MainApp).database
        // The lateinit chinaUser is set here, and onStart reads it; the fragment lifecycle calls
        // onStart after onViewCreated, so it is set by then.
        chinaUser = (requireActivity().application as MainApp).getAppComponent()

        val settingsBuyPremiumBtn: MaterialButton = requireView().findViewById(ResourceIds.settingsBuyPremiumBtn)
        settingsBuyPremiumBtn.visibility = View.VISIBLE
        requireView().findViewById<MaterialButton>(ResourceIds.settingsBuyPremiumBtn).setOnClickListener {
            startActivity(Intent(requireActivity(), PaywallActivity::class.java))
        }

        setSeekBarSettings()

    }

    /**
     * Restores the saved noise level, or AppConstants.defaultBackgroundNoiseLevel if none is
     * stored, and applies it to the bar and the engine; e.g. a stored 7 becomes progress 7.0f and
     * setNR(true, 7). The "0" format shows the indicator as a whole number. toShort keeps only the
     * low 16 bits of larger values.
     */
    private fun setSeekBarSettings() {
        requireView().findViewById<RangeSeekBar>(ResourceIds.settingsNoiseSeekBar)
            .setIndicatorTextDecimalFormat("0")
        val defaultBackgroundNoiseLevelSetting =
            AppConstants.defaultBackgroundNoiseLevel
        val pref = prefs!!.getInt(
            getString(R.string.current_background_noise_level),
            defaultBackgroundNoiseLevelSetting
        )
        requireView().findViewById<RangeSeekBar>(ResourceIds.settingsNoiseSeekBar).setProgress(pref.toFloat())
        AudioEngine.setNR(true, pref.toShort())
        // The listener is attached after setProgress.
        requireView().findViewById<RangeSeekBar>(ResourceIds.settingsNoiseSeekBar)
            .setOnRangeChangedListener(NoiseLevelSeekListener(this))
    }

    private fun getPreferenceScreen(): PreferenceScreenFragment? {
        return preferenceScreen
    }

    override fun onStart() {
        super.onStart()
        if (preferenceScreen != null) {
            preferenceScreen = newPreferenceScreen()
        } else {
            preferenceScreen = newPreferenceScreen()
        }
        childFragmentManager.beginTransaction().replace(
            R.id.settingsPreferenceContainer,
            getPreferenceScreen()!!,
            "PreferenceScreen"
        ).commit()
        // With no expiration date, an error is logged and the template gets an empty string;
        // otherwise the date is formatted as MM-dd-yyyy in the device's default locale.
        requireView().findViewById<TextView>(ResourceIds.subExpirationDate).text = getString(
            com.belvelio.hearingaid.R.string.ExpireDate,
            if (chinaUser.subExpirationDate == null) {
                Log.e("ChinaUser", "Sub Expiration date doesn't exist")
                ""
            } else {
                val dateFormatter = SimpleDateFormat("MM-dd-yyyy", Locale.getDefault())
                dateFormatter.format(chinaUser.subExpirationDate!!)
            }
        )
    }

    override fun onDestroyView() {
        // commitAllowingStateLoss lets the removal go through even after state has been saved; the
        // !! assumes onCreateView already created the child.
        val transaction = childFragmentManager.beginTransaction()
        transaction.remove(getPreferenceScreen()!!)
        transaction.commitAllowingStateLoss()
        preferenceScreen = null
        super.onDestroyView()
    }

    /**
     * Inflates the settings preference XML and attaches click handlers to its entries.
     */
    class PreferenceScreenFragment : PreferenceFragmentCompat() {
        override fun onCreatePreferences(savedInstanceState: Bundle?, rootKey: String?) {
            setPreferencesFromResource(R.xml.settings_preferences, rootKey)
            // The numbers 0 to 3 tell the shared PreferenceClickHandler which entry was tapped; if
            // a key is not in the XML, ?. skips it.
            findPreference<Preference>(getString(R.string.prefKeyPrivacy))?.onPreferenceClickListener = PreferenceClickHandler(0, this)
            findPreference<Preference>(getString(R.string.prefKeyReportBug))?.onPreferenceClickListener = PreferenceClickHandler(1, this)
            findPreference<Preference>(getString(R.string.prefKeyVersion))?.onPreferenceClickListener = PreferenceClickHandler(2, this)
            findPreference<Preference>(getString(R.string.prefKeyTutorial))?.onPreferenceClickListener = PreferenceClickHandler(3, this)
            findPreference<Preference>(getString(R.string.prefKeyLogout))?.onPreferenceClickListener = LogoutPreferenceListener(this)
        }

        override fun onDestroyView() {
            super.onDestroyView()
        }
    }
}
