/*
 * A page thumbnail image stacked above a centered page number label. Before the children paint,
 * paint draws a frame around each label: 2 pixels blue when selected, 1 pixel black otherwise. The
 * preferred size is fixed at construction from the given dimension plus padding. setSelected and
 * setThumbnail repaint; the width and height setters only change the stored values.
 */
package com.solvalio.pdf.ui;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.border.EmptyBorder;

public class ThumbnailPanel extends JPanel {
 private Image thumbnail;
 /**
  * Computed once in the constructor and returned by getPreferredSize, so later content changes
  * never change the panel's layout size.
  */
 private Dimension preferredSize;
 private boolean selected;

 private int thumbnailWidth;
 private int thumbnailHeight;

 private JLabel imageLabel;
 private JLabel pageNumberLabel;

 public ThumbnailPanel(Dimension dimension) {
  setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
  setOpaque(false);
  setBorder(new EmptyBorder(15, 5, 5, 0));

  // Thumbnail's default height and width.
  int width = (int) dimension.getWidth();
  int height = (int) dimension.getHeight();

  // Panel size: image plus padding.
  preferredSize = new Dimension(width + 20, height + 38);
  this.thumbnailWidth = width;
  this.thumbnailHeight = height;

  imageLabel = new JLabel();
  imageLabel.setSize(new Dimension(width, height));

  // Equal minimum, maximum and preferred sizes stop BoxLayout from stretching or shrinking the
  // image label.
  imageLabel.setMinimumSize(new Dimension(width, height));
  imageLabel.setMaximumSize(new Dimension(width, height));
  imageLabel.setPreferredSize(new Dimension(width, height));

  // 0.5 centers each label horizontally in the vertical BoxLayout.
  imageLabel.setAlignmentX(0.5f);
  add(imageLabel);

  // A fixed 5-pixel gap between the image and the page number.
  add(Box.createRigidArea(new Dimension(5, 5)));

  pageNumberLabel = new JLabel();
  pageNumberLabel.setAlignmentX(0.5f);
  add(pageNumberLabel);
 }

 public void paint(Graphics graphics) {
  Graphics2D g2 = (Graphics2D) graphics;

  // Frames are drawn just outside each label's laid-out bounds, 2 pixels out when selected and 1
  // pixel otherwise.
  if (selected) {
   g2.setColor(Color.blue);
   g2.setStroke(new BasicStroke(2f));

   // Page number label.
   g2.drawRect(pageNumberLabel.getX() - 2, pageNumberLabel.getY() - 2, pageNumberLabel.getWidth() + 4,
     pageNumberLabel.getHeight() + 4);

   // Page thumbnail.
   g2.drawRect(imageLabel.getX() - 2, imageLabel.getY() - 2, imageLabel.getWidth() + 4,
     imageLabel.getHeight() + 4);
  } else {
   g2.setColor(Color.black);
   g2.setStroke(new BasicStroke(1f));

   // Page number label.
   g2.drawRect(pageNumberLabel.getX() - 1, pageNumberLabel.getY() - 1, pageNumberLabel.getWidth() + 1,
     pageNumberLabel.getHeight() + 1);

   // Page thumbnail.
   g2.drawRect(imageLabel.getX() - 1, imageLabel.getY() - 1, imageLabel.getWidth() + 1,
     imageLabel.getHeight() + 1);
  }

  // Runs after the frames, so the border and child labels paint over them; the panel is not
  // opaque, so no background covers them.
  super.paint(g2);
 }

 public Dimension getPreferredSize() {
  return preferredSize;
 }

 public void setSelected(boolean selected) {
  this.selected = selected;
  repaint();
 }

 public boolean isSelected() {
  return selected;
 }

 public Image getThumbnail() {
  return thumbnail;
 }

 public void setThumbnail(Image thumbnail) {
  this.thumbnail = thumbnail;
  // The label keeps its fixed size whatever the image's size.
  imageLabel.setIcon(new ImageIcon(thumbnail));
  repaint();
 }

 public int getThumbnailHeight() {
  return thumbnailHeight;
 }

 public void setThumbnailHeight(int thumbnailHeight) {
  // Neither setter resizes the image label or changes the preferred size.
  this.thumbnailHeight = thumbnailHeight;
 }

 public int getThumbnailWidth() {
  return thumbnailWidth;
 }

 public void setThumbnailWidth(int thumbnailWidth) {
  this.thumbnailWidth = thumbnailWidth;
 }

 public void setPageNumber(int pageNumber) {
  // Takes a 0-based index and shows it plus one, padded with two spaces on each side (0 shows "  1
  // "); the padding widens the label and its frame.
  pageNumberLabel.setText(new StringBuffer().append("  ").append(Integer.toString(pageNumber + 1)).append("  ")
    .toString());
 }
}
