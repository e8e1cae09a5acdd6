/*
 * Handles clicks for the four paywall buttons. The index given at construction picks the action.
 * The arrow buttons move the pager and wrap around at both ends. The buy button builds a WeChat
 * Pay unified-order request: parameters are sorted, signed, turned into XML and POSTed with
 * OkHttp. The response goes asynchronously to a WxPrepayCallback that holds the activity.
 */
package com.belvelio.hearingaid.ui.activities

import android.view.View
import androidx.viewpager.widget.ViewPager
import app.hearing.ui.test.PaywallPagerAdapter
import app.hearing.ui.graph.WxPrepayCallback
import com.belvelio.hearingaid.R
import com.belvelio.hearingaid.wxapi.util.ConstantUtil
import com.belvelio.hearingaid.wxapi.util.PayCommonUtil
import okhttp3.MediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody
import java.util.TreeMap

class PaywallButtonListener(
    private val index: Int,
    private val activity: PaywallActivity
) : View.OnClickListener {
    override fun onClick(view: View?) {
        when (index) {
            0 -> {
                activity.findViewById<ViewPager>(R.id.premiumViewPager).apply {
                    // Wraps around: with 3 pages, pressing left on page 0 goes to page 2.
                    if (this.currentItem > 0) this.currentItem -= 1
                    else this.currentItem = (adapter as PaywallPagerAdapter).count - 1
                }
            }
            1 -> {
                // With 3 pages, pressing right on page 2 goes back to page 0.
                val globalIndex = activity.findViewById<ViewPager>(R.id.premiumViewPager).currentItem
                activity.findViewById<ViewPager>(R.id.premiumViewPager).apply {
                    if (globalIndex < (adapter as PaywallPagerAdapter).count - 1) this.currentItem = globalIndex+1
                    else this.currentItem = 0
                }
            }
            2 -> {
                // The order number is the current time in milliseconds, so two presses in the same
                // millisecond give the same number.
                val payOrderNumber = System.currentTimeMillis()
                // TreeMap keeps the keys in ascending order, which is the key order that WeChat
                // Pay signing uses.
                val parameters = TreeMap<String, String>()
                parameters["appid"] = ConstantUtil.APP_ID // * 公众账号ID
                parameters["body"] = "测试" // * 商品描述
                parameters["mch_id"] = ConstantUtil.PARTNER_ID // * 商户号
                parameters["nonce_str"] = "5K8264ILTKCH16CQ250" // * 随机字符串
                parameters["notify_url"] = ConstantUtil.WEI_XIN_NOTIFY_URL // * 通知地址
                parameters["out_trade_no"] = payOrderNumber.toString()// * 商户订单号
                parameters["spbill_create_ip"] = "1.2.3.4" // * 终端IP
                // Any other productId leaves total_fee out of the request.
                if (activity.productId == "belvelio_yearly4999") parameters["total_fee"] = "2" // * 总金额
                else if (activity.productId == "belvelio_premium") parameters["total_fee"] = "1" // * 总金额
                parameters["trade_type"] = "APP" // * 交易类型
                // The sign is computed before "sign" is added, so it is not part of its own input.
                val sign = PayCommonUtil.createSign("UTF-8", parameters)

                parameters["sign"] = sign // * 签名
                val requestXML: String = PayCommonUtil.getRequestXml(parameters)
                val request = Request.Builder()
                    .url(ConstantUtil.UNIFIED_ORDER_URL)
                    .method(
                        "POST", RequestBody.create(
                            MediaType.parse("application/xml"), requestXML
                        )
                    )
                    .build()

                // Each click creates a new client. enqueue returns at once and runs the callback
                // on a background thread.
                val client = OkHttpClient()
                client.newCall(request)
                    .enqueue(WxPrepayCallback(activity))
            }
            3 -> {
                // Closes the screen directly, without the transition that back uses.
                activity.finish()
            }
        }
    }
}
