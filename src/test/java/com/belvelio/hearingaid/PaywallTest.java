/*
 * Covers the paywall screen and the pay-result entry. It checks pager navigation and the audio
 * demo, the unified order the app sends when buying, and how WXPayEntryActivity reacts to a
 * payment result. That result arrives in an intent built by payResult. WebServices is started and
 * reset for every test. The buying tests wait for the request to arrive and then poll the main
 * looper with waitFor until the screen reacts.
 */
package com.belvelio.hearingaid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import androidx.viewpager.widget.ViewPager;
import app.hearing.util.AudioDemoPlayer;
import app.login.ResourceIds;
import com.belvelio.hearingaid.main.MainApp;
import com.belvelio.hearingaid.ui.activities.MainActivity;
import com.belvelio.hearingaid.ui.activities.PaywallActivity;
import com.belvelio.hearingaid.wxapi.WXPayEntryActivity;
import com.tencent.mm.opensdk.modelpay.PayResp;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.nio.charset.StandardCharsets;
import java.util.Date;
import java.util.Map;
import java.util.TreeMap;
import java.util.function.BooleanSupplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import standin.WebServices;

/** Issue 10: the paywall pager, buying through WeChat's unified order, and WeChat's pay result. */
@RunWith(RobolectricTestRunner.class)
public class PaywallTest {

    private final MainApp app = (MainApp) RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        WebServices.start();
        WebServices.reset();
    }

    @After
    public void tearDown() {
        WebServices.stop();
    }

    @Test
    public void arrowsWrapAroundAndChangingPageStopsTheDemo() {
        // Every demo source reports a 5000 ms length, so it can prepare and play.
        ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(5000, 0));
        PaywallActivity activity = Robolectric.buildActivity(PaywallActivity.class).setup().get();
        ViewPager pager = activity.findViewById(R.id.premiumViewPager);
        activity.findViewById(R.id.leftNav).performClick();
        // Going left from the first page wraps to the last index, 7; going right from there wraps
        // back to 0.
        assertEquals(7, pager.getCurrentItem());
        activity.findViewById(R.id.rightNav).performClick();
        assertEquals(0, pager.getCurrentItem());
        pager.findViewWithTag(0).findViewById(ResourceIds.featureDemoBtn).performClick();
        assertTrue(AudioDemoPlayer.mediaPlayer.isPlaying());
        activity.findViewById(R.id.rightNav).performClick();
        assertEquals(1, pager.getCurrentItem());
        // Changing page must stop the demo that page 0 started.
        assertFalse(AudioDemoPlayer.mediaPlayer.isPlaying());
    }

    @Test
    public void buyAgainstARefusedOrderShowsThePaymentError() throws Exception {
        PaywallActivity activity = Robolectric.buildActivity(PaywallActivity.class).setup().get();
        activity.findViewById(R.id.buyPremium).performClick();
        assertNotNull(WebServices.awaitRequest("/unifiedorder", 10000));
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        ShadowAlertDialog dialog = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
        assertEquals(activity.getString(R.string.errorPayment), dialog.getTitle().toString());
        assertEquals("order refused", dialog.getMessage().toString());
    }

    @Test
    public void prepayAnswerReachesWechatWithASignedOrder() throws Exception {
        // With a prepay answer the app goes on toward WeChat. The test expects the not-installed
        // toast, which also shows the order answer was handled.
        WebServices.setOrderAnswer("wx-prepay-1");
        PaywallActivity activity = Robolectric.buildActivity(PaywallActivity.class).setup().get();
        activity.findViewById(R.id.buyPremium).performClick();
        WebServices.Request order = WebServices.awaitRequest("/unifiedorder", 10000);
        assertNotNull(order);
        String notInstalled = activity.getString(R.string.errorWechatNotInstalled);
        waitFor(() -> notInstalled.equals(ShadowToast.getTextOfLatestToast()));

        TreeMap<String, String> pairs = new TreeMap<>();
        // Pulls each <tag>value</tag> pair from the XML body; \1 requires the closing tag to match
        // the opening one. The TreeMap keeps keys in ascending order, as the signed text needs.
        Matcher m = Pattern.compile("<(\\w+)>([^<]*)</\\1>").matcher(order.body);
        while (m.find()) pairs.put(m.group(1), m.group(2));
        // The sign field is taken out because it is not part of the text it signs.
        String sign = pairs.remove("sign");
        assertEquals("wx-test-app", pairs.get("appid"));
        assertEquals("1", pairs.get("total_fee"));
        StringBuilder text = new StringBuilder();
        // For example, appid=wx-test-app and total_fee=1 among the sorted pairs give
        // "appid=wx-test-app&…&total_fee=1&key=test-partner-key".
        for (Map.Entry<String, String> e : pairs.entrySet()) text.append(e.getKey()).append('=').append(e.getValue()).append('&');
        text.append("key=test-partner-key");
        byte[] md5 = MessageDigest.getInstance("MD5").digest(text.toString().getBytes(StandardCharsets.UTF_8));
        // BigInteger(1, …) reads the digest as positive, and %032X pads it to 32 uppercase hex
        // digits, so a digest starting with a zero byte still matches.
        assertEquals(String.format("%032X", new BigInteger(1, md5)), sign);
    }

    @Test
    public void paidResultUpdatesExpiryAndWithoutUserIdShowsContactUs() throws Exception {
        // A paid result with no stored user id shows the contact-us dialog and closes the entry.
        Activity noUser = Robolectric.buildActivity(WXPayEntryActivity.class, payResult(0)).setup().get();
        ShadowAlertDialog alert = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
        assertEquals(noUser.getString(R.string.errorPremiumContactUs), alert.getTitle().toString());
        assertTrue(noUser.isFinishing());

        app.getAppPreferences().edit().putString(app.getString(R.string.pUserId), "100001").commit();
        // One year ahead, rounded to whole seconds, so the date read back after the round trip can
        // be equal.
        Date until = new Date((System.currentTimeMillis() / 1000 + 86400 * 365) * 1000);
        WebServices.setPurchaseAnswer(until);
        Activity paid = Robolectric.buildActivity(WXPayEntryActivity.class, payResult(0)).setup().get();
        assertNotNull(WebServices.awaitRequest("/buyPremium", 10000));
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(app.getString(R.string.Paywall_Success), ShadowToast.getTextOfLatestToast());
        // The app must store the server's expiry date and then open the main screen.
        assertEquals(until, app.getAppComponent().getSubExpirationDate());
        Intent next = shadowOf(paid).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void cancelledPaymentShowsTheFailureToast() {
        // -2 is a cancelled result: it shows the failure toast, finishes, and sends no request at
        // all.
        Activity activity = Robolectric.buildActivity(WXPayEntryActivity.class, payResult(-2)).setup().get();
        assertEquals("支付失败，请重试+ ", ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());
        assertTrue(WebServices.requests().isEmpty());
    }

    /** The intent WeChat sends back to the app's pay entry after a payment. */
    private Intent payResult(int errCode) {
        // The pay response goes into the intent as a bundle, next to the message extras.
        PayResp resp = new PayResp();
        resp.errCode = errCode;
        Bundle bundle = new Bundle();
        resp.toBundle(bundle);
        String content = "weixin://sendresp", wechat = "com.tencent.mm";
        int sdkVersion = 638058496;
        return new Intent(app, WXPayEntryActivity.class).putExtras(bundle)
                .putExtra("wx_token_key", "com.tencent.mm.openapi.token")
                .putExtra("_mmessage_content", content)
                .putExtra("_mmessage_sdkVersion", sdkVersion)
                .putExtra("_mmessage_appPackage", wechat)
                .putExtra("_mmessage_checksum", com.tencent.mm.opensdk.channel.a.a.a(content, sdkVersion, wechat));
    }

    /** Lets the main looper run until the condition holds (callbacks come from OkHttp's threads). */
    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Up to 100 rounds of 50 ms, about 5 seconds, idling the main looper after each sleep.
        for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(condition.getAsBoolean());
    }
}
