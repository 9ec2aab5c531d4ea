/*
 * Holds the rotation transform and rotated corner returned by computeRotationBounds.
 */
package com.solvalio.pdf.ui;

import java.awt.geom.AffineTransform;
import java.awt.geom.Point2D;

public class RotatedBounds {
	public AffineTransform transform;
	public Point2D point;
}
