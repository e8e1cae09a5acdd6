/*
 * Checks where the splash screen leads for a fresh install and for a logged-in user. It also
 * checks that application startup pushes the stored mode, volume boosts and chosen hearing profile
 * into AudioEngine. The engine's values are read back from its debug text through engineState.
 */
package com.belvelio.hearingaid;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.SharedPreferences;
import app.dallalin.HearingProfilesTest;
import app.hearing.database.DallaLinDaoImpl;
import app.hearing.model.DallaLin;
import com.belvelio.audiotool.AudioEngine;
import com.belvelio.hearingaid.main.MainApp;
import com.belvelio.hearingaid.ui.activities.MainActivity;
import com.belvelio.hearingaid.ui.activities.SplashScreenActivity;
import java.util.concurrent.TimeUnit;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    private final MainApp app = (MainApp) RuntimeEnvironment.getApplication();

    private String screenAfterSplash() {
        Activity splash = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
        // Two seconds of clock let the splash delay run out.
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        return shadowOf(splash).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void freshInstallReachesLogin() {
        assertEquals(LoginActivity.class.getName(), screenAfterSplash());
    }

    @Test
    public void loggedInUserReachesMain() {
        app.getAppPreferences().edit().putBoolean(app.getString(R.string.pLoggedIn), true).commit();
        assertEquals(MainActivity.class.getName(), screenAfterSplash());
    }

    @Test
    public void processStartSendsStoredSettingsAndProfileToTheEngine() {
        SharedPreferences prefs = app.getAppPreferences();
        // The count is expected at 2 before this test's own onCreate call and at 3 after it, so
        // each onCreate adds one.
        assertEquals(2, prefs.getInt(app.getString(R.string.pOpenAppCount), 0));
        prefs.edit().putString(app.getString(R.string.current_mode), app.getString(R.string.outdoor))
                .putInt(app.getString(R.string.current_left_volume_boost), 30)
                .putInt(app.getString(R.string.current_right_volume_boost), 40)
                .putString(app.getString(R.string.current_profile), "Office").commit();
        DallaLin office = new DallaLin();
        office.setName("Office");
        office.getLeftEar().freq125 = 25;
        // Stores a profile named "Office", matching current_profile, with its left-ear freq125 at
        // 25, so startup has a profile to load.
        HearingProfilesTest.onDisk(() -> ((DallaLinDaoImpl) app.getDatabase().getProfileDao()).insert(office));

        app.onCreate();

        // initParams is a comma list of 50 values. Index 0 carries the profile's 25, and 36 and 37
        // carry the left and right boosts of 30 and 40.
        String[] params = engineState("initParams").split(",");
        assertEquals(50, params.length);
        assertEquals("25", params[0]);
        assertEquals("1,1,1", params[30] + "," + params[31] + "," + params[32]);
        assertEquals("30", params[36]);
        assertEquals("40", params[37]);
        assertEquals("1", params[44]);
        // The player must get exactly the same parameter list as the engine's init.
        assertEquals(engineState("initParams"), engineState("playerParams"));
        assertEquals(3, prefs.getInt(app.getString(R.string.pOpenAppCount), 0));
    }

    /**
     * Scans the engine's debug text line by line for "key=". A line "initParams=25,…" gives
     * "25,…", and the "=" keeps a longer key with the same start from matching. A missing key
     * fails the test.
     */
    static String engineState(String key) {
        for (String line : AudioEngine.getDebugInfo().split("\n")) {
            if (line.startsWith(key + "=")) return line.substring(key.length() + 1);
        }
        throw new AssertionError("engine reports no " + key);
    }
}
