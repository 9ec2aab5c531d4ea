/*
 * Shows a sound annotation and plays its audio when clicked. onClick starts a new thread that runs
 * playSound. playSound writes the whole sample buffer to a SourceDataLine opened in the sound's
 * format and blocks until the line has drained. The SourceDataLine class object is looked up once
 * and kept in a static field shared by all views.
 */
package com.solvalio.pdfViewer.sound;

import com.solvalio.pdf.annotations.Sound;
import com.solvalio.pdfViewer.actions.IPDFActionHandler;

import java.awt.Cursor;
import java.awt.event.FocusListener;
import java.awt.geom.Point2D;

import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.DataLine;
import javax.sound.sampled.SourceDataLine;

public class SoundAnnotationView extends AnnotationComponent implements FocusListener {
	public SoundAnnotationView(Sound annotation, Point2D location, IPDFActionHandler viewer) {
		super(annotation, location, viewer);

		// layoutSound only revalidates the annotation.
		layoutSound();

		// set cursor to default arrow cursor
		setCursor(Cursor.getDefaultCursor());

		// need a mouse listener for sound annotations
		addMouseListener(this);
	}

	protected void layoutSound() {
		annotation.revalidate();
	}

	/**
	 * Plays on a thread of its own, since playSound returns only when the sound ends.
	 */
	public void onClick(int x, int y) {
		new Thread() {
			public void run() {
				playSound();
			}
		}.start();
	}

	public void playSound() {
		try {
			Sound sound = ((Sound) annotation);
			byte[] contentBytes = sound.getContent();
			// A sound with no content returns without touching the audio system.
			if (contentBytes == null || contentBytes.length == 0)
				return;

			Class class1 = sourceDataLineClass;
			if (class1 == null) {
				try {
					class1 = Class.forName("javax.sound.sampled.SourceDataLine");
				} catch (ClassNotFoundException classnotfoundexception) {
					throw new NoClassDefFoundError(classnotfoundexception.getMessage());
				}
				sourceDataLineClass = class1;
			}
			DataLine.Info info = new DataLine.Info(class1, sound.getFormat());
			// If the system cannot supply a line for this format, nothing plays and no error is
			// raised.
			if (AudioSystem.isLineSupported(info)) {
				SourceDataLine audiodataline = (SourceDataLine) AudioSystem.getLine(info);
				audiodataline.open(sound.getFormat());
				audiodataline.start();
				audiodataline.write(contentBytes, 0, contentBytes.length);
				// drain blocks until all written audio has played, so close does not cut off the
				// end of the sound.
				audiodataline.drain();
				audiodataline.close();
			}

		} catch (Throwable t) {
			// Errors are printed and not rethrown, since this runs on a background thread with no
			// caller to receive them.
			t.printStackTrace();
		}
	}

	static Class sourceDataLineClass;
}
