/*
 * Multipart entity that carries a stream wrapper which counts bytes as they pass through to the
 * underlying stream and reports the running total to a listener after each write.
 */
package com.huawei.idcservice.protocol.https;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import org.apache.http.entity.mime.MultipartEntity;

public class CustomMultipartEntity extends MultipartEntity {

	public interface ProgressListener {
		void onProgress(long transferred);
	}

	public static class CountingOutputStream extends FilterOutputStream {
		/**
		 * Must be non-null, since each write calls it without a check.
		 */
		private final ProgressListener listener;
		private long transferred;

		public CountingOutputStream(final OutputStream out, final ProgressListener listener) {
			super(out);
			this.listener = listener;
			this.transferred = 0L;
		}

		@Override
		public void write(final byte[] b, final int off, final int len) throws IOException {
			this.out.write(b, off, len);
			// Adds the len passed in, so writing 1024 bytes and then 512 bytes reports 1024 and
			// then 1536.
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
}
