/*
 * Checks the FTP client's framing below the session level. LineWriter and LineReader turn text
 * lines into bytes and back. FtpConnection.readReply parses a reply read from a fake Socket, whose
 * input is a fixed string and whose output is thrown away. CaseInsensitiveWordSet is checked to
 * match names in any case.
 */
package net.valvolia;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;

import net.valvolia.filter.CaseInsensitiveWordSet;

import org.junit.Test;

public class FramingTest {

	/**
	 * The Socket is never connected; it only supplies the streams that FtpConnection reads and
	 * writes, and each getOutputStream call returns a new buffer that nothing inspects.
	 */
	private static FtpConnection connection(String fromServer) throws IOException {
		final InputStream in = new ByteArrayInputStream(fromServer.getBytes("UTF-8"));
		return new FtpConnection(new Socket() {
			@Override
			public InputStream getInputStream() {
				return in;
			}

			@Override
			public OutputStream getOutputStream() {
				return new ByteArrayOutputStream();
			}
		}, "UTF-8");
	}

	@Test
	public void lineWriterJoinsLinesWithCrNulAndEndsWithCrLf() throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		LineWriter writer = new LineWriter(out, "UTF-8");
		writer.writeLine("");
		writer.writeLine("SITE a\r\n\nb");
		// The expected bytes show that an empty line writes nothing and that the break run \r\n\n
		// inside a line becomes one CR NUL before the closing CR LF.
		assertEquals("SITE a\r\0b\r\n", out.toString("UTF-8"));
	}

	@Test
	public void lineReaderSplitsOnLfAndKeepsCrNulAsALineBreak() throws IOException {
		LineReader reader = new LineReader(new ByteArrayInputStream("220 ok\r\nx\r\0y\n\nlast".getBytes("UTF-8")),
				"UTF-8");
		assertEquals("220 ok", reader.readLine());
		// CR NUL inside a received line comes back as the platform line separator; the two LFs
		// after "y" then end "y" and an empty line, and "last" ends at end of input.
		assertEquals("x" + System.getProperty("line.separator") + "y", reader.readLine());
		assertEquals("", reader.readLine());
		assertEquals("last", reader.readLine());
		assertNull(reader.readLine());
	}

	@Test
	public void readReplyJoinsMultiLineRepliesAndRejectsBadOnes() throws Exception {
		// The leading empty line is skipped. Each line loses its code and its hyphen or space, and
		// the free-text line keeps its leading space.
		FtpReply reply = connection("\r\n230-Welcome\r\n free text\r\n230 Done\r\n").readReply();
		assertEquals(230, reply.getCode());
		assertArrayEquals(new String[] { "Welcome", " free text", "Done" }, reply.getLines());
		// Each of these must throw ProtocolException: a line with no code, a multi-line reply
		// closed by a different code, and a code followed by neither a space nor a hyphen.
		for (String bad : new String[] { "ok\r\n", "230-a\r\n231 b\r\n", "230_x\r\n" }) {
			try {
				connection(bad).readReply();
				fail(bad);
			} catch (ProtocolException expected) {
			}
		}
		try {
			// Input that ends before a multi-line reply's closing line must throw an IOException.
			connection("230-cut").readReply();
			fail();
		} catch (IOException expected) {
		}
	}

	@Test
	public void caseInsensitiveWordSetFindsAWordInAnyCase() {
		CaseInsensitiveWordSet words = new CaseInsensitiveWordSet();
		words.add("J4520000007_1.JPG");
		assertTrue(words.contains("J4520000007_1.JPG"));
		assertTrue(words.contains("j4520000007_1.jpg"));
	}
}
