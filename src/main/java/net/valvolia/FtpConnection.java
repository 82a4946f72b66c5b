package net.valvolia;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.Socket;
import java.util.ArrayList;

import javax.net.ssl.SSLSocketFactory;

/**
 * This wrapper class is an extension of a normal socket connection.
 * 
 * It is used to keep track of a the socket wrapped by this object.
 * 
 * The socket is used for FTP communication.
 * 
 */
public final class FtpConnection {
	private ArrayList listeners = new ArrayList();
	private Socket socket = null;
	private String charset = null;
	private LineReader reader = null;
	private LineWriter writer = null;

	/**
	 * Constructor called with the socket used for the connection and the
	 * charset used.
	 * 
	 * @param socket
	 *            the inner socket
	 * @param charset
	 *            the charset used.
	 * @throws IOException
	 *             can throw an IOException
	 */
	public FtpConnection(final Socket socket, final String charset)
			throws IOException {
		this.socket = socket;
		this.charset = charset;
		final InputStream in = socket.getInputStream();
		final OutputStream out = socket.getOutputStream();

		// Reader and writer wrap the socket's streams, so both must be rebuilt whenever the socket
		// changes.
		this.reader = new LineReader(in, charset);
		this.writer = new LineWriter(out, charset);
	}

	/**
	 * Close the socket of the connection.
	 * 
	 */
	public final void disconnect() {
		try {
			this.socket.close();
		} catch (final Exception e) {
		}
	}

	/**
	 * Subscribe an FtpListener on this object.
	 * 
	 * @param l
	 *            the FtpListener to add.
	 */
	public final void addListener(final FtpListener l) {
		this.listeners.add(l);
	}

	/**
	 * Use this method to send a command to the server.
	 * 
	 * @param command
	 *            the command to send.
	 * @throws java.io.IOException
	 *             if an error occurs sending the command.
	 */
	public final void send(final String command) throws IOException {
		this.writer.writeLine(command);
	}

	/**
	 * Wraps the socket in a secure socket and recreates the reader and writer.
	 * 
	 * @throws java.io.IOException
	 *             if an error occurs converting the connection.
	 */
	public final void startTls(final SSLSocketFactory factory) throws IOException {
		// Host name and port of the plain socket are handed to the secure factory for the
		// handshake.
		final String address = this.socket.getInetAddress().getHostName();
		final int port = this.socket.getPort();

		// With autoClose true, closing the secure socket also closes the plain one beneath, so
		// disconnect only needs this.socket.
		this.socket = factory.createSocket(this.socket, address, port, true);

		final InputStream in = this.socket.getInputStream();
		final OutputStream out = this.socket.getOutputStream();

		// The old reader and writer still point at the plain streams and must be replaced; the
		// charset carries over.
		this.reader = new LineReader(in, this.charset);
		this.writer = new LineWriter(out, this.charset);
	}

	/**
	 * Use this method to read the response from the server.
	 * 
	 * @return the FtpReply.
	 * @throws ProtocolException
	 *             if a protocol exception occurs.
	 * @throws IOException
	 *             can throw an IOException
	 */
	public final FtpReply readReply() throws ProtocolException, IOException {
		// multiLineCode stays 0 until the first coded line. After that, every line must carry the
		// same code or none.
		int multiLineCode = 0;
		int code = 0;

		final ArrayList replyLines = new ArrayList();
		while (true) {
			final String line = readLine();

			// Ignore empty lines.
			if (line.trim().length() == 0) {
				continue;
			}

			// Drop the "Must be nuts if this happens" LineFeed.
			String workLine;
			// A single leading line feed is dropped before the code is parsed.
			if (line.startsWith("\n")) {
				workLine = line.substring(1);
			} else {
				workLine = line;
			}

			final int length = workLine.length();

			// Only the first line must start with three digits. Later lines of a multi-line reply
			// may be short or uncoded.
			if (multiLineCode == 0 && length < 3) {
				throw new ProtocolException();
			}

			try {
				code = Integer.parseInt(workLine.substring(0, 3));
			} catch (final Exception e) {
				if (multiLineCode == 0)
					throw new ProtocolException();
				// Code 0 marks an uncoded continuation line, which is kept whole and never ends
				// the reply.
				code = 0;
			}
			if (multiLineCode != 0 && code != 0 && code != multiLineCode) {
				throw new ProtocolException();
			}

			if (multiLineCode == 0) {
				multiLineCode = code;
			}

			if (code <= 0) {
				replyLines.add(workLine);
				continue;
			}

			// "230-Welcome" continues and "230 Done" ends, giving code 230 with lines "Welcome"
			// and "Done". The first four characters are not stored.
			if (length > 3) {
				final char separator = workLine.charAt(3);
				replyLines.add(workLine.substring(4, length)); // add the rest
																// of the line.

				if (separator == ' ') {
					break;
				} else if (separator == '-') {
				} else {
					throw new ProtocolException();
				}
			} else if (length != 3) {
				replyLines.add(workLine);
			} else {
				// A bare three-digit line ends the reply without adding text.
				break;
			}
		}

		final String[] lines = new String[replyLines.size()];
		for (int c = 0; c < replyLines.size(); ++c) {
			lines[c] = (String) replyLines.get(c);
		}

		return new FtpReply(code, lines);
	}

	/**
	 * @throws java.io.UnsupportedEncodingException
	 *             if an unsupported encoding error occurs.
	 */
	public final void setCharset(final String charset)
			throws UnsupportedEncodingException {
		this.charset = charset;
		// Swaps the decoder and encoder on the current streams; the socket is untouched.
		this.reader.setCharset(charset);
		this.writer.setCharset(charset);
	}

	/**
	 * Reads a line from the internal line reader.
	 * 
	 * @return the line as a string.
	 * @throws java.io.IOException
	 *             if an error occurs.
	 */
	private String readLine() throws IOException {
		final String lineFromServer = this.reader.readLine();

		// A null line means end of stream. It becomes an IOException, so readReply never sees
		// null.
		if (lineFromServer == null)
			throw new IOException("FTPConnection closed");

		return lineFromServer;
	}
}
