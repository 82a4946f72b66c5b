package net.valvolia;

import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.io.Writer;
import java.util.StringTokenizer;

final class LineWriter extends Writer {
    private OutputStream stream;
    private Writer writer;

    public LineWriter(final OutputStream stream, final String charset) throws UnsupportedEncodingException {
        this.stream = stream;
        this.writer = new OutputStreamWriter(stream, charset);
    }

    public final void setCharset(final String charset) throws UnsupportedEncodingException {
        synchronized (this) {
            this.writer = new OutputStreamWriter(this.stream, charset);
        }
    }

    public final void writeLine(final String s) throws IOException {
        final StringBuffer buf = new StringBuffer();

        // Join the non-empty lines with "\r\0" and then add a final "\r\n".
        final StringTokenizer st = new StringTokenizer(s, "\r\n");
        int max = st.countTokens();
        boolean addSeparator = false;
        for (int i = 0; i < max; i++) {
            final String token = st.nextToken();
            if (token.length() > 0) {
                if (addSeparator) {
                    buf.append('\r');
                    buf.append('\u0000');
                } else
                    addSeparator = true;
                buf.append(token);
            }
        }

        if (buf.length() > 0) {
            final String toSend = buf.toString();
            this.writer.write(toSend);
            this.writer.write("\r\n");
            this.writer.flush();
        }
    }

    public final void close() throws IOException {
        synchronized (this) {
            this.writer.close();
        }
    }

    public final void flush() throws IOException {
        synchronized (this) {
            this.writer.flush();
        }
    }

    public final void write(final char[] cbuf, final int off, final int len) throws IOException {
        synchronized (this) {
            this.writer.write(cbuf, off, len);
        }
    }
}
