/*
 * Copies the pixels of an AWT image by registering as its image consumer. grab starts production
 * and waits on this object's monitor until imageComplete clears the producing flag and notifies.
 * setDimensions must come before setPixels because it allocates the pixel array, and setPixels
 * turns each source pixel into a default RGB int through the model it is given. Afterwards the
 * getters expose the size, the alpha flag, the pixels and a packed color model picked by whether
 * the source model has alpha. A producer error or abort is thrown from grab.
 */
package com.solvalio.pdfProcess.export;

import com.solvalio.pdf.PDFException;

import java.awt.Image;
import java.awt.image.ColorModel;
import java.awt.image.DirectColorModel;
import java.awt.image.ImageConsumer;
import java.awt.image.ImageProducer;
import java.util.Hashtable;

public class ImageGrabber implements ImageConsumer
{
	private boolean producing = false;

	private PDFException grabError;

	private ImageProducer producer;

	private int width = -1, height = -1;

	private boolean alpha = false;

	private int[] pixels;

	private ColorModel colorModel;

	public ImageGrabber()
	{

	}

	public synchronized void grab( Image img ) throws PDFException
	{
		// Get the producer and start production.
		producer = img.getSource();
		// The flag is set before production starts because a producer that delivers synchronously
		// calls imageComplete inside startProduction, which clears the flag so the wait below is
		// skipped.
		producing = true;
		producer.startProduction( this );

		// Wait for the image consumer to finish up before going down the chain.
		if ( producing )
		{
			try
			{
				// Waiting releases the monitor so that imageComplete, called from a producer
				// thread, can enter.
				this.wait();
			}
			catch ( InterruptedException ie )
			{
				throw new PDFException( "Error grabbing image." );
			}
		}

		if ( grabError != null )
		{
			throw grabError;
		}
	}

	public synchronized void imageComplete( int status )
	{
		// Only recorded here; grab throws it once it wakes.
		if ( status == ImageConsumer.IMAGEERROR || status == ImageConsumer.IMAGEABORTED )
			grabError = new PDFException( "Error grabbing image." );

		// Detaching stops further callbacks from the producer.
		producer.removeConsumer( this );

		producing = false;

		this.notifyAll();
	}

	public void setColorModel( ColorModel model )
	{
		alpha = model.hasAlpha();

		if ( alpha )
		{
			// These masks match the ARGB layout of the ints that getRGB stores in pixels.
			colorModel = new DirectColorModel( 32, 0x00FF0000, 0x0000FF00, 0x000000FF, 0xFF000000 );
		}
		else
		{
			colorModel = new DirectColorModel( 24, 0x00FF0000, 0x0000FF00, 0x000000FF );
		}
	}

	public void setDimensions( int w, int h )
	{
		width = w;
		height = h;
		// Row-major, one int per pixel: with width 10, pixel (3,2) lands at index 23.
		pixels = new int[w * h];
	}

	public void setHints( int hintflags )
	{
		// nothing to do
	}

	public void setPixels( int x, int y, int w, int h, ColorModel model, byte[] pxls, int off, int scansize )
	{
		for ( int i = 0; i < h; i++ )
		{
			int idx = ( y + i ) * width + x;
			for ( int j = 0; j < w; j++ )
			{
				// Masking makes the signed byte an unsigned index, so a byte of -1 looks up entry
				// 255.
				pixels[idx++] = model.getRGB( pxls[off + ( i * scansize ) + j] & 0xFF );
			}
		}
	}

	public void setPixels( int x, int y, int w, int h, ColorModel model, int[] pxls, int off, int scansize )
	{
		for ( int i = 0; i < h; i++ )
		{
			int idx = ( y + i ) * width + x;
			for ( int j = 0; j < w; j++ )
			{
				pixels[idx++] = model.getRGB( pxls[off + ( i * scansize ) + j] );
			}
		}
	}

	public void setProperties( Hashtable props )
	{
		// nothing to do
	}

	public int getWidth()
	{
		return width;
	}

	public int getHeight()
	{
		return height;
	}

	public boolean hasAlpha()
	{
		return alpha;
	}

	public int[] getPixels()
	{
		return pixels;
	}

	public ColorModel getColorModel()
	{
		return colorModel;
	}

}
