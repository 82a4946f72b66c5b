/*
 * Drives the SMS side against the stubs package: SmsActivity validates and remembers the number
 * and password, SmsUnitMacroList asks the unit for its macros by SMS and stores them for the
 * number, icons turn red when no reply comes, and replies to single, multi, MR and position macros
 * mark each macro and show or store what they carry.
 */
package dk.quarorex.mobilapp.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.telephony.SmsManager;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import dk.quarorex.mobilapp.GpsPosition;
import dk.quarorex.mobilapp.MacroItem;
import dk.quarorex.mobilapp.R;
import dk.quarorex.mobilapp.stubs.SmsUnit;
import dk.quarorex.mobilapp.stubs.Stubs;
import dk.quarorex.mobilapp.util.MacroDatabase;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowSmsManager;
import org.robolectric.shadows.ShadowToast;

/** SMS login, the macro list by SMS and sending macros by SMS. */
@RunWith(RobolectricTestRunner.class)
public class SmsScreensTest extends AppRun {

	/**
	 * Opens the macro list for a number and password as SmsActivity does.
	 */
	private static SmsUnitMacroList smsList(String number, String password) {
		return Robolectric.buildActivity(SmsUnitMacroList.class,
				new Intent().putExtra("mobileNumber", number).putExtra("password", password)).setup().get();
	}

	/**
	 * The status of the macro at that list position, 101 once its reply has come.
	 */
	private static int status(SmsUnitMacroList list, int position) {
		return ((MacroItem) list.macros.get(position)).getStatus();
	}

	private static int rightIcon(Button button) {
		// Index 2 of the compound drawables is the right-hand one; its resource id tells which
		// coloured ball shows.
		return shadowOf(button.getCompoundDrawables()[2]).getCreatedFromResId();
	}

	@Test
	public void smsLoginChecksTheNumberAndOpensTheMacroList() {
		SmsActivity sms = tab(SmsActivity.class, "SMS");
		TextView error = (TextView) sms.findViewById(R.id.smsErrorTextView);
		// An empty number and one with a letter each get their own message.
		sms.findViewById(R.id.smsButton).performClick();
		assertEquals(sms.getString(R.string.mobileNumberNotEntered), error.getText().toString());
		type(sms, R.id.mobileNumberEditText, "4520000A");
		sms.findViewById(R.id.smsButton).performClick();
		assertEquals(sms.getString(R.string.notAMobileNumber), error.getText().toString());

		type(sms, R.id.mobileNumberEditText, " 4520000007 ");
		type(sms, R.id.unitPwEditText, "1234");
		// Clicking toggles the remember box on.
		sms.findViewById(R.id.rememberSmsCheckBox).performClick();
		sms.findViewById(R.id.smsButton).performClick();
		assertEquals("", error.getText().toString());
		Intent intent = shadowOf(sms).getNextStartedActivity();
		assertEquals(SmsUnitMacroList.class.getName(), intent.getComponent().getClassName());
		// The spaces around the typed number are trimmed before it is passed on.
		assertEquals("4520000007", intent.getStringExtra("mobileNumber"));
		assertEquals("1234", intent.getStringExtra("password"));
		// Logging in opens the list in status mode, the mode that asks for the macro list.
		assertTrue(intent.getBooleanExtra("isStatusMacro", false));

		SmsActivity again = tab(SmsActivity.class, "SMS");
		assertEquals("4520000007", ((EditText) again.findViewById(R.id.mobileNumberEditText)).getText().toString());
		assertEquals("1234", ((EditText) again.findViewById(R.id.unitPwEditText)).getText().toString());

		// Unchecked, the number and password are forgotten
		again.findViewById(R.id.rememberSmsCheckBox).performClick();
		// Logging in with remember turned off clears the saved number and password.
		again.findViewById(R.id.smsButton).performClick();
		SmsActivity forgotten = tab(SmsActivity.class, "SMS");
		assertEquals("", ((EditText) forgotten.findViewById(R.id.mobileNumberEditText)).getText().toString());
		assertEquals("", ((EditText) forgotten.findViewById(R.id.unitPwEditText)).getText().toString());
		assertFalse(((CheckBox) forgotten.findViewById(R.id.rememberSmsCheckBox)).isChecked());
	}

	@Test
	public void macroListComesBySmsAndIsSavedForTheNumber() throws Exception {
		SmsUnitMacroList list = smsList("4520000007", "1234");
		list.findViewById(R.id.emptyMacroListStatusButton).performClick();
		ShadowSmsManager.TextSmsParams sent = shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams();
		assertEquals("4520000007", sent.getDestinationAddress());
		// The request is the password followed by PR M.
		assertEquals("1234 PR M", sent.getText());

		// Feeds the list the stubs' reply as an incoming SMS.
		SmsUnit.answer(list, Stubs.data);
		assertEquals(6, list.macros.size());
		assertEquals("PHOTO", ((MacroItem) list.macros.get(4)).getName());
		// Codes come without the angle brackets of the Internet replies.
		assertEquals("PB", ((MacroItem) list.macros.get(4)).getCodes());
		assertEquals(R.drawable.bullet_ball_glass_green, rightIcon(list.getMacroButton));
		assertEquals(6, new MacroDatabase(list).getSmsMacros("4520000007").size());
		// A new list screen for the same number loads the six macros from the database.
		assertEquals(6, smsList("4520000007", "1234").macros.size());
	}

	@Test
	public void noReplyTurnsTheIconsRed() {
		SmsUnitMacroList list = smsList("4520000099", "");
		list.findViewById(R.id.emptyMacroListStatusButton).performClick();
		// Grey while waiting for the reply.
		assertEquals(R.drawable.bullet_ball_glass_grey, rightIcon(list.getMacroButton));
		// Without a reply, 61 seconds of main-looper time pass the wait limit: both icons turn red
		// and the wait dialog closes.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
		assertEquals(R.drawable.bullet_ball_glass_red, rightIcon(list.getMacroButton));
		assertEquals(R.drawable.bullet_ball_glass_red,
				rightIcon((Button) list.findViewById(R.id.emptyMacroListStatusButton)));
		assertFalse(list.progressDialog.isShowing());
	}

	@Test
	public void singleMultiMrAndPositionMacrosAreMarkedByTheirReplies() throws Exception {
		MacroDatabase db = new MacroDatabase(RuntimeEnvironment.getApplication());
		db.saveSmsMacro("I", "START", "4520000007");
		db.saveSmsMacro("V1 R;V2 R", "LEVELS", "4520000007");
		db.saveSmsMacro("MR", "RESET", "4520000007");
		db.saveSmsMacro("OG", "WHERE", "4520000007");
		// Saved order fixes the positions: 0 single, 1 multi, 2 MR, 3 position.
		SmsUnitMacroList list = smsList("4520000007", "1234");
		TextView receipt = (TextView) list.findViewById(R.id.receiptTextView);

		for (int position = 0; position < 3; position++) {
			clickRow(list, position, R.id.macroButton);
			SmsUnit.answer(list, Stubs.data);
			assertEquals(101, status(list, position));
			if (position == 1) {
				// The multi macro's two values show one per line.
				assertEquals("21.5\n3.2", receipt.getText().toString());
			}
		}
		// The MR reply is the last one expected: it closes the wait dialog
		assertFalse(list.progressDialog.isShowing());

		// The position reply comes as a long SMS in two segments
		clickRow(list, 3, R.id.macroButton);
		// Moves the send time 5.1 seconds into the past before the reply comes.
		list.lastSentTime -= 5100;
		// Only the two parts together make a position: 5540.500,N gives 55.675 and 01230.000,E
		// gives 12.5.
		SmsUnit.deliver(list, "4520000007", "OK>> OG 5540.500,N,", "01230.000,E");
		assertEquals(101, status(list, 3));
		GpsPosition position = db.findSmsLocation("4520000007");
		assertEquals("55.675", position.getLatitude());
		assertEquals("12.5", position.getLongitude());
		assertEquals(View.VISIBLE, list.findViewById(R.id.showMapButton).getVisibility());
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// With no store app installed, accepting the latest dialog ends in the marketNotInstalled
		// toast.
		assertEquals(list.getString(R.string.marketNotInstalled), ShadowToast.getTextOfLatestToast());
	}
}
