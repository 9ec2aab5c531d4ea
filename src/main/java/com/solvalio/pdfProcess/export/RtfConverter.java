/*
 * Reads an RTF file into a Swing document, builds the editor kit's view tree and paints its leaf
 * views onto pages appended to the PDF document. print sizes the view to the imageable area and
 * opens the first page. printView then walks the tree depth-first. The fields graphics and
 * currentY are shared between the two methods, so print must run first. currentY is the document
 * y-coordinate at the top of the current page. A leaf that ends below that page opens a new page
 * shifted so that the leaf starts at its top.
 */
package com.solvalio.pdfProcess.export;

import com.solvalio.pdf.PDFException;
import com.solvalio.pdfProcess.PDFDocument;

import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.print.PageFormat;
import java.io.FileInputStream;
import java.io.IOException;

import javax.swing.text.BadLocationException;
import javax.swing.text.Document;
import javax.swing.text.Element;
import javax.swing.text.View;
import javax.swing.text.rtf.RTFEditorKit;

public class RtfConverter 
	{
	private String filePath;
	private PDFDocument document;
	private PageFormat pageFormat;
	private Graphics2D graphics;
	private int currentY;

	public RtfConverter( PDFDocument doc , String filePath , PageFormat pf )
		{
		this.document = doc;
		this.pageFormat = pf;
		this.filePath = filePath;
		}

	public void print() throws PDFException , IOException , BadLocationException
		{
		RTFEditorKit rtfEditor = new RTFEditorKit();
		Document rtfDoc = rtfEditor.createDefaultDocument();

		FileInputStream fis = new FileInputStream( filePath );
		rtfEditor.read( fis , rtfDoc , 0 );
		fis.close();
		
		Element headerElement = rtfDoc.getDefaultRootElement();
		EmptyView rootView = new EmptyView( headerElement , rtfEditor.getViewFactory() );
		View docView = rtfEditor.getViewFactory().create( headerElement );
		docView.setParent( rootView );
		
		// Sizing the view lets it lay out its children against the imageable width, so the child
		// allocations below fall within this area.
		docView.setSize( ( float ) pageFormat.getImageableWidth() , ( float ) pageFormat.getImageableHeight() );
		graphics = document.appendNewPage( pageFormat.getWidth() , pageFormat.getHeight() ).createGraphics();
		// The clip is set in page coordinates before the translate, which then maps view point
		// (0,0) to the imageable origin, for example (72,72).
		graphics.setClip( ( int ) pageFormat.getImageableX() , ( int ) pageFormat.getImageableY() , ( int ) pageFormat.getImageableWidth() , ( int ) pageFormat.getImageableHeight() );
		graphics.translate( pageFormat.getImageableX() , pageFormat.getImageableY() );
		// The first page shows document y from 0 up to the imageable height.
		currentY = 0;
		
		printView( docView , new Rectangle( 0 , 0 , ( int ) pageFormat.getImageableWidth() , ( int ) pageFormat.getImageableHeight() ) );
		}

	private void printView( View v , Shape allocation ) throws PDFException
		{
		if ( v.getViewCount() > 0 )
			{
			for ( int i = 0; i < v.getViewCount(); i++ )
				{
				// Children without an allocation return null and are not visited.
				Shape childAllocation = v.getChildAllocation( i , allocation );
				if ( childAllocation != null )
					printView( v.getView( i ) , childAllocation );
				}
			}
		else
			{
			// Skips leaves lying wholly above the current page top; such leaves are not painted.
			if ( allocation.getBounds().getMaxY() < currentY )
				return;
			// A leaf taller than a page cannot fit on any single page, so when it starts on the
			// current page it is painted there and clipped.
			if ( allocation.getBounds().getHeight() > pageFormat.getImageableHeight() && allocation.getBounds().getY() < currentY + pageFormat.getImageableHeight() )
				{
				v.paint( graphics , allocation );
				return;
				}

			// Fits when the leaf's bottom is within the page bottom. With height 648 and currentY
			// 0, a leaf at y 630 and height 20 ends at 650, so it goes to a new page.
			if ( allocation.getBounds().getMaxY() <= currentY + pageFormat.getImageableHeight() )
				{
				v.paint( graphics , allocation );
				return;
				}
			else
				{
				// the leaf view does not fit on the current page: start a new one at its top
				graphics = document.appendNewPage( pageFormat.getWidth() , pageFormat.getHeight() ).createGraphics();
				graphics.setClip( ( int ) pageFormat.getImageableX() , ( int ) pageFormat.getImageableY() , ( int ) pageFormat.getImageableWidth() , ( int ) pageFormat.getImageableHeight() );
				graphics.translate( pageFormat.getImageableX() , pageFormat.getImageableY() );
				// In that example currentY becomes 630, and the translate by -630 paints the leaf
				// at the new page's top. The cast drops any fractional part of y.
				currentY = ( int ) allocation.getBounds().getY();
				graphics.translate( 0 , -currentY );
				v.paint( graphics , allocation );
				}
			}
		}

	}
