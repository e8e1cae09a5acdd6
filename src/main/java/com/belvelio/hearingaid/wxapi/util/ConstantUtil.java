/*
 * Exposes named configuration strings that are read once, when the class initializes, from the map
 * returned by AudioEngine.getWechatSecrets. A key missing from that map leaves its constant null,
 * and later changes to the public map do not change the constants.
 */
package com.belvelio.hearingaid.wxapi.util;

import com.belvelio.audiotool.AudioEngine;

import java.util.HashMap;

public class ConstantUtil {

    public static HashMap<String,String> map = AudioEngine.getWechatSecrets();
    public static final String APP_ID = map.get("APP_ID");
    public static final String PARTNER_ID = map.get("PARTNER_ID");
    public static final String PACKAGE_VALUE = map.get("PACKAGE_VALUE");
    public static final String PARTNER_KEY = map.get("PARTNER_KEY");
    public static final String WEI_XIN_NOTIFY_URL = map.get("WEI_XIN_NOTIFY_URL");
    public static final String UNIFIED_ORDER_URL = map.get("UNIFIED_ORDER_URL");

}
