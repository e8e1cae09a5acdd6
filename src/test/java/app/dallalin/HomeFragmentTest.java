/*
 * Drives the home tab of a launched MainActivity under Robolectric by pressing its power button,
 * mode tabs, mic switch and volume bar. Each case is checked in three places: the app-mode
 * preference file, the shadowed AudioManager, and the key=value lines that
 * AudioEngine.getDebugInfo reports. Each test stages its audio devices or preferences before
 * calling launch, because the fragment reads them while the activity is set up. Static
 * AudioEffectService state is reset before and after every test, so a running flag set in one test
 * cannot reach the next. The helpers inputs, pressPower and drag imitate what Robolectric does not
 * supply: typed input devices, permission answers and finger drags.
 */
package app.dallalin;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.app.PendingIntent;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.media.AudioDeviceInfo;
import android.media.AudioManager;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;
import app.audio.tuning.VolumeFragment;
import app.hearing.common.MicType;
import com.belvelio.audiotool.AudioEngine;
import com.belvelio.hearingaid.R;
import com.belvelio.hearingaid.services.AudioEffectService;
import com.belvelio.hearingaid.ui.activities.MainActivity;
import com.belvelio.hearingaid.ui.activities.ModeDemoActivity;
import com.google.android.material.tabs.TabLayout;
import com.jaygoo.widget.VerticalRangeSeekBar;
import java.util.ArrayList;
import java.util.List;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.AudioDeviceInfoBuilder;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowAudioManager;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** Jobs of the home tab (issue 5), run from a logged-in MainActivity. */
@RunWith(RobolectricTestRunner.class)
public class HomeFragmentTest {
    /**
     * JUnit builds a new instance for every test, so these three fields always belong to the
     * application of the test that is running.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * The fragment reads and writes this same file, named by R.string.app_mode, so the asserts on
     * prefs see exactly what the code stored.
     */
    private final SharedPreferences prefs = app.getSharedPreferences(app.getString(R.string.app_mode), Context.MODE_PRIVATE);
    /**
     * Shadow of the real audio service, used to choose which input and output devices the system
     * reports.
     */
    private final ShadowAudioManager audio = shadowOf((AudioManager) app.getSystemService(Context.AUDIO_SERVICE));
    /**
     * Stays null until launch runs, and close only tears down an activity when it is set.
     */
    private ActivityController<MainActivity> controller;
    private HomeFragment home;

    @Before
    public void loggedIn() {
        // Static service state outlives a single test in the same JVM, so the running flag and the
        // effect callback are cleared before any activity can read them.
        AudioEffectService.isRunning = false;
        AudioEffectService.Companion.setEffectCallback(null);
        // Written with commit rather than apply, so the values are already in the file when
        // MainActivity reads them during setup.
        prefs.edit().putString(app.getString(R.string.pUserId), "user-1")
                .putBoolean(app.getString(R.string.firstTimeOpenApp), false).commit();
        // Every test starts with only the built-in mic as input, built through inputs so that its
        // type reads back as TYPE_BUILTIN_MIC.
        audio.setInputDevices(inputs(AudioDeviceInfo.TYPE_BUILTIN_MIC));
    }

    @After
    public void close() {
        // The lifecycle is run down in order only if a test launched. The flag is cleared again
        // because the service may have set it during the test.
        if (controller != null) controller.pause().stop().destroy();
        AudioEffectService.isRunning = false;
    }

    /**
     * Creates one device per type with Robolectric's builder. For example,
     * devices(TYPE_WIRED_HEADSET) gives a one-element list for setOutputDevices.
     */
    private static List<AudioDeviceInfo> devices(int... types) {
        List<AudioDeviceInfo> list = new ArrayList<>();
        for (int type : types) list.add(AudioDeviceInfoBuilder.newBuilder().setType(type).build());
        return list;
    }

    /** The builder knows output types only: inputs get their internal input type set on their port. */
    private static List<AudioDeviceInfo> inputs(int... types) {
        // The list and types share their order, so index i pairs each device with its own type. If
        // the private names used by the reflection calls below are absent, ReflectionHelpers
        // throws and the test fails.
        List<AudioDeviceInfo> list = devices(types);
        for (int i = 0; i < types.length; i++) {
            int internal = ReflectionHelpers.callStaticMethod(AudioDeviceInfo.class, "convertDeviceTypeToInternalInputDevice",
                    ReflectionHelpers.ClassParameter.from(int.class, types[i]));
            ReflectionHelpers.setField(ReflectionHelpers.getField(list.get(i), "mPort"), "mType", internal);
        }
        return list;
    }

    private void launch() {
        // setup runs create, start, resume and visible. The idle then runs posted main-looper work
        // such as fragment transactions before the fragment is looked up by the tag R.string.home.
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        shadowOf(getMainLooper()).idle();
        home = (HomeFragment) controller.get().getSupportFragmentManager().findFragmentByTag(app.getString(R.string.home));
    }

    /**
     * requireView throws if the fragment has no view yet, so this is only valid after launch.
     */
    private <T extends View> T view(int id) {
        return home.requireView().findViewById(id);
    }

    /**
     * Returns the text after "key=" on the first matching line. For example, the line "mode=2"
     * with key "mode" gives "2". The "=" keeps one key from matching a longer key that starts the
     * same way, and null comes back when no line matches.
     */
    private static String engine(String key) {
        for (String line : AudioEngine.getDebugInfo().split("\n")) {
            if (line.startsWith(key + "=")) return line.substring(key.length() + 1);
        }
        return null;
    }

    private void pressPower() {
        pressPower(true);
    }

    /** Presses the power button; a permission request is answered as the system would, granted or refused. */
    private void pressPower(boolean grant) {
        // A click may or may not lead to a permission request. The answer is delivered only while
        // RECORD_AUDIO is still ungranted, so an old request recorded earlier is not replayed on a
        // later press.
        view(R.id.powerBtn).performClick();
        ShadowActivity.PermissionsRequest asked = shadowOf(controller.get()).getLastRequestedPermission();
        if (asked != null && app.checkSelfPermission(Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
            // The grant goes in before the result is delivered, as on a device, so
            // checkSelfPermission already reports it when the callback runs.
            if (grant) shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);
            controller.get().onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
                    new int[] {grant ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED});
        }
        // Runs posted main-looper work so that dialogs, toasts and started services are visible to
        // the asserts that follow.
        shadowOf(getMainLooper()).idle();
    }

    @Test
    public void refusedMicPermissionStartsNothingAndOffersTheSettings() {
        // A wired headset is present, so this case differs from the no-headset case only in the
        // refused permission.
        audio.setOutputDevices(devices(AudioDeviceInfo.TYPE_WIRED_HEADSET));
        launch();
        pressPower(false);
        assertNull(shadowOf(app).getNextStartedService());
        assertFalse(AudioEffectService.isRunning);
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(app.getString(R.string.micPermissionAfterNeverShowAgainMsg), shadowOf(alert).getMessage().toString());
        // The first recorded activity is the system permission request itself. Only after it is
        // consumed does the next call return the settings screen opened by the alert's positive
        // button.
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, shadowOf(app).getNextStartedActivity().getAction());
        alert.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(getMainLooper()).idle();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, shadowOf(app).getNextStartedActivity().getAction());
    }

    @Test
    public void powerWithoutHeadsetShowsAlertAndStartsNothing() {
        // No output device is set here, only the built-in mic staged in setUp.
        launch();
        pressPower();
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(alert.isShowing());
        assertEquals(app.getString(R.string.errorConnectHeadphonesTitle), shadowOf(alert).getTitle().toString());
        assertNull(shadowOf(app).getNextStartedService());
        assertFalse(AudioEffectService.isRunning);
    }

    @Test
    public void powerWithWiredHeadsetRunsServiceAndSecondPressStopsIt() {
        audio.setOutputDevices(devices(AudioDeviceInfo.TYPE_WIRED_HEADSET));
        AudioManager manager = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
        // The music stream starts at 3 and the stored hardwareVolume is 5. Starting is expected to
        // raise the music stream to 5, and stopping to restore 3.
        manager.setStreamVolume(AudioManager.STREAM_MUSIC, 3, 0);
        prefs.edit().putInt(app.getString(R.string.hardwareVolume), 5).commit();
        launch();
        pressPower();
        // Robolectric records startService but does not run the service, so the recorded intent is
        // replayed into a ServiceController with start id 1.
        ServiceController<AudioEffectService> service = Robolectric.buildService(AudioEffectService.class,
                shadowOf(app).getNextStartedService()).create().startCommand(0, 1);
        assertTrue(AudioEffectService.isRunning);
        // Tapping the foreground notification must lead back to MainActivity.
        PendingIntent tap = shadowOf(service.get()).getLastForegroundNotification().contentIntent;
        assertEquals(MainActivity.class.getName(), shadowOf(tap).getSavedIntent().getComponent().getClassName());
        assertEquals("1", engine("effectOn"));
        assertEquals(5, manager.getStreamVolume(AudioManager.STREAM_MUSIC));
        assertEquals(app.getString(R.string.StartTalkingNow), ShadowToast.getTextOfLatestToast());
        TextView power = view(R.id.powerBtn);
        assertEquals(app.getString(R.string.stopPowerBtn), power.getText().toString());

        pressPower();
        // The second press sends a new intent to the same service instance with start id 2. The
        // service stops itself, and only destroy runs the teardown that clears the flag, turns the
        // effect off and restores volume 3.
        service.withIntent(shadowOf(app).getNextStartedService()).startCommand(0, 2);
        assertTrue(shadowOf(service.get()).isStoppedBySelf());
        service.destroy();
        assertFalse(AudioEffectService.isRunning);
        assertEquals("0", engine("effectOn"));
        assertEquals(3, manager.getStreamVolume(AudioManager.STREAM_MUSIC));
        assertEquals(app.getString(R.string.startPowerBtn), power.getText().toString());
    }

    @Test
    public void volumeChangeWhileRunningIsStoredForTheHeadsetInUse() {
        AudioManager manager = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
        audio.setOutputDevices(devices(AudioDeviceInfo.TYPE_BLUETOOTH_A2DP));
        launch();
        // The flag is set directly without starting the service, so only the fragment's volume
        // handling runs. The notifyChange on Settings.System imitates a system volume change
        // reaching a content observer.
        AudioEffectService.isRunning = true;
        app.getContentResolver().notifyChange(Settings.System.CONTENT_URI, null);
        shadowOf(getMainLooper()).idle();
        // While a Bluetooth output is present, the value stored as btVolume must equal the SCO
        // stream volume.
        int sco = manager.getStreamVolume(AudioManager.STREAM_BLUETOOTH_SCO);
        assertEquals(sco, prefs.getInt(app.getString(R.string.btVolume), -1));

        audio.setOutputDevices(devices(AudioDeviceInfo.TYPE_WIRED_HEADSET)); // the Bluetooth headset is gone
        // Worked example: if sco is 4 and the music maximum is 15, music becomes 10,
        // hardwareVolume becomes 10, and hwVol is 10*100/15 = 66 after integer division.
        manager.setStreamVolume(AudioManager.STREAM_MUSIC, sco + 6, 0);
        app.getContentResolver().notifyChange(Settings.System.CONTENT_URI, null);
        shadowOf(getMainLooper()).idle();
        assertEquals(sco + 6, prefs.getInt(app.getString(R.string.hardwareVolume), -1));
        assertEquals(String.valueOf((sco + 6) * 100 / manager.getStreamMaxVolume(AudioManager.STREAM_MUSIC)), engine("hwVol"));
    }

    @Test
    public void eachModeTabSendsItsSettings() {
        // A stored mode of tv makes the fragment select tab 2 and send mode 2 at launch, before
        // any click.
        prefs.edit().putString(app.getString(R.string.current_mode), app.getString(R.string.tv)).commit();
        launch();
        TabLayout tabs = view(R.id.homeTabs);
        assertEquals(2, tabs.getSelectedTabPosition());
        assertEquals("2", engine("mode"));
        // Each row holds, for one tab index: mode, nr pair, extraComfort, windNr, the stored mode
        // name and the stored background noise level. For example, tab 2 sends nr "0,0" and stores
        // level 0, while tab 1 sends "1,100" and stores 100.
        String[][] expected = {
            {"0", "1,50", "1", "0", app.getString(R.string.indoor), "50"},
            {"1", "1,100", "1", "1", app.getString(R.string.outdoor), "100"},
            {"2", "0,0", "0", "0", app.getString(R.string.tv), "0"}};
        for (int i = 0; i < 3; i++) {
            // Clicking the tab's own view goes through the same click path a finger would use,
            // rather than calling select.
            tabs.getTabAt(i).view.performClick();
            String[] e = expected[i];
            assertEquals(e[0], engine("mode"));
            assertEquals(e[1], engine("nr"));
            assertEquals(e[2], engine("extraComfort"));
            assertEquals(e[3], engine("windNr"));
            assertEquals(e[4], prefs.getString(app.getString(R.string.current_mode), null));
            assertEquals(Integer.parseInt(e[5]), prefs.getInt(app.getString(R.string.current_background_noise_level), -1));
        }
        view(R.id.imvModeInfo).performClick();
        assertEquals(ModeDemoActivity.class.getName(),
                shadowOf(controller.get()).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void micSwitchToEarphoneFailsBackWithoutHeadsetAndTheChoiceReachesEngineAndStays() {
        launch();
        // The same label view is kept across clicks, because the fragment rewrites its text in
        // place.
        TextView label = view(R.id.selectMic);
        // With no headset present, the mic switch shows the same connect-headphones alert as the
        // power button and leaves PHONE_MIC selected.
        view(R.id.micSelectionIcon).performClick();
        assertEquals(app.getString(R.string.errorConnectHeadphonesTitle),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
        assertEquals(MicType.PHONE_MIC, home.micSelection);

        // There is an output device now, but the only input is still the built-in mic, so the
        // switch fails with a toast instead of an alert.
        audio.setOutputDevices(devices(AudioDeviceInfo.TYPE_WIRED_HEADPHONES)); // headphones without a mic
        view(R.id.micSelectionIcon).performClick();
        assertEquals(app.getString(R.string.micSelectionEarphoneFailure), ShadowToast.getTextOfLatestToast());
        assertEquals(MicType.PHONE_MIC, home.micSelection);
        assertEquals(app.getString(R.string.selectPhoneMic), label.getText().toString());

        // After both failed switches, the engine still reports the built-in mic type.
        assertEquals(String.valueOf(AudioDeviceInfo.TYPE_BUILTIN_MIC), engine("micType"));

        // The headset input is second in the list, so its id at index 1 is the one the engine must
        // record as recordingDeviceId.
        List<AudioDeviceInfo> mics = inputs(AudioDeviceInfo.TYPE_BUILTIN_MIC, AudioDeviceInfo.TYPE_WIRED_HEADSET);
        audio.setInputDevices(mics);
        view(R.id.micSelectionIcon).performClick();
        assertEquals(MicType.EARPHONE_MIC, home.micSelection);
        assertEquals(app.getString(R.string.selectEarphoneMic), label.getText().toString());
        assertEquals(String.valueOf(AudioDeviceInfo.TYPE_WIRED_HEADSET), engine("micType"));
        assertEquals(String.valueOf(mics.get(1).getId()), engine("recordingDeviceId"));

        // The activity is destroyed and the engine's mic type zeroed before relaunching. The
        // earphone choice and the TYPE_WIRED_HEADSET sent to the engine must therefore come back
        // from storage, not from state left in memory.
        controller.pause().stop().destroy();
        AudioEngine.setMicType((short) 0);
        launch();
        assertEquals(MicType.EARPHONE_MIC, home.micSelection);
        assertEquals(app.getString(R.string.selectEarphoneMic), ((TextView) view(R.id.selectMic)).getText().toString());
        assertEquals(String.valueOf(AudioDeviceInfo.TYPE_WIRED_HEADSET), engine("micType"));
    }

    /** Drags the bar's thumb from its place to the given value like a finger. */
    private static void drag(VerticalRangeSeekBar bar, float to, Runnable beforeRelease) {
        // r is kept clear at the top and bottom, and y grows downward, so progress p sits at y =
        // bottom - span*p/100. For example, a height of 300 with r 26 gives bottom 274 and span
        // 248, and value 80 lies at y 75.6.
        float r = 13 * bar.getResources().getDisplayMetrics().density;
        float x = bar.getWidth() / 2f;
        float bottom = bar.getHeight() - r;
        float span = bar.getHeight() - 2 * r;
        float from = bottom - span * bar.getLeftSeekBar().getProgress() / 100f;
        // All three events share the down time t and are 10 ms apart, so the bar treats them as
        // one gesture.
        long t = SystemClock.uptimeMillis();
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, from, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, x, bottom - span * to / 100f, 0));
        // Runs after the move and before the release, so a caller can check what the bar did while
        // it was still pressed.
        beforeRelease.run();
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, x, bottom - span * to / 100f, 0));
    }

    @Test
    public void volumeBarReachesEngineAndIsStoredOnReleaseAndBalanceSwitchesBars() {
        // Separate left and right boosts of 30 and 70, which only come into play once balance mode
        // is switched on.
        prefs.edit().putInt(app.getString(R.string.current_left_volume_boost), 30)
                .putInt(app.getString(R.string.current_right_volume_boost), 70).commit();
        launch();
        // The volume page is looked up under the home fragment's child manager by the tag f0.
        VolumeFragment volume = (VolumeFragment) home.getChildFragmentManager().findFragmentByTag("f0");
        View page = volume.requireView();
        VerticalRangeSeekBar mono = page.findViewById(R.id.volumeSeekBar);
        assertTrue(mono.isShown());
        String key = app.getString(R.string.current_mono_volume_boost);
        // While the bar is pressed, the engine already has 80 for both ears but nothing is stored.
        // The value is written only on release, as the assert after drag shows.
        drag(mono, 80, () -> {
            assertEquals("80,80", engine("boostVolLast"));
            assertEquals(-1, prefs.getInt(key, -1));
        });
        assertEquals(80, prefs.getInt(key, -1));

        // Switching to balance hides the single bar, stores volumeBalance 1 and sends the stored
        // left and right boosts, 30 and 70.
        page.findViewById(R.id.btnLR).performClick();
        assertEquals(View.GONE, page.findViewById(R.id.main_volume).getVisibility());
        assertTrue(page.findViewById(R.id.volumeSeekBarLeft).isShown());
        assertEquals(1, prefs.getInt(app.getString(R.string.volumeBalance), -1));
        assertEquals("30,70", engine("boostVolLast"));

        // Switching back shows the mono bar again, stores 0 and resends the mono value 80 to both
        // ears.
        page.findViewById(R.id.btnPressedLR).performClick();
        assertTrue(mono.isShown());
        assertEquals(0, prefs.getInt(app.getString(R.string.volumeBalance), -1));
        assertEquals("80,80", engine("boostVolLast"));
    }
}
