/*
 * Drives MainActivity's hearing-test tab under Robolectric against the app's Room database,
 * seeding profiles through the DAO on the app's disk executor. Each test opens the tab with
 * openTab, acts on its views and then calls settle, so queued disk, network and main-looper work
 * has run before it checks views, preferences, AppConstants' ear points, the engine's debug text
 * or started services and activities. setUp and tearDown clear the static database instance on
 * both sides, so every test builds its own database. profile gives the two ears different levels
 * so the assertions can tell them apart.
 */
package app.dallalin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import app.hearing.database.DallaLinDaoImpl;
import app.hearing.model.DallaLin;
import app.hearing.model.GraphSeries;
import app.hearing.util.AppConstants;
import app.hearing.util.AppExecutors;
import app.login.ResourceIds;
import com.belvelio.audiotool.AudioEngine;
import com.belvelio.hearingaid.R;
import com.belvelio.hearingaid.database.AdvancedHearingAidDatabase;
import com.belvelio.hearingaid.main.MainApp;
import com.belvelio.hearingaid.services.AudioEffectService;
import com.belvelio.hearingaid.ui.activities.DallaLinActivity;
import com.belvelio.hearingaid.ui.activities.MainActivity;
import com.belvelio.hearingaid.utils.DallaLinGraph;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.Executor;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The hearing-test tab (DallaLinFragment) of MainActivity against the real Room database. */
@RunWith(RobolectricTestRunner.class)
public class HearingProfilesTest {
    private MainApp app;
    private DallaLinDaoImpl dao;
    /**
     * Replaced on every openTab, so it always refers to the most recently built activity.
     */
    private MainActivity activity;
    /**
     * Kept so a test can drive the lifecycle of the current activity, as in pause/resume or
     * destroy.
     */
    private ActivityController<MainActivity> controller;

    @Before
    public void setUp() {
        onDisk(() -> { }); // a database left by an earlier test's application is not this one's
        // The next getDatabase call then builds a new database for this test's application.
        AdvancedHearingAidDatabase.instance = null;
        app = (MainApp) RuntimeEnvironment.getApplication();
        // Stored before any activity is built so MainActivity reads them at startup; commit writes
        // them synchronously.
        app.getAppPreferences().edit().putString(app.getString(R.string.pUserId), "u1")
                .putBoolean(app.getString(R.string.firstTimeOpenApp), false).commit();
        // The cast gives access to the implementation, whose insert, insertAll and getAll the
        // tests use.
        dao = (DallaLinDaoImpl) app.getDatabase().getProfileDao();
    }

    @After
    public void tearDown() {
        // Settling first keeps queued disk work from running against the database after it is
        // closed.
        settle();
        app.getDatabase().close();
        AdvancedHearingAidDatabase.instance = null;
    }

    @Test
    public void savedProfilesAreListedAndStoredOneSelected() {
        // onDisk blocks until the inserts are done, so the tab opens onto both profiles.
        onDisk(() -> dao.insertAll(profile("Office", 10), profile("Street", 30)));
        DallaLinFragment tab = openTab();
        RecyclerView list = (RecyclerView) tab.findCachedView(ResourceIds.dallaLinRecyclerView);
        // Two profiles give three rows, and the first profile sits at position 1, so position 0 is
        // an extra leading row.
        assertEquals(3, list.getAdapter().getItemCount());
        assertEquals(View.GONE, tab.findCachedView(ResourceIds.noDallaLinLayout).getVisibility());
        TextView office = list.findViewHolderForAdapterPosition(1).itemView.findViewById(ResourceIds.dallaLinName);
        assertEquals("Office", office.getText().toString());
        // With no profile stored as current, opening the tab stores the first one, Office.
        assertEquals("Office", currentProfile());

        // The next open reads this stored name, so Street is selected and its left 125 Hz level,
        // 30, is loaded.
        app.getAppPreferences().edit().putString(app.getString(R.string.current_profile), "Street").commit();
        tab = openTab();
        assertEquals("Street", currentProfile());
        assertEquals(30, AppConstants.leftEarPoints.get(0).second);
    }

    @Test
    public void noSavedProfileShowsEmptyState() {
        DallaLinFragment tab = openTab();
        assertEquals(View.VISIBLE, tab.findCachedView(ResourceIds.noDallaLinLayout).getVisibility());
        assertEquals(View.GONE, tab.findCachedView(ResourceIds.dallaLinRecyclerView).getVisibility());
    }

    @Test
    public void tappingProfileAppliesItAndDrawsBothEars() {
        onDisk(() -> dao.insertAll(profile("Office", 10), profile("Street", 30)));
        DallaLinFragment tab = openTab();
        RecyclerView list = (RecyclerView) tab.findCachedView(ResourceIds.dallaLinRecyclerView);
        // Position 2 is Street, the second inserted profile.
        list.findViewHolderForAdapterPosition(2).itemView.findViewById(ResourceIds.parentLayout).performClick();
        settle();
        assertEquals("Street", currentProfile());
        // One point for each of the 11 frequencies from 125 to 8000 Hz.
        assertEquals(11, AppConstants.leftEarPoints.size());
        assertEquals(30, AppConstants.leftEarPoints.get(0).second);
        // The right ear's level is the profile's level + 1, so 31 here.
        assertEquals(31, AppConstants.rightEarPoints.get(0).second);
        // applyProfile placed Street's left 125 Hz level in the first slot, so the engine's debug
        // text lists 30 first.
        assertTrue(AudioEngine.getDebugInfo().contains("profile=30,"));
        List<GraphSeries> series = ((DallaLinGraph) tab.findCachedView(ResourceIds.hearingDisplayGraph)).dataSets;
        assertEquals(2, series.size());
        assertTrue(series.get(0).leftEar);
        assertEquals(Color.parseColor("#00366e"), series.get(0).color);
        // The graph draws six points for the left ear, fewer than the 11 stored levels.
        assertEquals(6, series.get(0).points.size());
        assertEquals(Color.RED, series.get(1).color);
        // The second series is the right ear, drawn in red starting at 31.
        assertEquals(31, series.get(1).points.get(0).y);
    }

    @Test
    public void runningEffectRestartsBehindLoadingIndicator() {
        onDisk(() -> dao.insertAll(profile("Office", 10), profile("Street", 30)));
        DallaLinFragment tab = openTab();
        // The static flag makes the tab treat the effect as running; the finally block resets it
        // so later tests do not inherit it.
        AudioEffectService.isRunning = true;
        try {
            RecyclerView list = (RecyclerView) tab.findCachedView(ResourceIds.dallaLinRecyclerView);
            list.findViewHolderForAdapterPosition(2).itemView.findViewById(ResourceIds.parentLayout).performClick();
            settle();
            assertEquals(View.VISIBLE, tab.findCachedView(ResourceIds.loadingIndicator).getVisibility());
            assertEquals(View.GONE, tab.findCachedView(ResourceIds.ll_dallaLinMainGraph).getVisibility());
            // getNextStartedService returns started services in order: first a stop request with
            // audioEffect 0, then, after the delay, a start with 1.
            assertEquals(0, shadowOf(app).getNextStartedService().getIntExtra("audioEffect", -1));
            // Advances two seconds of main-looper time, enough for the delayed restart to run;
            // settle's rounds of 100 ms would not reach it.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
            assertEquals(View.GONE, tab.findCachedView(ResourceIds.loadingIndicator).getVisibility());
            assertEquals(View.VISIBLE, tab.findCachedView(ResourceIds.ll_dallaLinMainGraph).getVisibility());
            assertEquals(1, shadowOf(app).getNextStartedService().getIntExtra("audioEffect", -1));

            // Leaving the screen during the gap: the effect is still started again.
            list.findViewHolderForAdapterPosition(1).itemView.findViewById(ResourceIds.parentLayout).performClick();
            settle();
            assertEquals(0, shadowOf(app).getNextStartedService().getIntExtra("audioEffect", -1));
            // The activity is destroyed while the restart is still pending, and the restart is
            // still expected to go out.
            controller.pause().stop().destroy();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
            assertEquals(1, shadowOf(app).getNextStartedService().getIntExtra("audioEffect", -1));
        } finally {
            AudioEffectService.isRunning = false;
        }
    }

    @Test
    public void renameToTakenNameAsksAndOverwrites() {
        onDisk(() -> dao.insertAll(profile("Office", 10), profile("Street", 30)));
        DallaLinFragment tab = openTab();
        tab.findCachedView(ResourceIds.editProfileIcon).performClick();
        settle();
        Dialog edit = ShadowDialog.getLatestDialog();
        RecyclerView icons = edit.findViewById(ResourceIds.iconRecyclerView);
        // The first icon chosen here is the one that ends up stored as "icon1".
        icons.findViewHolderForAdapterPosition(0).itemView.findViewById(ResourceIds.iconImageLayout).performClick();
        icons.scrollBy(50, 0); // the next icon comes into view in a new holder, which keeps the pick
        settle();
        ((EditText) edit.findViewById(ResourceIds.new_name)).setText("Street");
        // Office is saved under the taken name Street, which raises the overwrite question instead
        // of saving.
        edit.findViewById(ResourceIds.saveBtn).performClick();
        settle();
        // The overwrite question is an appcompat AlertDialog, while the delete question below uses
        // the platform one.
        androidx.appcompat.app.AlertDialog ask = (androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog();
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
        List<DallaLin> all = all();
        // Overwriting leaves a single row named Street that holds Office's level 10 and the chosen
        // icon1 instead of profile's icon3.
        assertEquals(1, all.size());
        assertEquals("Street", all.get(0).getName());
        assertEquals(10, all.get(0).getLeftEar().freq125);
        assertEquals("icon1", all.get(0).getIcon());
    }

    @Test
    public void deleteAsksThenRemovesProfile() {
        onDisk(() -> dao.insert(profile("Office", 10)));
        DallaLinFragment tab = openTab();
        tab.findCachedView(ResourceIds.deleteProfileIcon).performClick();
        ((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
        assertTrue(all().isEmpty());
        assertEquals(app.getString(R.string.deleteDallaLinMsg), ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, tab.findCachedView(ResourceIds.noDallaLinLayout).getVisibility());
    }

    @Test
    public void limitOfSavedTestsBlocksNewTest() {
        // The loop stops one short of the limit, so a new test can still be started.
        for (int i = 1; i < AppConstants.HEARING_TEST_LIMIT; i++) {
            // The name is copied into a local because the lambda cannot capture the changing loop
            // variable i.
            String name = "P" + i;
            onDisk(() -> dao.insert(profile(name, 10)));
        }
        DallaLinFragment tab = openTab();
        tab.findCachedView(ResourceIds.newDallaLinBtn).performClick();
        assertEquals(DallaLinActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        // This insert reaches the limit; the pause and resume make the tab count the saved
        // profiles again.
        onDisk(() -> dao.insert(profile("P10", 10)));
        controller.pause().resume();
        settle();
        tab.findCachedView(ResourceIds.newDallaLinBtn).performClick();
        assertNull(shadowOf(activity).getNextStartedActivity());
        String limitMsg = app.getString(R.string.maxDallaLinLimitMsg, String.valueOf(AppConstants.HEARING_TEST_LIMIT));
        assertEquals(limitMsg, ShadowToast.getTextOfLatestToast());
        RecyclerView list = (RecyclerView) tab.findCachedView(ResourceIds.dallaLinRecyclerView);
        // The leading row's icon is a second way into a new test, and it is blocked as well.
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(ResourceIds.iconImageLayout).performClick();
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    /**
     * Builds a new MainActivity through setup(), taps the tab's menu item and finds the fragment
     * by the hearing_test string used as its tag.
     */
    private DallaLinFragment openTab() {
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        activity.findViewById(ResourceIds.dallaLinMenuItem).performClick();
        settle();
        return (DallaLinFragment) activity.getSupportFragmentManager()
                .findFragmentByTag(activity.getString(R.string.hearing_test));
    }

    /**
     * Null when no profile has been stored as current.
     */
    private String currentProfile() {
        return app.getAppPreferences().getString(app.getString(R.string.current_profile), null);
    }

    private List<DallaLin> all() {
        // getAll runs on the disk executor, since Room rejects queries on the main thread unless
        // told to allow them.
        FutureTask<List<DallaLin>> task = new FutureTask<>(dao::getAll);
        run(AppExecutors.getInstance().diskIO, task);
        try {
            return task.get();
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** Left ear at level, right ear at level + 1, icon 3. */
    static DallaLin profile(String name, int level) {
        // Only left 125 and 8000 Hz and right 125 Hz are set; every other level keeps the value
        // DallaLin gives it.
        DallaLin p = new DallaLin();
        p.setName(name);
        p.setIcon("icon3");
        p.getLeftEar().freq125 = level;
        p.getLeftEar().freq8000 = level;
        p.getRightEar().freq125 = level + 1;
        return p;
    }

    /**
     * Blocks until the work has run on the app's disk executor.
     */
    public static void onDisk(Runnable work) {
        run(AppExecutors.getInstance().diskIO, work);
    }

    private static void run(Executor executor, Runnable work) {
        // FutureTask carries both completion and any thrown exception back through get.
        FutureTask<Void> task = new FutureTask<>(work, null);
        executor.execute(task);
        try {
            // An exception in the work, or no result within 10 seconds, becomes an AssertionError.
            task.get(10, TimeUnit.SECONDS);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** Lets the app's disk, network and main-thread hand-offs run out. */
    static void settle() {
        // Five rounds let chained hand-offs such as disk to main to disk complete, and each round
        // advances the main clock by 100 ms, so up to about half a second of delayed main-thread
        // work runs.
        for (int i = 0; i < 5; i++) {
            onDisk(() -> { });
            // The empty task only finishes once the executor reaches it, which on a single-thread
            // executor means earlier tasks are done.
            run(AppExecutors.getInstance().networkIO, () -> { });
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
    }
}
