/*
 * Drives LoginActivity through the Internet tab of the main screen against the stubs: bad input
 * shows the error message and starts nothing, an unreachable service shows the no-connection
 * message, and a good login starts the unit list and, when remember is checked, refills the fields
 * next time.
 */
package dk.quarorex.mobilapp.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.widget.EditText;
import android.widget.TextView;

import dk.quarorex.mobilapp.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest extends AppRun {

	private static String error(LoginActivity login) {
		return ((TextView) login.findViewById(R.id.errorTextView)).getText().toString();
	}

	@Test
	public void emptyFieldOrUnknownUserShowsErrorMessage() {
		// A password of one space counts as empty.
		LoginActivity login = loginAs("anna", " ");
		assertEquals(login.getString(R.string.errorMessage), error(login));
		login = loginAs("nobody", "anna2026");
		assertEquals(login.getString(R.string.errorMessage), error(login));
		login = loginAs("anna", "wrong");
		assertEquals(login.getString(R.string.errorMessage), error(login));
		// None of the failed logins started another screen.
		assertNull(shadowOf(login).getNextStartedActivity());
	}

	@Test
	public void noServiceShowsNoConnectionMessage() {
		// Port 1 on the loopback address has nothing listening, so the service call fails to
		// connect.
		System.setProperty("mobilapp.service", "http://127.0.0.1:1");
		LoginActivity login = loginAs("anna", "anna2026");
		assertEquals(login.getString(R.string.noConnectionMsg), error(login));
	}

	@Test
	public void goodLoginOpensUnitListAndRememberKeepsTheLogin() {
		// Built directly, not through the tab, so the controller can later destroy it.
		ActivityController<LoginActivity> controller = Robolectric.buildActivity(LoginActivity.class).setup();
		LoginActivity login = controller.get();
		type(login, R.id.unameEditText, "anna");
		type(login, R.id.pwEditText, "anna2026");
		login.rememberCheckBox.setChecked(true);
		login.findViewById(R.id.loginButton).performClick();
		finishTasks();
		assertEquals("", error(login));
		assertEquals(true, shadowOf(login).getNextStartedActivity().getBooleanExtra("units", false));
		// Destroying the activity first means the refilled fields below must come from stored
		// settings, not from this instance.
		controller.pause().stop().destroy();

		LoginActivity again = Robolectric.buildActivity(LoginActivity.class).setup().get();
		assertEquals("anna", ((EditText) again.findViewById(R.id.unameEditText)).getText().toString());
		assertEquals("anna2026", ((EditText) again.findViewById(R.id.pwEditText)).getText().toString());
		assertEquals(true, again.rememberCheckBox.isChecked());
	}
}
