/*
 * The whole test state lives in public fields, which the listeners built in onViewCreated read and
 * change: the toggle's RestartTestCheckListener and the three buttons' RestartTestingListener
 * instances. refreshGraph draws each level change. handleLimitReached records a threshold and
 * moves to the next frequency or ear; at the end it publishes both ears through
 * AppConstants.audioConfig and opens HearingGraphResultActivity. Methods that touch views must run
 * only while the view exists, since findCachedView otherwise returns null and the calls on its
 * result would throw.
 */
package app.dallalin;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.Point;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ToggleButton;

import app.hearing.audio.FrequencyGenerator;
import app.hearing.audio.IntPair;
import app.hearing.model.GraphSeries;
import app.hearing.util.AppConstants;
import app.login.ResourceIds;

import com.belvelio.hearingaid.R;
import com.belvelio.hearingaid.ui.activities.HearingGraphResultActivity;
import com.belvelio.hearingaid.utils.DallaLinGraph;

import androidx.fragment.app.Fragment;

import java.util.ArrayList;

import kotlin.jvm.internal.Ref;

/**
 * The tone test. The left ear comes first, then the right one; each plays every other frequency of
 * AppConstants.frequencies (125, 500, 1000, 2000, 4000 and 8000 Hz), starting at startDb. The
 * answer buttons move the level by 5 dB until the answer turns or a limit is reached; that level is
 * the ear's threshold at the frequency. The frequencies in between are filled with the mean of
 * their neighbours, as manual input fills them, so a result has all eleven levels.
 */
public final class HearingGraphFragment extends Fragment {
    public final String logTag = "HearingGraphFragment";
    /** Level each frequency starts at, in dB. */
    private static final int startDb = 40;

    /** Index into AppConstants.frequencies of the frequency under test. */
    public int frequencyIndex;
    /** 1 tests the left ear, 2 the right one; also the channel mode of the generator. */
    public int earSide = 1;
    /**
     * Level being played now, in dB. Each frequency starts it at startDb, and refreshGraph records
     * it in responses whenever it changes.
     */
    public int currentDb = startDb;
    /** Level of the last "not hearing" answer at this frequency; 0 while there was none. */
    public int lastDbUp;
    /** Level of the last "can hear" answer at this frequency; MAX_DB while there was none. */
    public int lastDbDown = AppConstants.MAX_DB;
    /**
     * Created lazily by startEarTest and released in onDestroyView and after the last frequency;
     * null until the test first starts.
     */
    public FrequencyGenerator frequencyGenerator;
    /** Levels played at the current frequency, in order. */
    public ArrayList<Integer> responses = new ArrayList<>();
    /** The threshold found at the current frequency, as (frequency, level). */
    public ArrayList<IntPair> thresholds = new ArrayList<>();
    /** Thresholds found so far for each ear, in ascending frequency. */
    private final ArrayList<IntPair> leftPoints = new ArrayList<>();
    private final ArrayList<IntPair> rightPoints = new ArrayList<>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_hearing_graph, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // The first press of the toggle shows the test views and the hint; the hint's dismissal
        // starts the test. Later presses pause and resume the tone.
        Ref.BooleanRef firstStart = new Ref.BooleanRef();
        // A mutable box rather than a local boolean, so the listener can change the flag across
        // presses.
        firstStart.element = true;
        // The visibility handler is shared by the state listener and the check listener, and the
        // state listener by the hint action, so all of them act on this same fragment.
        DallaLinVisibilityHandler visibilityHandler = new DallaLinVisibilityHandler(this);
        TestStateListener testStateListener = new TestStateListener(this, visibilityHandler);
        HintShowcaseAction hintShowcaseAction = new HintShowcaseAction(this, testStateListener);
        Animation animation = AnimationUtils.loadAnimation(requireContext(), R.anim.fade_in);
        ((ToggleButton) findCachedView(ResourceIds.restartTesting)).setOnCheckedChangeListener(new RestartTestCheckListener(this, firstStart, visibilityHandler, animation, hintShowcaseAction, testStateListener));
        ((Button) findCachedView(ResourceIds.notHearing)).setOnClickListener(new RestartTestingListener(1, this));
        ((Button) findCachedView(ResourceIds.canhearing)).setOnClickListener(new RestartTestingListener(2, this));
        ((Button) findCachedView(ResourceIds.immediateStop)).setOnClickListener(new RestartTestingListener(0, this));
        // Runs here rather than in onCreateView because findCachedView needs getView(), which is
        // set only after onCreateView returns.
        resetTestState();
        // With responses empty, as on a new fragment, this draws only the stored thresholds and no
        // current point.
        refreshGraph();
    }

    /** The tone stops with the screen. */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Null when the test never started, since only startEarTest creates it.
        if (this.frequencyGenerator != null) {
            this.frequencyGenerator.release();
        }
    }

    /** The view with this id in the fragment's layout, or null before the view is made. */
    public View findCachedView(int id) {
        View view = getView();
        return view == null ? null : view.findViewById(id);
    }

    /** Start of the test (left ear, first frequency): the tone generator is made on first use. */
    public final void startEarTest() {
        // Only the first call creates the generator; later calls keep the existing one.
        if (this.frequencyGenerator == null) {
            this.frequencyGenerator = new FrequencyGenerator(requireContext());
        }
    }

    /**
     * Start of one frequency: the level starts over, the earphone of the tested ear shows and the
     * graph shows the start level.
     */
    public final void startFrequencyTest() {
        // 0 and MAX_DB mark that no answer has been given yet at this frequency.
        this.currentDb = startDb;
        this.lastDbUp = 0;
        this.lastDbDown = AppConstants.MAX_DB;
        // Recording the start level makes responses non-empty, so refreshGraph below draws the
        // current point. Because the last entry already equals currentDb, refreshGraph does not
        // add it again.
        this.responses.add(this.currentDb);
        ((ImageView) findCachedView(ResourceIds.earphoneLeftAnim)).setVisibility(this.earSide == 1 ? View.VISIBLE : View.INVISIBLE);
        ((ImageView) findCachedView(ResourceIds.earphoneRightAnim)).setVisibility(this.earSide == 1 ? View.INVISIBLE : View.VISIBLE);
        ((TextView) findCachedView(ResourceIds.currentDBtxtView)).setText(getString(R.string.currDb, String.valueOf(this.currentDb)));
        refreshGraph();
    }

    /**
     * Draws the thresholds found so far, the left ear in dark blue and the right ear in red, and
     * while a frequency is under test its current level as the tested ear's last point. The answer
     * buttons call it after each level change, so a new level is added to responses here.
     */
    public final void refreshGraph() {
        // Stays null while responses is empty, that is, while no frequency is under test.
        Point current = null;
        if (!this.responses.isEmpty()) {
            // Adds only on a change, so redraws at the same level record it once: drawing at 40,
            // 45, 45 leaves 40, 45.
            if (this.responses.get(this.responses.size() - 1).intValue() != this.currentDb) {
                this.responses.add(this.currentDb);
            }
            // x is the frequency in Hz, not the index: frequencyIndex 2 gives x = 500.
            current = new Point(AppConstants.frequencies[this.frequencyIndex], this.currentDb);
        }
        GraphSeries left = new GraphSeries();
        left.leftEar = true;
        left.color = Color.parseColor("#00366e");
        for (IntPair pair : this.leftPoints) {
            left.points.add(new Point(pair.first, pair.second));
        }
        GraphSeries right = new GraphSeries();
        right.leftEar = false;
        right.color = Color.RED;
        for (IntPair pair : this.rightPoints) {
            right.points.add(new Point(pair.first, pair.second));
        }
        // The current level is appended after the ear's stored thresholds, so it is always that
        // series' last point.
        if (current != null) {
            (this.earSide == 1 ? left : right).points.add(current);
        }
        ArrayList<GraphSeries> dataSet = new ArrayList<>();
        dataSet.add(left);
        dataSet.add(right);
        ((DallaLinGraph) findCachedView(ResourceIds.graph)).setDataSet(dataSet);
    }

    /** Drops the thresholds found so far. */
    public final void clearResults() {
        // These lists are final, so they are cleared in place; responses and thresholds are
        // replaced with new lists instead.
        this.leftPoints.clear();
        this.rightPoints.clear();
        this.responses = new ArrayList<>();
        this.thresholds = new ArrayList<>();
        refreshGraph();
    }

    /** Back to the left ear's first frequency at the start level; no earphone shows. */
    public final void resetTestState() {
        this.frequencyIndex = 0;
        this.earSide = 1;
        this.currentDb = startDb;
        this.lastDbUp = 0;
        this.lastDbDown = AppConstants.MAX_DB;
        ((ImageView) findCachedView(ResourceIds.earphoneLeftAnim)).setVisibility(View.INVISIBLE);
        ((ImageView) findCachedView(ResourceIds.earphoneRightAnim)).setVisibility(View.INVISIBLE);
        ((TextView) findCachedView(ResourceIds.currentDBtxtView)).setText(getString(R.string.currDb, String.valueOf(this.currentDb)));
    }

    /**
     * currentDb is the threshold at the current frequency: it is kept for the ear and the test goes
     * on with the next frequency, then with the right ear. After the right ear's last frequency
     * both ears are stored in AppConstants and the result screen opens.
     */
    public static final void handleLimitReached(HearingGraphFragment fragment) {
        // The pair holds the frequency in Hz, e.g. (1000, 35) when frequencyIndex is 4 and
        // currentDb is 35.
        IntPair threshold = new IntPair(AppConstants.frequencies[fragment.frequencyIndex], fragment.currentDb);
        fragment.thresholds.add(threshold);
        Log.d(fragment.logTag, "ear " + fragment.earSide + ", " + threshold.first + " Hz: levels " + fragment.responses + ", threshold " + threshold.second + " dB");
        (fragment.earSide == 1 ? fragment.leftPoints : fragment.rightPoints).addAll(fragment.thresholds);
        // Steps by two because only every other frequency is tested: 0, 2, 4, 6, 8, 10. Then 12,
        // the first index past the eleven entries, ends the ear.
        fragment.frequencyIndex += 2;
        if (fragment.frequencyIndex >= AppConstants.frequencies.length) {
            if (fragment.earSide == 2) {
                // Released before leaving, so the tone stops with the test.
                if (fragment.frequencyGenerator != null) {
                    fragment.frequencyGenerator.release();
                }
                // The intent below carries only a name and a flag, so the levels are handed over
                // through AppConstants.
                AppConstants.audioConfig.setLeftEarPoints(withMidpoints(fragment.leftPoints));
                AppConstants.audioConfig.setRightEarPoints(withMidpoints(fragment.rightPoints));
                Intent intent = new Intent(fragment.requireActivity(), HearingGraphResultActivity.class);
                intent.putExtra("profileName", fragment.getString(R.string.newDallaLin));
                intent.putExtra("isSaveAble", true);
                fragment.startActivity(intent);
                // finish() closes the test's activity, so going back from the results does not
                // return to the finished test.
                fragment.requireActivity().finish();
                return;
            }
            // The left ear is done: the right ear starts again at index 0, the 125 Hz tone.
            fragment.earSide = 2;
            fragment.frequencyIndex = 0;
        }
        // The tone is playing, so this starts the next frequency (and draws the graph) rather than
        // resuming.
        new TestStateListener(fragment, new DallaLinVisibilityHandler(fragment)).onStateChanged(true);
    }

    /** The given points with the mean of each pair of neighbours inserted between them. */
    private static ArrayList<IntPair> withMidpoints(ArrayList<IntPair> points) {
        // A copy, so the caller's list is left as it was and the midpoints go only into the
        // result.
        ArrayList<IntPair> filled = new ArrayList<>(points);
        // Each midpoint goes to the odd position insertAt, and that same odd index picks its
        // frequency: 1 is 250 Hz, 3 is 750 Hz.
        int insertAt = 1;
        for (int i = 0; i + 1 < points.size(); i++) {
            // Integer mean, truncated: neighbours 40 and 55 give 47. Six points (125, 500, 1000,
            // 2000, 4000, 8000 Hz) gain five midpoints, giving eleven.
            filled.add(insertAt, new IntPair(AppConstants.frequencies[insertAt], (points.get(i).second + points.get(i + 1).second) / 2));
            insertAt += 2;
        }
        return filled;
    }
}
