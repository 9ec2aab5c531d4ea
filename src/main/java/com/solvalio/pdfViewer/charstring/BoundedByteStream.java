/*
 * An InputStream over a window of a shared byte array, from position up to position + length. Each
 * read returns 0-255, and -1 once the window is used up.
 */
package com.solvalio.pdfViewer.charstring;

import java.io.IOException;
import java.io.InputStream;

public class BoundedByteStream extends InputStream {
		private byte[] data;
		private int position;
		private int end;
		
		public BoundedByteStream(byte[] data,int position,int length) {
			this.data = data;
			this.position = position;
			this.end = position + length;			
		}
		
		public int read() throws IOException {
			if (position < end) {
				// Masking with 0xFF turns a stored byte of -1 into 255, so only the end of the
				// window gives -1.
				return data[position++] & 0xFF;
			}
			return -1;						
		}
		
		public int available() throws IOException {
			return (end - position);
		}
	}
