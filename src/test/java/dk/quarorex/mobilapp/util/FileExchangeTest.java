/*
 * Runs FileExchange.exchange for each kind of macro and flattens the returned MacroItems to
 * name|status|type; text, so one assertion covers a whole reply.
 */
package dk.quarorex.mobilapp.util;

import static org.junit.Assert.assertEquals;

import dk.quarorex.mobilapp.AppSession;
import dk.quarorex.mobilapp.MacroItem;
import dk.quarorex.mobilapp.stubs.Stubs;

import java.util.ArrayList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class FileExchangeTest {

	@Before
	public void startStandIns() throws Exception {
		// Sets up the stubs package before each test.
		Stubs.start();
	}

	private static String exchange(MacroType status, String data) throws Exception {
		// The session status decides how exchange reads the reply, so it is set before each call.
		AppSession.setStatus(status);
		ArrayList items = new FileExchange(RuntimeEnvironment.getApplication()).exchange("PUMP7", "4520000007", data, "I");
		StringBuilder text = new StringBuilder();
		for (Object item : items) {
			MacroItem macro = (MacroItem) item;
			text.append(macro.getName()).append('|').append(macro.getStatus()).append('|').append(macro.getType()).append(';');
		}
		return text.toString();
	}

	@Test
	public void eachKindOfReplyIsParsed() throws Exception {
		// A PR M status request returns every macro of the unit with its codes in angle brackets,
		// all at status 0.
		assertEquals("START|0|<I>;WHERE|0|<OG>;TEMP|0|<V1 R>;LEVELS|0|<V1 R;V2 R>;PHOTO|0|<PB>;RESET|0|<MR>;",
				exchange(MacroType.STATUS_MACRO, "1234 PR M"));
		assertEquals("uTemp21.5|0|;", exchange(MacroType.SINGLE_MACRO, "1234 TEMP"));
		assertEquals("uTemp21.5|0|;reply23.2|0|;", exchange(MacroType.SINGLE_MACRO, "1234 LEVELS"));
		assertEquals("macro_ok|0|;", exchange(MacroType.SINGLE_MACRO, "1234 START"));
		// The WHERE reply carries a position that exchange also saves, as the next line reads
		// back.
		assertEquals("macro_ok|0|OG;", exchange(MacroType.SINGLE_MACRO, "1234 WHERE"));
		assertEquals("55.675", new MacroDatabase(RuntimeEnvironment.getApplication())
				.findLocation("4520000007", "PUMP7").getLatitude());
		// An unknown macro and a wrong password each give one ?? item at status 103.
		assertEquals("??|103|;", exchange(MacroType.SINGLE_MACRO, "1234 NOPE"));
		assertEquals("??|103|;", exchange(MacroType.STATUS_MACRO, "4321 PR M"));
	}
}
