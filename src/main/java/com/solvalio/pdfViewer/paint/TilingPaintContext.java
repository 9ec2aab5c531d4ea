/*
 * Produces device rasters for a tiling pattern by redrawing the pattern cell's page objects on a
 * grid. getRaster converts the raster's device origin back to user space using userBounds, the
 * device bounds and the scale of transform. It finds where the first cell starts at or before that
 * origin, then draws the cell at each xStep and yStep, scaled by both the device transform and the
 * pattern transform and tinted with the given colour. Only the scale parts of the transforms are
 * used.
 */
package com.solvalio.pdfViewer.paint;

import com.solvalio.pdfViewer.graphics.Graphics2DAdapter;
import com.solvalio.pdfViewer.graphics.PageObject;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.PaintContext;
import java.awt.RenderingHints;
import java.awt.geom.AffineTransform;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.awt.image.ColorModel;
import java.awt.image.Raster;

public class TilingPaintContext implements PaintContext {
	private TilingPattern pattern;
	private Color color;
	private AffineTransform transform;
	private Rectangle2D userBounds;
	private Rectangle2D rbounds;

	public TilingPaintContext(TilingPattern _pattern, Color color, AffineTransform transform, Rectangle2D userBounds, Rectangle2D rbounds){
		pattern = _pattern;
		this.transform = transform;
		this.userBounds = userBounds;
		this.rbounds = rbounds;
		this.color = color;
	}

	public void dispose() {
	}

	public ColorModel getColorModel() {
		return ColorModel.getRGBdefault();
	}

	public Raster getRaster(int x, int y, int w, int h) {
		// With userBounds minX 10, device minX 20, scaleX 2 and x = 30, originX = 10 + 10/2 = 15.
		float originX = (float)(userBounds.getMinX() +
				(x - rbounds.getMinX())/transform.getScaleX());
		// xf indexes the cell containing the origin: bounds x 0, width 8 and originX 15 give xf =
		// 1, so fillX = 8 - 15 = -7 and the first cell starts 7 units left of the raster.
		float xf = (float)Math.floor((originX - pattern.bounds.x)/pattern.bounds.width);
		double fillX =  pattern.bounds.x + pattern.bounds.width * xf - originX;
		
		float originY = (float)(userBounds.getMinY() +
				(y - rbounds.getMinY())/transform.getScaleY());
		float yf = (float)Math.floor((originY - pattern.bounds.y)/pattern.bounds.height);
		double fillY =  pattern.bounds.y + pattern.bounds.height * yf- originY;

		BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB);

		// Steps are scaled by the pattern transform and made positive so the loops below always
		// advance.
		double stepX = Math.abs(pattern.xStep * pattern.transform.getScaleX());
		double stepY = Math.abs(pattern.yStep * pattern.transform.getScaleY());
		// The check also catches a zero or NaN step, so an empty transparent raster is returned
		// instead of looping forever.
		if (!(stepX > 0) || !(stepY > 0)) {
			return img.getRaster();
		}

		Graphics2D graphics = img.createGraphics();
		graphics.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
				RenderingHints.VALUE_ANTIALIAS_ON);
		graphics.setRenderingHint(RenderingHints.KEY_FRACTIONALMETRICS,
				RenderingHints.VALUE_FRACTIONALMETRICS_ON);

		graphics.scale(transform.getScaleX(), transform.getScaleY());
		graphics.scale(pattern.transform.getScaleX(), pattern.transform.getScaleY());

		// i + stepX > i ends the loop once the step is too small to change i at its magnitude in
		// floating point.
		for(double i = fillX; i < w/transform.getScaleX() && i + stepX > i; i += stepX){
			for(double j = fillY; j < h/transform.getScaleY() && j + stepY > j; j += stepY){
				// Each cell draws on its own copy so its translation does not pile onto the next
				// cell's.
				Graphics2D g = (Graphics2D)graphics.create();

				// move to the tile position
				g.translate(i/pattern.transform.getScaleX(), j/pattern.transform.getScaleY());
				Graphics2DAdapter g2da = new Graphics2DAdapter(g);

				// The colour is set as both the current and the default colour, so the cell's
				// objects draw in it.
				g2da.setColor(color);
				g2da.setDefaultColor(color);
				
				for(int l = 0; l < pattern.elements.size(); l++){
					((PageObject)pattern.elements.elementAt(l)).draw(g2da);
				}
			}
		}

		return img.getRaster();
	}

}
