/*
 * Runs FtpSession against the local FTP server that Stubs.start brings up. The first test walks
 * one session in a fixed order: connect, login, noop, change into a unit folder, upload, list,
 * date, download, rename into another folder, delete, a failing change and disconnect. The second
 * test checks that a wrong password throws.
 */
package net.valvolia;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import dk.quarorex.mobilapp.stubs.Stubs;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Date;

import org.junit.Test;

/** The client against a real FTP server, the exchange server's stand-in, call for call as FileExchange makes them. */
public class FtpSessionTest {

	@Test
	public void eachCallOfTheExchangeGivesItsResult() throws Exception {
		// Stubs.start builds the servers only on its first call, so both tests share one server
		// and its files.
		Stubs.start();
		FtpSession session = new FtpSession();
		session.connect("127.0.0.1", Stubs.exchange.port());
		session.login("FTP_USER", "FTP_PASSWORD");
		assertTrue(session.isConnected());
		session.noop();
		session.changeDirectory("/EXCHANGE/GATE2");

		File local = Files.createTempDirectory("ftp").toFile();
		File sent = new File(local, "T1.JPG");
		// The bytes include NUL and CR LF, so the download matches only if the transfer alters no
		// byte.
		byte[] bytes = { (byte) 0xff, (byte) 0xd8, 0, 13, 10, (byte) 0xff, (byte) 0xd9 };
		Files.write(sent.toPath(), bytes);
		session.upload(sent);
		assertEquals(Arrays.asList("T1.JPG"), Arrays.asList(session.listNames()));
		long age = new Date().getTime() - session.modifiedDate("T1.JPG").getTime();
		// The server's file time may differ slightly from the local clock, so the age may fall
		// anywhere from -2 s up to one minute.
		assertTrue(age > -2000 && age < 60000);

		File fetched = new File(local, "copy");
		// The lower-case name still finds T1.JPG because the server matches names
		// case-insensitively.
		session.download("t1.jpg", fetched);
		assertArrayEquals(bytes, Files.readAllBytes(fetched.toPath()));

		session.rename("/EXCHANGE/GATE2/T1.JPG", "/billeder/T2.JPG");
		assertEquals(0, session.listNames().length);
		session.changeDirectory("/BILLEDER/");
		// contains is used rather than an exact list because BILLEDER is shared and may already
		// hold other files.
		assertTrue(Arrays.asList(session.listNames()).contains("T2.JPG"));
		session.deleteFile("T2.JPG");
		assertFalse(Arrays.asList(session.listNames()).contains("T2.JPG"));

		try {
			session.changeDirectory("/MISSING");
			fail();
		} catch (FtpException e) {
			// 550 is the FTP reply for a file or folder that is not available.
			assertTrue(e.toString().contains("code=550"));
		}
		session.disconnect();
		assertFalse(session.isConnected());
	}

	@Test
	public void wrongLoginIsANegativeReply() throws Exception {
		Stubs.start();
		FtpSession session = new FtpSession();
		session.connect("127.0.0.1", Stubs.exchange.port());
		try {
			session.login("FTP_USER", "wrong");
			fail();
		} catch (FtpException e) {
			// 530 is the FTP reply for a login that was refused.
			assertTrue(e.toString().contains("code=530"));
		} finally {
			// Disconnecting in finally closes the connection even when the login assertion fails.
			session.disconnect();
		}
	}
}
