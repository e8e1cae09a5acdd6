/*
 * Drives a new user's first run under Robolectric. Each test starts the splash screen and follows
 * the started-activity intents to the login, privacy agreement or onboarding screens, then checks
 * what the app writes into shared preferences and what it shows. Sign-in goes over HTTP to the
 * WebServices server, which is started and reset before every test and stopped after it. The
 * helpers chain: signIn calls requestCode, which calls agreedLogin, which calls loginFromSplash.
 * waitFor bridges the network threads and the main looper.
 */
package com.belvelio.hearingaid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.TextView;
import androidx.viewpager.widget.ViewPager;
import app.hearing.util.AudioDemoPlayer;
import app.login.SendCodeResponseHandler;
import com.belvelio.hearingaid.main.MainApp;
import com.belvelio.hearingaid.onboarding.OnBoardActivity;
import com.belvelio.hearingaid.ui.activities.MainActivity;
import com.belvelio.hearingaid.ui.activities.PrivacyAgreementActivity;
import com.belvelio.hearingaid.ui.activities.SplashScreenActivity;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import standin.WebServices;

/** A new user's first run (issue 3), from the splash screen, against the web services stand-in. */
@RunWith(RobolectricTestRunner.class)
public class FirstRunTest {
    /**
     * requestCode types these digits with a plus, a space and a dash.
     * WebServices.issuedCode(PHONE) finds the code only if the app sends the number as this plain
     * digit string.
     */
    private static final String PHONE = "13800138000";
    private final MainApp app = (MainApp) RuntimeEnvironment.getApplication();
    private final SharedPreferences prefs = app.getAppPreferences();

    @Before
    public void startServices() {
        WebServices.start();
        // reset clears codes, grants and recorded requests so no earlier test's state leaks into
        // this one.
        WebServices.reset();
    }

    @After
    public void stopServices() {
        WebServices.stop();
    }

    @Test
    public void privacyAgreementIsStoredAndLoginShowsWithoutIt() {
        // No agreement is stored yet, so the login screen at once starts the privacy agreement,
        // and open fails if it starts anything else.
        LoginActivity login = loginFromSplash();
        PrivacyAgreementActivity privacy = open(PrivacyAgreementActivity.class, shadowOf(login).getNextStartedActivity());
        privacy.findViewById(R.id.confirmPrivacyBtn).performClick();
        assertTrue(prefs.getBoolean(app.getString(R.string.privacyAgreed), false));
        assertTrue(privacy.isFinishing());
        // A second run from the splash screen, now with the flag stored, reaches a login screen
        // that starts nothing further.
        assertNull(shadowOf(loginFromSplash()).getNextStartedActivity());
    }

    @Test
    public void signInWithRefusedTrialShowsToastAndLoginViews() throws Exception {
        // No trial is granted here, so after the user id is stored the server refuses the trial.
        LoginActivity login = signIn();
        waitFor(() -> app.getString(R.string.errorFreeTrial).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(WebServices.userId(PHONE), prefs.getString(app.getString(R.string.pUserId), null));
        // Storing the user id is not enough: pLoggedIn stays false when the trial is refused, and
        // the login screen falls back to the phone-number stage.
        assertFalse(prefs.getBoolean(app.getString(R.string.pLoggedIn), false));
        assertEquals(View.INVISIBLE, login.findViewById(R.id.verifyCodeLayout).getVisibility());
        assertEquals(app.getString(R.string.send_verify_code), text(login, R.id.btn_login));
    }

    @Test
    public void signInWithGrantedTrialLogsInAndOpensOnboarding() throws Exception {
        // Unlike the refused case, the server grants the trial here, so sign-in ends with the
        // login screen finishing.
        WebServices.grantFreeTrial(null);
        LoginActivity login = signIn();
        waitFor(login::isFinishing);
        assertTrue(prefs.getBoolean(app.getString(R.string.pLoggedIn), false));
        assertTrue(app.getAppComponent().getInFreeTrial());
        Intent next = shadowOf(login).getNextStartedActivity();
        assertEquals(OnBoardActivity.class.getName(), next.getComponent().getClassName());
        // The onboarding intent must carry introOnboarding as true.
        assertTrue(next.getBooleanExtra(app.getString(R.string.introOnboarding), false));
    }

    @Test
    public void wrongCodeShowsToastAndCountdownEndResetsViews() throws Exception {
        LoginActivity login = requestCode();
        String code = WebServices.issuedCode(PHONE);
        // Builds a wrong code of the same length by changing only the first character: "123456"
        // becomes "223456" and "987654" becomes "187654", so it never equals the issued code.
        typeAndTap(login, R.id.verifyCodeEditText, (code.charAt(0) == '1' ? "2" : "1") + code.substring(1));
        assertNotNull(WebServices.awaitRequest("/signInWithSMS", 10000));
        // The button is enabled again only once the answer has been handled on the main looper.
        waitFor(() -> login.findViewById(R.id.btn_login).isEnabled());
        assertEquals(app.getString(R.string.errorWrongSMSCode), ShadowToast.getTextOfLatestToast());
        assertEquals(app.getString(R.string.Login), text(login, R.id.btn_login));
        // A wrong code must leave no user id behind.
        assertNull(prefs.getString(app.getString(R.string.pUserId), null));

        // Advances the clock 60 seconds, past the countdown that started at 60 or 59. Its end must
        // reset the views to the phone-number stage.
        ShadowLooper.idleMainLooper(60, TimeUnit.SECONDS);
        assertEquals(View.INVISIBLE, login.findViewById(R.id.verifyCodeLayout).getVisibility());
        assertEquals(app.getString(R.string.send_verify_code), text(login, R.id.btn_login));
    }

    @Test
    public void illegalNumberShowsToastAndEveryFailedAnswerResetsTheButton() throws Exception {
        LoginActivity login = agreedLogin();
        // The server answers this number with the illegal-number error.
        typeAndTap(login, R.id.phone_number_edit_text, "12345");
        assertNotNull(WebServices.awaitRequest("/signInReq", 10000));
        waitFor(() -> login.findViewById(R.id.btn_login).isEnabled());
        assertEquals(app.getString(R.string.errorIllegalNumber), ShadowToast.getTextOfLatestToast());
        assertEquals(View.INVISIBLE, login.findViewById(R.id.verifyCodeLayout).getVisibility());
        assertEquals(app.getString(R.string.send_verify_code), text(login, R.id.btn_login));

        // A failure without error_id, or an error page that is not JSON.
        for (String answer : new String[] {"{\"result\":\"1\"}", "<html>502 Bad Gateway</html>"}) {
            // Puts the screen back into loading state as a tap would, so each answer below must
            // re-enable the button itself.
            login.showLoadingState();
            // Feeds the raw answer straight to the handler, without the network.
            new SendCodeResponseHandler(login).invoke(answer);
            // Runs the UI work the handler posts.
            ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
            assertTrue(login.findViewById(R.id.btn_login).isEnabled());
            assertEquals(app.getString(R.string.send_verify_code), text(login, R.id.btn_login));
        }
    }

    @Test
    public void onboardingNextToLastPageShowsDoneAndDoneOpensMain() {
        // Every media source reports a 3000 ms length, so the demo player can prepare and play.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(3000, 0));
        Intent intent = new Intent(app, OnBoardActivity.class).putExtra(app.getString(R.string.introOnboarding), true);
        OnBoardActivity onboard = Robolectric.buildActivity(OnBoardActivity.class, intent).setup().get();
        ViewPager pager = onboard.findViewById(R.id.onboarding_view_pager);
        View next = onboard.findViewById(R.id.btnNext);
        View done = onboard.findViewById(R.id.btnDone);
        // Four taps move from page 0 to page 4. Done stays gone on every page before the last, and
        // the checks after the loop prove page 4 is the last.
        for (int page = 1; page < 5; page++) {
            assertEquals(View.GONE, done.getVisibility());
            next.performClick();
            ShadowLooper.idleMainLooper();
            assertEquals(page, pager.getCurrentItem());
            if (page == 1) {
                // Pager pages are found by their position as a tag; page 1 holds a demo button
                // that must start playback.
                pager.findViewWithTag(1).findViewById(R.id.featureDemoBtn).performClick();
                assertTrue(AudioDemoPlayer.mediaPlayer.isPlaying());
            }
        }
        assertEquals(View.VISIBLE, done.getVisibility());
        assertEquals(View.GONE, next.getVisibility());
        done.performClick();
        assertEquals(MainActivity.class.getName(), shadowOf(onboard).getNextStartedActivity().getComponent().getClassName());
        assertTrue(onboard.isFinishing());
    }

    /** Signs in with the code the stand-in issued; returns once the user id is stored (buyFreeTrial is asked then). */
    private LoginActivity signIn() throws Exception {
        LoginActivity login = requestCode();
        // The countdown reads 60, or 59 if a second has already passed.
        assertTrue(text(login, R.id.countdown).matches("59|60"));
        typeAndTap(login, R.id.verifyCodeEditText, WebServices.issuedCode(PHONE));
        waitFor(() -> prefs.getString(app.getString(R.string.pUserId), null) != null);
        return login;
    }

    /** Types the number (with non-digits) and taps the button until the code field shows. */
    private LoginActivity requestCode() throws Exception {
        LoginActivity login = agreedLogin();
        typeAndTap(login, R.id.phone_number_edit_text, "+138 0013-8000");
        // The button is disabled while the code request is pending.
        assertFalse(login.findViewById(R.id.btn_login).isEnabled());
        assertNotNull(WebServices.awaitRequest("/signInReq", 10000));
        waitFor(() -> login.findViewById(R.id.verifyCodeLayout).getVisibility() == View.VISIBLE);
        assertEquals(app.getString(R.string.Login), text(login, R.id.btn_login));
        return login;
    }

    private LoginActivity agreedLogin() {
        // commit writes at once, so the splash screen reads the stored flag.
        prefs.edit().putBoolean(app.getString(R.string.privacyAgreed), true).commit();
        return loginFromSplash();
    }

    private LoginActivity loginFromSplash() {
        Activity splash = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
        // Two seconds of clock let the splash delay run out and the next screen start.
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        return open(LoginActivity.class, shadowOf(splash).getNextStartedActivity());
    }

    private static <T extends Activity> T open(Class<T> type, Intent intent) {
        // Fails fast when the intent targets a different screen than expected.
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    private static void typeAndTap(Activity activity, int field, String text) {
        ((TextView) activity.findViewById(field)).setText(text);
        // Both the phone and code stages submit through the same button.
        activity.findViewById(R.id.btn_login).performClick();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Runs the main looper's due tasks until done holds; OkHttp answers arrive on other threads. */
    public static void waitFor(BooleanSupplier done) throws InterruptedException {
        // Up to 500 rounds of 20 ms, about 10 seconds. Sleeping gives OkHttp's threads time to
        // deliver, and idling runs the callbacks they post to the main looper.
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
        // Checks once more after the loop, so a timeout fails with "timed out".
        assertTrue("timed out", done.getAsBoolean());
    }
}
