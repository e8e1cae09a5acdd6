/*
 * Runs the onboarding pager with a circle indicator and swaps the Next button for Done on the last
 * page. An introOnboarding extra marks the launch as the intro flow. In that flow, a user whose
 * firstTimeOpenApp flag is already false is sent straight to MainActivity. Next, Close and Done
 * each stop the shared demo player if it is playing. Close and Done then either open MainActivity
 * or just finish, depending on the intro flag kept in a shared BooleanRef.
 */
package com.belvelio.hearingaid.onboarding

import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import app.onboarding.OnboardingAdapter
import app.onboarding.PageTransformer
import app.hearing.util.AudioDemoPlayer
import com.belvelio.hearingaid.R
import com.belvelio.hearingaid.main.MainApp
import com.belvelio.hearingaid.ui.activities.MainActivity
import kotlin.jvm.internal.Ref
import kotlinx.android.synthetic.main.activity_on_board.*

class OnBoardActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Lets the layout draw behind the status bar while keeping the insets stable.
        window.decorView.systemUiVisibility =
            View.SYSTEM_UI_FLAG_LAYOUT_STABLE or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
        setContentView(R.layout.activity_on_board)

        // A BooleanRef so that ClickAction can read the flag later; it stays false when there are
        // no extras or the key is missing.
        val _introOnBoarding = Ref.BooleanRef()
        _introOnBoarding.element = false
        val _extras = intent.extras
        if (_extras != null) {
            _introOnBoarding.element = _extras.getBoolean(getString(R.string.introOnboarding), false)
        }
        val _onBoardAdapter = OnboardingAdapter(this)
        onboarding_view_pager.adapter = _onBoardAdapter
        onboarding_view_pager.setPageTransformer(false, PageTransformer())
        onboardingCircleIndicator.setViewPager(onboarding_view_pager)

        if (_introOnBoarding.element) {
            val _mainApp = application as MainApp
            // A missing firstTimeOpenApp key counts as true, so only a stored false skips
            // onboarding.
            if (!_mainApp.appPreferences
                    .getBoolean(this.getString(R.string.firstTimeOpenApp), true)
            ) {
                // onCreate keeps running after finish, so the listeners below are still set on the
                // finishing activity.
                this.startActivity(Intent(this, MainActivity::class.java))
                this.finish()
                this.finish()
            }
        }
        imvClose.setOnClickListener(ClickAction(0, this, _introOnBoarding))
        btnNext.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                try {
                    // mediaPlayer!! throws when the player is null; the catch drops that and any
                    // stop or reset failure, so the page still advances.
                    if (AudioDemoPlayer.mediaPlayer!!.isPlaying) {
                        AudioDemoPlayer.mediaPlayer!!.stop()
                        AudioDemoPlayer.mediaPlayer!!.reset()
                    }
                } catch (e: Exception) {
                    e.message
                }
                // Smooth-scrolls one page forward; ViewPager clamps an index past the last page.
                onboarding_view_pager.setCurrentItem(
                    onboarding_view_pager.currentItem + 1,
                    true
                )
            }
        })
        btnDone.setOnClickListener(ClickAction(1, this, _introOnBoarding))
        val _onPageSelectedListener = object : OnboardingAdapter.OnPageSelectedListener {
            override fun onPageSelected(pos: Int) {
                // With four pages, selecting position 3 shows Done and hides Next, and any other
                // position brings Next back.
                if (pos == (_onBoardAdapter.count - 1)) {
                    btnNext.visibility = View.GONE
                    btnDone.visibility = View.VISIBLE
                } else {
                    btnNext.visibility = View.VISIBLE
                    btnDone.visibility = View.GONE
                }
            }
        }
        // The buttons change only when the adapter calls this listener.
        _onBoardAdapter.pageListener = _onPageSelectedListener
    }

    companion object {
        @JvmStatic
        fun startMainAndFinish(activity: OnBoardActivity) {
            activity.startActivity(Intent(activity, MainActivity::class.java))
            activity.finish()
        }
    }

    // Shared click handler of the close (0) and done (1) buttons.
    internal class ClickAction(
        private val action: Int, private val target: Any,
        private val introFlag: Any
    ) : View.OnClickListener {
        /**
         * Both branches behave the same, and any action other than 0 or 1 throws
         * NullPointerException. target must be an OnBoardActivity and introFlag a Ref.BooleanRef,
         * or the casts throw ClassCastException.
         */
        override fun onClick(view: View) {
            when (this.action) {
                0 -> {
                    try {
                        if (AudioDemoPlayer.mediaPlayer!!.isPlaying) {
                            AudioDemoPlayer.mediaPlayer!!.stop()
                            AudioDemoPlayer.mediaPlayer!!.reset()
                        }
                    } catch (e: Exception) {
                        e.message
                    }
                    // The flag is read at click time from the holder shared with onCreate.
                    if ((this.introFlag as Ref.BooleanRef).element) {
                        startMainAndFinish((this.target as OnBoardActivity))
                    } else {
                        (this.target as OnBoardActivity).finish()
                    }
                }
                1 -> {
                    try {
                        if (AudioDemoPlayer.mediaPlayer!!.isPlaying) {
                            AudioDemoPlayer.mediaPlayer!!.stop()
                            AudioDemoPlayer.mediaPlayer!!.reset()
                        }
                    } catch (e: Exception) {
                        e.message
                    }

                    if ((this.introFlag as Ref.BooleanRef).element) {
                        startMainAndFinish((this.target as OnBoardActivity))
                    } else {
                        (this.target as OnBoardActivity).finish()
                    }
                }
                else -> throw NullPointerException()
            }
        }

    }
}
