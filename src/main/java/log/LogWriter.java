/*
 * Adapts a Writer to the debug log: characters collect in a buffer, and each newline, flush or
 * close logs the pending text under the tag.
 */
package log;

import android.util.Log;

import java.io.Writer;

@Deprecated
public class LogWriter extends Writer {
    public StringBuilder buffer = new StringBuilder(128);
    public final String tag;

    public LogWriter(String str) {
        this.tag = str;
    }

    public final void flushBuffer() {
        if (this.buffer.length() > 0) {
            Log.d(this.tag, this.buffer.toString());
            StringBuilder sb = this.buffer;
            sb.delete(0, sb.length());
        }
    }

    @Override
    public void close() {
        flushBuffer();
    }

    @Override
    public void flush() {
        flushBuffer();
    }

    @Override
    public void write(char[] cArr, int i, int i2) {
        for (int i3 = 0; i3 < i2; i3++) {
            char c = cArr[i + i3];
            // Newlines are never buffered, so consecutive newlines log nothing because the buffer
            // is already empty.
            if (c == '\n') {
                flushBuffer();
            } else {
                this.buffer.append(c);
            }
        }
    }
}
