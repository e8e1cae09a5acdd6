package com.belvelio.hearingaid.wxapi.util

/**
 * The prepay order WeChat's unified order answers with (read by Gson from its XML turned JSON),
 * plus the timestamp and sign the app sets before it sends the pay request.
 */
data class WXOrderModel(
    var appid: String? = null,
    var mch_id: String? = null,
    var nonce_str: String? = null,
    var prepay_id: String? = null,
    var timestamp: String? = null,
    var sign: String? = null
)
