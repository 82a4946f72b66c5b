package dk.quarorex.mobilapp.stubs;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.telephony.SmsManager;

import java.io.ByteArrayOutputStream;
import java.util.Calendar;
import java.util.List;

import org.json.JSONObject;
import org.robolectric.shadows.ShadowSmsManager;

/**
 * Stand-in for a unit reached by SMS: takes the last text the app sent (Robolectric's SmsManager)
 * and, after the 5 seconds in which the app ignores replies, delivers each of the unit's reply
 * lines (Gateway.answer) as an incoming SMS from the unit's number.
 */
public final class SmsUnit {
	private SmsUnit() {
	}

	public static void answer(Context context, UnitData data) throws Exception {
		ShadowSmsManager.TextSmsParams sent = shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams();
		JSONObject unit = data.unitByNumber(sent.getDestinationAddress());
		List<String> lines = Gateway.answer(unit, sent.getText());
		Thread.sleep(5100);
		for (String line : lines) {
			deliver(context, unit.getString("GSMnummer"), line);
		}
	}

	/** Delivers one message, whose parts come in one broadcast as a long SMS's segments do. */
	public static void deliver(Context context, String from, String... parts) {
		Intent intent = new Intent("android.provider.Telephony.SMS_RECEIVED");
		Object[] pdus = new Object[parts.length];
		for (int i = 0; i < parts.length; i++) {
			pdus[i] = pdu(from, parts[i]);
		}
		intent.putExtra("pdus", pdus);
		intent.putExtra("format", "3gpp");
		context.sendOrderedBroadcast(intent, null);
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * A GSM SMS-DELIVER PDU in the 7-bit default alphabet. The units' lines use letters, digits,
	 * space and the signs , . ; < > ?, whose 7-bit codes are their ASCII codes.
	 */
	static byte[] pdu(String from, String text) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		out.write(0x00); // no service centre address
		out.write(0x04); // SMS-DELIVER, no more messages
		out.write(from.length());
		out.write(0x91); // international number
		String digits = from.length() % 2 == 0 ? from : from + "F";
		for (int i = 0; i < digits.length(); i += 2) {
			out.write(Integer.parseInt("" + digits.charAt(i + 1) + digits.charAt(i), 16));
		}
		out.write(0x00); // protocol identifier
		out.write(0x00); // data coding: 7-bit default alphabet
		Calendar now = Calendar.getInstance();
		int[] stamp = { now.get(Calendar.YEAR) % 100, now.get(Calendar.MONTH) + 1, now.get(Calendar.DAY_OF_MONTH),
				now.get(Calendar.HOUR_OF_DAY), now.get(Calendar.MINUTE), now.get(Calendar.SECOND), 0 };
		for (int value : stamp) {
			out.write((value % 10) << 4 | value / 10);
		}
		out.write(text.length());
		int bits = 0;
		int pending = 0;
		for (char c : text.toCharArray()) {
			pending |= (c & 0x7f) << bits;
			bits += 7;
			while (bits >= 8) {
				out.write(pending & 0xff);
				pending >>>= 8;
				bits -= 8;
			}
		}
		if (bits > 0) {
			out.write(pending);
		}
		return out.toByteArray();
	}
}
