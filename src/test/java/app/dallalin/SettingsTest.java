/*
 * Opens the settings tab of a launched MainActivity under Robolectric and checks what each
 * preference row or control does: the activity it starts, the dialog it shows, or what it writes
 * to preferences and AudioEngine. clickPreference finds a row of the PreferenceFragmentCompat list
 * by its shown title and clicks it, then idles the main looper so posted work runs. The h1200dp
 * qualifier gives a tall screen, so more of the list exists as child views for clickPreference to
 * search. Every test starts with a user marked logged in and builds its own activity.
 */
package app.dallalin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.OpenableColumns;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;
import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;
import androidx.preference.PreferenceFragmentCompat;
import androidx.recyclerview.widget.RecyclerView;
import app.subscription.ChinaUser;
import com.belvelio.audiotool.AudioEngine;
import com.belvelio.hearingaid.LoginActivity;
import com.belvelio.hearingaid.R;
import com.belvelio.hearingaid.main.MainApp;
import com.belvelio.hearingaid.onboarding.OnBoardActivity;
import com.belvelio.hearingaid.ui.activities.MainActivity;
import com.belvelio.hearingaid.ui.activities.PaywallActivity;
import com.belvelio.hearingaid.ui.activities.PrivacyActivity;
import com.jaygoo.widget.RangeSeekBar;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Calendar;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

/** The settings tab of MainActivity (issue 9), run with a logged-in user. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1200dp")
public class SettingsTest {
    private MainApp app;
    private MainActivity activity;

    @Before
    public void logIn() {
        app = (MainApp) RuntimeEnvironment.getApplication();
        // apply updates the in-memory preferences at once, so MainActivity sees the user as logged
        // in when it is set up.
        app.getAppPreferences().edit().putBoolean(app.getString(R.string.pLoggedIn), true).apply();
    }

    /** Starts MainActivity as Android does and taps the settings tab. */
    private SettingsFragment openSettings() {
        // After setup, the settings tab is clicked and the looper idled, so the fragment
        // transaction has run before the lookup by R.string.settings.
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        activity.findViewById(R.id.settingMenuItem).performClick();
        idle();
        return (SettingsFragment) activity.getSupportFragmentManager().findFragmentByTag(activity.getString(R.string.settings));
    }

    /** Taps the row of the preference list that shows the given title. */
    private void clickPreference(int title) {
        // Each call opens a new activity. The preference list lives in a child fragment tagged
        // "PreferenceScreen".
        Fragment screen = openSettings().getChildFragmentManager().findFragmentByTag("PreferenceScreen");
        RecyclerView list = ((PreferenceFragmentCompat) screen).getListView();
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView text = list.getChildAt(i).findViewById(android.R.id.title);
            // contentEquals compares the title string with whatever CharSequence the row shows.
            // Rows without a title view are skipped.
            if (text != null && activity.getString(title).contentEquals(text.getText())) {
                list.getChildAt(i).performClick();
                idle();
                return;
            }
        }
        // Reached only when no created row shows the title, for example when it is off screen.
        throw new AssertionError("no preference row " + activity.getString(title));
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void privacyOpensThePrivacyScreenWhichClosesWithItsExitButton() {
        clickPreference(R.string.privacyPolicy);
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(PrivacyActivity.class.getName(), next.getComponent().getClassName());
        PrivacyActivity privacy = Robolectric.buildActivity(PrivacyActivity.class, next).setup().get();
        privacy.findViewById(R.id.privacyExitBtn).performClick();
        // The exit button only finishes the privacy screen.
        assertTrue(privacy.isFinishing());
    }

    @Test
    public void reportBugWritesDebugInfoAndOffersItAsAttachmentOfAnEmail() throws Exception {
        // As Android does: the provider from the manifest's entry (a bare authority lacks grantUriPermissions).
        Robolectric.setupContentProvider(FileProvider.class);
        clickPreference(R.string.REPORTBUG);
        // The report is read back as UTF-8 from the logs directory under the external files dir,
        // and it must contain the engine's current debug text.
        File file = new File(app.getExternalFilesDir(app.getString(R.string.ExternalLogsDirectory)), "debugInfo.txt");
        String written = new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
        assertTrue(written, written.contains(AudioEngine.getDebugInfo()));

        // The email is wrapped in a chooser titled REPORTBUG, and the attachment must be a content
        // URI served by the provider set up above.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals(app.getString(R.string.REPORTBUG), chooser.getStringExtra(Intent.EXTRA_TITLE));
        Intent email = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, email.getAction());
        Uri uri = email.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content", uri.getScheme());
        assertEquals("com.belvelio.hearingaid.provider", uri.getAuthority());
        // Querying through the provider must return the file's display name and its exact size on
        // disk, which ties the URI to the written file.
        try (Cursor sent = app.getContentResolver().query(uri, null, null, null, null)) {
            assertTrue(sent.moveToFirst());
            assertEquals("debugInfo.txt", sent.getString(sent.getColumnIndex(OpenableColumns.DISPLAY_NAME)));
            assertEquals(file.length(), sent.getLong(sent.getColumnIndex(OpenableColumns.SIZE)));
        }
    }

    @Test
    public void versionShowsTheEnginesVersionText() {
        clickPreference(R.string.VERSION);
        ShadowAlertDialog dialog = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
        assertEquals(app.getString(R.string.VERSION), dialog.getTitle().toString());
        // The dialog's message must be exactly the engine's version text.
        assertEquals(AudioEngine.getAppVersionNum(), dialog.getMessage().toString());
    }

    @Test
    public void tutorialOpensOnboardingNotInIntroMode() {
        clickPreference(R.string.tutorial);
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(OnBoardActivity.class.getName(), next.getComponent().getClassName());
        // The default here is true, so the assert passes only if the extra is explicitly set to
        // false.
        assertFalse(next.getBooleanExtra(app.getString(R.string.introOnboarding), true));
    }

    @Test
    public void logoutAfterYesClearsLoggedInAndOpensLogin() {
        clickPreference(R.string.logout);
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        // The confirmation alone changes nothing; the flag is still true until the positive button
        // is pressed.
        assertTrue(app.getAppPreferences().getBoolean(app.getString(R.string.pLoggedIn), false));
        confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertFalse(app.getAppPreferences().getBoolean(app.getString(R.string.pLoggedIn), true));
        assertEquals(LoginActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        // After the yes, the login screen is started and MainActivity finishes.
        assertTrue(activity.isFinishing());
    }

    @Test
    public void noiseBarShowsStoredLevelSendsItWhileMovingAndStoresItOnRelease() {
        SharedPreferences prefs = app.getSharedPreferences(app.getString(R.string.app_mode), Context.MODE_PRIVATE);
        String key = app.getString(R.string.current_background_noise_level);
        prefs.edit().putInt(key, 50).apply();
        RangeSeekBar bar = openSettings().requireView().findViewById(R.id.settingsNoiseSeekBar);
        // The stored level 50 is shown, within half a step.
        assertEquals(50f, bar.getLeftSeekBar().getProgress(), 0.5f);

        // The finger goes down at the middle and moves to a quarter of the width at the same
        // height, so the progress falls from 50 toward the low end. The 5 to 45 window allows for
        // the bar's padding.
        float y = bar.getHeight() / 2f;
        touch(bar, MotionEvent.ACTION_DOWN, bar.getWidth() / 2f, y);
        touch(bar, MotionEvent.ACTION_MOVE, bar.getWidth() / 4f, y);
        int moved = (int) bar.getLeftSeekBar().getProgress();
        assertTrue("moved to " + moved, moved > 5 && moved < 45);
        // While moving, the engine already has the whole line "nr=1,<moved>", but the stored level
        // stays 50 until the finger is released.
        assertTrue(AudioEngine.getDebugInfo(), AudioEngine.getDebugInfo().contains("nr=1," + moved + "\n"));
        assertEquals(50, prefs.getInt(key, -1));
        touch(bar, MotionEvent.ACTION_UP, bar.getWidth() / 4f, y);
        assertEquals(moved, prefs.getInt(key, -1));
    }

    /**
     * Down time and event time are the same. The event is recycled after dispatch, returning it to
     * the pool.
     */
    private static void touch(View view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    @Test
    public void expiryDateShowsAsStoredAndBuyPremiumOpensThePaywall() {
        Calendar until = Calendar.getInstance();
        until.set(2031, Calendar.MARCH, 7);
        app.getAppComponent().setSubExpirationDate(until.getTime());
        SettingsFragment settings = openSettings();
        TextView date = settings.requireView().findViewById(R.id.subExpirationDate);
        // The shown date is two-digit month, two-digit day and four-digit year joined by dashes,
        // inside the ExpireDate format.
        assertEquals(app.getString(R.string.ExpireDate, "03-07-2031"), date.getText().toString());

        settings.requireView().findViewById(R.id.settingsBuyPremiumBtn).performClick();
        assertEquals(PaywallActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void expiryDateIsEmptyWhenUnknown() {
        app.getAppComponent().setSubExpirationDate(null);
        TextView date = openSettings().requireView().findViewById(R.id.subExpirationDate);
        // With no expiration date set, the ExpireDate text is filled with an empty string.
        assertEquals(app.getString(R.string.ExpireDate, ""), date.getText().toString());
    }
}
