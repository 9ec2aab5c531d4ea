/*
 * Holds a sound annotation's audio as a format plus raw bytes and shows it as a speaker icon of
 * fixed size that does not zoom and is never printable. Audio can be given directly, or read from
 * an AudioInputStream at construction or later through setAudio. Both reading paths read one frame
 * per call into a growing buffer.
 */
package com.solvalio.pdf.annotations;

import com.solvalio.pdf.utils.ByteArrayBuffer;
import com.solvalio.pdfViewer.actions.IPDFActionHandler;
import com.solvalio.pdfViewer.sound.IconPainter;

import java.awt.Color;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.io.IOException;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.swing.JComponent;

public class Sound extends Annotation {
	private javax.sound.sampled.AudioFormat audioFormat;
	private byte[] audioData;
	
	private IconPainter iconPainter;
	
	public Sound() {
		audioFormat = null;
		audioData = null;
		
		setColor(Color.white);
		setNoZoom(true);
		
		iconPainter = IconPainter.SPEAKER;
	}
	
	public Sound(javax.sound.sampled.AudioFormat audioFormat, byte[] audioData) {
		this.audioFormat = audioFormat;
		this.audioData = audioData;
		
		setColor(Color.white);
		setNoZoom(true);
		
		iconPainter = IconPainter.SPEAKER;
	}
	
	/**
	 * Reads until a read returns anything other than one full frame, so the end of the stream (-1)
	 * or a short read stops it; the format needs a known positive frame size, or the buffer cannot
	 * be allocated.
	 */
	public Sound(AudioInputStream stream) throws IOException {
		audioFormat = stream.getFormat();
		
		setColor(Color.white);
		setNoZoom(true);
		
		iconPainter = IconPainter.SPEAKER;
		
		ByteArrayBuffer bytes = new ByteArrayBuffer();
		int frameSize = audioFormat.getFrameSize();
		byte[] buf = new byte[frameSize];
		while (stream.read(buf) == frameSize) {
			bytes.append(buf);
		}
		
		this.audioData = bytes.toByteArray();
	}
	
	/**
	 * Replaces both format and data; the loop is the same frame-by-frame read as the stream
	 * constructor.
	 */
	public void setAudio(AudioInputStream stream) throws IOException {
		audioFormat = stream.getFormat();
		
		ByteArrayBuffer bytes = new ByteArrayBuffer();
		int frameSize = audioFormat.getFrameSize();
		byte[] buf = new byte[frameSize];
		while (stream.read(buf) == frameSize) {
			bytes.append(buf);
		}
		
		this.audioData = bytes.toByteArray();
	}
	
	public byte[] getContent() {
		return audioData;
	}
	
	public javax.sound.sampled.AudioFormat getFormat() {
		return audioFormat;
	}
	
	public String getSubtype() {
		return "Sound";
	}
	
	public JComponent createComponent(Point2D pointInPage, IPDFActionHandler controller) {
		return new com.solvalio.pdfViewer.sound.SoundAnnotationView(this, pointInPage, controller);
	}
	
	public void paintImpl(java.awt.Graphics g, boolean printAnnots) {	
		iconPainter.paint(g, 0, 0, color, Color.black, printAnnots);
	}
	
	public void revalidate() {
		
	}
	
	/**
	 * Keeps the stored origin but replaces the size with the icon size plus 2, so the stored width
	 * and height are ignored by anything calling this.
	 */
	public Rectangle2D getRectangle() {
		return new Rectangle2D.Double(rectangle.x, rectangle.y, iconPainter.getWidth() + 2, iconPainter.getHeight() + 2);
	}
	
	/**
	 * Always false, whatever setPrintable was given.
	 */
	public boolean isPrintable() {
		return false;
	}

	public void setContent(byte[] audioData) {
		this.audioData = audioData;
	}

	public void setFormat(AudioFormat audioFormat) {
		this.audioFormat = audioFormat;
	}
}
