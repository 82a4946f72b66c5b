/*
 * Small SMS helpers for sending a text, checking for letters and removing reply markers.
 */
package dk.quarorex.mobilapp.util;

import android.telephony.SmsManager;

public final class SmsUtil {
  /**
   * A trimmed, non-empty password is joined to the trimmed body with one space, e.g. " pw " and "
   * hi " send "pw hi"; an empty password sends the body alone.
   */
  public static void sendSms(String smsNumber, String password, String smsBody) {
    password = password.trim();
    if (password.length() > 0) {
      password = password + " ";
    }
    smsBody = smsBody.trim();
    SmsManager sm = SmsManager.getDefault();
    sm.sendTextMessage(smsNumber, null, password + smsBody, null, null);
  }

  /**
   * Stops at the first letter; an empty string returns false.
   */
  public static boolean containsLetter(String str) {
    boolean val = false;
    char c[] = str.toCharArray();
    for (int i = 0; i < c.length; i++) {
      val = Character.isLetter(c[i]);
      if (val)
        break;
    }

    return val;
  }

  /**
   * Drops lines starting "OK>> MR", trims the rest, then strips the markers. For example, "OK>> V1
   * R 12\nOK>> MR x" gives "12".
   */
  public static String stripReplyPrefixes(String reply) {
    StringBuilder sb = new StringBuilder();

    String results[] = reply.split("\n");
    for (int i = 0; i < results.length; i++) {
      if (!results[i].startsWith("OK>> MR")) {
        sb.append(results[i].trim() + "\n");
      }
    }

    String stripped = sb.toString();
    stripped = stripped.replace("OK>> V1 R ", "");
    stripped = stripped.replace("OK>> V2 R ", "");
    stripped = stripped.replace("OK>> ", "");

    stripped = stripped.trim();
    return stripped;
  }
}
