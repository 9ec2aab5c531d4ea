/*
 * Builds a PDF sound stream from an audio stream. The sample rate, channel count, bits per sample
 * and encoding name are copied from the stream format into the dictionary. Little-endian input is
 * converted to big-endian, then the audio is read a frame at a time, deflated and stored with a
 * FlateDecode filter. encodingName maps the two companded and two PCM Java encodings to PDF names
 * and throws PDFException for any other.
 */
package com.solvalio.pdfProcess.export;

import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.objects.NumberObject;
import com.solvalio.pdf.objects.PdfName;
import com.solvalio.pdf.objects.RealObject;
import com.solvalio.pdf.objects.StreamObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.zip.DeflaterOutputStream;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;

public class SoundObject extends StreamObject {

	public SoundObject(AudioInputStream str) throws PDFException {
		AudioFormat format = str.getFormat();

		put("Type", new PdfName("Sound"));
		put("R", new RealObject(format.getSampleRate()));
		put("C", new NumberObject(format.getChannels()));
		put("B", new NumberObject(format.getSampleSizeInBits()));
		// Runs before any audio is read, so an unsupported encoding fails before the stream is
		// consumed.
		put("E", new PdfName(encodingName(format)));

		// Sound data is stored big-endian.
		if (!format.isBigEndian()) {
			str = AudioSystem.getAudioInputStream(new AudioFormat(format.getEncoding(), format
					.getSampleRate(), format.getSampleSizeInBits(), format
					.getChannels(), format.getFrameSize(), format
					.getFrameRate(), true), str);
		}

		byte[] buf = new byte[format.getFrameSize()];

		ByteArrayOutputStream byteOut = new ByteArrayOutputStream();
		DeflaterOutputStream out = new DeflaterOutputStream(byteOut);

		try {
			// The loop stops at the first read that returns fewer bytes than one frame, including
			// -1 at end of stream.
			for (int bytesRead = str.read(buf); bytesRead == buf.length; bytesRead = str
					.read(buf)) {
				out.write(buf);
			}

			// finish flushes the remaining compressed data without closing byteOut, so toByteArray
			// then holds the whole deflated stream.
			out.finish();
			setData(byteOut.toByteArray());
			put("Filter", new PdfName("FlateDecode"));

		} catch (IOException e) {
			// Any read or compression failure surfaces as a PDFException with this fixed message.
			throw new PDFException("Error reading from input stream.");
		}
	}

	/**
	 * Returns the PDF sound encoding name for the given audio format.
	 */
	public static String encodingName(AudioFormat format) throws PDFException {
		if (format.getEncoding().equals(AudioFormat.Encoding.ALAW)) {
			return "ALaw";
		}

		if (format.getEncoding().equals(AudioFormat.Encoding.ULAW)) {
			return "muLaw";
		}

		if (format.getEncoding().equals(AudioFormat.Encoding.PCM_SIGNED)) {
			return "Signed";
		}

		if (format.getEncoding().equals(AudioFormat.Encoding.PCM_UNSIGNED)) {
			return "Raw";
		}

		throw new PDFException("Unsupported audio format: "
				+ format.getEncoding());
	}
}
