/*
 * Shows a volume-boost and a fine-tune seek bar either once for both ears (mono) or once per ear
 * (left/right balance mode), and keeps them in step with SharedPreferences and AudioEngine.
 * onViewCreated opens the preferences and wires the two mode buttons. onResume attaches a listener
 * to each of the six seek bars, loads the six stored values into them and applies the stored mode.
 * setBalanceMode swaps the visible panel, saves the mode and pushes that layout's stored values to
 * AudioEngine. Views come from findView, which caches them by id until onDestroyView.
 */
package app.audio.tuning;

import app.login.ResourceIds;
import app.hearing.util.AppConstants;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.belvelio.audiotool.AudioEngine;
import com.belvelio.hearingaid.R;
import com.jaygoo.widget.VerticalRangeSeekBar;

import androidx.fragment.app.Fragment;
import kotlin.jvm.internal.Intrinsics;

import java.util.HashMap;

/**
 * Other classes in this package use these public members: VolumeRangeListener reads prefs and
 * calls findView, and ButtonClickListener calls setBalanceMode.
 */
public final class VolumeFragment extends Fragment {
    /**
     * 1 while the left/right panel is shown and 0 while the mono panel is; setBalanceMode sets it
     * together with the stored volumeBalance key.
     */
    public int balanceMode;
    public final String tag = "VolumeFragment";
    public Handler handler = new Handler(Looper.getMainLooper());
    public Runnable pendingTask;
    public SharedPreferences prefs;
    /**
     * Working copies of the stored boosts and fine-tune levels, refreshed from prefs in onResume
     * and, for the layout being shown, in setBalanceMode.
     */
    public int monoVolume;
    public int leftVolume;
    public int rightVolume;
    public int monoFineTune;
    public int leftFineTune;
    public int rightFineTune;
    /**
     * Id-to-view map for findView, created on the first lookup and emptied, not dropped, in
     * onDestroyView.
     */
    public HashMap viewCache;

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removing the queued task keeps it from running on the main thread after the fragment is
        // destroyed; nothing is removed when pendingTask is null.
        Runnable pt = this.pendingTask;
        if (pt != null) {
            handler.removeCallbacks(pt);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Cached views belong to the hierarchy being torn down; clearing them makes findView
        // search the next view from onCreateView instead of returning stale ones.
        if (viewCache != null) {
            viewCache.clear();
        }
    }

    /**
     * Returns the view with this id under getView(), caching it by id. With no view it returns null and
     * caches nothing. A search that finds nothing caches null, which reads back as a miss, so the
     * search repeats on the next call.
     */
    public View findView(int id) {
        View view;
        if (this.viewCache == null) {
            this.viewCache = new HashMap<>();
        }
        View view2 = (View) this.viewCache.get(Integer.valueOf(id));
        if (view2 == null) {
            View view3 = getView();
            if (view3 == null) {
                view = null;
            } else {
                view = view3.findViewById(id);
                this.viewCache.put(Integer.valueOf(id), view);
            }
        } else {
            view = view2;
        }
        return view;
    }

    @Override
    public void onResume() {
        // Listeners go on first: volumeSeekBar and tuningSeekbar serve mono, and the Left and
        // Right pairs serve balance mode.
        super.onResume();

        ((VerticalRangeSeekBar) findView(ResourceIds.volumeSeekBar)).setOnRangeChangedListener(new VolumeRangeListener(this));
        ((VerticalRangeSeekBar) findView(ResourceIds.tuningSeekbar)).setOnRangeChangedListener(new MonoFineTuneListener(this));
        ((VerticalRangeSeekBar) findView(ResourceIds.volumeSeekBarLeft)).setOnRangeChangedListener(new VolumeLeftListener(this));
        ((VerticalRangeSeekBar) findView(ResourceIds.volumeSeekBarRight)).setOnRangeChangedListener(new VolumeRightListener(this));
        ((VerticalRangeSeekBar) findView(ResourceIds.tuningSeekbarLeft)).setOnRangeChangedListener(new TuneLeftListener(this));
        ((VerticalRangeSeekBar) findView(ResourceIds.tuningSeekbarRight)).setOnRangeChangedListener(new TuneRightListener(this));

        // Each read falls back to AppConstants.defaultBoost for a boost and to 0 for a fine-tune
        // level when the key is absent; checkNotNull throws if prefs was never opened, which
        // onViewCreated does before any resume.
        SharedPreferences sharedPreferences = prefs;
        Intrinsics.checkNotNull(sharedPreferences);
        monoVolume = sharedPreferences.getInt(getString(R.string.current_mono_volume_boost), AppConstants.defaultBoost);
        SharedPreferences sharedPreferences2 = prefs;
        Intrinsics.checkNotNull(sharedPreferences2);
        leftVolume = sharedPreferences2.getInt(getString(R.string.current_left_volume_boost), AppConstants.defaultBoost);
        SharedPreferences sharedPreferences3 = prefs;
        Intrinsics.checkNotNull(sharedPreferences3);
        rightVolume = sharedPreferences3.getInt(getString(R.string.current_right_volume_boost), AppConstants.defaultBoost);
        SharedPreferences sharedPreferences4 = prefs;
        Intrinsics.checkNotNull(sharedPreferences4);
        monoFineTune = sharedPreferences4.getInt(getString(R.string.mono_fine_tune), 0);
        SharedPreferences sharedPreferences5 = prefs;
        Intrinsics.checkNotNull(sharedPreferences5);
        leftFineTune = sharedPreferences5.getInt(getString(R.string.left_fine_tune), 0);
        SharedPreferences sharedPreferences6 = prefs;
        Intrinsics.checkNotNull(sharedPreferences6);
        rightFineTune = sharedPreferences6.getInt(getString(R.string.right_fine_tune), 0);

        ((VerticalRangeSeekBar) findView(ResourceIds.volumeSeekBar)).setProgress(monoVolume);
        ((VerticalRangeSeekBar) findView(ResourceIds.volumeSeekBarLeft)).setProgress(leftVolume);
        ((VerticalRangeSeekBar) findView(ResourceIds.volumeSeekBarRight)).setProgress(rightVolume);
        ((VerticalRangeSeekBar) findView(ResourceIds.tuningSeekbar)).setProgress(monoFineTune);
        ((VerticalRangeSeekBar) findView(ResourceIds.tuningSeekbarLeft)).setProgress(leftFineTune);
        ((VerticalRangeSeekBar) findView(ResourceIds.tuningSeekbarRight)).setProgress(rightFineTune);

        // Once the six values are on their seek bars, the stored mode is applied: only a stored 1
        // selects left/right, and any other value, including the default 0 when the key is
        // missing, selects mono.
        SharedPreferences sharedPreferences7 = prefs;
        Intrinsics.checkNotNull(sharedPreferences7);
        setBalanceMode(sharedPreferences7.getInt(getString(R.string.volumeBalance), 0) == 1);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
        Intrinsics.checkNotNullParameter(inflater, "inflater");
        // attachToRoot is false because the fragment manager adds the returned view to parent
        // itself.
        View layout = inflater.inflate(R.layout.fragment_volume, parent, false);
        return layout;
    }

    /**
     * Shows or hides the btnLR toggle and the bottom_con container together; GONE frees their
     * layout space instead of leaving a gap, and checkNotNullExpressionValue throws if either view
     * cannot be found.
     */
    public final void setControlsVisible(boolean show) {
        if (show) {
            FrameLayout btnLR = (FrameLayout) findView(ResourceIds.btnLR);
            Intrinsics.checkNotNullExpressionValue(btnLR, "btnLR");
            btnLR.setVisibility(View.VISIBLE);
            LinearLayout bottomCon = (LinearLayout) findView(ResourceIds.bottom_con);
            Intrinsics.checkNotNullExpressionValue(bottomCon, "bottom_con");
            bottomCon.setVisibility(View.VISIBLE);
            return;
        }
        FrameLayout btnLR2 = (FrameLayout) findView(ResourceIds.btnLR);
        Intrinsics.checkNotNullExpressionValue(btnLR2, "btnLR");
        btnLR2.setVisibility(View.GONE);
        LinearLayout bottomCon2 = (LinearLayout) findView(ResourceIds.bottom_con);
        Intrinsics.checkNotNullExpressionValue(bottomCon2, "bottom_con");
        bottomCon2.setVisibility(View.GONE);
    }

    /**
     * Called from onResume and by ButtonClickListener. Each branch saves the mode under
     * volumeBalance with apply(), then re-reads that layout's boost and fine-tune values from
     * prefs rather than from the fields, so a value VolumeRangeListener saved since onResume is
     * what reaches AudioEngine.
     */
    public final void setBalanceMode(boolean show) {
        // i is the saved mode value: it stays 0 for mono and becomes 1 in the left/right branch.
        int i = 0;
        if (show) {
            RelativeLayout main = (RelativeLayout) findView(ResourceIds.main_volume);
            Intrinsics.checkNotNullExpressionValue(main, "main_volume");
            main.setVisibility(View.GONE);
            RelativeLayout second = (RelativeLayout) findView(ResourceIds.second_volume);
            Intrinsics.checkNotNullExpressionValue(second, "second_volume");
            second.setVisibility(View.VISIBLE);
            i = 1;
            balanceMode = i;
            SharedPreferences sharedPreferences = prefs;
            Intrinsics.checkNotNull(sharedPreferences);
            sharedPreferences.edit().putInt(getString(R.string.volumeBalance), i).apply();
            SharedPreferences sharedPreferences2 = prefs;
            Intrinsics.checkNotNull(sharedPreferences2);
            leftVolume = sharedPreferences2.getInt(getString(R.string.current_left_volume_boost), AppConstants.defaultBoost);
            SharedPreferences sharedPreferences3 = prefs;
            Intrinsics.checkNotNull(sharedPreferences3);
            rightVolume = sharedPreferences3.getInt(getString(R.string.current_right_volume_boost), AppConstants.defaultBoost);
            // Each ear gets its own boost; the casts to short keep the low 16 bits, so the engine
            // sees the stored int unchanged only while it lies in -32768..32767.
            AudioEngine.setBoostVol((short) leftVolume, (short) rightVolume);
            SharedPreferences sharedPreferences4 = prefs;
            Intrinsics.checkNotNull(sharedPreferences4);
            leftFineTune = sharedPreferences4.getInt(getString(R.string.left_fine_tune), 0);
            SharedPreferences sharedPreferences5 = prefs;
            Intrinsics.checkNotNull(sharedPreferences5);
            rightFineTune = sharedPreferences5.getInt(getString(R.string.right_fine_tune), 0);
            AudioEngine.setFineTuneLevel((short) leftFineTune, (short) rightFineTune);
            return;
        }
        RelativeLayout main2 = (RelativeLayout) findView(ResourceIds.main_volume);
        Intrinsics.checkNotNullExpressionValue(main2, "main_volume");
        main2.setVisibility(View.VISIBLE);
        RelativeLayout second2 = (RelativeLayout) findView(ResourceIds.second_volume);
        Intrinsics.checkNotNullExpressionValue(second2, "second_volume");
        second2.setVisibility(View.GONE);
        balanceMode = i;
        SharedPreferences sharedPreferences6 = prefs;
        Intrinsics.checkNotNull(sharedPreferences6);
        sharedPreferences6.edit().putInt(getString(R.string.volumeBalance), i).apply();
        SharedPreferences sharedPreferences7 = prefs;
        Intrinsics.checkNotNull(sharedPreferences7);
        monoVolume = sharedPreferences7.getInt(getString(R.string.current_mono_volume_boost), AppConstants.defaultBoost);
        // Mono sends one value to both channels, e.g. a stored mono boost of 5 becomes
        // setBoostVol(5, 5).
        AudioEngine.setBoostVol((short) monoVolume, (short) monoVolume);
        SharedPreferences sharedPreferences8 = prefs;
        Intrinsics.checkNotNull(sharedPreferences8);
        monoFineTune = sharedPreferences8.getInt(getString(R.string.mono_fine_tune), 0);
        AudioEngine.setFineTuneLevel((short) monoFineTune, (short) monoFineTune);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // Runs after onCreateView and before onResume, so prefs is open when onResume reads it.
        // btnLR gets mode 0, which turns on left/right mode, and btnPressedLR gets mode 1, which
        // returns to mono.
        Intrinsics.checkNotNullParameter(view, "view");

        // prefs stays null until this line runs.
        prefs = requireActivity().getSharedPreferences(getString(R.string.app_mode), Context.MODE_PRIVATE);

        ((FrameLayout) findView(ResourceIds.btnLR)).setOnClickListener(new ButtonClickListener(0, this));
        ((FrameLayout) findView(ResourceIds.btnPressedLR)).setOnClickListener(new ButtonClickListener(1, this));
    }
}
