package com.solvalio.pdf.ui;

import java.awt.Shape;
import java.awt.geom.AffineTransform;
import java.awt.geom.GeneralPath;
import java.awt.geom.NoninvertibleTransformException;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.util.Vector;

/**
 * A run of shown text with the place of each glyph: what a font lays out for one string, and
 * what text extraction, selection and search work on.
 * <p>
 * The run has its own space: x goes along the baseline from the run's start, y goes down, so the
 * glyphs reach up to -ascent and down to descent. transform places that space on the page (y
 * down, as page display coordinates).
 */
public class TextSearcher implements Comparable {
	private static int runCount;

	private String text;
	private double width;
	private Vector<Double> positions;
	private double ascent;
	private double descent;
	private double spaceWidth;
	private AffineTransform placement = new AffineTransform();
	/**
	 * Order of creation, which breaks ties between runs at the same place.
	 */
	private int sequence;

	/**
	 * @param positions the start of each glyph along the baseline
	 */
	public TextSearcher(String text, double width, Vector<Double> positions, double ascent, double descent, double spaceWidth) {
		this.text = text;
		this.width = width;
		this.positions = positions;
		this.ascent = ascent;
		this.descent = descent;
		this.spaceWidth = spaceWidth;
		// Synchronized on the class so that no two runs ever share a sequence number, which
		// compareTo relies on for runs at the same place.
		synchronized (TextSearcher.class) {
			sequence = runCount++;
		}
	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}

	/**
	 * Places the run further: at is applied after the run's present placement.
	 */
	public void transform(AffineTransform at) {
		placement.preConcatenate(at);
	}

	/**
	 * The corners of the run on the page: top left, top right, bottom right, bottom left.
	 */
	public Point2D.Double[] getPoints() {
		// compareTo takes the height from points 0 and 3, and getShape joins the points in this
		// order.
		Point2D.Double[] points = { new Point2D.Double(0, -ascent), new Point2D.Double(width, -ascent),
				new Point2D.Double(width, descent), new Point2D.Double(0, descent) };
		for (int i = 0; i < points.length; i++) {
			placement.transform(points[i], points[i]);
		}
		return points;
	}

	public Point2D.Double[] getQuadrilateral() {
		return getPoints();
	}

	/**
	 * The area the run covers on the page.
	 */
	public Shape getShape() {
		Point2D.Double[] p = getPoints();
		GeneralPath path = new GeneralPath();
		path.moveTo((float) p[0].x, (float) p[0].y);
		for (int i = 1; i < p.length; i++) {
			path.lineTo((float) p[i].x, (float) p[i].y);
		}
		path.closePath();
		return path;
	}

	/**
	 * Where character i starts along the baseline. When the text and the glyphs differ in number
	 * (a ligature, a ToUnicode entry of several characters), the characters share the glyphs in
	 * proportion.
	 */
	private double charStart(int i) {
		int length = text.length();
		if (i >= length) {
			return width;
		}
		// Integer division gives several characters the same glyph: 4 characters on 2 glyphs start
		// at glyphs 0, 0, 1 and 1.
		int glyphs = positions.size();
		if (glyphs == 0) {
			// With no glyph positions the characters share the width evenly: width 30 and 3
			// characters put character 1 at 10.
			return width * i / length;
		}
		return positions.get(glyphs == length ? i : i * glyphs / length).doubleValue();
	}

	/**
	 * The part of the run holding characters start to end - 1.
	 */
	public TextSearcher subRun(int start, int end) {
		// Needs 0 <= start <= end <= text length, or substring throws; start == end gives an empty
		// run of width 0.
		double x0 = charStart(start);
		double x1 = charStart(end);
		Vector<Double> sub = new Vector<Double>();
		for (int i = start; i < end; i++) {
			sub.add(new Double(charStart(i) - x0));
		}
		TextSearcher run = new TextSearcher(text.substring(start, end), x1 - x0, sub, ascent, descent, spaceWidth);
		run.placement = new AffineTransform(placement);
		// The shift is applied in run space, before the placement, so the part moves along its own
		// baseline.
		run.placement.translate(x0, 0);
		return run;
	}

	/**
	 * The characters of the run whose middle lies in the rectangle (page space), as a run of
	 * their own; null when there are none.
	 */
	public TextSearcher select(Rectangle2D rect) {
		int first = -1;
		int last = -1;
		for (int i = 0; i < text.length(); i++) {
			// The middle of each character is taken halfway up its box, halfway between -ascent
			// and descent.
			Point2D.Double middle = new Point2D.Double((charStart(i) + charStart(i + 1)) / 2, (descent - ascent) / 2);
			placement.transform(middle, middle);
			if (rect.contains(middle)) {
				if (first < 0) {
					first = i;
				}
				last = i;
			}
		}
		// Characters between the first and the last selected ones are included even when their own
		// middle lies outside.
		return first < 0 ? null : subRun(first, last + 1);
	}

	/**
	 * Reading order: runs whose baselines are within half a line of each other are on one line,
	 * and go left to right; lines go top to bottom. Runs at the same place keep the order they
	 * were made in.
	 */
	public int compareTo(Object o) {
		TextSearcher other = (TextSearcher) o;
		Point2D a = placement.transform(new Point2D.Double(), null);
		Point2D b = other.placement.transform(new Point2D.Double(), null);
		// The smaller height of the two runs is the line height, so a small run next to a tall one
		// must lie closer to count as the same line.
		double lineHeight = Math.min(Math.abs(getPoints()[3].y - getPoints()[0].y),
				Math.abs(other.getPoints()[3].y - other.getPoints()[0].y));
		if (Math.abs(a.getY() - b.getY()) > lineHeight / 2) {
			return a.getY() < b.getY() ? -1 : 1;
		}
		if (a.getX() != b.getX()) {
			return a.getX() < b.getX() ? -1 : 1;
		}
		// Returns 0 only for a run compared with itself, since sequences are unique.
		return sequence < other.sequence ? -1 : (sequence > other.sequence ? 1 : 0);
	}

	/**
	 * Joins runs that follow each other on one line into one run per line, in the order given.
	 * A run continues the one before when its start lies on that run's baseline (within half its
	 * height), at or after its start, and it runs the same way.
	 * 
	 * @param addSpaces puts a space between two joined runs with a gap of more than half a space
	 *            (the smallest space of the line's runs) between them
	 */
	public static Vector group(Vector runs, boolean addSpaces) {
		Vector lines = new Vector();
		TextSearcher line = null;
		for (int i = 0; i < runs.size(); i++) {
			TextSearcher run = (TextSearcher) runs.get(i);
			if (line != null && line.append(run, addSpaces)) {
				continue;
			}
			// Each line starts as a copy with its own positions vector, because append adds to it
			// and the given runs must stay as they are.
			line = new TextSearcher(run.text, run.width, new Vector<Double>(run.positions), run.ascent, run.descent, run.spaceWidth);
			line.placement = new AffineTransform(run.placement);
			lines.add(line);
		}
		return lines;
	}

	/**
	 * Adds a run to the end of this one when it continues this one's line.
	 */
	private boolean append(TextSearcher run, boolean addSpaces) {
		AffineTransform toLine;
		try {
			// A placement that cannot be inverted starts a new line rather than failing.
			toLine = placement.createInverse();
		} catch (NoninvertibleTransformException e) {
			return false;
		}
		// toLine maps the run's space into this line's space, so start is the run's origin and
		// along is its x direction, seen from the line.
		toLine.concatenate(run.placement);
		Point2D start = toLine.transform(new Point2D.Double(), null);
		Point2D along = toLine.deltaTransform(new Point2D.Double(1, 0), null);
		// The run must start within half the line's height of its baseline, not before its start,
		// and run forwards with a slope of at most 1 in 10.
		if (Math.abs(start.getY()) > (ascent + descent) / 2 || start.getX() < 0 || along.getX() <= 0
				|| Math.abs(along.getY()) > along.getX() / 10) {
			return false;
		}
		// Run units times scale gives line units, so the run's widths and positions are scaled
		// before they are added.
		double scale = along.getX();
		spaceWidth = Math.min(spaceWidth, run.spaceWidth * scale);
		StringBuffer sb = new StringBuffer(text);
		// Example: line width 50, space width 4, run starting at 53: the gap of 3 is more than 2,
		// so a space goes in.
		if (addSpaces && start.getX() - width > spaceWidth / 2 && run.text.length() > 0 && !text.endsWith(" ")
				&& !run.text.startsWith(" ")) {
			// The space gets a position of its own, so positions stay one per character.
			positions.add(new Double(width));
			sb.append(' ');
		}
		for (int i = 0; i < run.positions.size(); i++) {
			positions.add(new Double(start.getX() + run.positions.get(i).doubleValue() * scale));
		}
		sb.append(run.text);
		text = sb.toString();
		// The maximum keeps an overlapping run from shortening the line.
		width = Math.max(width, start.getX() + run.width * scale);
		ascent = Math.max(ascent, run.ascent * scale);
		descent = Math.max(descent, run.descent * scale);
		return true;
	}

	/**
	 * Finds a text in the runs of a page.
	 * 
	 * @param runs the page's text runs, in reading order
	 * @param page the page number the hits carry
	 * @param wholeWords takes only hits with no letter or digit just before or after them
	 * @param dx
	 * @param dy the page's display origin, which the regions of the hits are moved by
	 * @return the hits (SearchHit), each with the region of the text found
	 */
	public static Vector search(String what, Vector runs, int page, boolean caseSensitive, boolean wholeWords, double dx, double dy) {
		Vector hits = new Vector();
		// Always returns a vector, never null, and an empty one for an empty search text.
		if (what == null || what.length() == 0 || runs == null) {
			return hits;
		}
		String needle = caseSensitive ? what : what.toLowerCase();
		// Runs are joined with spaces, so a match can span runs, and words of separate runs do not
		// run together.
		Vector lines = group(runs, true);
		for (int l = 0; l < lines.size(); l++) {
			TextSearcher line = (TextSearcher) lines.get(l);
			String text = caseSensitive ? line.text : line.text.toLowerCase();
			int i = text.indexOf(needle);
			while (i >= 0) {
				int end = i + needle.length();
				if (wholeWords && (i > 0 && Character.isLetterOrDigit(text.charAt(i - 1))
						|| end < text.length() && Character.isLetterOrDigit(text.charAt(end)))) {
					// A rejected match is retried one character on, so overlapping candidates are
					// still tried.
					i = text.indexOf(needle, i + 1);
					continue;
				}
				// Indexes come from the lowercased text; the end is kept within the original text,
				// whose length can differ.
				TextSearcher region = line.subRun(i, Math.min(end, line.text.length()));
				// The shift is applied in page space, after the run's placement.
				region.transform(AffineTransform.getTranslateInstance(-dx, -dy));
				hits.add(new SearchHit(page, region));
				// Searching goes on after the match, so accepted hits never overlap: "aa" in "aaa"
				// gives one hit.
				i = text.indexOf(needle, end);
			}
		}
		return hits;
	}

	public String toString() {
		return text;
	}
}
