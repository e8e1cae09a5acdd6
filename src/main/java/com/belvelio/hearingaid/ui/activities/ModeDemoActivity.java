/*
 * Shows a demo screen with three mode tabs (indoor, outdoor and TV). Picking a tab changes a body
 * text and fills up to four feature cards. onCreate adds the tabs without selecting them,
 * registers a ModeTabListener and then selects the first tab, so that listener sees an initial
 * selection. The static applyMode fills the cards for a given tab name. Each card is a subview
 * holding an image, a title, a description and a button wired to a ModeDemoListener with its own
 * index. Views are looked up through findViewCached. Leaving the screen stops the shared
 * AudioDemoPlayer media player if it is playing.
 */
package com.belvelio.hearingaid.ui.activities;

import app.login.ResourceIds;
import app.hearing.util.AudioDemoPlayer;
import app.hearing.ui.graph.ModeTabListener;
import app.support.text.edit.EditTextHelper;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.belvelio.hearingaid.R;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.tabs.TabLayout;
import com.joooonho.SelectableRoundedImageView;

import androidx.appcompat.app.AppCompatActivity;

import java.util.HashMap;

import me.grantland.widget.AutofitTextView;

public final class ModeDemoActivity extends AppCompatActivity {
    /**
     * Maps a view id, boxed as an Integer, to the view found for it. It is created lazily on the
     * first findViewCached call, and only that method fills it.
     */
    public HashMap viewCache;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mode_demo);

        // Every tab and listener step below goes through the same TabLayout id, so each
        // findViewCached call after the first returns the stored instance.
        TabLayout selectModeTabLayout = (TabLayout) this
                .findViewCached(ResourceIds.selectModeTabLayout);
        TabLayout.Tab thisTab = ((TabLayout) this
                .findViewCached(ResourceIds.selectModeTabLayout)).newTab();
        thisTab.setText(getString(R.string.indoor));
        // Passing false adds the tab without selecting it, so no selection event fires while tabs
        // are still being added. The tabs end up at positions 0 indoor, 1 outdoor and 2 TV.
        selectModeTabLayout.addTab(thisTab, false);

        thisTab = ((TabLayout) this
                .findViewCached(ResourceIds.selectModeTabLayout)).newTab();
        thisTab.setText(getString(R.string.outdoor));
        ((TabLayout) this.findViewCached(ResourceIds.selectModeTabLayout))
                .addTab(thisTab, false);

        thisTab = ((TabLayout) this
                .findViewCached(ResourceIds.selectModeTabLayout)).newTab();
        thisTab.setText(getString(R.string.tv));
        ((TabLayout) this.findViewCached(ResourceIds.selectModeTabLayout))
                .addTab(thisTab, false);

        TabLayout selectMode = (TabLayout) this
                .findViewCached(ResourceIds.selectModeTabLayout);
        // The listener receives this activity and is added once, after all three tabs exist.
        ModeTabListener currTabListener = new ModeTabListener(this);
        // Register the tab listener only once
        selectMode.addOnTabSelectedListener(currTabListener);

        TabLayout toListen = (TabLayout) this
                .findViewCached(ResourceIds.selectModeTabLayout);
        // Tab 0 is the indoor tab added first above.
        TabLayout.Tab presetTab = toListen.getTabAt(0);
        // Selecting the tab after the listener is registered delivers an onTabSelected for indoor
        // to that listener. Selecting it before addOnTabSelectedListener would give the listener
        // no initial callback.
        toListen.selectTab(presetTab, true);

        ((ImageButton) this.findViewCached(ResourceIds.demoModeBackBtn))
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public final void onClick(View it) {
                        // The back arrow closes the screen, and onDestroy then stops any demo
                        // audio.
                        ModeDemoActivity.this.finish();
                    }
                });
    }

    /**
     * Fills the demo area for the mode whose localized name equals nm. The name is compared with
     * the same string resources used as tab texts, so nm must be exactly that text. Indoor shows
     * three cards with listener indices 0 to 2, outdoor shows four with indices 3 to 6, and TV
     * shows no cards, only its body text. An nm that matches none of the three, including null,
     * leaves every view unchanged. The integers 0 and 8 passed to bindVisibility are the values of
     * View.VISIBLE and View.GONE.
     */
    public static final void applyMode(ModeDemoActivity activity, String nm) {
        if (activity.getString(R.string.indoor).equals(nm)) {
            EditTextHelper
                    .bindText(
                            (TextView) activity.findViewCached(ResourceIds.demoBody),
                            "demoBody",
                            activity, R.string.IndoorDemoText);
            // The cards are the same subviews in every mode, so each field (button listener,
            // visibility, image, title and description) is set again on every call. Any field left
            // out would keep the value from the mode shown before.
            View modeFeatureOneView = activity.findViewCached(ResourceIds.modeDemoFeature1);

            ((MaterialButton) modeFeatureOneView.findViewById(ResourceIds.demoFeatureBtn))
                    .setOnClickListener(new ModeDemoListener(0, activity));
            EditTextHelper
                    .bindVisibility(
                            activity, ResourceIds.modeDemoFeature1,
                            "modeDemoFeature1",
                            0);
            ((SelectableRoundedImageView) (activity.findViewCached(ResourceIds.modeDemoFeature1))
                    .findViewById(ResourceIds.envFeatureImg))
                    .setBackgroundResource(R.drawable.noise_suppression);
            EditTextHelper
                    .bindText(
                            (TextView) modeFeatureOneView
                                    .findViewById(ResourceIds.demoFeatureTitle),
                            "modeDemoFeature1.demoFeatureTitle",
                            activity,
                            R.string.NoiseReduction);
            // The description is cast to AutofitTextView, so a card whose description view is
            // another type fails here with a ClassCastException. Its text is set directly, unlike
            // the title, which goes through bindText.
            TextView featureOneDesc = (AutofitTextView) modeFeatureOneView
                    .findViewById(ResourceIds.demoFeatureDesc);
            featureOneDesc.setText(activity.getString(R.string.NoiseFilterFeatureDesc));
            // Indoor card 2 is auto comfort, with button index 1.
            View modeFeature2 = activity.findViewCached(ResourceIds.modeDemoFeature2);
            ((MaterialButton) modeFeature2.findViewById(
                    ResourceIds.demoFeatureBtn))
                    .setOnClickListener(new ModeDemoListener(1, activity));
            EditTextHelper
                    .bindVisibility(
                            activity, ResourceIds.modeDemoFeature2,
                            "modeDemoFeature2",
                            0);
            View featureTwoImage = (SelectableRoundedImageView) (activity.findViewCached(
                    ResourceIds.modeDemoFeature2))
                    .findViewById(ResourceIds.envFeatureImg);
            ((SelectableRoundedImageView) featureTwoImage)
                    .setBackgroundResource(R.drawable.autocomfort);
            View modeDemoFeature2 = activity.findViewCached(ResourceIds.modeDemoFeature2);
            EditTextHelper
                    .bindText(
                            (TextView) modeDemoFeature2
                                    .findViewById(ResourceIds.demoFeatureTitle),
                            "modeDemoFeature2.demoFeatureTitle",
                            activity,
                            R.string.AutoComfort);
            TextView featureTwoDesc = (AutofitTextView) modeDemoFeature2
                    .findViewById(ResourceIds.demoFeatureDesc);
            featureTwoDesc.setText(activity.getString(R.string.AutoComfortFeatureDesc));
            EditTextHelper
                    .bindVisibility(
                            activity, ResourceIds.modeDemoFeature3,
                            "modeDemoFeature3",
                            0);
            View modeDemoFeature3 = activity.findViewCached(ResourceIds.modeDemoFeature3);
            ((SelectableRoundedImageView) modeDemoFeature3.findViewById(ResourceIds.envFeatureImg))
                    .setBackgroundResource(R.drawable.volume_limiter_intro);
            EditTextHelper
                    .bindText(
                            (TextView) modeDemoFeature3
                                    .findViewById(ResourceIds.demoFeatureTitle),
                            "modeDemoFeature3.demoFeatureTitle",
                            activity,
                            R.string.VolumeLimiter);
            // Indoor card 3 carries the volume limiter, with button index 2.
            AutofitTextView featureThreeDesc = (AutofitTextView) modeDemoFeature3
                    .findViewById(ResourceIds.demoFeatureDesc);

            featureThreeDesc.setText(activity.getString(R.string.intro_volume_limiter));
            MaterialButton featureThreeButton = (MaterialButton) modeDemoFeature3
                    .findViewById(ResourceIds.demoFeatureBtn);
            featureThreeButton
                    .setOnClickListener(new ModeDemoListener(2, activity));
            // Indoor uses only three cards, so card 4 is hidden with 8. Without this, a card 4
            // made visible by the outdoor mode would keep showing outdoor content.
            EditTextHelper
                    .bindVisibility(
                            activity, ResourceIds.modeDemoFeature4,
                            "modeDemoFeature4",
                            8);
        } else if (activity.getString(R.string.outdoor).equals(nm)) {
            // Outdoor gives card 1 the same noise reduction content as indoor but button index 3.
            // It moves auto comfort from card 2 to card 3 and puts wind on card 2.
            EditTextHelper
                    .bindText(
                            (TextView) activity.findViewCached(ResourceIds.demoBody),
                            "demoBody",
                            activity,
                            R.string.OutdoorDemoText);
            View modeFeature1 = activity.findViewCached(ResourceIds.modeDemoFeature1);
            ((MaterialButton) modeFeature1.findViewById(ResourceIds.demoFeatureBtn))
                    .setOnClickListener(new ModeDemoListener(3, activity));
            EditTextHelper
                    .bindVisibility(
                            activity, ResourceIds.modeDemoFeature1,
                            "modeDemoFeature1",
                            0);
            ((SelectableRoundedImageView) (activity.findViewCached(ResourceIds.modeDemoFeature1))
                    .findViewById(ResourceIds.envFeatureImg))
                    .setBackgroundResource(R.drawable.noise_suppression);
            EditTextHelper
                    .bindText(
                            (TextView) modeFeature1
                                    .findViewById(ResourceIds.demoFeatureTitle),
                            "modeDemoFeature1.demoFeatureTitle",
                            activity,
                            R.string.NoiseReduction);
            TextView featureOneDesc = (AutofitTextView) modeFeature1
                    .findViewById(ResourceIds.demoFeatureDesc);
            featureOneDesc.setText(activity.getString(R.string.NoiseFilterFeatureDesc));

            EditTextHelper
                    .bindVisibility(
                            activity, ResourceIds.modeDemoFeature2,
                            "modeDemoFeature2",
                            0);
            ((SelectableRoundedImageView) (activity.findViewCached(ResourceIds.modeDemoFeature2))
                    .findViewById(ResourceIds.envFeatureImg))
                    .setBackgroundResource(R.drawable.wind);
            // Outdoor card 2 is wind, with button index 4.
            View modeFeature2 = activity.findViewCached(ResourceIds.modeDemoFeature2);
            EditTextHelper
                    .bindText(
                            (TextView) modeFeature2
                                    .findViewById(ResourceIds.demoFeatureTitle),
                            "modeDemoFeature2.demoFeatureTitle",
                            activity,
                            R.string.Wind);
            TextView featureTwoDesc = (AutofitTextView) modeFeature2
                    .findViewById(ResourceIds.demoFeatureDesc);
            featureTwoDesc.setText(activity.getString(R.string.WindFeatureDesc));
            MaterialButton featureTwoButton = (MaterialButton) modeFeature2
                    .findViewById(ResourceIds.demoFeatureBtn);
            featureTwoButton
                    .setOnClickListener(new ModeDemoListener(4, activity));
            EditTextHelper
                    .bindVisibility(
                            activity, ResourceIds.modeDemoFeature3,
                            "modeDemoFeature3",
                            0);
            ((SelectableRoundedImageView) (activity.findViewCached(ResourceIds.modeDemoFeature3))
                    .findViewById(ResourceIds.envFeatureImg))
                    .setBackgroundResource(R.drawable.autocomfort);
            // Outdoor card 3 is auto comfort, with button index 5.
            View modeFeature3 = activity.findViewCached(ResourceIds.modeDemoFeature3);
            EditTextHelper
                    .bindText(
                            (TextView) modeFeature3
                                    .findViewById(ResourceIds.demoFeatureTitle),
                            "modeDemoFeature3.demoFeatureTitle",
                            activity,
                            R.string.AutoComfort);
            TextView featureThreeDesc = (AutofitTextView) modeFeature3
                    .findViewById(ResourceIds.demoFeatureDesc);
            featureThreeDesc.setText(activity.getString(R.string.AutoComfortFeatureDesc));
            ((MaterialButton) modeFeature3
                    .findViewById(ResourceIds.demoFeatureBtn)).setOnClickListener(new ModeDemoListener(5, activity));
            // Card 4 is shown only in outdoor mode. It carries the volume limiter that indoor puts
            // on card 3, with button index 6.
            EditTextHelper
                    .bindVisibility(
                            activity, ResourceIds.modeDemoFeature4,
                            "modeDemoFeature4",
                            0);
            ((SelectableRoundedImageView) (activity.findViewCached(ResourceIds.modeDemoFeature4))
                    .findViewById(ResourceIds.envFeatureImg))
                    .setBackgroundResource(R.drawable.volume_limiter_intro);
            View modeFeature4 = activity.findViewCached(ResourceIds.modeDemoFeature4);
            EditTextHelper
                    .bindText(
                            (TextView) modeFeature4
                                    .findViewById(ResourceIds.demoFeatureTitle),
                            "modeDemoFeature4.demoFeatureTitle",
                            activity,
                            R.string.VolumeLimiter);
            AutofitTextView featureFourDesc = (AutofitTextView) modeFeature4
                    .findViewById(ResourceIds.demoFeatureDesc);
            featureFourDesc.setText(activity.getString(R.string.intro_volume_limiter));
            ((MaterialButton) modeFeature4
                    .findViewById(ResourceIds.demoFeatureBtn))
                    .setOnClickListener(new ModeDemoListener(6, activity));
        } else if (activity.getString(R.string.tv).equals(nm)) {
            // TV only swaps the body text and hides all four cards with 8. The listeners and texts
            // set by the previous mode stay in place but are not shown.
            EditTextHelper
                    .bindText(
                            (TextView) activity.findViewCached(ResourceIds.demoBody),
                            "demoBody",
                            activity, R.string.TVDemoText);
            EditTextHelper
                    .bindVisibility(
                            activity, ResourceIds.modeDemoFeature1,
                            "modeDemoFeature1",
                            8);
            EditTextHelper
                    .bindVisibility(
                            activity, ResourceIds.modeDemoFeature2,
                            "modeDemoFeature2",
                            8);
            EditTextHelper
                    .bindVisibility(
                            activity, ResourceIds.modeDemoFeature3,
                            "modeDemoFeature3",
                            8);
            EditTextHelper
                    .bindVisibility(
                            activity, ResourceIds.modeDemoFeature4,
                            "modeDemoFeature4",
                            8);
        }
    }

    /**
     * Returns the view for id, calling findViewById only on a miss and storing the result. A null
     * lookup result is stored too, but get then returns null, so it is looked up again on the next
     * call. Nothing here clears the cache, so the content view set in onCreate is expected to stay
     * the same.
     */
    public View findViewCached(int id) {
        if (viewCache == null) {
            viewCache = new HashMap();
        }
        Object view = (View) viewCache.get(id);
        if (view == null) {
            view = findViewById(id);
            viewCache.put(id, view);
        }
        return (View) view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        try {
            // mediaPlayer is a static field on AudioDemoPlayer. Calling stop and then reset
            // returns it to the idle state, ready to be given another clip. A player that is not
            // playing is left as it is.
            if (AudioDemoPlayer.mediaPlayer.isPlaying()) {
                AudioDemoPlayer.mediaPlayer.stop();
                AudioDemoPlayer.mediaPlayer.reset();
            }
        } catch (Exception ex) {

            // Any exception from the player, such as an IllegalStateException thrown in a state
            // where isPlaying or stop is not allowed, is caught and dropped, so destroying the
            // activity goes on.
            ex.getMessage();
        }

    }

    @Override
    public void onBackPressed() {
        // super.onBackPressed finishes the activity first, and the audio is still stopped here
        // straight away. The same check in onDestroy then finds the player not playing and does
        // nothing.
        super.onBackPressed();

        try {
            if (AudioDemoPlayer.mediaPlayer.isPlaying()) {
                AudioDemoPlayer.mediaPlayer.stop();
                AudioDemoPlayer.mediaPlayer.reset();

            }
        } catch (Exception ex) {
            ex.getMessage();
        }
    }


}
