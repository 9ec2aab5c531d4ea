package com.solvalio.pdf.filters;

import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.decode.Filter;
import com.solvalio.pdf.decode.PredictorFilter;
import com.solvalio.pdf.objects.PdfDictionary;
import com.solvalio.pdf.objects.PdfObject;
import com.solvalio.pdf.ui.PdfUtils;

import java.io.ByteArrayOutputStream;
import java.util.zip.DataFormatException;
import java.util.zip.Inflater;

/**
 * Decodes FlateDecode (zlib) stream data, then applies the /Predictor that the parameters name, if
 * any other than 1. Damaged or truncated data gives the bytes inflated before the damage.
 */
public class FlateDecoder implements Filter {
	public byte[] decode(byte[] data, PdfDictionary params) throws PDFException {
		// Some writers leave out the zlib header; data without a valid one is read as raw deflate.
		byte[] result = inflate(data, !hasZlibHeader(data));

		if (params != null) {
			int predictor = PdfUtils.toInt(PdfObject.resolve(params.get("Predictor")));
			if (predictor > 1) {
				result = new PredictorFilter().decode(result, params);
			}
		}

		return result;
	}

	/**
	 * True when the data starts with a zlib header: method 8 (deflate) and a check value that makes
	 * the first two bytes a multiple of 31.
	 */
	private static boolean hasZlibHeader(byte[] data) {
		if (data.length < 2) {
			// Empty data takes the zlib path; a single byte is read as raw deflate.
			return data.length == 0;
		}
		int cmf = data[0] & 0xff;
		int flg = data[1] & 0xff;
		// E.g. 0x78 0x9C: the low four bits of 0x78 give method 8, and 0x789C = 30876 = 31 × 996.
		return (cmf & 0x0f) == 8 && ((cmf << 8) | flg) % 31 == 0;
	}

	/**
	 * Inflates as much as the data allows: it stops at the end of the deflate stream, at the end of
	 * the input or at the first damaged block, keeping what came before.
	 */
	private static byte[] inflate(byte[] data, boolean raw) {
		// The starting size is three times the input, counting at most 16 MiB of input, and never
		// under 64 bytes.
		ByteArrayOutputStream out = new ByteArrayOutputStream(Math.max(64, Math.min(data.length, 1 << 24) * 3));
		byte[] chunk = new byte[8192];
		Inflater inflater = new Inflater(raw);
		int goodInput = 0;
		try {
			inflater.setInput(data);
			while (!inflater.finished()) {
				// Input used before this call. If the call throws, the retry inflates up to here
				// at once.
				goodInput = (int) inflater.getBytesRead();
				int n = inflater.inflate(chunk);
				if (n > 0) {
					out.write(chunk, 0, n);
				} else if (inflater.needsInput() || inflater.needsDictionary()) {
					// Input ran out before the end of the stream, or a dictionary is wanted, so no
					// more output can come.
					break;
				}
			}
			return out.toByteArray();
		} catch (DataFormatException x) {
			// Handled below.
		} finally {
			inflater.end();
		}

		// The call that met the damage returns none of its output, so the data is inflated again:
		// at once up to where that call began, then one byte at a time up to the damage.
		out.reset();
		inflater = new Inflater(raw);
		try {
			inflater.setInput(data, 0, goodInput);
			drain(inflater, out, chunk);
			// One byte per call brings the exception as near the damage as possible.
			for (int i = goodInput; i < data.length && !inflater.finished() && !inflater.needsDictionary(); i++) {
				inflater.setInput(data, i, 1);
				drain(inflater, out, chunk);
			}
		} catch (DataFormatException x) {
			// Keeps the output inflated before the damage.
		} finally {
			inflater.end();
		}
		return out.toByteArray();
	}

	/**
	 * Inflates until the stream ends or the inflater needs more input (or a preset dictionary,
	 * which PDF does not use).
	 */
	private static void drain(Inflater inflater, ByteArrayOutputStream out, byte[] chunk) throws DataFormatException {
		while (!inflater.finished()) {
			int n = inflater.inflate(chunk);
			if (n > 0) {
				out.write(chunk, 0, n);
			} else if (inflater.needsInput() || inflater.needsDictionary()) {
				break;
			}
		}
	}
}
