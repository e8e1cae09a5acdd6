package app.hearing.ui.graph;

import a.f.c.c0.o_2;
import a.f.c.x;

import android.app.Activity;

import com.belvelio.hearingaid.R;
import com.belvelio.hearingaid.ui.activities.PaywallActivity;
import com.belvelio.hearingaid.wxapi.util.PayCommonUtil;
import com.belvelio.hearingaid.wxapi.util.WXOrderModel;

import i.w.t;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.TreeMap;

import o.a0;
import o.w;

import org.json.JSONException;
import org.json.JSONObject;

import app.hearing.util.AppExecutors;

import app.util.i_2;

public final class WxPrepayCallback implements o.f {
    public final PaywallActivity activity;

    public WxPrepayCallback(PaywallActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    public void a(o.e call, IOException e) {
        i_2.c(call, "call");
        i_2.c(e, "e");

        String tag = activity.logTag;
        e.getMessage();

        w realCall = (w) call;
        realCall.c = true;
        o.e0.m.f exchange = realCall.e;
        if (exchange != null) {
            exchange.b_3.a();
        }

        AppExecutors.getInstance().mainThread.execute(new Runnable() {
            @Override
            public final void run() {
                Activity activity = WxPrepayCallback.this.activity;
                String string = activity.getString(R.string.errorPayment);
                i_2.b(string, "getString(R.string.errorPayment)");
                t.a(activity, string, String.valueOf(e.getMessage()));
            }
        });
    }

    @Override
    public void a(o.e call, a0 response) {
        i_2.c(call, "call");
        i_2.c(response, "response");

        String tag = activity.logTag;
        String requestValue = response.e.d;
        String strResponse = response.j.q();
        j.a.a.b xmlToJson = new j.a.a.b(new j.a.a.b.b_2(strResponse), null);
        String xmlToJsonStr = xmlToJson.toString();
        final PaywallActivity activity = this.activity;
        i_2.b(xmlToJsonStr, "xmlToJson.toString()");

        i_2.c(xmlToJsonStr, "xmlToJsonStr");

        // Gson instance with default settings
        o_2 naming = o_2.i;
        x policy = x.DEFAULT;
        a.f.c.c strategy = a.f.c.c.IDENTITY;
        HashMap map = new HashMap();
        ArrayList firstList = new ArrayList();
        ArrayList secondList = new ArrayList();
        int capacity = firstList.size() + secondList.size() + 3;
        ArrayList merged = new ArrayList(capacity);
        merged.addAll(firstList);
        Collections.reverse(merged);
        ArrayList reversedSecond = new ArrayList(secondList);
        Collections.reverse(reversedSecond);
        merged.addAll(reversedSecond);
        a.f.c.j_2 gson = new a.f.c.j_2(
                naming,
                strategy,
                map,
                false,
                false,
                false,
                true,
                false,
                false,
                false,
                policy,
                merged
        );

        try {
            JSONObject jsonObject = new JSONObject(xmlToJsonStr).optJSONObject("xml");

            String string = "signpreorder onResponsexml ：" + jsonObject;
            if (jsonObject != null) {
                if (!jsonObject.isNull("return_code")) {
                    if (i_2.a(jsonObject.getString("return_code"), "FAIL")) {
                        throw new JSONException(jsonObject.getString("return_msg"));
                    }
                }
            }

            Object fromJson = gson.a(jsonObject.toString(), WXOrderModel.class);
            i_2.b(fromJson, "gson.fromJson(data.toStr…WXOrderModel::class.java)");
            WXOrderModel wxOrderModel = (WXOrderModel) fromJson;
            jsonObject.toString();
            wxOrderModel.getAppid();
            string = "signpreorder " + wxOrderModel;

            TreeMap<String, String> params = new TreeMap<>();
            params.put("appid", wxOrderModel.getAppid());
            params.put("partnerid", wxOrderModel.getMch_id());
            params.put("noncestr", wxOrderModel.getNonce_str());
            params.put("prepayid", wxOrderModel.getPrepay_id());
            params.put("package", "Sign=WXPay");
            //获取当前的时间戳
            long timeStamp = System.currentTimeMillis();
            String.valueOf(timeStamp);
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
