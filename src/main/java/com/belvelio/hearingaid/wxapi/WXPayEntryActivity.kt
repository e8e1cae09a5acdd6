/*
 * Handles the result of a payment made through IWXAPI and, on success, tells the server that the
 * stored user bought premium. onCreate and onNewIntent both pass the incoming intent to
 * api.handleIntent, which calls back onResp on this activity. onResp then queues a JSON POST on
 * the network executor through HttpTask, and PremiumPurchaseCallback receives the outcome. Every
 * pay response ends in finish(), so the activity only lives long enough to handle one result.
 */
package com.belvelio.hearingaid.wxapi

import app.hearing.ui.graph.PremiumPurchaseCallback
import app.hearing.util.AppExecutors
import app.common.base.network.HttpTask
import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.widget.Toast
import com.belvelio.hearingaid.R
import com.belvelio.hearingaid.main.MainApp
import com.tencent.mm.opensdk.constants.ConstantsAPI
import com.tencent.mm.opensdk.modelbase.BaseReq
import com.tencent.mm.opensdk.modelbase.BaseResp
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import app.util.AudioUtils
import okhttp3.MediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody
import org.json.JSONException
import org.json.JSONObject

class WXPayEntryActivity : Activity(), IWXAPIEventHandler {
	
	private val TAG = "WXPayEntryActivity"
	
	private lateinit var api: IWXAPI
	
	override fun onCreate(savedInstanceState: Bundle?) {
		super.onCreate(savedInstanceState)
		
		api = WXAPIFactory.createWXAPI(this, "")
		api.handleIntent(intent, this)
	}
	
	override fun onNewIntent(intent: Intent) {
		super.onNewIntent(intent)
		// This makes the activity's current intent the newest one instead of the one it was
		// created with.
		setIntent(intent)
		api.handleIntent(intent, this)
	}
	
	override fun onReq(req: BaseReq) {}
	override fun onResp(resp: BaseResp) {
		when (resp.type) {
			ConstantsAPI.COMMAND_PAY_BY_WX -> {
				// An errCode of 0 means success. Any other code shows the failure toast and sends
				// no request.
				if (resp.errCode == 0) {
					val prefs = (application as MainApp).appPreferences
					val daggerComponent = (application as MainApp).getAppComponent()
					
					// Without a stored user id the server cannot be told who paid, so an alert is
					// shown and the activity closes before any request is built.
					val userID = prefs.getString(getString(R.string.pUserId), null)
					if (userID == null) {
						Log.e("PaywallActivityDebug", "No userID when buying subscription")
						AudioUtils.showAlert(
							this,
							getString(R.string.errorPremiumContactUs),
							getString(R.string.errorNoUserId))
						finish()
						return
					}
					
					val purchaseCallback =
						PremiumPurchaseCallback(this, "PaywallActivityDebug", daggerComponent)
					val httpClient = OkHttpClient()
					val json = JSONObject()
					
					// On a JSONException the error is only printed, and the request still goes out
					// without the id.
					try {
						json.put("id", userID)
					} catch (e: JSONException) {
						e.printStackTrace()
					}
					
					val body = RequestBody.create(
						MediaType.parse("application/json; charset=utf-8"), json.toString())
					val request = Request.Builder()
						.url("https://api.service.example/api.php/buyPremium")
						.addHeader("X-API-Key", "YOUR_API_KEY")
						.method("POST", body)
						.build()
					
					val call = httpClient.newCall(request)
					// The call runs on the network executor rather than the main thread, and the
					// finish() below does not wait for it.
					AppExecutors.instance.networkIO.execute(HttpTask(call, purchaseCallback))
				} else {
					val builder = StringBuilder()
					builder.append(resp.errCode.toString())
					builder.append(resp.errStr)
					builder.append(resp.openId)
					builder.append(resp.transaction)
					
					Toast.makeText(this, "支付失败，请重试+ ", Toast.LENGTH_LONG).show()
				}
				// This is reached for both success and failure; other response types leave the
				// activity open.
				finish()
			}
		}
	}
}
