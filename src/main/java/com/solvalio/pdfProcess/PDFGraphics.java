/*
 * Keeps the Java 2D drawing state (transform, clip, paint, font, stroke, composite) in the object
 * and turns each drawing call into a call on the page: shapes and strokes go to fillShape, plain
 * strings to drawText, images to drawImage. Shapes, strings and images are handed over in user
 * space together with the current transform, while the clip and hit tests work in page space. The
 * clip is written lazily: each paint first calls applyClip, which compares it with the clip the
 * content stream already holds. create hands out copies that share the page and stream, and
 * dispose releases nothing.
 */
package com.solvalio.pdfProcess;

import com.solvalio.pdf.PDFException;
import com.solvalio.pdfProcess.export.PageContentWriter;
import com.solvalio.pdfProcess.export.PdfFontMetrics;
import com.solvalio.pdfProcess.fonts.FontMetricTable;
import com.solvalio.pdfProcess.impl.FontMapper;

import java.awt.AlphaComposite;
import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Composite;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GraphicsConfiguration;
import java.awt.Image;
import java.awt.Paint;
import java.awt.Polygon;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.Shape;
import java.awt.Stroke;
import java.awt.font.FontRenderContext;
import java.awt.font.GlyphVector;
import java.awt.font.TextLayout;
import java.awt.geom.AffineTransform;
import java.awt.geom.Arc2D;
import java.awt.geom.Area;
import java.awt.geom.Ellipse2D;
import java.awt.geom.Line2D;
import java.awt.geom.NoninvertibleTransformException;
import java.awt.geom.Path2D;
import java.awt.geom.RoundRectangle2D;
import java.awt.image.BufferedImage;
import java.awt.image.BufferedImageOp;
import java.awt.image.ColorModel;
import java.awt.image.ImageObserver;
import java.awt.image.RenderedImage;
import java.awt.image.WritableRaster;
import java.awt.image.renderable.RenderableImage;
import java.text.AttributedCharacterIterator;
import java.util.Map;

/**
 * A Graphics2D that draws on a PDFPage through the page's content stream. User space is the
 * page's: origin at the top left of the crop box, y down, one unit per point. Text in a font that
 * maps to one of the standard 14 fonts is written as text and measured with the font's metric
 * table; other text is drawn as glyph outlines. Lines are filled as the outline of the stroke.
 * The alpha of a colour and of an AlphaComposite make the paint transparent.
 */
public class PDFGraphics extends Graphics2D {
	/**
	 * The font each new graphics starts with: 12 points, plain.
	 */
	public static final Font HELVETICA = new Font("Helvetica", Font.PLAIN, 12);

	/**
	 * Every image path ends in one of the two page.drawImage calls, and both pass this, so all
	 * images drawn here are deflate-compressed.
	 */
	private static final ImageParam IMAGE_PARAM = new ImageParam(PDFPage.COMPRESSION_DEFLATE);

	/**
	 * Built once when the class loads and returned by getDeviceConfiguration for every instance.
	 */
	private static final GraphicsConfiguration DEVICE = new BufferedImage(1, 1, BufferedImage.TYPE_INT_ARGB)
			.createGraphics().getDeviceConfiguration();

	private PDFPage page;
	/**
	 * Shared with every copy from create; applyClip reads its clip field to learn which clip was
	 * written last.
	 */
	private PageContentWriter contentStream;
	/**
	 * Maps user space to page space and starts as identity, so user space is page space until
	 * translate, scale and the like change it in place; getTransform and create hand out copies of
	 * it.
	 */
	private AffineTransform transform = new AffineTransform();
	/**
	 * In page space, or null for none. A clip is replaced, never changed, because the content
	 * stream keeps the one last written.
	 */
	private Area clip;
	/**
	 * setColor sets both this and color; setPaint changes color only when given a Color, so after
	 * a gradient getColor still returns the last plain colour.
	 */
	private Paint paint = Color.black;
	private Color color = Color.black;
	private Color background = Color.white;
	private Font font = HELVETICA;
	private Stroke stroke = new BasicStroke();
	private Composite composite = AlphaComposite.SrcOver;
	/**
	 * Only stored and handed back; create gives each copy its own clone, so hints set on a copy
	 * stay on it.
	 */
	private RenderingHints hints = new RenderingHints(null);

	public PDFGraphics(PDFPage page, PageContentWriter contentStream) {
		this.page = page;
		this.contentStream = contentStream;
	}

	/**
	 * Writes this graphics' clip to the content stream when the stream holds another one.
	 */
	private void applyClip() {
		// A null clip counts as different whenever the stream holds any clip, and a set clip is
		// written unless it equals the stream's.
		if (clip == null ? contentStream.clip != null : !clip.equals(contentStream.clip)) {
			try {
				page.setClip(clip);
			} catch (PDFException pe) {
				// Graphics2D methods declare no checked exceptions, so the PDFException is
				// rethrown unchecked; only its message is kept, not the exception as a cause.
				throw new RuntimeException(pe.getMessage());
			}
		}
	}

	/**
	 * The paint in page space, with the alpha of the composite applied to a colour.
	 */
	private Paint getPagePaint() {
		// The gradient's end points are mapped through the transform so they line up with shapes
		// in page space; a translate of (10, 20) moves point (0, 0) to (10, 20). The composite's
		// alpha is not applied to gradients.
		if (paint instanceof GradientPaint) {
			GradientPaint gp = (GradientPaint) paint;
			return new GradientPaint(transform.transform(gp.getPoint1(), null), gp.getColor1(),
					transform.transform(gp.getPoint2(), null), gp.getColor2(), gp.isCyclic());
		}
		// Only a Color with an AlphaComposite below 1 changes: colour alpha 200 under composite
		// alpha 0.5 becomes round(100.0) = 100. Any other composite, or alpha 1, returns the paint
		// as it is.
		if (paint instanceof Color && composite instanceof AlphaComposite) {
			float alpha = ((AlphaComposite) composite).getAlpha();
			if (alpha < 1) {
				Color c = (Color) paint;
				return new Color(c.getRed(), c.getGreen(), c.getBlue(), Math.round(c.getAlpha() * alpha));
			}
		}
		return paint;
	}

	public void fill(Shape s) {
		applyClip();
		// The shape goes over in user space with the current transform, so the mapping to page
		// space happens in fillShape.
		page.fillShape(s, getPagePaint(), 0, 0, transform);
	}

	public void draw(Shape s) {
		// The outline is built in user space before the transform applies, so scaling scales line
		// width too: a 1-wide BasicStroke under scale(2, 2) fills a band 2 points wide.
		fill(stroke.createStrokedShape(s));
	}

	public void drawString(String str, float x, float y) {
		applyClip();
		try {
			// The string goes over with the current font, x and y being its baseline start in user
			// space.
			page.drawText(str, font, getPagePaint(), x, y, transform);
		} catch (PDFException pe) {
			throw new RuntimeException(pe.getMessage());
		}
	}

	public void drawString(String str, int x, int y) {
		drawString(str, (float) x, (float) y);
	}

	/**
	 * Styled text is drawn as outlines.
	 */
	public void drawString(AttributedCharacterIterator iterator, float x, float y) {
		// TextLayout rejects empty text with an IllegalArgumentException, so an empty iterator
		// draws nothing.
		if (iterator.getEndIndex() > iterator.getBeginIndex()) {
			TextLayout layout = new TextLayout(iterator, getFontRenderContext());
			// The layout's outline has its baseline origin at (0, 0); the translation moves that
			// origin to (x, y).
			fill(layout.getOutline(AffineTransform.getTranslateInstance(x, y)));
		}
	}

	public void drawString(AttributedCharacterIterator iterator, int x, int y) {
		drawString(iterator, (float) x, (float) y);
	}

	public void drawGlyphVector(GlyphVector g, float x, float y) {
		// Glyph vectors are always filled as outlines, never written as text.
		fill(g.getOutline(x, y));
	}

	public boolean drawImage(Image img, int x, int y, int width, int height, Color bgcolor, ImageObserver observer) {
		// A zero or negative size draws nothing; true is returned either way, because the image is
		// written at once and the observer is never called.
		if (width > 0 && height > 0) {
			applyClip();
			try {
				page.drawImage(img, x, y, width, height, bgcolor, transform, IMAGE_PARAM);
			} catch (PDFException pe) {
				throw new RuntimeException(pe.getMessage());
			}
		}
		return true;
	}

	public boolean drawImage(Image img, int x, int y, int width, int height, ImageObserver observer) {
		return drawImage(img, x, y, width, height, null, observer);
	}

	/**
	 * At the image's own size in pixels.
	 */
	public boolean drawImage(Image img, int x, int y, Color bgcolor, ImageObserver observer) {
		applyClip();
		try {
			page.drawImage(img, x, y, bgcolor, transform, IMAGE_PARAM);
		} catch (PDFException pe) {
			throw new RuntimeException(pe.getMessage());
		}
		return true;
	}

	public boolean drawImage(Image img, int x, int y, ImageObserver observer) {
		return drawImage(img, x, y, null, observer);
	}

	public boolean drawImage(Image img, AffineTransform xform, ImageObserver obs) {
		// The saved reference stays untouched because concatenation works on a copy; restoring it
		// afterwards undoes xform for later calls.
		AffineTransform saved = transform;
		transform = new AffineTransform(transform);
		if (xform != null) {
			transform.concatenate(xform);
		}
		drawImage(img, 0, 0, null, obs);
		transform = saved;
		return true;
	}

	/**
	 * The source rectangle is copied into an image of its own, which is drawn scaled into the
	 * destination rectangle; swapped corners flip it.
	 */
	public boolean drawImage(Image img, int dx1, int dy1, int dx2, int dy2, int sx1, int sy1, int sx2, int sy2,
			Color bgcolor, ImageObserver observer) {
		// Example: source (10, 10)-(30, 20) gives a 20 by 10 part; destination x from 100 to 60
		// gives an x scale of -40 / 20 = -2 from 100, so the part is drawn mirrored between 100
		// and 60.
		int sw = Math.abs(sx2 - sx1);
		int sh = Math.abs(sy2 - sy1);
		// An empty source or destination rectangle draws nothing and still reports success.
		if (sw == 0 || sh == 0 || dx1 == dx2 || dy1 == dy2) {
			return true;
		}
		BufferedImage part = new BufferedImage(sw, sh, BufferedImage.TYPE_INT_ARGB);
		Graphics2D g = part.createGraphics();
		// Swapped source corners already flip the copy here, before the destination scale is
		// applied.
		g.drawImage(img, 0, 0, sw, sh, sx1, sy1, sx2, sy2, null);
		g.dispose();
		AffineTransform xform = AffineTransform.getTranslateInstance(dx1, dy1);
		xform.scale((double) (dx2 - dx1) / sw, (double) (dy2 - dy1) / sh);
		AffineTransform saved = transform;
		transform = new AffineTransform(transform);
		transform.concatenate(xform);
		drawImage(part, 0, 0, bgcolor, observer);
		transform = saved;
		return true;
	}

	public boolean drawImage(Image img, int dx1, int dy1, int dx2, int dy2, int sx1, int sy1, int sx2, int sy2,
			ImageObserver observer) {
		return drawImage(img, dx1, dy1, dx2, dy2, sx1, sy1, sx2, sy2, null, observer);
	}

	public void drawImage(BufferedImage img, BufferedImageOp op, int x, int y) {
		// The filter runs in memory first; a null destination makes it create the result image.
		drawImage(op == null ? img : op.filter(img, null), x, y, null);
	}

	public void drawRenderedImage(RenderedImage img, AffineTransform xform) {
		BufferedImage bi;
		if (img instanceof BufferedImage) {
			bi = (BufferedImage) img;
		} else {
			ColorModel cm = img.getColorModel();
			WritableRaster raster = cm.createCompatibleWritableRaster(img.getWidth(), img.getHeight());
			// The translated child puts the raster's origin at the image's min x and y, so
			// copyData's coordinates land at raster (0, 0).
			img.copyData(raster.createWritableTranslatedChild(img.getMinX(), img.getMinY()));
			bi = new BufferedImage(cm, raster, cm.isAlphaPremultiplied(), null);
		}
		// The copy starts at (0, 0), so xform alone places it.
		drawImage(bi, xform, null);
	}

	public void drawRenderableImage(RenderableImage img, AffineTransform xform) {
		drawRenderedImage(img.createDefaultRendering(), xform);
	}

	public void drawLine(int x1, int y1, int x2, int y2) {
		draw(new Line2D.Float(x1, y1, x2, y2));
	}

	public void fillRect(int x, int y, int width, int height) {
		fill(new Rectangle(x, y, width, height));
	}

	public void clearRect(int x, int y, int width, int height) {
		// The paint is swapped for the background and put back; the background still gets the
		// composite's alpha in getPagePaint.
		Paint saved = paint;
		paint = background;
		fillRect(x, y, width, height);
		paint = saved;
	}

	public void drawRoundRect(int x, int y, int width, int height, int arcWidth, int arcHeight) {
		draw(new RoundRectangle2D.Float(x, y, width, height, arcWidth, arcHeight));
	}

	public void fillRoundRect(int x, int y, int width, int height, int arcWidth, int arcHeight) {
		fill(new RoundRectangle2D.Float(x, y, width, height, arcWidth, arcHeight));
	}

	public void drawOval(int x, int y, int width, int height) {
		draw(new Ellipse2D.Float(x, y, width, height));
	}

	public void fillOval(int x, int y, int width, int height) {
		fill(new Ellipse2D.Float(x, y, width, height));
	}

	public void drawArc(int x, int y, int width, int height, int startAngle, int arcAngle) {
		// An open arc for the outline, and a pie for the fill so the filled arc reaches the
		// centre.
		draw(new Arc2D.Float(x, y, width, height, startAngle, arcAngle, Arc2D.OPEN));
	}

	public void fillArc(int x, int y, int width, int height, int startAngle, int arcAngle) {
		fill(new Arc2D.Float(x, y, width, height, startAngle, arcAngle, Arc2D.PIE));
	}

	public void drawPolyline(int[] xPoints, int[] yPoints, int nPoints) {
		// Zero points draws nothing; unlike drawPolygon the path is not closed back to its first
		// point.
		if (nPoints > 0) {
			Path2D path = new Path2D.Float();
			path.moveTo(xPoints[0], yPoints[0]);
			for (int i = 1; i < nPoints; i++) {
				path.lineTo(xPoints[i], yPoints[i]);
			}
			draw(path);
		}
	}

	public void drawPolygon(int[] xPoints, int[] yPoints, int nPoints) {
		draw(new Polygon(xPoints, yPoints, nPoints));
	}

	public void fillPolygon(int[] xPoints, int[] yPoints, int nPoints) {
		fill(new Polygon(xPoints, yPoints, nPoints));
	}

	/**
	 * What is already written cannot be read back, so nothing is copied.
	 */
	public void copyArea(int x, int y, int width, int height, int dx, int dy) {
	}

	public boolean hit(Rectangle rect, Shape s, boolean onStroke) {
		if (onStroke) {
			s = stroke.createStrokedShape(s);
		}
		// The rectangle is taken in page space as it is and only the shape is mapped; the clip
		// plays no part.
		return transform.createTransformedShape(s).intersects(rect);
	}

	public GraphicsConfiguration getDeviceConfiguration() {
		return DEVICE;
	}

	public Graphics create() {
		PDFGraphics g = new PDFGraphics(page, contentStream);
		g.transform = new AffineTransform(transform);
		// Sharing the Area is harmless because a clip is only ever replaced; paint, font, stroke
		// and composite are shared by reference too.
		g.clip = clip;
		g.paint = paint;
		g.color = color;
		g.background = background;
		g.font = font;
		g.stroke = stroke;
		g.composite = composite;
		g.hints = (RenderingHints) hints.clone();
		return g;
	}

	public void dispose() {
	}

	public Shape getClip() {
		if (clip == null) {
			return null;
		}
		try {
			// Maps the page-space clip back into the present user space: page clip (0, 0, 100,
			// 100) under translate(10, 10) gives (-10, -10, 100, 100). A transform that cannot be
			// inverted, such as scale(0, 0), gives null, which reads like no clip.
			return transform.createInverse().createTransformedShape(clip);
		} catch (NoninvertibleTransformException e) {
			return null;
		}
	}

	public Rectangle getClipBounds() {
		Shape s = getClip();
		return s == null ? null : s.getBounds();
	}

	public void setClip(Shape s) {
		// The shape is fixed in page space at once, so later changes to the transform do not move
		// the clip.
		clip = s == null ? null : new Area(transform.createTransformedShape(s));
	}

	public void setClip(int x, int y, int width, int height) {
		setClip(new Rectangle(x, y, width, height));
	}

	public void clip(Shape s) {
		if (s == null) {
			clip = null;
			return;
		}
		// The new area is intersected in page space and then replaces the field, so any copy
		// sharing the old Area keeps its own clip.
		Area a = new Area(transform.createTransformedShape(s));
		if (clip != null) {
			a.intersect(clip);
		}
		clip = a;
	}

	public void clipRect(int x, int y, int width, int height) {
		clip(new Rectangle(x, y, width, height));
	}

	public void translate(int x, int y) {
		transform.translate(x, y);
	}

	public void translate(double tx, double ty) {
		transform.translate(tx, ty);
	}

	public void rotate(double theta) {
		transform.rotate(theta);
	}

	public void rotate(double theta, double x, double y) {
		transform.rotate(theta, x, y);
	}

	public void scale(double sx, double sy) {
		transform.scale(sx, sy);
	}

	public void shear(double shx, double shy) {
		transform.shear(shx, shy);
	}

	public void transform(AffineTransform tx) {
		transform.concatenate(tx);
	}

	public void setTransform(AffineTransform tx) {
		transform = new AffineTransform(tx);
	}

	public AffineTransform getTransform() {
		return new AffineTransform(transform);
	}

	public Color getColor() {
		return color;
	}

	public void setColor(Color c) {
		// A null colour is ignored and leaves both colour and paint as they were.
		if (c != null) {
			color = c;
			paint = c;
		}
	}

	public Paint getPaint() {
		return paint;
	}

	public void setPaint(Paint p) {
		if (p != null) {
			paint = p;
			if (p instanceof Color) {
				color = (Color) p;
			}
		}
	}

	/**
	 * A content stream has no XOR mode: painting stays plain.
	 */
	public void setXORMode(Color c1) {
	}

	public void setPaintMode() {
	}

	public Composite getComposite() {
		return composite;
	}

	public void setComposite(Composite comp) {
		// A null or non-AlphaComposite composite is accepted; getPagePaint then applies no alpha.
		composite = comp;
	}

	public Color getBackground() {
		return background;
	}

	public void setBackground(Color c) {
		background = c;
	}

	public Stroke getStroke() {
		return stroke;
	}

	public void setStroke(Stroke s) {
		stroke = s;
	}

	public Font getFont() {
		return font;
	}

	public void setFont(Font f) {
		if (f != null) {
			font = f;
		}
	}

	/**
	 * For a standard 14 font the widths of its table, else those of the AWT font.
	 */
	public FontMetrics getFontMetrics(Font f) {
		String name = FontMapper.mapFont(f);
		if (name == null) {
			// For fonts without a standard 14 match, widths come from the AWT font under this
			// graphics' render context.
			return new PdfFontMetrics(f, getFontRenderContext());
		}
		return new Standard14Metrics(f, name);
	}

	public FontRenderContext getFontRenderContext() {
		// A new context each call: identity transform, antialiased, with fractional metrics.
		return new FontRenderContext(null, true, true);
	}

	public Object getRenderingHint(RenderingHints.Key hintKey) {
		return hints.get(hintKey);
	}

	public void setRenderingHint(RenderingHints.Key hintKey, Object hintValue) {
		hints.put(hintKey, hintValue);
	}

	public void setRenderingHints(Map<?, ?> h) {
		// Replaces every hint, whereas addRenderingHints merges the new ones into those already
		// set.
		hints.clear();
		hints.putAll(h);
	}

	public void addRenderingHints(Map<?, ?> h) {
		hints.putAll(h);
	}

	public RenderingHints getRenderingHints() {
		return (RenderingHints) hints.clone();
	}

	/**
	 * The metrics of a standard 14 font, from its table scaled to the size of the AWT font.
	 */
	private static class Standard14Metrics extends FontMetrics {
		private String name;
		private FontMetricTable table;
		private float scale;

		Standard14Metrics(Font font, String name) {
			super(font);
			this.name = name;
			table = FontMapper.getMetrics(name);
			// The table's numbers are per 1000 units of the font size: at size 12 the scale is
			// 0.012, so a table ascent of 700 gives round(8.4) = 8.
			scale = font.getSize2D() / 1000;
		}

		public int getAscent() {
			return Math.round(table.ascent * scale);
		}

		public int getDescent() {
			return Math.round(table.descent * scale);
		}

		public int getLeading() {
			// With zero leading, getHeight comes to ascent plus descent.
			return 0;
		}

		public int getMaxAscent() {
			return Math.round(table.fontBBoxTop * scale);
		}

		public int getMaxDescent() {
			return Math.round(table.fontBBoxBottom * scale);
		}

		public int charWidth(char ch) {
			// Each width is rounded once per call, so single-character widths need not add up to
			// stringWidth: three characters 0.4 wide each give 0 apiece but round(1.2) = 1
			// together.
			return stringWidth(String.valueOf(ch));
		}

		public int charsWidth(char[] data, int off, int len) {
			return stringWidth(new String(data, off, len));
		}

		public int stringWidth(String str) {
			// The width from FontMapper is in table units and is scaled to the font size before
			// rounding.
			return Math.round(FontMapper.getStringWidth(name, str) * scale);
		}
	}
}
