package com.solvalio.pdf.filters;

import java.io.ByteArrayOutputStream;

/**
 * Decodes RunLengthDecode stream data. A length byte 0..127 is followed by that many plus one
 * literal bytes, 129..255 by one byte repeated 257 minus length times, and 128 ends the data.
 * Truncated data gives what it holds.
 */
public class RunLengthDecoder {
	public byte[] decode(byte[] data) {
		ByteArrayOutputStream out = new ByteArrayOutputStream(data.length * 2);
		int i = 0;

		while (i < data.length) {
			int length = data[i++] & 0xff;
			if (length == 128) {
				break;
			}
			if (length < 128) {
				// A literal run longer than the data left copies only what remains.
				int count = Math.min(length + 1, data.length - i);
				out.write(data, i, count);
				i += count;
			} else {
				// A repeat length as the last byte has nothing to repeat, so decoding ends.
				if (i >= data.length) {
					break;
				}
				byte b = data[i++];
				for (int k = 257 - length; k > 0; k--) {
					out.write(b);
				}
			}
		}

		return out.toByteArray();
	}
}
