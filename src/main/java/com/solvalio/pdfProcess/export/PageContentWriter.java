package com.solvalio.pdfProcess.export;

import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.objects.NumberObject;
import com.solvalio.pdf.objects.PdfDictionary;
import com.solvalio.pdf.objects.PdfName;
import com.solvalio.pdf.objects.StreamObject;
import com.solvalio.pdf.utils.ByteArrayBuffer;
import com.solvalio.pdf.ui.PdfCrossRefWriter;
import com.solvalio.pdfProcess.PDFPage;

import java.awt.Color;
import java.awt.GradientPaint;
import java.awt.Paint;
import java.awt.geom.AffineTransform;
import java.awt.geom.Area;
import java.awt.geom.PathIterator;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Vector;
import java.util.zip.DeflaterOutputStream;

/**
 * This is a wrapper class for a PDF content stream.
 * The whole content stream is contained in a internal byte buffer, until the
 * writeTo() function is called. This will deflate the buffer, attach it to this
 * StreamObject, set it up in the stream's dictionary and invoke the
 * StreamObject's writeTo() function to output it to the given cross reference writer
 */
public class PageContentWriter extends StreamObject
{
	/**
	 * Closes the "q" opened in the constructors before the XObject calls are appended.
	 */
	private static final byte[] restoreBytes = "\nQ\n".getBytes();

	/* Area clipping area. */
	public Area clip;

	/** buffer that contains the (uncompressed) PDF content data */
	private ByteArrayBuffer buffer;

	/* Paint for stroke. */
	public Paint strokePaint;

	/* Paint to fill paths. */
	public Paint fillPaint;

	/** List of XObject names that are drawn at the end of the content stream */
	private Vector xObjectNames;

	public PageContentWriter()
	{
		super();

		buffer = new ByteArrayBuffer( 512 );

		fillPaint = defaultFillColor;
		// The initial fill and stroke colors are written so that the content stream matches the
		// fillPaint and strokePaint fields from the start.
		buffer.append( "1.0 1.0 1.0 rg\n".getBytes() );
		strokePaint = defaultStrokeColor;
		buffer.append( "0.0 0.0 0.0 RG\n".getBytes() );

		// Open a graphics state that is restored at the end of the stream
		buffer.append( "q\n".getBytes() );
	}

	public PageContentWriter( PdfDictionary objDict )
	{
		super( objDict );

		buffer = new ByteArrayBuffer( 512 );

		fillPaint = defaultFillColor;
		buffer.append( "1.0 1.0 1.0 rg\n".getBytes() );
		strokePaint = defaultStrokeColor;
		buffer.append( "0.0 0.0 0.0 RG\n".getBytes() );

		// Open a graphics state that is restored at the end of the stream
		buffer.append( "q\n".getBytes() );
	}

	public void resetGraphicsState()
	{
		// Restores the state saved by the opening "q" and saves it again, so the Java-side
		// defaults set below agree with what the stream now uses.
		writeString( "Q q\n" );
		strokePaint = defaultStrokeColor;
		fillPaint = defaultFillColor;
		textRenderMode = TR_FILL;
	}

	/**
	 * Returns the uncompressed content bytes written so far, with the closing restore and the
	 * XObject calls that writeTo appends.
	 * 
	 * @return byte array containing the decoded PDF bytes of this stream
	 */
	public byte[] getDecodedBytes() throws PDFException
	{
		ByteArrayBuffer all = new ByteArrayBuffer( buffer.size() + 64 );
		all.append( buffer.toByteArray() );
		all.append( restoreBytes );
		for ( int i = 0; xObjectNames != null && i < xObjectNames.size(); ++i )
			all.append( ( "/" + xObjectNames.get( i ) + " Do\n" ).getBytes() );
		return all.toByteArray();
	}

	/**
	 * Writes the contents of this object to the specified cross reference file
	 */
	public void writeTo( PdfCrossRefWriter crossref, int winding, int offset ) throws PDFException, IOException
	{
		// deflate
		ByteArrayOutputStream byteOut = new ByteArrayOutputStream();
		DeflaterOutputStream deflateOut = new DeflaterOutputStream( byteOut );

		buffer.writeTo( deflateOut );

		// Insert graphics state restore at the end of the buffer:
		deflateOut.write( restoreBytes );

		if ( xObjectNames != null )
		{
			for ( int i = 0; i < xObjectNames.size(); ++i )
			{
				// XObjects are drawn after the restore, so they are painted under the page's base
				// state and on top of all other content.
				final byte[] ic = new StringBuffer( "/" ).append( xObjectNames.get( i ) ).append( " Do\n" ).toString().getBytes();
				deflateOut.write( ic );
			}
		}

		deflateOut.flush();
		// Closing finishes the deflate stream; toByteArray before this would return incomplete
		// compressed data.
		deflateOut.close();

		this.data = byteOut.toByteArray();
		// Length must be the compressed size, so it is set only after deflation.
		put( "Length", new NumberObject( data.length ) ); // set stream length
		put( "Filter", new PdfName( "FlateDecode" ) );

		// write the stream to the cross reference writer
		super.writeTo( crossref, winding, offset );
	}

	public void writeString( String str )
	{
		buffer.append( str.getBytes() );
	}

	public void writeBytes( byte[] bytes )
	{
		buffer.append( bytes );
	}

	public void writeLong( long l )
	{
		String s = Long.toString( l );
		writeString( s );
	}

	public void writeDouble( double d )
	{
		// write sign, then integer and two fractional digits
		if ( d < 0 )
		{
			writeString( "-" );
			d = -d;
		}
		long intpart = (long) d;
		// Rounds to two decimals, for example 2.996 gives intpart 2 and fract 100, which is
		// written as "3".
		long fract = Math.round( ( d - intpart ) * 100.0 );
		if ( fract == 100L )
			writeString( Long.toString( intpart + 1L ) ); // carry fract over to integer part
		else
		{
			writeString( Long.toString( intpart ) );
			writeString( "." );
			// Pads the fraction, so 1.05 is written as "1.05" rather than "1.5".
			if ( fract < 10L )
				writeString( "0" );
			writeString( Long.toString( fract ) );
		}
	}

	/**
	 * Writes the six values of the affine transformation matrix followed by
	 * the given operator to the content stream.
	 */
	public void writeTransform( AffineTransform affineTrans, String command )
	{
		writeDouble( affineTrans.getScaleX() );
		writeString( " " );
		writeDouble( affineTrans.getShearY() );
		writeString( " " );
		writeDouble( affineTrans.getShearX() );
		writeString( " " );
		writeDouble( affineTrans.getScaleY() );
		writeString( " " );
		writeDouble( affineTrans.getTranslateX() );
		writeString( " " );
		writeDouble( affineTrans.getTranslateY() );
		writeString( " " );
		writeString( command );
		writeString( "\n" );
	}

	/**
	 * Writes the path (in pdf content stream syntax) from the provided path
	 * iterator to the current content stream. The paths are translated to the
	 * provided offsets to dx, dy in device coordinates.
	 */
	public void writePath( PathIterator path, double dx, double dy, String command )
	{
		// coordinates of the current segment
		double[] coords = new double[6];
		// used at "h" operations
		double closex = 0.0;
		double closey = 0.0;
		// current point, used to convert quad curves to cubic curves
		double curx = 0.0;
		double cury = 0.0;
		// set after a close; a following segment that is not a move-to
		// starts again at the subpath's start point
		boolean newstart = false;
		// iterate the provided path
		while ( !path.isDone() )
		{
			int segmentType = path.currentSegment( coords );
			// The iterator leaves unused slots untouched, so offsetting all six is harmless for
			// segment types that use fewer coordinates.
			coords[0] += dx;
			coords[1] += dy;
			coords[2] += dx;
			coords[3] += dy;
			coords[4] += dx;
			coords[5] += dy;
			// A segment after "h" without a move-to begins again at the start of the closed
			// subpath, so that point is made explicit with "m".
			if ( newstart && segmentType != PathIterator.SEG_MOVETO )
			{
				writeDouble( closex );
				writeString( " " );
				writeDouble( closey );
				writeString( " m\n" );
			}
			newstart = false;
			if ( segmentType == PathIterator.SEG_MOVETO )
			{
				// write line movement
				writeDouble( coords[0] );
				writeString( " " );
				writeDouble( coords[1] );
				writeString( " m\n" );

				closex = coords[0];
				closey = coords[1];
				curx = coords[0];
				cury = coords[1];
			}
			else if ( segmentType == PathIterator.SEG_LINETO )
			{
				// write line drawing
				writeDouble( coords[0] );
				writeString( " " );
				writeDouble( coords[1] );
				writeString( " l\n" );
				curx = coords[0];
				cury = coords[1];
			}
			else if ( segmentType == PathIterator.SEG_CUBICTO )
			{
				// write bezier curve
				writeDouble( coords[0] );
				writeString( " " );
				writeDouble( coords[1] );
				writeString( " " );
				writeDouble( coords[2] );
				writeString( " " );
				writeDouble( coords[3] );
				writeString( " " );
				writeDouble( coords[4] );
				writeString( " " );
				writeDouble( coords[5] );
				writeString( " c\n" );
				curx = coords[4];
				cury = coords[5];
			}
			else if ( segmentType == PathIterator.SEG_QUADTO )
			{
				// quad curve written as the equivalent cubic bezier curve; the
				// control points lie two thirds of the way from the end points
				// towards the quad's control point
				writeDouble( curx + 2.0 / 3.0 * ( coords[0] - curx ) );
				writeString( " " );
				writeDouble( cury + 2.0 / 3.0 * ( coords[1] - cury ) );
				writeString( " " );
				writeDouble( coords[2] + 2.0 / 3.0 * ( coords[0] - coords[2] ) );
				writeString( " " );
				writeDouble( coords[3] + 2.0 / 3.0 * ( coords[1] - coords[3] ) );
				writeString( " " );
				writeDouble( coords[2] );
				writeString( " " );
				writeDouble( coords[3] );
				writeString( " c\n" );
				curx = coords[2];
				cury = coords[3];
			}
			else if ( segmentType == PathIterator.SEG_CLOSE )
			{
				writeString( "h\n" );
				newstart = true;
				curx = closex;
				cury = closey;
			}

			// walk to next segment
			path.next();
		}
		// write the provided drawing command
		writeString( command + "\n" );
	}

	/**
	 * Default color used for stroking lines and outlines.
	 */
	private static final Color defaultStrokeColor = Color.black;

	/**
	 * Sets the paint used for stroking, writing the color, pattern and alpha
	 * state when the paint changes.
	 */
	public void setStrokePaint( Paint newPaint, PDFPage page ) throws PDFException
	{
		if ( !( samePaint( newPaint, strokePaint ) ) )
		{
			double fillAlpha = 1;
			// The graphics state sets both alphas together, so the other paint's alpha is carried
			// along; a non-Color paint counts as fully opaque.
			if ( fillPaint instanceof Color )
			{
				fillAlpha = ( (Color) fillPaint ).getAlpha() / 255.0;
			}

			if ( newPaint instanceof GradientPaint )
			{
				String shapeName = page.useGradientPaint( (GradientPaint) newPaint );
				writeString( "/Pattern CS\n" );
				writeString( "/" );
				writeString( shapeName );
				writeString( " SCN\n" );
			}
			else if ( newPaint instanceof Color )
			{
				Color newColor = (Color) newPaint;

				writeColor( newColor, "RG" );

				double strokeAlpha = newColor.getAlpha() / 255.0;

				writeAlphaState( newColor, strokePaint, strokeAlpha, fillAlpha, page );
			}
			else
			{
				// Paints other than Color and GradientPaint fall back to the default color, while
				// strokePaint still records the requested paint.
				writeColor( PageContentWriter.defaultStrokeColor, "RG" );

				double strokeAlpha = PageContentWriter.defaultStrokeColor.getAlpha() / 255.0;

				writeAlphaState( PageContentWriter.defaultStrokeColor, strokePaint, strokeAlpha, fillAlpha, page );
			}

			strokePaint = newPaint;
		}
	}

	/**
	 * Default color used for filling paths.
	 */
	private static final Color defaultFillColor = Color.white;

	/**
	 * Sets the paint used for filling, writing the color, pattern and alpha
	 * state when the paint changes.
	 */
	public void setFillPaint( Paint newPaint, PDFPage page ) throws PDFException
	{

		if ( !( samePaint( newPaint, fillPaint ) ) )
		{

			double strokeAlpha = 1;
			if ( strokePaint instanceof Color )
			{
				strokeAlpha = ( (Color) strokePaint ).getAlpha() / 255.0;
			}

			if ( newPaint instanceof GradientPaint )
			{
				GradientPaint gPaint = (GradientPaint) newPaint;
				String shapeName = page.useGradientPaint( gPaint );
				writeString( "/Pattern cs\n" );
				writeString( "/" );
				writeString( shapeName );
				writeString( " scn\n" );
			}
			else if ( newPaint instanceof Color )
			{
				Color newColor = (Color) newPaint;

				writeColor( newColor, "rg" );

				double fillAlpha = newColor.getAlpha() / 255.0;

				writeAlphaState( newColor, fillPaint, strokeAlpha, fillAlpha, page );
			}
			else
			{
				writeColor( PageContentWriter.defaultFillColor, "rg" );

				double fillAlpha = PageContentWriter.defaultFillColor.getAlpha() / 255.0;

				writeAlphaState( PageContentWriter.defaultFillColor, fillPaint, strokeAlpha, fillAlpha, page );
			}

			fillPaint = newPaint;
		}

	}

	/**
	 * Applies the specified paint to filling and/or stroking depending on the
	 * current text render mode.
	 */
	public void applyPaint( Paint newPaint, PDFPage page ) throws PDFException
	{
		// Modes that fill set the fill paint, modes that stroke set the stroke paint.
		if ( textRenderMode == TR_FILL || textRenderMode == TR_FILL_STROKE || textRenderMode == TR_FILL_CLIP
				|| textRenderMode == TR_FILL_STROKE_CLIP )
		{
			setFillPaint( newPaint, page );
		}

		if ( textRenderMode == TR_STROKE || textRenderMode == TR_FILL_STROKE || textRenderMode == TR_STROKE_CLIP
				|| textRenderMode == TR_FILL_STROKE_CLIP )
		{
			setStrokePaint( newPaint, page );
		}
	}

	private void writeColor( Color color, String operator )
	{
		writeDouble( color.getRed() / 255.0 );
		writeString( " " );
		writeDouble( color.getGreen() / 255.0 );
		writeString( " " );
		writeDouble( color.getBlue() / 255.0 );
		writeString( " " );
		writeString( operator );
		writeString( "\n" );
	}

	private void writeAlphaState( Color newColor, Paint oldPaint, double strokeAlpha, double fillAlpha, PDFPage page )
			throws PDFException
	{
		// A new ExtGState is requested only when the previous paint was not a Color or its alpha
		// differs, avoiding a "gs" for every color change.
		if ( !( oldPaint instanceof Color ) || newColor.getAlpha() != ( (Color) oldPaint ).getAlpha() )
		{
			String gsName = page.useGState( strokeAlpha, fillAlpha );
			writeString( "/" );
			writeString( gsName );
			writeString( " gs\n" );
		}
	}

	public void addXObjectName( String n )
	{
		if ( xObjectNames == null )
			xObjectNames = new Vector();
		xObjectNames.add( n );
	}

	private boolean samePaint( Paint newPaint, Paint oldPaint )
	{
		if ( newPaint instanceof GradientPaint && oldPaint instanceof GradientPaint )
		{
			return GradientShadingPattern.equalPaints( (GradientPaint) newPaint, (GradientPaint) oldPaint );
		}
		else
		{
			// newPaint must not be null; a null paint throws here.
			return newPaint.equals( oldPaint );
		}
	}

	public static final int TR_FILL = 0;
	public static final int TR_STROKE = 1;
	public static final int TR_FILL_STROKE = 2;
	public static final int TR_INVISIBLE = 3;
	public static final int TR_FILL_CLIP = 4;
	public static final int TR_STROKE_CLIP = 5;
	public static final int TR_FILL_STROKE_CLIP = 6;

	private int textRenderMode = TR_FILL;

	public void setTextRenderMode( int mode )
	{
		if ( mode != textRenderMode )
		{
			// Only writes when the mode changes; the value is written as given, without checking
			// that it is one of the TR constants.
			writeString( mode + " Tr\n" );
			textRenderMode = mode;
		}
	}

	public int getTextRenderMode()
	{
		return textRenderMode;
	}

	public static final String strokeOperator = "S";
	public static final String fillOperator = "f";
	public static final String textMatrixOperator = " Tm";
	public static final String concatMatrixOperator = " cm";
	public static final int FILL_NON_ZERO = 0;
	public static final int FILL_EVEN_ODD = 1;
}
