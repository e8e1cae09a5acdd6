/*
 * Handles clicks on the hearing test controls of a HearingGraphFragment, changing its currentDb in
 * 5 dB steps and replaying the test tone at the new level. Raising and lowering only act while the
 * restart toggle is checked. They read and write the fragment's lastDbUp and lastDbDown, and hand
 * over to handleLimitReached when a limit or an earlier step in the other direction is found. Id 0
 * releases the tone generator, clears results and state, and unchecks the toggle, so later step
 * clicks do nothing until it is checked again.
 */
package app.dallalin;

import app.login.ResourceIds;
import app.hearing.audio.FrequencyGenerator;
import app.hearing.util.AppConstants;

import android.view.View;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.belvelio.hearingaid.R;

public final class RestartTestingListener implements View.OnClickListener {
    // 0: stop and reset the test, 1: raise the level by 5 dB, 2: lower the level by 5 dB.
    public final int id;

    /**
     * Owns the state these clicks change: currentDb, lastDbUp, lastDbDown and the optional
     * frequencyGenerator.
     */
    public final HearingGraphFragment target;

    public RestartTestingListener(int id, HearingGraphFragment target) {
        this.id = id;
        this.target = target;
    }

    @Override
    public final void onClick(View view) {
        // Ids 1 and 2 do nothing unless the restart toggle is checked.
        int id = this.id;
        if (id != 0) {
            boolean aboveMax = true;
            if (id != 1) {
                if (id == 2) {
                    ToggleButton toggleButton = (ToggleButton) this.target.findCachedView(ResourceIds.restartTesting);
                    if (toggleButton.isChecked()) {
                        HearingGraphFragment hearingGraphFragment = this.target;
                        int currentDb = hearingGraphFragment.currentDb;
                        // At 0 the level cannot go lower, so the limit handler runs and currentDb
                        // stays 0.
                        if (currentDb == 0) {
                            HearingGraphFragment.handleLimitReached(hearingGraphFragment);
                        } else {
                            // The level before lowering is recorded ahead of the lastDbUp check,
                            // so it is kept even when the step does not happen.
                            hearingGraphFragment.lastDbDown = currentDb;
                            // A nonzero lastDbUp, recorded by an earlier raise from above 0, ends
                            // the lowering at the limit handler instead of stepping.
                            if (hearingGraphFragment.lastDbUp != 0) {
                                HearingGraphFragment.handleLimitReached(hearingGraphFragment);
                            } else {
                                HearingGraphFragment hearingGraphFragment2 = this.target;
                                int loweredDb = hearingGraphFragment2.currentDb - 5;
                                hearingGraphFragment2.currentDb = loweredDb;
                                // Clamps at 0: from 3, 3 - 5 = -2 becomes 0.
                                if (loweredDb < 0) {
                                    loweredDb = 0;
                                }
                                hearingGraphFragment2.currentDb = loweredDb;
                                // The graph is refreshed, then the generator gets the new gain,
                                // refills its buffer and plays, in that order; each step re-reads
                                // the field and is skipped when it is null.
                                this.target.refreshGraph();
                                HearingGraphFragment hearingGraphFragment3 = this.target;
                                FrequencyGenerator frequencyGenerator = hearingGraphFragment3.frequencyGenerator;
                                if (frequencyGenerator != null) {
                                    frequencyGenerator.gainDb = hearingGraphFragment3.currentDb;
                                }
                                FrequencyGenerator frequencyGenerator2 = this.target.frequencyGenerator;
                                if (frequencyGenerator2 != null) {
                                    frequencyGenerator2.fillBuffer();
                                }
                                FrequencyGenerator frequencyGenerator3 = this.target.frequencyGenerator;
                                if (frequencyGenerator3 != null) {
                                    frequencyGenerator3.play();
                                }
                            }
                        }
                        // Runs after every click made while the toggle is checked, limit cases
                        // included, so the label shows currentDb as this click left it.
                        TextView textView = (TextView) this.target.findCachedView(ResourceIds.currentDBtxtView);
                        textView.setText(this.target.requireContext().getString(R.string.currDb, String.valueOf(this.target.currentDb)));
                    }
                } else {
                    throw null;
                }
            } else {
                ToggleButton toggleButton2 = (ToggleButton) this.target.findCachedView(ResourceIds.restartTesting);
                if (toggleButton2.isChecked()) {
                    HearingGraphFragment hearingGraphFragment4 = this.target;
                    int db = hearingGraphFragment4.currentDb;
                    // At MAX_DB the limit handler runs and lastDbUp is not updated.
                    if (db == AppConstants.MAX_DB) {
                        HearingGraphFragment.handleLimitReached(hearingGraphFragment4);
                    } else {
                        hearingGraphFragment4.lastDbUp = db;
                        int lastDbDown = hearingGraphFragment4.lastDbDown;
                        // Unless lastDbDown equals MAX_DB, the raise does not step: currentDb goes
                        // back to lastDbDown, the level recorded by the last lowering, and the
                        // limit handler runs.
                        if (lastDbDown != AppConstants.MAX_DB) {
                            hearingGraphFragment4.currentDb = lastDbDown;
                            HearingGraphFragment.handleLimitReached(hearingGraphFragment4);
                        } else {
                            HearingGraphFragment hearingGraphFragment5 = this.target;
                            // Step up, then clamp: from MAX_DB - 3, adding 5 gives MAX_DB + 2,
                            // aboveMax stays true and currentDb becomes MAX_DB.
                            hearingGraphFragment5.currentDb += 5;
                            if (hearingGraphFragment5.currentDb <= AppConstants.MAX_DB) {
                                aboveMax = false;
                            }
                            if (aboveMax) {
                                db = AppConstants.MAX_DB;
                            } else {
                                db = hearingGraphFragment5.currentDb;
                            }
                            hearingGraphFragment5.currentDb = db;
                            this.target.refreshGraph();
                            HearingGraphFragment hearingGraphFragment6 = this.target;
                            FrequencyGenerator frequencyGenerator4 = hearingGraphFragment6.frequencyGenerator;
                            if (frequencyGenerator4 != null) {
                                frequencyGenerator4.gainDb = hearingGraphFragment6.currentDb;
                            }
                            FrequencyGenerator frequencyGenerator5 = this.target.frequencyGenerator;
                            if (frequencyGenerator5 != null) {
                                frequencyGenerator5.fillBuffer();
                            }
                            FrequencyGenerator frequencyGenerator6 = this.target.frequencyGenerator;
                            if (frequencyGenerator6 != null) {
                                frequencyGenerator6.play();
                            }
                        }
                    }
                    TextView textView2 = (TextView) this.target.findCachedView(ResourceIds.currentDBtxtView);
                    textView2.setText(this.target.requireContext().getString(R.string.currDb, String.valueOf(this.target.currentDb)));
                }
            }
        } else {
            // The generator is released before results and state are reset; the null check skips
            // this when no generator exists.
            FrequencyGenerator frequencyGenerator7 = this.target.frequencyGenerator;
            if (frequencyGenerator7 != null) {
                frequencyGenerator7.release();
            }
            this.target.clearResults();
            this.target.resetTestState();
            ToggleButton toggleButton3 = (ToggleButton) this.target.findCachedView(ResourceIds.restartTesting);
            toggleButton3.setChecked(false);
        }
    }
}
