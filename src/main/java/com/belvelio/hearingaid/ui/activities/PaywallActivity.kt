/*
 * Shows a paywall screen with a swipeable pager of pages, a circle indicator, left and right arrow
 * buttons, a buy button and an exit button. Every button gets a PaywallButtonListener whose index
 * picks the action. The listener reads productId when buy is pressed, and it sends a prepay
 * request whose callback is given this activity. startWechatPay takes a finished prepay order and
 * hands it to the WeChat client as a payment request. Opening the screen also stops
 * AudioEffectService if it is running.
 */
package com.belvelio.hearingaid.ui.activities

import android.content.Context
import android.os.Bundle
import android.util.Log
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.viewpager.widget.ViewPager
import app.onboarding.PageTransformer
import app.hearing.util.AppExecutors
import app.hearing.ui.test.PaywallPagerAdapter
import com.belvelio.hearingaid.R
import com.belvelio.hearingaid.main.MainApp
import com.belvelio.hearingaid.services.AudioEffectService
import com.belvelio.hearingaid.wxapi.util.ConstantUtil
import com.belvelio.hearingaid.wxapi.util.WXOrderModel
import com.google.android.material.button.MaterialButton
import com.tencent.mm.opensdk.modelpay.PayReq
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import app.util.AudioUtils
import me.relex.circleindicator.CircleIndicator
import org.json.JSONException

class PaywallActivity : AppCompatActivity() {

    @JvmField var logTag = "PaywallActivityDebug"
    /**
     * Only "belvelio_premium" and "belvelio_yearly4999" get an amount in the buy listener.
     */
    var productId = "belvelio_premium"

    /**
     * Back ends through finishAfterTransition, so any exit transition plays before the activity
     * closes.
     */
    override fun onBackPressed() {
        finishAfterTransition()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_paywall)
        getSharedPreferences(getString(R.string.app_mode), Context.MODE_PRIVATE)
        (application as MainApp).getAppComponent()

        // The adapter is set before the indicator is bound below, so the indicator has pages to
        // count.
        findViewById<ViewPager>(R.id.premiumViewPager).apply {
            adapter =
                PaywallPagerAdapter(
                    this@PaywallActivity
                )
        }

        findViewById<ViewPager>(R.id.premiumViewPager).setPageTransformer(false, PageTransformer())

        findViewById<CircleIndicator>(R.id.circleIndicator)
            .setViewPager(findViewById(R.id.premiumViewPager))
        // Index 0 goes to the previous page, 1 to the next, 2 starts a purchase and 3 closes the
        // screen.
        findViewById<ImageButton>(R.id.leftNav).setOnClickListener(PaywallButtonListener(0, this))
        findViewById<ImageButton>(R.id.rightNav).setOnClickListener(PaywallButtonListener(1, this))
        findViewById<MaterialButton>(R.id.buyPremium).setOnClickListener(
            PaywallButtonListener(2, this))
        findViewById<ImageView>(R.id.paywallExitBtn).setOnClickListener(
            PaywallButtonListener(3, this))
        if (AudioEffectService.isRunning) AudioEffectService.stop(applicationContext)
    }

    /**
     * Copies the prepay order fields from model into a PayReq and sends it to the installed WeChat
     * app.
     */
    fun startWechatPay(model: WXOrderModel) {
        try {
            val wxApi = WXAPIFactory.createWXAPI(this, ConstantUtil.APP_ID)
            // 将该app注册到微信
            wxApi.registerApp(ConstantUtil.APP_ID)
            //判断是否安装了微信客户端（没安装做相应的处理）
            if (!wxApi.isWXAppInstalled) {
                // The Toast is posted to the UI thread, so this method also works when it is
                // called from a background thread.
                runOnUiThread {
                    Toast.makeText(
                        this,
                        getString(R.string.errorWechatNotInstalled), Toast.LENGTH_LONG
                    ).show()
                }
                return
            }
            val payReq = PayReq()
            payReq.apply {
                appId = model.appid
                partnerId = model.mch_id
                prepayId = model.prepay_id
                // The WeChat app-pay API expects this fixed package value.
                packageValue = "Sign=WXPay"
                nonceStr = model.nonce_str
                timeStamp = model.timestamp
                sign = model.sign
            }
            val payRequestText = "wxPay request: $payReq"
            // Returns at once; the method does not wait for the payment result.
            wxApi.sendReq(payReq)
        } catch (e: JSONException) {
            // Only JSONException is caught here. It is logged with its stack trace and shown to
            // the user with its message.
            AppExecutors.instance.diskIO.execute {
                Log.e(logTag, e.stackTraceToString())
                AudioUtils.showAlert(
                    this,
                    getString(R.string.errorPayment), "${e.message}"
                )
            }
        }
    }

}
