/*
 * Wraps an InputStream so a parser gets one byte per read() call, -1 at end of stream; close()
 * skips a null stream.
 */
package com.peldedex.android.video.util;

import java.io.IOException;
import java.io.InputStream;

public class CustomInputStream {
    private InputStream stream;
    
    public CustomInputStream(InputStream is) {
        this.stream = is;
    }
    
    public int read() throws IOException, Exception {
        return this.stream.read();
    }
    
    public void close() throws IOException {
            if (stream != null)
                 stream.close();
    }
}
