/*
 * A MultipartEntity that reports upload progress while it is written. writeTo wraps the
 * destination in a CountingOutputStream, which forwards each write and then passes the running
 * byte total to the ProgressListener given at construction. The three constructors differ only in
 * which MultipartEntity constructor they call.
 */
package com.quanorio.hero;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.Charset;

import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;

public class AndroidMultiPartEntity extends MultipartEntity {

    /**
     * Called on every write, on whichever thread writes the entity, so it must not be null.
     */
    private final ProgressListener listener;

    public AndroidMultiPartEntity(final ProgressListener listener) {
        super();
        this.listener = listener;
    }

    public AndroidMultiPartEntity(final HttpMultipartMode mode,
                                  final ProgressListener listener) {
        super(mode);
        this.listener = listener;
    }

    public AndroidMultiPartEntity(HttpMultipartMode mode, final String boundary,
                                  final Charset charset, final ProgressListener listener) {
        super(mode, boundary, charset);
        this.listener = listener;
    }

    @Override
    public void writeTo(final OutputStream outstream) throws IOException {
        // A new counter is made per writeTo call, so totals restart at zero if the entity is
        // written again.
        super.writeTo(new CountingOutputStream(outstream, this.listener));
    }

    public static interface ProgressListener {

        /**
         * num is the cumulative count so far, not the size of the latest chunk.
         */
        void transferred(long num);
    }

    public static class CountingOutputStream extends FilterOutputStream {
        private final ProgressListener listener;
        private long transferred;

        public CountingOutputStream(final OutputStream out,
                                    final ProgressListener listener) {
            super(out);
            this.listener = listener;
            this.transferred = 0;
        }

        /**
         * Overrides the block write so the chunk goes to the wrapped stream in one call instead of
         * FilterOutputStream's byte-by-byte default. Writes of 4096 and then 100 bytes report 4096
         * and then 4196.
         */
        public void write(byte[] b, int off, int len) throws IOException {
            out.write(b, off, len);
            this.transferred += len;
            this.listener.transferred(this.transferred);
        }

        public void write(int b) throws IOException {
            out.write(b);
            this.transferred++;
            this.listener.transferred(this.transferred);
        }
    }

}
