// Stand-in for the Kotlin Android Extensions synthetic accessors of layout activity_on_board
// (Kotlin 2 no longer generates them), written from their caller OnBoardActivity.
package kotlinx.android.synthetic.main.activity_on_board

import android.app.Activity
import android.widget.Button
import android.widget.ImageView
import androidx.viewpager.widget.ViewPager
import com.belvelio.hearingaid.R
import me.relex.circleindicator.CircleIndicator

/**
 * Each accessor here searches on every read; synthetic ones cache the view.
 */
val Activity.onboarding_view_pager: ViewPager get() = findViewById(R.id.onboarding_view_pager)

val Activity.onboardingCircleIndicator: CircleIndicator get() = findViewById(R.id.onboardingCircleIndicator)

val Activity.imvClose: ImageView get() = findViewById(R.id.imvClose)

val Activity.btnNext: Button get() = findViewById(R.id.btnNext)

val Activity.btnDone: Button get() = findViewById(R.id.btnDone)
