/*
 * Drives the manual hearing-level input in the second tab of DallaLinActivity, then the result
 * screen it opens, against the app's Room database. Helpers shared with HearingProfilesTest do the
 * database side: onDisk runs a block of database work and settle lets pending work finish, so
 * every read of saved profiles goes through them. enterAndSave types six levels per ear and saves,
 * which yields a result intent and eleven points per ear in AppConstants. openResult feeds that
 * intent to HearingGraphResultActivity, and saveAs drives its naming dialog. setUp and tearDown
 * clear the database singleton, so each test opens a database bound to its own application.
 */
package app.dallalin;

import static app.dallalin.HearingProfilesTest.onDisk;
import static app.dallalin.HearingProfilesTest.profile;
import static app.dallalin.HearingProfilesTest.settle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import app.hearing.audio.IntPair;
import app.hearing.database.DallaLinDaoImpl;
import app.hearing.model.DallaLin;
import app.hearing.model.GraphSeries;
import app.hearing.util.AppConstants;
import app.login.ResourceIds;
import com.belvelio.hearingaid.R;
import com.belvelio.hearingaid.database.AdvancedHearingAidDatabase;
import com.belvelio.hearingaid.main.MainApp;
import com.belvelio.hearingaid.ui.activities.DallaLinActivity;
import com.belvelio.hearingaid.ui.activities.HearingGraphResultActivity;
import com.belvelio.hearingaid.utils.DallaLinGraph;
import com.google.android.material.tabs.TabLayout;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Manual input (DallaLinActivity's second tab) and the result screen, against the real Room database. */
@RunWith(RobolectricTestRunner.class)
public class ManualInputTest {
    /**
     * Index i of the level arrays in enterAndSave lands in FIELDS[i], so the order here fixes
     * which frequency gets which typed value.
     */
    private static final int[] FIELDS = {ResourceIds.db125, ResourceIds.db500, ResourceIds.db1000,
            ResourceIds.db2000, ResourceIds.db4000, ResourceIds.db8000};
    private MainApp app;
    private DallaLinDaoImpl dao;
    private DallaLinActivity test;
    private ManualInputFragment input;

    @Before
    public void setUp() {
        onDisk(() -> { }); // a database left by an earlier test's application is not this one's
        // Dropping the cached instance makes getDatabase open a new database for this test's
        // application.
        AdvancedHearingAidDatabase.instance = null;
        app = (MainApp) RuntimeEnvironment.getApplication();
        app.getAppPreferences().edit().putString(app.getString(R.string.pUserId), "u1").commit();
        // The cast to DallaLinDaoImpl assumes getProfileDao returns that implementation, and the
        // tests call its insert, getAll and findByName through onDisk.
        dao = (DallaLinDaoImpl) app.getDatabase().getProfileDao();
    }

    @After
    public void tearDown() {
        // Pending database work finishes before the database is closed. The singleton is then
        // cleared so the next test cannot reuse a closed instance.
        settle();
        app.getDatabase().close();
        AdvancedHearingAidDatabase.instance = null;
    }

    @Test
    public void bothEarsSavedOpenResultWithElevenPoints() {
        Intent result = enterAndSave();
        assertEquals(HearingGraphResultActivity.class.getName(), result.getComponent().getClassName());
        assertEquals(app.getString(R.string.newDallaLin), result.getStringExtra("profileName"));
        assertTrue(result.getBooleanExtra("isSaveAble", false));
        assertTrue(test.isFinishing());
        // The eleven points alternate between the entered levels and their truncated midpoints.
        // For example, the left ear's 10 and 25 give (10+25)/2 = 17 in between, and 40 and 50 give
        // 45.
        assertPoints(AppConstants.leftEarPoints, 10, 17, 25, 32, 40, 45, 50, 55, 60, 65, 70);
        assertPoints(AppConstants.rightEarPoints, 20, 25, 30, 35, 40, 45, 50, 55, 60, 65, 70);

        // The result screen draws from the same intent. Series 0 is the left ear with its six
        // entered points, so point 1 is 25, and series 1 is the right ear starting at 20.
        HearingGraphResultActivity screen = Robolectric.buildActivity(HearingGraphResultActivity.class, result).setup().get();
        settle();
        assertEquals(app.getString(R.string.newDallaLin), ((TextView) screen.findViewById(ResourceIds.testResultText)).getText().toString());
        List<GraphSeries> series = ((DallaLinGraph) screen.findViewById(ResourceIds.hearingGraph)).dataSets;
        assertTrue(series.get(0).leftEar);
        assertEquals(Color.parseColor("#00366e"), series.get(0).color);
        assertEquals(6, series.get(0).points.size());
        assertEquals(25, series.get(0).points.get(1).y);
        assertFalse(series.get(1).leftEar);
        assertEquals(Color.RED, series.get(1).color);
        assertEquals(20, series.get(1).points.get(0).y);
    }

    @Test
    public void fieldsClampEmptyAndLeadingZerosPerEar() {
        openInput();
        EditText db125 = field(ResourceIds.db125);
        // A value above 100 is shown as 100 and written straight into leftSettings.
        db125.setText("150");
        assertEquals("100", db125.getText().toString());
        assertEquals(100, input.leftSettings.freq125);
        // Clearing a field shows 0, and a leading zero is dropped, so "07" becomes "7".
        db125.setText("");
        assertEquals("0", db125.getText().toString());
        db125.setText("07");
        assertEquals("7", db125.getText().toString());
        // Each ear keeps its own values. The right ear starts at 0, takes 35, and going back to
        // the left ear shows its 7 again.
        selectEar(1);
        assertEquals("0", db125.getText().toString());
        db125.setText("35");
        selectEar(0);
        assertEquals("7", db125.getText().toString());
        assertEquals(35, input.rightSettings.freq125);
        // The default button resets both the shown field and the right ear's stored value to 0.
        input.getView().findViewById(ResourceIds.defaultManualSetting).performClick();
        assertEquals("0", db125.getText().toString());
        assertEquals(0, input.rightSettings.freq125);
    }

    @Test
    public void newProfileIsSavedWithNameAndIcon() {
        HearingGraphResultActivity screen = openResult();
        // Icon index 4 is saved as "icon5", one past the index. freq250 holds 17, the midpoint
        // point, not a typed value.
        saveAs(screen, "Home", 4);
        DallaLin saved = find("Home");
        assertEquals("icon5", saved.getIcon());
        assertEquals(17, saved.getLeftEar().freq250);
        assertEquals(70, saved.getRightEar().freq8000);
        // A newly saved profile also becomes the current profile in the app preferences.
        assertEquals("Home", app.getAppPreferences().getString(app.getString(R.string.current_profile), null));
        assertEquals(app.getString(R.string.saveDallaLinMsg), ShadowToast.getTextOfLatestToast());
        assertTrue(screen.isFinishing());
    }

    @Test
    public void missingNameOrIconIsRefused() {
        HearingGraphResultActivity screen = openResult();
        // Without an icon, the save is refused with a toast and the dialog stays open, so the next
        // saveAs types into the same dialog.
        saveAs(screen, "Home", -1);
        assertEquals(app.getString(R.string.pickIcon), ShadowToast.getTextOfLatestToast());
        // A name of one space counts as missing and is marked on the field, and nothing is stored
        // under either name.
        saveAs(screen, " ", 4);
        EditText name = ShadowDialog.getLatestDialog().findViewById(ResourceIds.new_name);
        assertEquals(app.getString(R.string.dallaLinNameMissing), name.getError().toString());
        assertNull(find("Home"));
        assertFalse(screen.isFinishing());
    }

    @Test
    public void duplicateNameAsksAndOverwrites() {
        // A profile named Home with level 90 already exists. After the positive answer there is
        // still one row, now holding the new level 10 and icon3.
        onDisk(() -> dao.insert(profile("Home", 90)));
        HearingGraphResultActivity screen = openResult();
        saveAs(screen, "Home", 2);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
        AtomicReference<List<DallaLin>> all = new AtomicReference<>();
        onDisk(() -> all.set(dao.getAll()));
        assertEquals(1, all.get().size());
        assertEquals(10, all.get().get(0).getLeftEar().freq125);
        assertEquals("icon3", all.get().get(0).getIcon());
        assertTrue(screen.isFinishing());
    }

    private void openInput() {
        // setup gives a resumed activity. Tab 1 is selected, then settle lets the fragment attach
        // before it is searched for.
        test = Robolectric.buildActivity(DallaLinActivity.class).setup().get();
        ((TabLayout) test.findViewById(ResourceIds.tab_layout)).getTabAt(1).select();
        settle();
        // Keeps the last ManualInputFragment among the activity's fragments.
        for (Fragment f : test.getSupportFragmentManager().getFragments()) {
            if (f instanceof ManualInputFragment) input = (ManualInputFragment) f;
        }
    }

    /** Left ear 10, 25, 40, 50, 60, 70; right ear 20, 30, 40, 50, 60, 70; then save. */
    private Intent enterAndSave() {
        openInput();
        int[] left = {10, 25, 40, 50, 60, 70};
        int[] right = {20, 30, 40, 50, 60, 70};
        for (int i = 0; i < 6; i++) field(FIELDS[i]).setText(String.valueOf(left[i]));
        // Typing is done per ear: the left ear is active first, and the right ear's values are
        // entered only after switching.
        selectEar(1);
        for (int i = 0; i < 6; i++) field(FIELDS[i]).setText(String.valueOf(right[i]));
        input.getView().findViewById(ResourceIds.saveManualSetting).performClick();
        // The save starts the result screen; Robolectric records the intent instead of launching
        // it, and it is returned for the caller to check or build from.
        return shadowOf(test).getNextStartedActivity();
    }

    private HearingGraphResultActivity openResult() {
        HearingGraphResultActivity screen = Robolectric.buildActivity(HearingGraphResultActivity.class, enterAndSave()).setup().get();
        settle();
        return screen;
    }

    /** Opens the save dialog (once), types the name, picks the icon at iconIndex (-1: none) and saves. */
    private void saveAs(HearingGraphResultActivity screen, String name, int iconIndex) {
        // The dialog is opened only if the latest one is not an appcompat AlertDialog or is no
        // longer showing. A refused save that leaves it open is therefore retried in place.
        if (!(ShadowDialog.getLatestDialog() instanceof AlertDialog) || !ShadowDialog.getLatestDialog().isShowing()) {
            screen.findViewById(ResourceIds.saveSetting).performClick();
            settle();
        }
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(ResourceIds.new_name)).setText(name);
        if (iconIndex >= 0) {
            RecyclerView icons = dialog.findViewById(ResourceIds.iconRecyclerView);
            // Only rows already laid out have a view holder, so iconIndex must name one of them.
            icons.findViewHolderForAdapterPosition(iconIndex).itemView.findViewById(ResourceIds.iconImageLayout).performClick();
        }
        dialog.findViewById(ResourceIds.saveBtn).performClick();
        settle();
    }

    private DallaLin find(String name) {
        AtomicReference<DallaLin> found = new AtomicReference<>();
        // Returns null when no profile of that name is stored.
        onDisk(() -> found.set(dao.findByName(name)));
        return found.get();
    }

    private EditText field(int id) {
        return input.getView().findViewById(id);
    }

    private void selectEar(int position) {
        ((ViewGroup) input.getView().findViewById(ResourceIds.earSide)).getChildAt(position).performClick();
    }

    /**
     * Each x must equal frequencies[i] cast to int, and a failing level names its frequency in the
     * message.
     */
    private static void assertPoints(List<IntPair> points, int... levels) {
        assertEquals(11, points.size());
        for (int i = 0; i < 11; i++) {
            assertEquals((int) AppConstants.frequencies[i], points.get(i).first);
            assertEquals("level at " + points.get(i).first, levels[i], points.get(i).second);
        }
    }
}
