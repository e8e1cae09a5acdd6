/*
 * Handles the HTTP reply to a prepay order request and starts payment through
 * PaywallActivity.startWechatPay. The XML body is converted to JSON, and its xml object is checked
 * for a FAIL return_code. It is then mapped onto a WXOrderModel with Gson and given a timestamp
 * and a signature over the sorted client parameters. Network failures and JSON errors both end in
 * an errorPayment alert, posted to the main thread because okhttp calls back on its own worker
 * threads.
 */
package app.hearing.ui.graph;

import com.google.gson.Gson;

import android.app.Activity;

import com.belvelio.hearingaid.R;
import com.belvelio.hearingaid.ui.activities.PaywallActivity;
import com.belvelio.hearingaid.wxapi.util.PayCommonUtil;
import com.belvelio.hearingaid.wxapi.util.WXOrderModel;
import fr.arnaudguyon.xmltojsonlib.XmlToJson;

import app.util.AudioUtils;

import java.io.IOException;
import java.util.TreeMap;

import okhttp3.Call;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

import app.hearing.util.AppExecutors;

import kotlin.jvm.internal.Intrinsics;

public final class WxPrepayCallback implements okhttp3.Callback {
    public final PaywallActivity activity;

    public WxPrepayCallback(PaywallActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    public void onFailure(Call call, IOException e) {
        Intrinsics.checkNotNullParameter(call, "call");
        Intrinsics.checkNotNullParameter(e, "e");

        call.cancel();

        AppExecutors.getInstance().mainThread.execute(new Runnable() {
            @Override
            public final void run() {
                Activity activity = WxPrepayCallback.this.activity;
                String string = activity.getString(R.string.errorPayment);
                Intrinsics.checkNotNullExpressionValue(string, "getString(R.string.errorPayment)");
                AudioUtils.showAlert(activity, string, String.valueOf(e.getMessage()));
            }
        });
    }

    @Override
    public void onResponse(Call call, Response response) throws IOException {
        Intrinsics.checkNotNullParameter(call, "call");
        Intrinsics.checkNotNullParameter(response, "response");

        // string() reads the whole body into memory and can be consumed only once. A reply such as
        // <xml><return_code>SUCCESS</return_code>...</xml> becomes {"xml":{...}} after conversion.
        String strResponse = response.body().string();
        XmlToJson xmlToJson = new XmlToJson.Builder(strResponse).build();
        String xmlToJsonStr = xmlToJson.toString();
        final PaywallActivity activity = this.activity;
        Intrinsics.checkNotNullExpressionValue(xmlToJsonStr, "xmlToJson.toString()");

        Intrinsics.checkNotNullParameter(xmlToJsonStr, "xmlToJsonStr");

        // Gson instance with default settings
        Gson gson = new Gson();

        try {
            JSONObject jsonObject = new JSONObject(xmlToJsonStr).optJSONObject("xml");

            String string = "signpreorder onResponsexml ：" + jsonObject;
            if (jsonObject != null) {
                if (!jsonObject.isNull("return_code")) {
                    // A FAIL reply is raised as a JSONException carrying return_msg. It then
                    // leaves through the same catch as a parse error, and its message appears in
                    // the errorPayment alert.
                    if (Intrinsics.areEqual(jsonObject.getString("return_code"), "FAIL")) {
                        throw new JSONException(jsonObject.getString("return_msg"));
                    }
                }
            }

            Object fromJson = gson.fromJson(jsonObject.toString(), WXOrderModel.class);
            Intrinsics.checkNotNullExpressionValue(fromJson, "gson.fromJson(data.toStr…WXOrderModel::class.java)");
            WXOrderModel wxOrderModel = (WXOrderModel) fromJson;
            jsonObject.toString();
            wxOrderModel.getAppid();
            string = "signpreorder " + wxOrderModel;

            // TreeMap iterates its keys in sorted order (appid, noncestr, package, partnerid,
            // prepayid, timestamp), so createSign always receives the parameters in the same
            // sequence.
            TreeMap<String, String> params = new TreeMap<>();
            params.put("appid", wxOrderModel.getAppid());
            params.put("partnerid", wxOrderModel.getMch_id());
            params.put("noncestr", wxOrderModel.getNonce_str());
            params.put("prepayid", wxOrderModel.getPrepay_id());
            params.put("package", "Sign=WXPay");
            //获取当前的时间戳
            long timeStamp = System.currentTimeMillis();
            String.valueOf(timeStamp);
            // The same millisecond value is stored on the model and put into the signed
            // parameters. This way the timestamp sent with the payment matches the one covered by
            // sign.
            wxOrderModel.setTimestamp(String.valueOf(timeStamp));
            params.put("timestamp", String.valueOf(timeStamp));
            //获取签名
            String sign = PayCommonUtil.createSign("UTF-8", params);
            wxOrderModel.setSign(sign);

            activity.startWechatPay(wxOrderModel);
        } catch (JSONException e) {
            AppExecutors.getInstance().mainThread.execute(new PaymentErrorRunnable(activity, e));
        }
    }
}
