/*
 * Supplies the paywall ViewPager with one page per premium feature, built from string and drawable
 * resources in the constructor. instantiateItem inflates item_paywall and fills in the title,
 * description and picture. It also wires a demo button that plays the feature's demo text through
 * AudioDemoPlayer. setPrimaryItem stops any playing demo when the current page changes. Each page
 * is keyed by its own root view, so destroyItem and isViewFromObject work on that view directly.
 */
package app.hearing.ui.test

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.viewpager.widget.PagerAdapter
import app.login.ResourceIds
import app.hearing.util.AudioDemoPlayer
import com.belvelio.hearingaid.R
import me.grantland.widget.AutofitTextView

class PaywallPagerAdapter(private val context: Context) : PagerAdapter() {
    /**
     * demoTextRes is null for features that have no audio demo, and premium controls whether the
     * premium badge is shown.
     */
    class PaywallFeature(val title:String, val description:String, val pictureRes:Int, val demoTextRes:Int?, val premium:Boolean)
    /**
     * A fixed list of eight pages in display order; getCount returns its size.
     */
    private var layouts: ArrayList<PaywallFeature> = ArrayList()

    init {
        layouts.add(PaywallFeature(context.getString(R.string.NoiseReduction), context.getString(R.string.intro_noise_reduction), R.drawable.noise_suppression, R.string.NoiseReduction, true))
        layouts.add(PaywallFeature(context.getString(R.string.VolumeLimiter), context.getString(R.string.intro_volume_limiter), R.drawable.volume_limiter_intro, R.string.VolumeLimiter, true))
        layouts.add(PaywallFeature(context.getString(R.string.AutoComfort), context.getString(R.string.AutoComfortFeatureDesc), R.drawable.autocomfort, R.string.AutoComfort, true))
        layouts.add(PaywallFeature(context.getString(R.string.ChooseMic), context.getString(R.string.intro_choose_mic), R.drawable.mic_selection_intro, null, true))
        layouts.add(PaywallFeature(context.getString(R.string.RecordWhileTalk), context.getString(R.string.intro_recording), R.drawable.recording_intro, null, true))
        layouts.add(PaywallFeature(context.getString(R.string.SlowPlay), context.getString(R.string.intro_slowplay), R.drawable.amiplay, R.string.SlowPlay, true))
        layouts.add(PaywallFeature(context.getString(R.string.EQ16), context.getString(R.string.intro_eq16), R.drawable.equalizer_16bands_intro, null, true))
        layouts.add(PaywallFeature(context.getString(R.string.Wind), context.getString(R.string.WindFeatureDesc), R.drawable.wind, R.string.Wind, true))

    }
    override fun getCount(): Int {
        return layouts.size
    }

    override fun setPrimaryItem(container: ViewGroup, position: Int, `object`: Any) { // Stop demo audio playback when the current page changes
        try {
            // A null mediaPlayer makes the !! throw, and the catch absorbs it, so nothing happens
            // before any demo has played.
            if (AudioDemoPlayer.mediaPlayer!!.isPlaying) {
                AudioDemoPlayer.mediaPlayer!!.stop()
                // reset after stop returns the player to its idle state, so it can be prepared
                // again for the next demo.
                AudioDemoPlayer.mediaPlayer!!.reset()
            }
        } catch (e: Exception) {
            e.message
        }
    }

    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        val inflater = context
            .getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        val view: View = inflater.inflate(R.layout.item_paywall, container, false)
        // The tag records the page index on its view.
        view.tag = position
        container.addView(view)
        val feature = layouts[position]
        view.findViewById<TextView>(ResourceIds.featureTitle).text = feature.title
        view.findViewById<AutofitTextView>(ResourceIds.featureDescription).text = feature.description
        view.findViewById<ImageView>(ResourceIds.featurePicture).setImageResource(feature.pictureRes)
        if(feature.demoTextRes == null){
            // INVISIBLE rather than GONE keeps the button's space, so the layout matches pages
            // that do have a demo.
            view.findViewById<TextView>(ResourceIds.featureDemoBtn).visibility = View.INVISIBLE
        }else{
            view.findViewById<TextView>(ResourceIds.featureDemoBtn).setOnClickListener {
                // This !! cannot fail because the branch runs only when demoTextRes is non-null,
                // and the captured val does not change.
                val demoText = context.getString(feature.demoTextRes!!)
                AudioDemoPlayer.play(context, demoText)
            }
        }
        // All eight features pass premium as true, so the badge shows on every page.
        if(feature.premium){
            view.findViewById<TextView>(ResourceIds.featurePremium).visibility = View.VISIBLE
        }else{
            view.findViewById<TextView>(ResourceIds.featurePremium).visibility = View.GONE
        }
        return view
    }

    override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) {
        // The cast requires item_paywall's root to be a RelativeLayout; the object is the view
        // that instantiateItem returned.
        container.removeView(`object` as RelativeLayout)
    }

    override fun isViewFromObject(view: View, `object`: Any): Boolean {
        // An identity check against the key from instantiateItem, which is the page view itself.
        return view === `object`
    }
}
