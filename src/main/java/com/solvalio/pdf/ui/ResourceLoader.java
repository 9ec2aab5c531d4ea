package com.solvalio.pdf.ui;

import java.awt.Cursor;
import java.awt.Point;
import java.awt.Toolkit;

import javax.swing.ImageIcon;

/**
 * Loads UI resources from the class path.
 */
public class ResourceLoader {
	/**
	 * Makes a cursor of the image at the given class path location, such as "/images/hand.gif".
	 */
	public static Cursor loadCursor(String path, Point hotSpot) {
		// A path without a leading slash is resolved relative to this class's package, not from
		// the class path root.
		ImageIcon icon = new ImageIcon(ResourceLoader.class.getResource(path));
		// The path also names the cursor; the hot spot must lie within the cursor image.
		return Toolkit.getDefaultToolkit().createCustomCursor(icon.getImage(), hotSpot, path);
	}
}
