package com.solvalio.pdf.errors;

import java.util.Vector;

import com.solvalio.pdf.PDFException;

/**
 * Collects the errors that a drawing step survives (an image that cannot be read is drawn as a
 * placeholder), so that the code that asked for the drawing can report them afterwards. Each
 * thread has its own list.
 */
public class PDFErrorHandling {
	/**
	 * Each thread gets its own list, created on first use and kept until cleared or the thread
	 * ends.
	 */
	private static ThreadLocal<Vector<String>> errors = new ThreadLocal<Vector<String>>() {
		protected Vector<String> initialValue() {
			return new Vector<String>();
		}
	};

	private PDFErrorHandling() {
	}

	/**
	 * @param t
	 *            the error met
	 * @param message
	 *            the text put before the error's own message
	 */
	public static void addError(Throwable t, String message) {
		// Appends t.toString(), the error's class name and message, after the given text.
		errors.get().add(message + t);
	}

	public static void clearErrors() {
		errors.get().clear();
	}

	/**
	 * Throws a PDFException when errors were added since the last clearErrors, and clears them.
	 * 
	 * @param message
	 *            the first line of the exception's message; each error follows on its own line
	 */
	public static void checkForErrors_UsePDFException(String message) throws PDFException {
		Vector<String> list = errors.get();
		if (list.size() > 0) {
			StringBuffer text = new StringBuffer(message);
			for (int i = 0; i < list.size(); i++) {
				text.append('\n').append(list.get(i));
			}
			// Cleared before throwing, so the same errors are not reported twice.
			list.clear();
			throw new PDFException(text.toString());
		}
	}
}
