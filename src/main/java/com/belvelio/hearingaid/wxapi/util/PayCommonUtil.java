/*
 * Turns one sorted parameter map into both the request signature and the XML body, so both see the
 * keys in the same order. createSign skips any "sign" entry, so a map that already holds its sign
 * can be signed again with the same result. getRequestXml, by contrast, writes every non-null
 * entry, sign included.
 */
package com.belvelio.hearingaid.wxapi.util;

import java.util.Map;
import java.util.SortedMap;

/**
 * Signing and body of WeChat Pay requests.
 */
public class PayCommonUtil {

    /**
     * The WeChat Pay signature: "key=value&" for every parameter in key order, leaving out empty
     * values and "sign" itself, then "key=" and the partner key; its MD5 in upper-case hex.
     */
    public static String createSign(String characterEncoding, SortedMap<String, String> parameters) {
        StringBuilder sb = new StringBuilder();
        // A SortedMap yields its keys in ascending order, by natural String order unless the map
        // has its own comparator, and the signature depends on that order.
        for (Map.Entry<String, String> entry : parameters.entrySet()) {
            String value = entry.getValue();
            // For example, {appid=a, body=, sign=X} contributes only "appid=a&": the empty body
            // and the sign are both skipped.
            if (value != null && !value.isEmpty() && !"sign".equals(entry.getKey())) {
                sb.append(entry.getKey()).append('=').append(value).append('&');
            }
        }
        // The key pair comes last and takes no trailing '&'.
        sb.append("key=").append(ConstantUtil.PARTNER_KEY);
        return MD5Util.MD5Encode(sb.toString(), characterEncoding).toUpperCase();
    }

    /**
     * The parameters as the XML body the unified order takes: {@code <xml><k>v</k>...</xml>};
     * a null value is left out, as createSign leaves it out of the sign.
     */
    public static String getRequestXml(SortedMap<String, String> parameters) {
        StringBuilder sb = new StringBuilder("<xml>");
        for (Map.Entry<String, String> entry : parameters.entrySet()) {
            // An empty string still writes an element here, for example <body></body>, even though
            // createSign leaves it out.
            if (entry.getValue() == null) continue;
            sb.append('<').append(entry.getKey()).append('>').append(entry.getValue())
                    .append("</").append(entry.getKey()).append('>');
        }
        return sb.append("</xml>").toString();
    }
}
