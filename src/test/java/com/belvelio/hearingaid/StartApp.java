/*
 * Follows every started-activity intent from the launcher screen until a screen starts nothing,
 * printing each screen's class name, then prints the visible texts of the last screen. WebServices
 * runs around the walk and is stopped even when a named class cannot be loaded.
 */
package com.belvelio.hearingaid;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import com.belvelio.hearingaid.ui.activities.SplashScreenActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;
import standin.WebServices;

/**
 * The start example (README): does the host's part and no more. It starts the web services
 * stand-in, launches the launcher activity as Android would, lets the clock run past the splash
 * delay and prints the screen reached with its texts. Run: mvn -q test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() {
        WebServices.start();
        try {
            Activity screen = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
            System.out.println("screen: " + screen.getClass().getSimpleName());
            // Three seconds is past the splash delay, so the splash screen has started its next
            // screen.
            ShadowLooper.idleMainLooper(3, java.util.concurrent.TimeUnit.SECONDS);
            // each screen may open the next one (the splash the login, the login the agreement)
            android.content.Intent intent;
            // The loop ends when the current screen started nothing. Idling after each build runs
            // posted work, so a screen's own startActivity is recorded before the next check.
            while ((intent = Shadows.shadowOf(screen).getNextStartedActivity()) != null) {
                screen = Robolectric.buildActivity(
                        Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent)
                        .setup().get();
                System.out.println("screen: " + screen.getClass().getSimpleName());
                ShadowLooper.idleMainLooper();
            }
            printTexts(screen.getWindow().getDecorView());
        } catch (ClassNotFoundException e) {
            // Rethrown unchecked, because the test method declares no checked exceptions.
            throw new IllegalStateException(e);
        } finally {
            WebServices.stop();
        }
    }

    /**
     * Depth-first walk in layout order. A view that is not VISIBLE skips its whole subtree, and
     * empty texts are not printed.
     */
    private static void printTexts(View view) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  text: " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
