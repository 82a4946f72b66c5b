/*
 * Checks GpsPosition's parsing of degree-and-minute replies and its status codes: 5540.500,N is 55
 * + 40.5/60 = 55.675, 01230.000,E is 12.5, and S or W make the value negative, so 3352.000,S gives
 * -33.8666667 and 15112.000,W gives -151.2.
 */
package dk.quarorex.mobilapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

public class GpsPositionTest {

	@Test
	public void statusCodesTellAGoodPositionFromEachFault() {
		GpsPosition north = new GpsPosition("OG 5540.500,N,01230.000,E");
		assertEquals(200, north.getStatus());
		assertEquals("geo:55.675,12.5?z=14&q=55.675,12.5", north.toString());

		GpsPosition south = new GpsPosition("og 3352.000,S,15112.000,W");
		assertEquals(200, south.getStatus());
		assertEquals("-33.8666667", south.getLatitude());
		assertEquals("-151.2", south.getLongitude());

		// A bare OG gives 204, empty fields give 206, and a bad digit or a reply with no OG gives
		// 208.
		assertEquals(204, new GpsPosition("OG").getStatus());
		assertEquals(206, new GpsPosition("OG ,,,").getStatus());

		GpsPosition bad = new GpsPosition("OG 55x0.500,N,01230.000,E");
		assertEquals(208, bad.getStatus());
		assertNull(bad.getLatitude());
		// A failed position has no latitude and an empty geo text.
		assertEquals("", bad.toString());
		assertEquals(208, new GpsPosition("V1 R 21.5").getStatus());
	}
}
