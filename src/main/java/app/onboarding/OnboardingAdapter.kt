/*
 * Supplies the pages of an onboarding ViewPager from a fixed list of five feature pages. For each
 * position the pager requests, instantiateItem inflates a page layout, fills in its title, text
 * and picture, wires up or hides an audio demo button, and shows or hides a premium badge. Each
 * page view is its own key, so isViewFromObject compares by identity and destroyItem removes that
 * same view. When the pager settles on a page, setPrimaryItem notifies pageListener and stops any
 * demo audio.
 */
package app.onboarding

import app.hearing.util.AudioDemoPlayer
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.viewpager.widget.PagerAdapter
import app.login.ResourceIds
import com.belvelio.hearingaid.R
import me.grantland.widget.AutofitTextView

class OnboardingAdapter(private val context: Context) : PagerAdapter() {

    /**
     * The list order is the pager order. When demoRes is set, it is a string resource id whose
     * text is passed to AudioDemoPlayer; on the three pages that have one, it is the same id as
     * the title.
     */
    private val pages: ArrayList<OnboardingPage> = arrayListOf(
        OnboardingPage(
            title = context.getString(R.string.ChooseMic),
            description = context.getString(R.string.intro_choose_mic),
            imageRes = R.drawable.mic_selection_intro,
            demoRes = null,
            premium = true
        ),
        OnboardingPage(
            title = context.getString(R.string.VolumeLimiter),
            description = context.getString(R.string.intro_volume_limiter),
            imageRes = R.drawable.volume_limiter_intro,
            demoRes = R.string.VolumeLimiter,
            premium = true
        ),
        OnboardingPage(
            title = context.getString(R.string.AutoComfort),
            description = context.getString(R.string.AutoComfortFeatureDesc),
            imageRes = R.drawable.autocomfort,
            demoRes = R.string.AutoComfort,
            premium = true
        ),
        OnboardingPage(
            title = context.getString(R.string.Wind),
            description = context.getString(R.string.WindFeatureDesc),
            imageRes = R.drawable.wind,
            demoRes = R.string.Wind,
            premium = true
        ),
        OnboardingPage(
            title = context.getString(R.string.BalanceSound),
            description = context.getString(R.string.intro_balance_control),
            imageRes = R.drawable.left_right_balance_intro,
            demoRes = null,
            premium = false
        )
    )

    override fun getCount() = pages.size

    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        val inflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        val view = inflater.inflate(R.layout.item_onboarding, container, false)
        // PageTransformer reads this tag back and casts it to Int without a check.
        view.tag = position
        container.addView(view)

        val page = pages[position]

        val title = view.findViewById<TextView>(ResourceIds.featureTitle)
        title.text = page.title

        val description = view.findViewById<AutofitTextView>(ResourceIds.featureDescription)
        description.text = page.description

        val picture = view.findViewById<ImageView>(ResourceIds.featurePicture)
        picture.setImageResource(page.imageRes)

        if (page.demoRes == null) {
            val btn = view.findViewById<TextView>(ResourceIds.featureDemoBtn)
            // INVISIBLE rather than GONE keeps the button's space, so pages with and without a
            // demo share one layout.
            btn.visibility = View.INVISIBLE
        } else {
            val btn = view.findViewById<TextView>(ResourceIds.featureDemoBtn) // buttons with audio
            btn.setOnClickListener {
                // The string is resolved at tap time, so the second page, for example, passes the
                // VolumeLimiter text to the player.
                AudioDemoPlayer.play(context, context.getString(page.demoRes))
            }
        }

        if (page.premium) {
            val btn = view.findViewById<TextView>(ResourceIds.featurePremium)
            btn.visibility = View.VISIBLE
        } else {
            val btn = view.findViewById<TextView>(ResourceIds.featurePremium)
            btn.visibility = View.GONE
        }



        return view
    }

    /**
     * ViewPager may call this repeatedly for the same position during layout and scrolling, so the
     * listener can see the same position more than once. The stop and reset happen only when the
     * shared player exists and is playing.
     */
    override fun setPrimaryItem(container: ViewGroup, position: Int, obj: Any) {
        // Notify the page selected
        pageListener?.onPageSelected(position)
        // Stop audio when swiping between pages
        try {
            if (AudioDemoPlayer.mediaPlayer!!.isPlaying) {
                AudioDemoPlayer.mediaPlayer!!.stop()
                AudioDemoPlayer.mediaPlayer!!.reset()
            }
        } catch (e: Exception) {
            e.message
        }
    }

    override fun destroyItem(container: ViewGroup, position: Int, obj: Any) {
        // The cast requires the root of item_onboarding to be a RelativeLayout; any other root
        // type throws here.
        container.removeView(obj as RelativeLayout)
    }

    override fun isViewFromObject(view: View, obj: Any) = view === obj

    // Listener interface for page selection
    interface OnPageSelectedListener {
        fun onPageSelected(position: Int)
    }

    var pageListener: OnPageSelectedListener? = null

    inner class OnboardingPage(
        val title: String,
        val description: String,
        val imageRes: Int,
        val demoRes: Int?,
        val premium: Boolean
    )
}
