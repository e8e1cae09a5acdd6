/*
 * Handles the two buttons of ManualInputFragment, told apart by the action code given at
 * construction. Action 0 resets both ears to fresh GraphData and refills the fields. Action 1
 * turns each ear's six entered levels into a list and fills the gap between neighbouring
 * frequencies with averaged points. It then stores both lists through AppConstants.audioConfig,
 * opens HearingGraphResultActivity with saving allowed and finishes the current activity.
 */
package app.dallalin;

import android.content.Intent;
import android.view.View;

import app.hearing.audio.IntPair;
import app.hearing.model.GraphData;
import app.hearing.util.AppConstants;

import kotlin.collections.CollectionsKt;

import com.belvelio.hearingaid.R;
import com.belvelio.hearingaid.ui.activities.HearingGraphResultActivity;

import androidx.fragment.app.Fragment;

import java.util.ArrayList;
import java.util.Iterator;

import kotlin.jvm.internal.Intrinsics;

public final class ManualInputClickListener implements View.OnClickListener {
    /**
     * 0 for the reset button and 1 for the save button, as wired in
     * ManualInputFragment.onViewCreated; both branches cast owner to ManualInputFragment.
     */
    public final int action;
    public final Object owner;

    public ManualInputClickListener(int action2, Object owner2) {
        this.action = action2;
        this.owner = owner2;
    }

    @Override
    public final void onClick(View view) {
        int i = this.action;
        if (i != 0) {
            if (i != 1) {
                // Any other action code reaches throw null, which raises a NullPointerException.
                throw null;
            }
            ManualInputFragment manualInputFragment = (ManualInputFragment) this.owner;
            ArrayList leftLocal = ManualInputFragment.toHearingList(manualInputFragment, manualInputFragment.leftSettings);
            ManualInputFragment manualInputFragment1 = (ManualInputFragment) this.owner;
            ArrayList rightLocal = ManualInputFragment.toHearingList(manualInputFragment1, manualInputFragment1.rightSettings);
            StringBuilder stringBuilder = new StringBuilder().append("leftLocalHearing: ");
            ArrayList leftLevels = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(leftLocal, 10));
            Iterator iterator = leftLocal.iterator();
            while (iterator.hasNext()) {
                leftLevels.add(Integer.valueOf(((IntPair) iterator.next()).second));
            }
            stringBuilder.append(leftLevels).toString();
            AppConstants.AudioConfigHolder holder = AppConstants.audioConfig;
            // Insert the mean of each pair of neighbouring points between them.
            Intrinsics.checkNotNullParameter(leftLocal, "arr");
            // Works on a copy, so reads from leftLocal keep their original positions while inserts
            // shift the copy. Each earlier insert moved the originals one step right, so an insert
            // at leftInsertAt lands between original items leftIndex and leftIndex+1. With six
            // inputs the loop inserts five points at 1, 3, 5, 7 and 9, giving 11 entries.
            ArrayList interpolatedLeft = new ArrayList<>(leftLocal);
            int leftLast = leftLocal.size() - 1;
            int leftInsertAt = 1;
            int leftIndex = 0;
            // An empty or one-entry list makes leftLast at most 0, skips the loop and is stored
            // unchanged.
            while (leftIndex < leftLast) {
                IntPair pair = new IntPair();
                // An inserted point takes its frequency by position from AppConstants.frequencies,
                // so that array needs an entry at every odd insert index, up to index 9 for six
                // inputs.
                pair.first = AppConstants.frequencies[leftInsertAt];
                int level = ((IntPair) leftLocal.get(leftIndex)).second;
                leftIndex++;
                // Integer division truncates: levels 20 and 35 give 27.
                pair.second = (level + ((IntPair) leftLocal.get(leftIndex)).second) / 2;
                interpolatedLeft.add(leftInsertAt, pair);
                leftInsertAt += 2;
            }
            holder.setLeftEarPoints(interpolatedLeft);
            Intrinsics.checkNotNullParameter(rightLocal, "arr");
            ArrayList interpolatedRight = new ArrayList<>(rightLocal);
            int rightLast = rightLocal.size() - 1;
            int rightInsertAt = 1;
            int rightIndex = 0;
            // Same interpolation for the right ear, with its own counters and copy.
            while (rightIndex < rightLast) {
                IntPair pair = new IntPair();
                pair.first = AppConstants.frequencies[rightInsertAt];
                int level = ((IntPair) rightLocal.get(rightIndex)).second;
                rightIndex++;
                pair.second = (level + ((IntPair) rightLocal.get(rightIndex)).second) / 2;
                interpolatedRight.add(rightInsertAt, pair);
                rightInsertAt += 2;
            }
            holder.setRightEarPoints(interpolatedRight);
            StringBuilder stringBuilder2 = new StringBuilder().append("leftInterpolatedHearing: ");
            Iterable leftInterpolated = AppConstants.leftEarPoints;
            ArrayList interpolatedLevels = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(leftInterpolated, 10));
            for (IntPair pair : (Iterable<IntPair>) leftInterpolated) {
                interpolatedLevels.add(Integer.valueOf(pair.second));
            }
            stringBuilder2.append(interpolatedLevels).toString();
            Fragment manualInputFragment2 = (ManualInputFragment) this.owner;
            Intent intent = new Intent(manualInputFragment2.requireActivity(), HearingGraphResultActivity.class);
            intent.putExtra("profileName", manualInputFragment2.requireContext().getString(R.string.newDallaLin));
            // Sends the new-profile label as profileName and isSaveAble=true to the result screen.
            intent.putExtra("isSaveAble", true);
            manualInputFragment2.startActivity(intent);
            // Finishing removes the input screen, so going back from the result does not return
            // here.
            manualInputFragment2.requireActivity().finish();
        } else {
            ((ManualInputFragment) this.owner).leftSettings = new GraphData();
            ((ManualInputFragment) this.owner).rightSettings = new GraphData();
            ((ManualInputFragment) this.owner).refreshEditTexts();
        }
    }
}
