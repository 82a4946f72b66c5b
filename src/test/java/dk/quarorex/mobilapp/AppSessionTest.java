/*
 * Checks that resolveLoginStatus goes by the last Unit of the list: null gives an empty status, a
 * real unit last gives login_successful, and a marker unit last gives its own text, whatever comes
 * before it.
 */
package dk.quarorex.mobilapp;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;

public class AppSessionTest {

	/**
	 * A unit whose name, description and number all hold a status word, as the login list carries
	 * its status.
	 */
	private static Unit marker(String text) {
		return new Unit(0, 0, text, text, text, "");
	}

	@Test
	public void theLastUnitDecidesTheLoginStatus() {
		Unit unit = new Unit(21, 7, "PUMP7", "Pump house", "4520000007", "1234");
		assertEquals("", AppSession.resolveLoginStatus(null));
		assertEquals("login_successful", AppSession.resolveLoginStatus(new ArrayList(Arrays.asList(unit))));
		assertEquals("no_units", AppSession.resolveLoginStatus(new ArrayList(Arrays.asList(unit, marker("no_units")))));
		assertEquals("no_user", AppSession.resolveLoginStatus(new ArrayList(Arrays.asList(marker("no_user")))));
		assertEquals("connection_error",
				AppSession.resolveLoginStatus(new ArrayList(Arrays.asList(marker("connection_error")))));
		assertEquals("login_successful",
				AppSession.resolveLoginStatus(new ArrayList(Arrays.asList(marker("no_user"), unit))));
	}
}
