/*
 * Robolectric tests for the partner-code screen, the mode demo screen, the pre-condition screen
 * and the demo sound player. Tests that reach the server start the web services, reset them and
 * register only what the case needs. The services are stopped after every test. Before each test,
 * every media source is set to open, and the player's static field is cleared, so no player is
 * carried over from an earlier test. Results that arrive after a click are awaited with waitFor or
 * awaitRequest instead of being read straight away.
 */
package com.belvelio.hearingaid.ui.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static com.belvelio.hearingaid.FirstRunTest.waitFor;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import app.hearing.util.AudioDemoPlayer;
import com.belvelio.hearingaid.R;
import com.github.razir.progressbutton.DrawableButtonExtensionsKt;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.tabs.TabLayout;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import standin.WebServices;

/** Partner code, mode demo, pre-condition and the demo sounds (issues 11 and 15). */
@RunWith(RobolectricTestRunner.class)
public class OtherScreensTest {

    /** The host's media: every sound opens as a short clip. */
    @Before
    public void media() {
        // Giving every source a MediaInfo lets ShadowMediaPlayer accept any data source, raw
        // resources included; without one the shadow rejects the source when it is set.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo());
        // The player is a static field shared by all tests. Clearing it here is what lets
        // demoPlayerPlaysNothingForANameOfNoFeature assert null, and it keeps a player from an
        // earlier test out of the shadowOf checks.
        AudioDemoPlayer.mediaPlayer = null;
    }

    @After
    public void stopServices() {
        // Runs after every test, including those that never call start.
        WebServices.stop();
    }

    @Test
    public void partnerCodeFromALinkIsPrefilledInCapitalsAndEnterSendsIt() throws Exception {
        WebServices.start();
        // Calling reset after start leaves no state from an earlier test. Only SPRING24 is then
        // registered, so the request succeeds only if the lower-case code from the link is sent in
        // capitals.
        WebServices.reset();
        WebServices.registerPartnerCode("SPRING24");
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("https://api.hearing-app.example/partner?code=spring24"));
        // The link is passed as the launch intent, so the code reaches the activity through the
        // intent's data, in lower case.
        PartnerCodeActivity activity = Robolectric.buildActivity(PartnerCodeActivity.class, link).setup().get();
        EditText code = activity.findViewById(R.id.partnerCode);
        assertEquals("SPRING24", code.getText().toString());

        MaterialButton enter = activity.findViewById(R.id.partnerCodeEnterBtn);
        enter.performClick();
        // These checks run right after the click, before any reply: the button is disabled and
        // shows its progress drawable, so a second tap cannot send again.
        assertFalse(enter.isEnabled());
        assertTrue(DrawableButtonExtensionsKt.isProgressActive(enter));
        // This waits up to 5000 ms for a request to /partnerCode. Its JSON body must hold the code
        // in capitals.
        assertTrue(WebServices.awaitRequest("/partnerCode", 5000).body.contains("\"partnerCode\":\"SPRING24\""));
        // The reply is handled later, so the test waits for the activity to finish before it
        // checks that the progress is gone and the acceptance toast was shown.
        waitFor(activity::isFinishing);
        assertFalse(DrawableButtonExtensionsKt.isProgressActive(enter));
        assertEquals(activity.getString(R.string.partnerCodeAccepted), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void partnerCodeUnknownToTheServerShowsItsMessage() throws Exception {
        WebServices.start();
        // Nothing is registered after reset, so any code entered here is unknown to the server.
        WebServices.reset();
        PartnerCodeActivity activity = Robolectric.buildActivity(PartnerCodeActivity.class).setup().get();
        EditText code = activity.findViewById(R.id.partnerCode);
        code.setText("spring24");
        MaterialButton enter = activity.findViewById(R.id.partnerCodeEnterBtn);
        enter.performClick();
        // The button is enabled again only once the reply has been handled, so waiting for it
        // means waiting for the request to complete.
        waitFor(enter::isEnabled);
        assertFalse(DrawableButtonExtensionsKt.isProgressActive(enter));
        // The field's error is the server's message, not a string resource.
        assertEquals("unknown partner code", code.getError().toString());
        // A rejected code keeps the screen open; the exit button is what closes it.
        assertFalse(activity.isFinishing());
        activity.findViewById(R.id.promotionExitBtn).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void partnerCodeEnterWithAnEmptyFieldShowsItsError() {
        // No server is started here: the empty field must show its error at the click itself, and
        // the button stays enabled because nothing is sent.
        PartnerCodeActivity activity = Robolectric.buildActivity(PartnerCodeActivity.class).setup().get();
        MaterialButton enter = activity.findViewById(R.id.partnerCodeEnterBtn);
        enter.performClick();
        EditText code = activity.findViewById(R.id.partnerCode);
        assertEquals(activity.getString(R.string.EmptyPartnerCode), code.getError().toString());
        assertTrue(enter.isEnabled());
    }

    /**
     * Only VISIBLE counts as shown; GONE and INVISIBLE both read as hidden.
     */
    private static boolean shown(ModeDemoActivity activity, int card) {
        return activity.findViewById(card).getVisibility() == View.VISIBLE;
    }

    private static String title(ModeDemoActivity activity, int card) {
        // Each feature card holds its own demoFeatureTitle, so the lookup starts from the card and
        // not from the activity.
        return ((TextView) activity.findViewById(card).findViewById(R.id.demoFeatureTitle)).getText().toString();
    }

    @Test
    public void modeTabsFillTheFeatureCardsAndDemoButtonsPlayTheirSound() {
        ModeDemoActivity activity = Robolectric.buildActivity(ModeDemoActivity.class).setup().get();
        TabLayout tabs = activity.findViewById(R.id.selectModeTabLayout);
        TextView body = activity.findViewById(R.id.demoBody);
        // The tabs are indoor, outdoor and TV, at positions 0, 1 and 2; the tab clicks below rely
        // on this order.
        assertEquals(3, tabs.getTabCount());
        // indoor, chosen at start: three cards
        assertEquals(activity.getString(R.string.IndoorDemoText), body.getText().toString());
        // The indoor tab shows cards 1 to 3 and hides card 4.
        assertTrue(shown(activity, R.id.modeDemoFeature1) && shown(activity, R.id.modeDemoFeature3));
        assertFalse(shown(activity, R.id.modeDemoFeature4));
        assertEquals(activity.getString(R.string.AutoComfort), title(activity, R.id.modeDemoFeature2));

        // Clicking the tab's view selects it as a tap would, and that is what refills the body and
        // the cards for outdoor.
        tabs.getTabAt(1).view.performClick();
        assertEquals(activity.getString(R.string.OutdoorDemoText), body.getText().toString());
        assertTrue(shown(activity, R.id.modeDemoFeature4));
        assertEquals(activity.getString(R.string.Wind), title(activity, R.id.modeDemoFeature2));
        assertEquals(activity.getString(R.string.VolumeLimiter), title(activity, R.id.modeDemoFeature4));
        // The Wind card's button, now in card 2, must start a player on the wind sound. The
        // MediaInfo from setup lets that player reach the playing state.
        activity.findViewById(R.id.modeDemoFeature2).findViewById(R.id.demoFeatureBtn).performClick();
        assertEquals(R.raw.demo_wind, shadowOf(AudioDemoPlayer.mediaPlayer).getSourceResId());
        assertTrue(AudioDemoPlayer.mediaPlayer.isPlaying());

        tabs.getTabAt(2).view.performClick();
        assertEquals(activity.getString(R.string.TVDemoText), body.getText().toString());
        // The TV tab hides both the first and the fourth card.
        assertFalse(shown(activity, R.id.modeDemoFeature1) || shown(activity, R.id.modeDemoFeature4));

        activity.findViewById(R.id.demoModeBackBtn).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void preConditionStartOpensMainAndCloses() {
        PreConditionActivity activity = Robolectric.buildActivity(PreConditionActivity.class).setup().get();
        activity.findViewById(R.id.startApp).performClick();
        // getNextStartedActivity returns the intent the screen started, so its component names the
        // screen it opened.
        assertEquals(MainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void demoPlayerStopsAndReleasesTheSoundAlreadyPlaying() {
        android.content.Context context = RuntimeEnvironment.getApplication();
        AudioDemoPlayer.INSTANCE.play(context, context.getString(R.string.NoiseReduction));
        MediaPlayer first = AudioDemoPlayer.mediaPlayer;
        assertEquals(R.raw.demo_noise_reduction, shadowOf(first).getSourceResId());
        // A second play must release the first player (its shadow reports State.END) and put a new
        // player, on the new sound, into the static field.
        AudioDemoPlayer.INSTANCE.play(context, context.getString(R.string.SlowPlay));
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(first).getState());
        assertNotSame(first, AudioDemoPlayer.mediaPlayer);
        assertEquals(R.raw.demo_slow_play, shadowOf(AudioDemoPlayer.mediaPlayer).getSourceResId());
        assertTrue(AudioDemoPlayer.mediaPlayer.isPlaying());
    }

    @Test
    public void demoPlayerPlaysNothingForANameOfNoFeature() {
        android.content.Context context = RuntimeEnvironment.getApplication();
        // A name that matches no feature leaves the field null. This holds only because setup
        // cleared it first.
        AudioDemoPlayer.INSTANCE.play(context, "no feature");
        assertNull(AudioDemoPlayer.mediaPlayer);
    }
}
