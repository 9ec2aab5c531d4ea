/*
 * Reverses PDF predictor encoding on already-decompressed data, row by row, using the Predictor,
 * Columns, Colors and BitsPerComponent entries of the parameter dictionary. decode resets the
 * parameters, derives row and pixel sizes, then calls decodeNextRow until it returns false,
 * appending currentRow after each success. Predictors of 10 and up follow PNG, where each row
 * carries its own filter-type byte; lower values take the TIFF path, which changes data only for
 * predictor 2. readNextRow swaps two row buffers so priorRow holds the previous decoded row; these
 * fields belong to the instance, so calls to decode on one object must not overlap.
 */
package com.solvalio.pdf.decode;

import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.objects.PdfDictionary;
import com.solvalio.pdf.utils.ByteArrayBuffer;
import com.solvalio.pdf.ui.PdfUtils;

public class PredictorFilter implements Filter {
	private int predictor = 1;
	private int colors = 1;
	private int bitsPerComponent = 8;

	private int samplesPerRow;
	private int bytesPerPixel;
	private int rowBytes;

	private byte[] input;
	private int inputPos;
	
	private byte[] currentRow;
	private byte[] priorRow;

	public byte[] decode(byte[] dataBytes, PdfDictionary p) throws PDFException {
		int columns = 1;

		// Entries the dictionary leaves out take their defaults, not the previous call's values.
		predictor = 1;
		colors = 1;
		bitsPerComponent = 8;

		input = dataBytes;

		if (p.get("Predictor") != null)
			predictor = PdfUtils.toInt(p.get("Predictor"));

		if (p.get("Columns") != null)
			columns = PdfUtils.toInt(p.get("Columns"));

		if (p.get("Colors") != null)
			colors = PdfUtils.toInt(p.get("Colors"));		

		if (p.get("BitsPerComponent") != null)
			bitsPerComponent = PdfUtils.toInt(p.get("BitsPerComponent"));

		if (columns < 1 || colors < 1 || bitsPerComponent < 1)
			return new byte[0];

		// Computed in long so large parameters cannot overflow int, rounding bits up to whole
		// bytes: 10 columns of 1 colour at 1 bit give (10+7)>>3 = 2.
		long rowBytesLong = ((long) columns * colors * bitsPerComponent + 7) >> 3;
		// A single row longer than the whole input yields empty output.
		if (rowBytesLong > input.length)
			return new byte[0];

		samplesPerRow = columns * colors;

		// Rounded up to at least one byte: 1 colour at 4 bits gives (4+7)>>3 = 1, and 3 colours at
		// 8 bits give 3.
		bytesPerPixel = (int) (((long) colors * bitsPerComponent + 7) >> 3);
		rowBytes = (int) rowBytesLong;
		
		currentRow = new byte[rowBytes];
		priorRow = new byte[rowBytes];
		inputPos = 0;		

		ByteArrayBuffer output = new ByteArrayBuffer();

		while (decodeNextRow()) {
			output.append(currentRow);
		}

		return output.toByteArray();
	}
	
	private boolean decodeNextRow() {
        if (predictor >= 10) {
			return decodePngRow();
        } else {
			return decodeTiffRow();
        }
	}

	private boolean readNextRow() {
		// Swapping instead of copying makes priorRow the last decoded row; for the first row both
		// buffers are fresh zeros, which serves as the all-zero row above. A trailing partial row
		// is dropped.
		byte[] tempRow = priorRow;
		priorRow = currentRow;
		currentRow = tempRow;

		if (inputPos + rowBytes <= input.length) {
			System.arraycopy(input, inputPos, currentRow, 0, rowBytes);
			inputPos += rowBytes;
			return true;
		}
		else {
			return false;
		}
	}

	private boolean decodePngRow() {
		int method;
		
		// Stops unless the filter byte and at least one more byte remain.
		if (inputPos >= input.length-1)
			return false;
		
		method = input[inputPos] & 0xff;
		
		// the per-row filter byte is mapped onto the predictor numbering (11-14)
		method += 10;		
		inputPos++;
		
		if (!readNextRow())
			return false;
		
		// Type 0 maps to 10, and unknown types likewise have no case, so those rows are appended
		// unchanged.
		switch (method) {
		case 11:
			unfilterSub();
			break;
		case 12:
			unfilterUp();
			break;
		case 13:
			unfilterAverage();
			break;
		case 14:
			unfilterPaeth();
			break;
		}

		return true;
	}

	private void unfilterSub() {
		int p;

		// Bytes before bytesPerPixel have a left neighbour of 0 and stay as read; byte += wraps
		// modulo 256, so 200 + 100 stores 44.
		for (p = bytesPerPixel; p < rowBytes; p++) {
			currentRow[p] += (byte) (((int) currentRow[p - bytesPerPixel]) & 0xff);
		}
	}

	private void unfilterUp() {
		int p;

		for (p = 0; p < rowBytes; p++) {
			currentRow[p] += (byte) (((int) priorRow[p]) & 0xff);
		}
	}

	/**
	 * The first pixel has no left neighbour, which counts as 0, but still averages in the pixel
	 * above; Paeth likewise reduces to the pixel above there.
	 */
	private void unfilterAverage() {
		int p;

		for (p = 0; p < bytesPerPixel && p < rowBytes; p++) {
			currentRow[p] += (byte) ((((int) priorRow[p]) & 0xff) >> 1);
		}

		for (p = bytesPerPixel; p < rowBytes; p++) {
			// The sum is taken on unsigned ints before halving, so a left byte of 200 and an upper
			// byte of 100 add 150 rather than wrapping.
			currentRow[p] += (byte) ((((((int) currentRow[p - bytesPerPixel])) & 0xff) + (((int) priorRow[p]) & 0xff)) >> 1);
		}
	}

	private void unfilterPaeth() {
		int p;

		for (p = 0; p < bytesPerPixel && p < rowBytes; p++) {
			currentRow[p] += priorRow[p];
		}

		for (p = bytesPerPixel; p < rowBytes; p++) {
			int a = ((int) currentRow[p - bytesPerPixel]) & 0xff;
			int b = ((int) priorRow[p]) & 0xff;
			int c = ((int) priorRow[p - bytesPerPixel]) & 0xff;
			// Ties go to a, then b, then c: a=10, b=20, c=15 give guess 15 and distances 5, 5 and
			// 0, so c is added.
			int guess = a + b - c;
			int diffa = Math.abs(guess - a);
			int diffb = Math.abs(guess - b);
			int diffc = Math.abs(guess - c);

			if ((diffa <= diffb) && (diffa <= diffc))
				currentRow[p] += (byte) a;
			else if (diffb <= diffc)
				currentRow[p] += (byte) b;
			else
				currentRow[p] += (byte) c;
		}
	}
	
	private boolean decodeTiffRow() {
		int c;
		int p;

		if (!readNextRow())
			return false;

		if (predictor == 2) {
			// 1-bit components take the general branch, where adding modulo 2 is an XOR.
			if (bitsPerComponent == 8) {
				// With 8-bit components bytesPerPixel equals colors, so each byte adds the one a
				// pixel earlier: with colors 3, [10,20,30,5,5,5] becomes [10,20,30,15,25,35].
				for (p = bytesPerPixel; p < rowBytes; p++)
					currentRow[p] += currentRow[p - colors];
			} else {
				// After each shift, componentBuf[colors] holds the same component of the previous
				// pixel, which is 0 for the first pixel.
				int[] componentBuf = new int[Math.max(4, colors + 1)];
				int componentMask = (1 << bitsPerComponent) - 1;
				long outputWord = 0L;
				long inputWord = 0L;
				int bitCount = 0;
				int outputWordCount = 0;
				int inputOffset;
				int outputOffset;

				inputOffset = outputOffset = 0;

				for (c = 0; c < samplesPerRow; c++) {
					if (bitCount < bitsPerComponent) {
						// At most one byte is pulled per sample, when fewer than bitsPerComponent
						// bits are buffered.
						inputWord = (inputWord << 8) | (((int) currentRow[inputOffset++]) & 0xff);
						bitCount += 8;
					}

					System.arraycopy(componentBuf, 0, componentBuf, 1, componentBuf.length - 1);
					componentBuf[0] = (int) ((componentBuf[colors] + (inputWord >> (bitCount - bitsPerComponent))) & componentMask);

					outputWord = (outputWord << bitsPerComponent) | componentBuf[0];
					bitCount -= bitsPerComponent;
					outputWordCount += bitsPerComponent;

					if (outputWordCount >= 8) {
						// Decoded bits are written back over currentRow; output never passes
						// input, because each output byte is emitted only after its bits were
						// read.
						currentRow[outputOffset++] = (byte) (outputWord >> (outputWordCount - 8));
						outputWordCount -= 8;
					}
				}

				if (outputWordCount > 0) {
					// A final partial byte is left-aligned with zero padding, so 4 leftover bits
					// 1011 give 10110000.
					currentRow[outputOffset++] = (byte) (outputWord << (8 - outputWordCount));
				}
			}
		}

		return true;
	}
}
