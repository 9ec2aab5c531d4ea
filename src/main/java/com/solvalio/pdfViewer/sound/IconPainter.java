package com.solvalio.pdfViewer.sound;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.geom.Arc2D;
import java.awt.geom.GeneralPath;

/**
 * Draws the icons that Text and Sound annotations show: a filled outline in the annotation's
 * colour, then the outline and the inner lines in the outline colour.
 */
public class IconPainter {
	/** A sheet with a folded corner and three lines of text. */
	public static final IconPainter NOTE = new IconPainter(18, 20,
			path(new float[] { 0, 0, 12, 0, 17, 5, 17, 19, 0, 19 }),
			path(new float[] { 12, 0, 12, 5, 17, 5 }, new float[] { 3, 8, 14, 8 }, new float[] { 3, 11, 14, 11 },
					new float[] { 3, 14, 14, 14 }));

	/** A loudspeaker with two sound waves. */
	public static final IconPainter SPEAKER = new IconPainter(20, 18,
			path(new float[] { 1, 6, 5, 6, 10, 1, 10, 17, 5, 12, 1, 12 }), waves());

	private int width;
	private int height;
	private GeneralPath body;
	private GeneralPath lines;

	private IconPainter(int width, int height, GeneralPath body, GeneralPath lines) {
		this.width = width;
		this.height = height;
		this.body = body;
		this.lines = lines;
	}

	/**
	 * A path of one closed polygon, or, given several point lists, of that many open polylines.
	 */
	private static GeneralPath path(float[]... polylines) {
		// Each point list starts its own subpath. Only a single list is closed, so the inner lines
		// stay open.
		GeneralPath path = new GeneralPath();
		for (float[] points : polylines) {
			path.moveTo(points[0], points[1]);
			// Points are x, y pairs, so each list needs an even length of at least two.
			for (int i = 2; i < points.length; i += 2) {
				path.lineTo(points[i], points[i + 1]);
			}
		}
		if (polylines.length == 1) {
			path.closePath();
		}
		return path;
	}

	private static GeneralPath waves() {
		GeneralPath path = new GeneralPath();
		// Arcs from -45 to 45 degrees around the same centre, 10, 9: the first has radius 4, the
		// second radius 7. Not connected to each other.
		path.append(new Arc2D.Double(6, 5, 8, 8, -45, 90, Arc2D.OPEN), false);
		path.append(new Arc2D.Double(3, 2, 14, 14, -45, 90, Arc2D.OPEN), false);
		return path;
	}

	/**
	 * Draws the icon with its top left corner at x, y.
	 * 
	 * @param screen whether g draws on the screen; the icon looks the same in print
	 */
	public void paint(Graphics g, int x, int y, Color fill, Color outline, boolean screen) {
		Graphics2D g2 = (Graphics2D) g.create();
		// The paths are in icon units from 0, 0; translating places them at x, y without changing
		// them.
		g2.translate(x, y);
		g2.setColor(fill);
		// Filled before stroking so the outline stays on top.
		g2.fill(body);
		g2.setColor(outline);
		g2.draw(body);
		g2.draw(lines);
		g2.dispose();
	}

	public int getWidth() {
		return width;
	}

	public int getHeight() {
		return height;
	}
}
