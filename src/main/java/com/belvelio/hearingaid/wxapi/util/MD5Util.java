/*
 * Computes MD5 digests of strings and writes them as lowercase hex. MD5Encode digests the string's
 * bytes, then byteArrayToHexString joins the two characters that byteToHexString gives for each
 * byte, so the 16-byte digest becomes 32 characters.
 */
package com.belvelio.hearingaid.wxapi.util;

import java.security.MessageDigest;

public class MD5Util {
   public static final String hexDigits[] = { "0", "1", "2", "3", "4", "5",
         "6", "7", "8", "9", "a", "b", "c", "d", "e", "f" };

   public MD5Util() {
   }

   /**
    * MD5 加密
    *
    * @param origin      需要加密的字符串
    * @param charsetName 加密编码
    * @return String
    */
   public static String MD5Encode(String origin, String charsetName) {
      String resultString = null;
      try {
         resultString = new String(origin);
         MessageDigest md = MessageDigest.getInstance("MD5");
         // A null or empty charsetName makes getBytes use the platform default charset, so the
         // same text can hash differently on different platforms; otherwise charsetName picks the
         // encoding.
         if (charsetName == null || "".equals(charsetName))
            /** 直接加密 */
            resultString = byteArrayToHexString(md.digest(resultString.getBytes()));
         else
            /** 以编码加密 */
            resultString = byteArrayToHexString(md.digest(resultString
                  .getBytes(charsetName)));
      } catch (Exception exception) {
      }
      return resultString;
   }

   public static String byteArrayToHexString(byte b[]) {
      StringBuffer resultSb = new StringBuffer();
      for (int i = 0; i < b.length; i++)
         resultSb.append(byteToHexString(b[i]));
      return resultSb.toString();
   }

   public static String byteToHexString(byte b) {
      int n = b;
      // Java bytes are signed, so adding 256 maps -128..-1 to 128..255. Example: byte -1 becomes
      // 255, which gives d1 15 and d2 15 and so "ff".
      if (n < 0)
         n += 256;
      int d1 = n / 16;
      int d2 = n % 16;
      return hexDigits[d1] + hexDigits[d2];
   }
}
