package com.solvalio.pdf.ui;

import java.util.StringTokenizer;
import java.util.TreeSet;
import java.util.Vector;

/**
 * The text of a page: its text runs (TextSearcher) put in reading order, and the lines and words
 * they make.
 */
public class PageText {
	private Vector content;

	/**
	 * @param runs the text runs of the page in the order the page shows them
	 */
	public PageText(Vector runs) {
		// The TreeSet sorts the runs by their natural ordering and drops runs that compare equal,
		// so the runs must be Comparable.
		content = new Vector(new TreeSet(runs));
	}

	/**
	 * The runs in reading order.
	 */
	public Vector getContent() {
		// This returns the vector itself, not a copy.
		return content;
	}

	/**
	 * The lines of the page, separated by new lines.
	 */
	public String getText() {
		// Lines are grouped again on every call.
		Vector lines = TextSearcher.group(content, true);
		StringBuffer text = new StringBuffer();
		for (int i = 0; i < lines.size(); i++) {
			if (i > 0) {
				text.append('\n');
			}
			text.append(((TextSearcher) lines.get(i)).getText());
		}
		return text.toString();
	}

	/**
	 * The words (String) of the lines, in reading order.
	 */
	public Vector getWords() {
		Vector lines = TextSearcher.group(content, true);
		Vector words = new Vector();
		for (int i = 0; i < lines.size(); i++) {
			// Words are split at spaces, tabs, line feeds, CRs and form feeds.
			StringTokenizer st = new StringTokenizer(((TextSearcher) lines.get(i)).getText());
			while (st.hasMoreTokens()) {
				words.add(st.nextToken());
			}
		}
		return words;
	}
}
