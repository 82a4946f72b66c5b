package net.valvolia;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UnsupportedEncodingException;

final class LineReader extends Reader {
    private static final String lineSeparator = System.getProperty("line.separator");
    private InputStream stream;
    private Reader reader;

    /**
     * @param charset
     *            the charset to use.
     */
    public LineReader(final InputStream stream, final String charset) throws UnsupportedEncodingException {
        this.stream = stream;
        this.reader = new InputStreamReader(stream, charset);
    }

    /**
     * @throws java.io.IOException
     *             if an IO error occurs.
     */
    public final String readLine() throws IOException {
        final StringBuffer sb = new StringBuffer();

        String resultingLine;
        // Read until we hit line feed.
        int lastChar = -1;
        while (true) {

            final int c = this.reader.read();

            // We didnt read anything so the stream has been closed.
            if (c == -1) {
                if (sb.length() == 0)
                    resultingLine = null; // nothing read, exit with null
                else
                    resultingLine = sb.toString();
                break;
            }

            // We read something so append it.
            if (c == '\n') {
                resultingLine = sb.toString();
                break;
            } else {
                if (lastChar == '\r' && c == '\u0000')
                    sb.append(lineSeparator);
                else if (c != '\u0000' && c != '\r')
                    sb.append((char) c);

                lastChar = c;
            }
        }

        return resultingLine;
    }

    /**
     * @param charset
     *            the charset to use.
     */
    public final void setCharset(final String charset) throws UnsupportedEncodingException {
        synchronized (this) {
            this.reader = new InputStreamReader(this.stream, charset);
        }
    }

    public final void close() throws IOException {
        synchronized (this) {
            this.reader.close();
        }
    }

    public final int read(final char[] cbuf, final int off, final int len) throws IOException {
        synchronized (this) {
            return this.reader.read(cbuf, off, len);
        }
    }
}
