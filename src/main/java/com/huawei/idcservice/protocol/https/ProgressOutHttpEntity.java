/*
 * Wraps another HttpEntity so that writeTo sends its bytes through a counting stream, which
 * reports the cumulative number of bytes written to a listener after each write. The count lives
 * in the stream, so each writeTo call with a new wrapper starts again from zero.
 */
package com.huawei.idcservice.protocol.https;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import org.apache.http.HttpEntity;
import org.apache.http.entity.HttpEntityWrapper;

public class ProgressOutHttpEntity extends HttpEntityWrapper {

	public interface ProgressListener {
		void onProgress(long transferred);

		void onComplete(long p1);
	}

	public static class CountingOutputStream extends FilterOutputStream {
		private final ProgressListener listener;
		private long transferred;

		/**
		 * Package-private, so streams of this type are created only within this package, for
		 * example by writeTo.
		 */
		CountingOutputStream(final OutputStream out, final ProgressListener listener) {
			super(out);
			this.listener = listener;
			this.transferred = 0L;
		}

		@Override
		public void write(final byte[] b, final int off, final int len) throws IOException {
			this.out.write(b, off, len);
			// The running total grows by len, e.g. writes of 4096, 4096 and 100 bytes report 4096,
			// 8192 and 8292.
			this.transferred += len;
			this.listener.onProgress(this.transferred);
		}

		@Override
		public void write(final int b) throws IOException {
			this.out.write(b);
			++this.transferred;
			this.listener.onProgress(this.transferred);
		}
	}

	private final ProgressListener listener;

	public ProgressOutHttpEntity(final HttpEntity entity, final ProgressListener listener) {
		super(entity);
		this.listener = listener;
	}

	@Override
	public void writeTo(final OutputStream outstream) throws IOException {
		// A stream that is already counting is passed on unchanged, so the same bytes are not
		// counted twice by nested wrappers.
		this.wrappedEntity.writeTo((outstream instanceof CountingOutputStream) ? outstream
				: new CountingOutputStream(outstream, this.listener));
	}
}
