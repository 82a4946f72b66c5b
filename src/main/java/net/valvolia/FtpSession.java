/*
 * Drives an FTP client over one control connection: connect opens the socket through the Policy
 * and reads the greeting, login authenticates and switches to binary, and each later call sends
 * one command and checks its reply. Listing and transfers go through openData, which opens a
 * passive data socket before it sends the command, then read the final reply only after that
 * socket is closed. Every command pushes the shared deadline forward under lock, which the
 * IdleTimer started by connect is handed this session for. disconnect stops the timer, says QUIT
 * and closes; calls other than connect need a prior connect.
 */
package net.valvolia;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.Socket;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.TimeZone;

import javax.net.ssl.SSLSocketFactory;

import net.valvolia.policy.DefaultPolicy;

/**
 * An FTP client session: one control connection, and a passive data connection for each listing
 * and transfer. Transfers are binary. A negative reply throws FtpException. The session is closed
 * when it has been idle for longer than the timeout.
 */
public final class FtpSession {
    /**
     * Character set of the control connection and of NLST listings.
     */
    private static final String CHARSET = "UTF-8";

    /**
     * Guards deadline; command takes it on every write, so any other thread reading deadline must
     * take it too.
     */
    final Object lock = new Object();

    /**
     * Idle time in milliseconds, 120000 being two minutes.
     */
    long timeout = 120000L;

    /**
     * Stays 0 until the first command; each command sets it to the current time plus timeout.
     */
    long deadline = 0L;

    boolean secure = false;

    /**
     * connect asks it for the control socket; the interface's default gives a plain Socket.
     */
    Policy socketFactory = new DefaultPolicy();

    /**
     * Null before connect and after disconnect; isConnected tests exactly this.
     */
    private FtpConnection connection = null;

    private IdleTimer timer = null;

    public final void connect(final String host, final int port) throws IOException, ProtocolException,
            FtpException {
        // The server speaks first, so its greeting must be read here or the first command would
        // get it as its reply.
        this.connection = new FtpConnection(this.socketFactory.connect(host, port), CHARSET);
        check(this.connection.readReply());
        // The timer starts only once the greeting has passed check.
        this.timer = new IdleTimer(this);
        this.timer.start();
    }

    public final void login(final String user, final String password) throws IOException, ProtocolException,
            FtpException {
        // A 331 reply asks for a password; any other reply to USER, such as 230, skips PASS and is
        // checked itself.
        FtpReply reply = command("USER " + user);
        if (reply.getCode() == 331) {
            reply = command("PASS " + password);
        }
        check(reply);
        check(command("TYPE I"));
    }

    public final boolean isConnected() {
        return this.connection != null;
    }

    public final void noop() throws IOException, ProtocolException, FtpException {
        check(command("NOOP"));
    }

    public final void changeDirectory(final String directory) throws IOException, ProtocolException,
            FtpException {
        check(command("CWD " + directory));
    }

    public final String[] listNames() throws IOException, ProtocolException, FtpException, ConnectionException {
        final ArrayList names = new ArrayList();
        // NLST goes out only once the data socket is open; see openData.
        final Socket socket = openData("NLST");
        try {
            final LineReader reader = new LineReader(socket.getInputStream(), CHARSET);
            String line;
            while ((line = reader.readLine()) != null) {
                // Lines are trimmed and blank ones dropped, so a trailing empty line adds no name.
                if (line.trim().length() > 0) {
                    names.add(line.trim());
                }
            }
        } finally {
            // The data socket is closed before the final reply is read, since the server sends
            // that reply after the data connection ends.
            socket.close();
        }
        check(this.connection.readReply());
        return (String[]) names.toArray(new String[names.size()]);
    }

    /**
     * @return the file's modification time, which the server gives in UTC
     */
    public final Date modifiedDate(final String name) throws IOException, ProtocolException, FtpException {
        final FtpReply reply = command("MDTM " + name);
        check(reply);
        // Expects exactly fourteen digits, yyyyMMddHHmmss; the UTC zone makes the Date the same on
        // any device.
        final SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmmss");
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        try {
            return format.parse(reply.getLines()[0].trim());
        } catch (final ParseException e) {
            // A time that does not parse is treated as a malformed reply, not a negative one.
            throw new ProtocolException();
        }
    }

    public final void download(final String name, final File file) throws IOException, ProtocolException,
            FtpException, ConnectionException {
        final Socket socket = openData("RETR " + name);
        try {
            final OutputStream out = new FileOutputStream(file);
            try {
                copy(socket.getInputStream(), out);
            } finally {
                // The file stream is closed before the socket, so the file is complete before the
                // final reply is read.
                out.close();
            }
        } finally {
            socket.close();
        }
        check(this.connection.readReply());
    }

    /**
     * Stores the file under its own name in the working directory.
     */
    public final void upload(final File file) throws IOException, ProtocolException, FtpException,
            ConnectionException {
        // Opening the file first means a missing file fails before any command goes to the server.
        final InputStream in = new FileInputStream(file);
        try {
            final Socket socket = openData("STOR " + file.getName());
            try {
                copy(in, socket.getOutputStream());
            } finally {
                socket.close();
            }
        } finally {
            in.close();
        }
        check(this.connection.readReply());
    }

    public final void rename(final String from, final String to) throws IOException, ProtocolException,
            FtpException {
        final FtpReply reply = command("RNFR " + from);
        // Only the exact 350 is accepted here, without check, so any other code, even a positive
        // one, throws before RNTO is sent.
        if (reply.getCode() != 350) {
            throw new FtpException(reply);
        }
        check(command("RNTO " + to));
    }

    public final void deleteFile(final String name) throws IOException, ProtocolException, FtpException {
        check(command("DELE " + name));
    }

    /**
     * Says QUIT, if the server still listens, and closes the connection and the idle timer.
     */
    public final void disconnect() {
        // The timer is interrupted first so it cannot act on a connection being closed.
        if (this.timer != null) {
            this.timer.interrupt();
            this.timer = null;
        }
        final FtpConnection closing = this.connection;
        // The field is cleared before QUIT, so isConnected is already false while shutting down,
        // and a second call finds nothing and returns.
        this.connection = null;
        if (closing != null) {
            try {
                closing.send("QUIT");
                closing.readReply();
            } catch (final Exception e) {
                // The connection is closed below anyway.
            }
            // Runs whether or not QUIT got through.
            closing.disconnect();
        }
    }

    final Socket createSecureSocket(final Socket socket, final String host, final int port) throws IOException {
        // Layers TLS over the already open socket; the true flag closes that socket when the TLS
        // socket is closed.
        return ((SSLSocketFactory) SSLSocketFactory.getDefault()).createSocket(socket, host, port, true);
    }

    private FtpReply command(final String line) throws IOException, ProtocolException {
        synchronized (this.lock) {
            // Idle time is counted from the last command, not from the last reply.
            this.deadline = System.currentTimeMillis() + this.timeout;
        }
        // One line out, one reply in; the I/O itself runs outside the lock.
        this.connection.send(line);
        return this.connection.readReply();
    }

    /**
     * Asks for a passive data connection, opens it and sends the command that uses it.
     */
    private Socket openData(final String line) throws IOException, ProtocolException, FtpException,
            ConnectionException {
        final FtpReply pasv = command("PASV");
        check(pasv);
        final String text = pasv.getLines()[0];
        // Takes the six numbers between the parentheses of the PASV reply: four for the address,
        // two for the port.
        final String[] numbers = text.substring(text.indexOf('(') + 1, text.indexOf(')')).split(",");
        final InetAddress address = InetAddress.getByName(numbers[0].trim() + "." + numbers[1].trim() + "."
                + numbers[2].trim() + "." + numbers[3].trim());
        // The port is high byte times 256 plus low byte, e.g. (…,19,137) gives 19*256+137 = 5001.
        final int port = Integer.parseInt(numbers[4].trim()) * 256 + Integer.parseInt(numbers[5].trim());
        final ConnectionFactory factory = new AddressConnector(this, address, port);
        final Socket socket = factory.create();
        // The factory is released as soon as its one socket exists.
        factory.release();
        final FtpReply reply = command(line);
        // Needs a preliminary 1xx reply, such as 150, before data flows; anything else closes the
        // unused socket and throws.
        if (reply.getCode() / 100 != 1) {
            socket.close();
            throw new FtpException(reply);
        }
        return socket;
    }

    private static void check(final FtpReply reply) throws FtpException {
        if (!reply.isPositive()) {
            throw new FtpException(reply);
        }
    }

    private static void copy(final InputStream in, final OutputStream out) throws IOException {
        final byte[] buffer = new byte[8192];
        int count;
        // Copies 8192 bytes at a time until end of stream; the caller closes both streams.
        while ((count = in.read(buffer)) != -1) {
            out.write(buffer, 0, count);
        }
        out.flush();
    }
}
