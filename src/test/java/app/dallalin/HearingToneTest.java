/*
 * Runs DallaLinActivity's first page under Robolectric and takes the tone test by clicking its
 * answer buttons, checking the fragment's currentDb, frequencyIndex and frequency generator along
 * the way. startTest must come first: it finds the fragment, presses start, lets the hint appear,
 * dismisses it by its GOTIT text and expects the tone to be playing. From the traces, each
 * frequency starts at 40 dB; N raises the level by 5 and C lowers it by 5, and the first reversal
 * ends the frequency at the last level heard. The tests compare the finished thresholds, the PCM
 * buffer and the graph series with worked numbers.
 */
package app.dallalin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.media.AudioTrack;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.ToggleButton;

import androidx.fragment.app.Fragment;

import app.hearing.model.GraphSeries;
import app.hearing.util.AppConstants;

import com.belvelio.hearingaid.R;
import com.belvelio.hearingaid.ui.activities.DallaLinActivity;
import com.belvelio.hearingaid.ui.activities.HearingGraphResultActivity;
import com.belvelio.hearingaid.utils.DallaLinGraph;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The tone test of DallaLinActivity's first page (HearingGraphFragment), issue 7. */
@RunWith(RobolectricTestRunner.class)
public class HearingToneTest {
    private DallaLinActivity activity;
    private HearingGraphFragment fragment;

    /** Opens the screen as the hearing-test tab does, presses start and dismisses the hint. */
    private void startTest() {
        activity = Robolectric.buildActivity(DallaLinActivity.class).setup().get();
        // The fragment is found by type among those attached; if several match, the last one wins.
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (f instanceof HearingGraphFragment) fragment = (HearingGraphFragment) f;
        }
        assertNotNull(fragment);
        view(R.id.restartTesting).performClick();
        assertEquals(View.VISIBLE, view(R.id.canhearing).getVisibility());
        // Start alone creates no generator; it appears only once the hint is dismissed.
        assertNull(fragment.frequencyGenerator);
        // 200 ms of main-looper time lets the hint be shown before its button is searched for.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        withText(activity.getWindow().getDecorView(), activity.getString(R.string.GOTIT)).performClick();
        assertEquals(AudioTrack.PLAYSTATE_PLAYING, fragment.frequencyGenerator.audioTrack.getPlayState());
    }

    private View view(int id) {
        return fragment.requireView().findViewById(id);
    }

    private static View withText(View view, String text) {
        // A depth-first search that returns the first view whose text equals the given text, or
        // null if none does.
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) return view;
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = withText(((ViewGroup) view).getChildAt(i), text);
            if (found != null) return found;
        }
        return null;
    }

    /** N presses "not hearing", C "can hear". */
    private void answer(String pattern) {
        for (char c : pattern.toCharArray()) {
            view(c == 'N' ? R.id.notHearing : R.id.canhearing).performClick();
            // Checked after every click, so a step that goes out of range fails at the answer that
            // caused it.
            assertTrue(fragment.currentDb >= 0 && fragment.currentDb <= AppConstants.MAX_DB);
        }
    }

    @Test
    public void answersThroughBothEarsOpenTheResultWithTheirThresholds() {
        startTest();
        assertEquals(125.0, fragment.frequencyGenerator.frequency, 0);
        // A pause and resume keep the level reached.
        answer("N");
        // The first press pauses the track and the second resumes it; the level stays at 45, as
        // the single N left it.
        view(R.id.restartTesting).performClick();
        assertEquals(AudioTrack.PLAYSTATE_PAUSED, fragment.frequencyGenerator.audioTrack.getPlayState());
        view(R.id.restartTesting).performClick();
        assertEquals(AudioTrack.PLAYSTATE_PLAYING, fragment.frequencyGenerator.audioTrack.getPlayState());
        assertEquals(45, fragment.currentDb);
        // Left ear: 125, 500, 1000, 2000, 4000, 8000 Hz -> 45, 35, 50, 40, 55, 30 dB.
        answer("C" + "CCN" + "NNC" + "CN" + "NNNC");
        assertEquals(7500.0, fragment.frequencyGenerator.frequency, 0);
        // This pattern ends the last left frequency at 30; the generator then changes to
        // channelMode 2 and the right-ear animation shows.
        answer("CCCN");
        assertEquals(2, fragment.frequencyGenerator.channelMode);
        assertEquals(View.VISIBLE, view(R.id.earphoneRightAnim).getVisibility());
        // Right ear -> 35, 45, 40, 50, 30, 60 dB.
        answer("CCN" + "NC" + "CN" + "NNC" + "CCCN" + "NNNNC");

        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(HearingGraphResultActivity.class.getName(), intent.getComponent().getClassName());
        // The result opens under the default newDallaLin name, can be saved, and the test screen
        // finishes itself.
        assertEquals(activity.getString(R.string.newDallaLin), intent.getStringExtra("profileName"));
        assertTrue(intent.getBooleanExtra("isSaveAble", false));
        assertTrue(activity.isFinishing());
        // The result screen is built from the very Intent the test screen sent.
        HearingGraphResultActivity result = Robolectric.buildActivity(HearingGraphResultActivity.class, intent).setup().get();
        assertEquals(intent.getStringExtra("profileName"), ((TextView) result.findViewById(R.id.testResultText)).getText().toString());
        assertTrue(result.findViewById(R.id.saveSetting).isEnabled());
        // Frequencies that were not tested hold the mean of their neighbours, rounded down: left
        // 750 Hz is (35 + 50) / 2 = 42.5, stored as 42, and right 3000 Hz is (50 + 30) / 2 = 40.
        int[] left = {45, 40, 35, 42, 50, 45, 40, 47, 55, 42, 30};
        int[] right = {35, 40, 45, 42, 40, 45, 50, 40, 30, 45, 60};
        for (int i = 0; i < 11; i++) {
            int frequency = AppConstants.frequencies[i];
            assertEquals("left " + frequency, left[i], AppConstants.INSTANCE.pointFor(frequency, AppConstants.leftEarPoints));
            assertEquals("right " + frequency, right[i], AppConstants.INSTANCE.pointFor(frequency, AppConstants.rightEarPoints));
        }
    }

    @Test
    public void levelsStopAtMaxDbAndZero() {
        startTest();
        // 40 dB up to MAX_DB in 5 dB steps; "not hearing" there ends the frequency at MAX_DB.
        answer("NNNNNNNNNNNN");
        assertEquals(AppConstants.MAX_DB, fragment.currentDb);
        // The generator's gain follows the level, so the loudest tone is played at MAX_DB.
        assertEquals(AppConstants.MAX_DB, fragment.frequencyGenerator.gainDb);
        // The loudest tone is a clean sine: its peak is near full scale and no sample wraps.
        byte[] pcm = fragment.frequencyGenerator.pcmBuffer;
        int peak = 0;
        for (int i = 0; i < pcm.length; i += 2) {
            // Samples are 16-bit little-endian: the low byte is masked with 0xFF so it is not
            // sign-extended, and the shifted high byte carries the sign.
            short sample = (short) ((pcm[i] & 0xFF) | (pcm[i + 1] << 8));
            // The sample index is i / 2 in integer division; the expected value is a full-scale
            // 125 Hz sine at 44100 samples per second, and each sample may differ from it by at
            // most 2.
            double expected = Math.sin(i / 2 * 2 * Math.PI * 125 / 44100.0) * Short.MAX_VALUE;
            assertEquals(expected, sample, 2);
            peak = Math.max(peak, sample);
        }
        assertTrue(peak > 32000);
        // This N comes at MAX_DB and ends 125 Hz there; the next frequency, 500 Hz, starts at 40.
        answer("N");
        // 40 dB down to 0; "can hear" there ends the frequency at 0.
        answer("CCCCCCCC");
        assertEquals(0, fragment.currentDb);
        // A C given at 0 ends 500 Hz at 0 and moves the test on to 1000 Hz.
        answer("C");
        assertEquals(1000, (int) fragment.frequencyGenerator.frequency);
        java.util.List<android.graphics.Point> points = ((DallaLinGraph) view(R.id.graph)).dataSets.get(0).points;
        // Graph points take the frequency as x and the level as y.
        assertEquals(new android.graphics.Point(125, AppConstants.MAX_DB), points.get(0));
        assertEquals(new android.graphics.Point(500, 0), points.get(1));
    }

    @Test
    public void restartClearsTheResultsAndStartsOver() {
        startTest();
        answer("NC" + "CCN" + "N");
        // NC and CCN finish 125 and 500 Hz, and the N opens 1000 Hz; together they give three
        // points.
        assertEquals(3, ((DallaLinGraph) view(R.id.graph)).dataSets.get(0).points.size());
        // Stop unchecks the start toggle, releases the track, empties every series and sets the
        // index back to 0 and the level back to 40.
        view(R.id.immediateStop).performClick();
        assertEquals(false, ((ToggleButton) view(R.id.restartTesting)).isChecked());
        assertNull(fragment.frequencyGenerator.audioTrack);
        for (GraphSeries series : ((DallaLinGraph) view(R.id.graph)).dataSets) {
            assertTrue(series.points.isEmpty());
        }
        assertEquals(0, fragment.frequencyIndex);
        assertEquals(40, fragment.currentDb);
        // The answers do nothing until the test is started again, from the first frequency.
        answer("C");
        assertEquals(40, fragment.currentDb);
        view(R.id.restartTesting).performClick();
        assertEquals(AudioTrack.PLAYSTATE_PLAYING, fragment.frequencyGenerator.audioTrack.getPlayState());
        assertEquals(125.0, fragment.frequencyGenerator.frequency, 0);
        assertEquals(View.VISIBLE, view(R.id.canhearing).getVisibility());
        answer("C");
        // After the restart, a single C at 125 Hz lowers 40 to 35 and already shows as a point on
        // the graph.
        assertEquals(35, fragment.currentDb);
        assertEquals(1, ((DallaLinGraph) view(R.id.graph)).dataSets.get(0).points.size());
    }
}
