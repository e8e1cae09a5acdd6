/*
 * Starts MainActivity the way a logged-in user reaches it, through the splash screen. It checks
 * tab switching, the expired-subscription dialog, the server refresh on the tenth open, a snackbar
 * sent by intent, and the first-open tutorial. Before each test the preferences mark the user
 * logged in and past the first open, and the shared ChinaUser is cleared. startFromSplash keeps
 * the ActivityController in a field so a test can drive the lifecycle later. WebServices is
 * stopped after every test, but only the tests that use it start it.
 */
package com.belvelio.hearingaid.ui.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.PixelFormat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import androidx.fragment.app.Fragment;
import app.dallalin.DallaLinFragment;
import app.dallalin.HomeFragment;
import app.dallalin.SettingsFragment;
import app.subscription.ChinaUser;
import com.belvelio.hearingaid.R;
import com.belvelio.hearingaid.main.MainApp;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import standin.WebServices;
import uk.co.deanwild.materialshowcaseview.MaterialShowcaseView;

/** The main screen's jobs (issue 4), started from the splash screen with a logged-in user. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * Expiry dates below are offsets from now in these milliseconds.
     */
    private static final long HOUR = TimeUnit.HOURS.toMillis(1);
    private final MainApp app = (MainApp) RuntimeEnvironment.getApplication();
    private final SharedPreferences prefs = app.getAppPreferences();
    private final ChinaUser user = app.getAppComponent();
    /**
     * Set by startFromSplash and null before it.
     */
    private ActivityController<MainActivity> controller;

    @Before
    public void loggedIn() {
        // apply updates the in-memory preferences at once, so the splash screen reads them in the
        // same test.
        prefs.edit().putBoolean(app.getString(R.string.pLoggedIn), true)
                .putBoolean(app.getString(R.string.firstTimeOpenApp), false).apply();
        // ChinaUser is one instance per process: start each test from a user without state.
        user.setInFreeTrial(false);
        user.setSubExpirationDate(null);
        user.setSubStatus(null);
    }

    @After
    public void stopServices() {
        WebServices.stop();
    }

    @Test
    public void bottomNavigationShowsEachTabAndColoursItsItem() {
        MainActivity main = startFromSplash();
        assertTrue(fragment(main, R.string.home) instanceof HomeFragment);
        assertSelected(main, R.id.homeNavText);

        click(main, R.id.dallaLinMenuItem);
        // A second tap on the tab already shown must not add a duplicate: home and the hearing
        // test stay the only two fragments.
        click(main, R.id.dallaLinMenuItem);
        assertTrue(fragment(main, R.string.hearing_test) instanceof DallaLinFragment);
        assertTrue(fragment(main, R.string.home).isHidden());
        assertEquals(2, main.getSupportFragmentManager().getFragments().size());
        assertSelected(main, R.id.dallaLinNavText);
        List<View> roots = new ArrayList<>();
        for (Fragment tab : main.getSupportFragmentManager().getFragments()) roots.add(tab.requireView());

        click(main, R.id.settingMenuItem);
        assertTrue(fragment(main, R.string.settings) instanceof SettingsFragment);
        // Moving to settings removes the hearing test fragment instead of hiding it; home stays
        // hidden under it.
        assertNull(fragment(main, R.string.hearing_test));
        assertSelected(main, R.id.settingNavText);
        roots.add(fragment(main, R.string.settings).requireView());
        // The tabs stack in one container above the hidden home: each hides it and takes its touches.
        for (View root : roots) {
            assertEquals(PixelFormat.OPAQUE, root.getBackground().getOpacity());
            assertTrue(root.isClickable());
        }

        click(main, R.id.homeMenuItem);
        assertTrue(fragment(main, R.string.home).isVisible());
        // Going home removes settings and shows the kept home fragment again.
        assertNull(fragment(main, R.string.settings));
        assertSelected(main, R.id.homeNavText);

        // Back on the home tab closes the screen.
        main.onBackPressed();
        assertTrue(main.isFinishing());
    }

    @Test
    public void expiredWithinGraceShowsDaysAndGotItOnlyDismisses() {
        // Expired 30 hours ago: the dialog shows Paywall_GracePeriod formatted with "1".
        user.setSubExpirationDate(new Date(System.currentTimeMillis() - 30 * HOUR));
        MainActivity main = startFromSplash();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals(main.getString(R.string.Paywall_GracePeriod, "1"),
                ((TextView) dialog.findViewById(R.id.expiredMsg)).getText().toString());

        dialog.findViewById(R.id.gotItPaywall).performClick();
        assertFalse(dialog.isShowing());
        assertFalse(main.isFinishing());
        // Got It only dismisses here: the screen stays and the grace period is not marked used.
        assertFalse(prefs.getBoolean(app.getString(R.string.pUsedGracePeriod), false));

        // Renewed while away: the dialog is gone on the next resume; the user is saved on stop.
        user.setSubExpirationDate(new Date(System.currentTimeMillis() + 24 * HOUR));
        // Stopping saves the user into pChinaUser, and the saved text holds the expiry under
        // eDate.
        controller.pause().stop();
        assertTrue(prefs.getString(app.getString(R.string.pChinaUser), "").contains("eDate"));
        controller.restart().resume();
        // On resume the renewed date leaves the dialog dismissed.
        assertFalse(dialog.isShowing());
    }

    @Test
    public void expiredAfterGraceUsesItUpAndGotItClearsPurchaseAndOpensPaywall() {
        // Stored as true so the test can see Got It clear it.
        prefs.edit().putBoolean(app.getString(R.string.userHasPurchased), true).apply();
        // 73 hours past expiry, longer than the 30 hours above that still showed the grace
        // message.
        user.setSubExpirationDate(new Date(System.currentTimeMillis() - 73 * HOUR));
        MainActivity main = startFromSplash();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        // Grace is marked used as soon as the screen starts, before any tap.
        assertTrue(prefs.getBoolean(app.getString(R.string.pUsedGracePeriod), false));
        assertEquals(main.getString(R.string.subscriptionEndedMsg),
                ((TextView) dialog.findViewById(R.id.expiredMsg)).getText().toString());

        dialog.findViewById(R.id.gotItPaywall).performClick();
        assertFalse(dialog.isShowing());
        assertFalse(prefs.getBoolean(app.getString(R.string.userHasPurchased), true));
        assertEquals(PaywallActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        assertTrue(main.isFinishing());
    }

    @Test
    public void tenthOpenRefreshesStatusFromServer() throws Exception {
        WebServices.start();
        WebServices.reset();
        // Three days ahead, rounded to whole seconds, so it can equal the date parsed from the
        // server's answer.
        Date until = new Date((System.currentTimeMillis() / 1000 + 3 * 24 * 3600) * 1000);
        WebServices.grantFreeTrial("100001", until);
        prefs.edit().putString(app.getString(R.string.pUserId), "100001")
                .putInt(app.getString(R.string.pOpenAppCount), 10).apply();
        startFromSplash();
        assertTrue(WebServices.awaitRequest("/getUserInfo", 5000).body.contains("\"id\":\"100001\""));
        // Up to 100 rounds of 20 ms for the answer from the network thread to reach the user
        // object.
        for (int i = 0; i < 100 && !until.equals(user.getSubExpirationDate()); i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
        assertEquals(until, user.getSubExpirationDate());
        assertTrue(user.getInFreeTrial());
        assertEquals(Integer.valueOf(0), user.getSubStatus());
    }

    @Test
    public void tenthOpenWithoutUserIdSendsNothing() throws Exception {
        WebServices.start();
        WebServices.reset();
        prefs.edit().putInt(app.getString(R.string.pOpenAppCount), 10).apply();
        startFromSplash();
        // awaitRequest gives null after a second with no such request, and the empty list shows
        // nothing else was sent either.
        assertNull(WebServices.awaitRequest("/getUserInfo", 1000));
        assertTrue(WebServices.requests().isEmpty());
    }

    @Test
    public void snackbarMsgIntentShowsIndefiniteSnackbarWithClose() throws Exception {
        // CLEAR_TOP (as the purchase screen sends it) must reach the running screen's onNewIntent.
        ActivityInfo info = app.getPackageManager().getActivityInfo(new ComponentName(app, MainActivity.class), 0);
        // singleTop plus CLEAR_TOP delivers the intent to the running screen instead of a new one.
        assertEquals(ActivityInfo.LAUNCH_SINGLE_TOP, info.launchMode);
        MainActivity main = startFromSplash();
        String msg = main.getString(R.string.errorPremiumContactUs);
        controller.newIntent(new Intent(main, MainActivity.class)
                .putExtra(main.getString(R.string.SnackbarMsg), msg).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
        // One second runs the snackbar's show animation.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);

        TextView text = main.findViewById(com.google.android.material.R.id.snackbar_text);
        TextView action = main.findViewById(com.google.android.material.R.id.snackbar_action);
        assertEquals(msg, text.getText().toString());
        assertEquals("CLOSE", action.getText().toString());
        // Sixty seconds pass and the snackbar is still shown, so it stays until closed.
        ShadowLooper.idleMainLooper(60, TimeUnit.SECONDS);
        assertNotNull(main.findViewById(com.google.android.material.R.id.snackbar_text));
        action.performClick();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        // Only the CLOSE action removes it.
        assertNull(main.findViewById(com.google.android.material.R.id.snackbar_text));
    }

    @Test
    public void firstOpenShowsThreeTutorialPromptsInOrder() {
        prefs.edit().putBoolean(app.getString(R.string.firstTimeOpenApp), true).apply();
        MainActivity main = startFromSplash();
        // The flag is cleared as soon as the main screen starts, so the tutorial runs once.
        assertFalse(prefs.getBoolean(app.getString(R.string.firstTimeOpenApp), true));
        int[] prompts = {R.string.TakeDallaLinToMakeProfile, R.string.micSelectBtnTxt, R.string.HitPlay};
        for (int prompt : prompts) {
            // Each prompt appears after a delay, and 300 ms of clock is enough for the next one to
            // show.
            ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);
            List<View> shown = overlays(main.getWindow().getDecorView(), new ArrayList<>());
            // Exactly one overlay at a time proves the prompts come one after another, in the
            // order of the array.
            assertEquals(1, shown.size());
            assertEquals(View.VISIBLE, shown.get(0).getVisibility());
            List<String> texts = texts(shown.get(0), new ArrayList<>());
            assertEquals(List.of(main.getString(prompt), main.getString(R.string.GOTIT)), texts);
            // Tapping Got It moves on to the next prompt.
            click(shown.get(0), main.getString(R.string.GOTIT));
        }
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        // After the last prompt no overlay remains anywhere in the window.
        assertTrue(overlays(main.getWindow().getDecorView(), new ArrayList<>()).isEmpty());
    }

    /** The splash screen of a logged-in user opens the main screen, which is then run. */
    private MainActivity startFromSplash() {
        SplashScreenActivity splash = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        // The controller is kept so later steps can pause, stop, restart or send new intents.
        controller = Robolectric.buildActivity(MainActivity.class, next).setup();
        // Runs the work the new screen posted during setup.
        ShadowLooper.idleMainLooper();
        return controller.get();
    }

    private static Fragment fragment(MainActivity main, int tag) {
        return main.getSupportFragmentManager().findFragmentByTag(main.getString(tag));
    }

    private static void click(MainActivity main, int id) {
        main.findViewById(id).performClick();
        ShadowLooper.idleMainLooper();
    }

    private static void assertSelected(MainActivity main, int textId) {
        int selected = main.getColor(R.color.colorMain);
        int other = main.getColor(R.color.colorUnSelectedText);
        for (int id : new int[] {R.id.homeNavText, R.id.dallaLinNavText, R.id.settingNavText}) {
            assertEquals(id == textId ? selected : other, ((TextView) main.findViewById(id)).getCurrentTextColor());
        }
    }

    /**
     * Collects every showcase overlay in the tree whatever its visibility, which is why the caller
     * checks visibility separately.
     */
    private static List<View> overlays(View view, List<View> found) {
        if (view instanceof MaterialShowcaseView) found.add(view);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) overlays(((ViewGroup) view).getChildAt(i), found);
        }
        return found;
    }

    /**
     * Collects visible TextView texts depth-first, so the list follows layout order.
     */
    private static List<String> texts(View view, List<String> found) {
        if (view instanceof TextView && view.getVisibility() == View.VISIBLE) found.add(((TextView) view).getText().toString());
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) texts(((ViewGroup) view).getChildAt(i), found);
        }
        return found;
    }

    /**
     * Clicks every TextView with exactly this text, not only the first one found.
     */
    private static void click(View root, String text) {
        if (root instanceof TextView && text.contentEquals(((TextView) root).getText())) {
            root.performClick();
        } else if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) click(((ViewGroup) root).getChildAt(i), text);
        }
    }
}
