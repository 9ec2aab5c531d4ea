/*
 * Stands in for the com.sun.image.codec.jpeg API removed from the JDK (since Java 7): a small
 * replacement over javax.imageio with only the members this project calls.
 */
package com.sun.image.codec.jpeg;

import java.util.Vector;

/**
 * The marker segments of a decoded JPEG stream, read from the bytes before its first scan.
 */
public class JPEGDecodeParam {
	private Vector<Integer> markers = new Vector<Integer>();
	private Vector<byte[]> segments = new Vector<byte[]>();

	JPEGDecodeParam(byte[] data) {
		// After SOI (FF D8) each segment is FF, its code, a two-byte length that counts itself,
		// then its data; the scan (SOS) ends the header.
		int i = 2;
		while (i + 3 < data.length) {
			if ((data[i] & 0xFF) != 0xFF) {
				break;
			}
			int marker = data[i + 1] & 0xFF;
			if (marker == 0xFF) {
				// fill byte
				i++;
				continue;
			}
			if (marker == 0xDA || marker == 0xD9) {
				break;
			}
			int length = ((data[i + 2] & 0xFF) << 8) | (data[i + 3] & 0xFF);
			int end = Math.min(data.length, i + 2 + length);
			byte[] segment = new byte[Math.max(0, end - (i + 4))];
			System.arraycopy(data, i + 4, segment, 0, segment.length);
			markers.add(marker);
			segments.add(segment);
			i += 2 + length;
		}
	}

	/**
	 * Returns the data of every segment with the given marker code (0xE0 to 0xEF for APP0 to
	 * APP15), without the length bytes, or null when the stream has none.
	 */
	public byte[][] getMarkerData(int marker) {
		Vector<byte[]> found = new Vector<byte[]>();
		for (int i = 0; i < markers.size(); i++) {
			if (markers.get(i) == marker) {
				found.add(segments.get(i));
			}
		}
		if (found.isEmpty()) {
			return null;
		}
		return found.toArray(new byte[found.size()][]);
	}
}
