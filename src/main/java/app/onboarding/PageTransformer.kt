/*
 * Fades and slides the title and an optional cardOne view of each onboarding page while it is
 * partly on screen.
 */
package app.onboarding

import android.view.View
import androidx.viewpager.widget.ViewPager
import com.belvelio.hearingaid.R

class PageTransformer : ViewPager.PageTransformer {
    override fun transformPage(page: View, position: Float) {

        var pos = position
        val tag = page.tag as Int

        val pageWidth = page.width
        val pageWidthTimesPosition = pageWidth * pos
        val absPosition = Math.abs(pos)

        // Pages at or beyond -1 and 1 keep their last values. With width 1000 and position 0.5,
        // the title gets translationY -250 and alpha 0.5, and cardOne gets translationX -750.
        if (pos <= -1.0f || pos >= 1.0f) {
        } else {
// Title
            val title = page.findViewById<View>(R.id.featureTitle)
            title.translationY = -pageWidthTimesPosition / 2f
            title.alpha = 1.0f - absPosition
// Card Image
            val cardOne = page.findViewById<View>(R.id.cardOne)
            if (cardOne != null) {
                cardOne.alpha = 1.0f - absPosition
                cardOne.translationX = -pageWidthTimesPosition * 1.5f
            }
        }
    }

}
