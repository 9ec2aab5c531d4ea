/*
 * Shows a document's visible annotations in a Swing tree, with one node per page under a hidden
 * root and each page's annotations beneath it. loadDocument builds a whole new model at once.
 * addAnnotation, removeAnnotation and removePage edit the live model through DefaultTreeModel, so
 * the view is notified of each change. Page nodes hold 1-based Integer page numbers, while every
 * public method takes a 0-based page index. Within a page, annotations sort by vertical then
 * horizontal position, and pages sort by number.
 */
package com.solvalio.pdf.ui;

import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.annotations.Annotation;
import com.solvalio.pdf.annotations.Link;
import com.solvalio.pdf.annotations.Widget;
import com.solvalio.pdf.dom.IPDFDocument;
import com.solvalio.pdf.dom.IPDFPage;
import com.solvalio.license.DebugFlags;

import java.util.Collections;
import java.util.Comparator;
import java.util.Vector;

import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;

public class AnnotationTree extends JTree {
 /**
  * addAnnotation uses annotationComparator to keep a page's children in position order;
  * createPageNode uses pageComparator to place a new page node by its number.
  */
 private AnnotationPositionComparator annotationComparator = new AnnotationPositionComparator();
 private PageNumberComparator pageComparator = new PageNumberComparator();

 public AnnotationTree() {
  // A row height of zero makes JTree ask the cell renderer for each row's height, so rows may
  // differ in height.
  setRowHeight(0);
  setRootVisible(false);
  setShowsRootHandles(true);
  setCellRenderer(new AnnotationTreeCellRenderer());
 }

 /**
  * True both when there is no model root and when the root has no page nodes.
  */
 public boolean isEmpty() {
  if (getRootNode() != null) {
   if (getRootNode().getChildCount() <= 0) {
    return true;
   }

   return false;
  }

  return true;
 }

 /**
  * Linear scan of the root's children, skipping any whose user object is not an Integer; pageIndex
  * 0 matches the node holding 1. Returns null when there is no model or no page matches.
  */
 private DefaultMutableTreeNode findPageNode(int pageIndex) {
  DefaultTreeModel model = getTreeModel();
  if (model != null) {
   for (int i1 = 0; i1 < model.getChildCount(model.getRoot()); i1++) {
    DefaultMutableTreeNode child = (DefaultMutableTreeNode) model.getChild(model.getRoot(), i1);
    if (child.getUserObject() instanceof Integer) {
     if (((Integer) child.getUserObject()).intValue() == pageIndex + 1) {
      return child;
     }
    }
   }

   return null;
  }

  return null;

 }

 /**
  * Null, hidden and invisible annotations, links and widgets never get a node; every path that
  * adds annotations goes through this filter.
  */
 private boolean isDisplayable(Annotation annotation) {
  if (annotation == null) {
   return false;
  }

  if (annotation.isHidden() || annotation.isInvisible() || annotation instanceof Link || annotation instanceof Widget) {
   return false;
  }

  return true;
 }

 /**
  * Replaces any existing model. A PDFException on one page skips only that page, and its trace is
  * printed only when debug output is enabled.
  */
 public void loadDocument(IPDFDocument document) {
  DefaultMutableTreeNode node = new DefaultMutableTreeNode();
  // create nodes of all the annotations.
  for (int i = 0; i < document.getPageCount(); i++) {
   IPDFPage iPage = document.getIPage(i);
   try {
    Vector annotations = iPage.getAnnotations();
    // if document contains annotations
    if (annotations != null && annotations.size() >= 1) {

     Vector vector = new Vector();
     for (int i1 = 0; i1 < annotations.size(); i1++) {
      Annotation annotation = (Annotation) annotations.get(i1);
      if (isDisplayable(annotation)) {
       vector.add(annotation);
      }
     }

     // Sorting before adding puts children in position order, so loading needs no insertSorted
     // calls.
     Collections.sort(vector, new AnnotationPositionComparator());

     DefaultMutableTreeNode node1 = new DefaultMutableTreeNode(new Integer(i + 1));
     for (int i1 = 0; i1 < vector.size(); i1++) {
      Annotation annotation = (Annotation) vector.get(i1);
      if (!annotation.isHidden() && !annotation.isInvisible() && !(annotation instanceof Link) && !(annotation instanceof Widget)) {
       DefaultMutableTreeNode node2 = new DefaultMutableTreeNode(annotation);
       node1.add(node2);
      }
     }

     // A page whose annotations were all filtered out gets no empty node.
     if (node1.getChildCount() >= 1) {
      node.add(node1);
     }
    }
   } catch (PDFException e) {
    if (DebugFlags.isDebugEnabled()) {
     e.printStackTrace();
    }
   }
  }

  setModel(new DefaultTreeModel(node));
  // Must follow setModel, because rows only exist once the new model is installed.
  expandAll();
 }

 private DefaultMutableTreeNode getRootNode() {
  DefaultTreeModel model = getTreeModel();
  if (model != null) {
   return (DefaultMutableTreeNode) model.getRoot();
  }

  return null;
 }

 /**
  * Every model this class installs is a DefaultTreeModel; a different model set from outside would
  * make this cast throw.
  */
 private DefaultTreeModel getTreeModel() {
  return (DefaultTreeModel) getModel();
 }

 public void clear() {
  // Leaves an empty root, so isEmpty returns true and a later addAnnotation starts from
  // createPageNode's empty-root branch.
  setModel(new DefaultTreeModel(new DefaultMutableTreeNode()));
 }

 /**
  * Inserts before the first child that o compares less than or equal to, otherwise at the end.
  * Example: pages 2 and 5, inserting 3 gives compare(3,2)=1 and then compare(3,5)=-1, so it goes
  * at index 1.
  */
 private DefaultMutableTreeNode insertSorted(Object o, DefaultMutableTreeNode node,
   Comparator comparator) {

  DefaultMutableTreeNode node1 = new DefaultMutableTreeNode(o);

  for (int i = 0; i < node.getChildCount(); i++) {
   if (comparator.compare(o, ((DefaultMutableTreeNode) node.getChildAt(i)).getUserObject()) <= 0) {
    getTreeModel().insertNodeInto(node1, node, i);
    return node1;
   }
  }

  getTreeModel().insertNodeInto(node1, node, node.getChildCount());
  return node1;

 }

 /**
  * Ignores non-displayable annotations and a missing model. A new page node is expanded so the
  * annotation is visible, while an existing page keeps its expansion state.
  */
 public void addAnnotation(Annotation annotation, int pageIndex) {
  if (!isDisplayable(annotation) || getTreeModel() == null)
   return;

  DefaultMutableTreeNode node1 = findPageNode(pageIndex);
  if (node1 == null) {
   // creates the page
   node1 = createPageNode(pageIndex);

   // Insert the annotation in the correct position.
   insertSorted(annotation, node1, annotationComparator);

   expandPath(new TreePath(node1.getPath()));
  } else {
   // creates the annotation.
   insertSorted(annotation, node1, annotationComparator);
  }
 }

 /**
  * Matches by identity (==), not equals. When the page loses its last child, the page node is
  * removed too.
  */
 public void removeAnnotation(Annotation annotation, int pageIndex) {
  DefaultMutableTreeNode node = findPageNode(pageIndex);
  if (node == null || getTreeModel() == null)
   return;

  for (int i1 = 0; i1 < node.getChildCount(); i1++) {
   DefaultMutableTreeNode childAt = (DefaultMutableTreeNode) node.getChildAt(i1);
   if (childAt.getUserObject() == annotation) {
    getTreeModel().removeNodeFromParent(childAt);
    if (node.getChildCount() == 0) {
     // Annotation was the last one in this page.
     // Remove the page node.
     removePage(pageIndex);
    }
   }
  }

 }

 public void removePage(int pageIndex) {
  DefaultTreeModel model = getTreeModel();
  if (model == null) {
   return;
  }

  DefaultMutableTreeNode node = findPageNode(pageIndex);
  if (node == null || model == null) {
   return;
  }

  model.removeNodeFromParent(node);
 }

 /**
  * With no page nodes yet, installs a whole new model with setModel rather than inserting.
  * Otherwise the page is inserted in number order.
  */
 private DefaultMutableTreeNode createPageNode(int pageIndex) {
  if (getTreeModel() == null) {
   return null;
  }

  Integer integer = new Integer(pageIndex + 1);

  DefaultMutableTreeNode node = getRootNode();
  if (node == null || node.getChildCount() < 1) {
   // no page nodes yet: start a new root holding this page.
   DefaultMutableTreeNode node1 = new DefaultMutableTreeNode();

   DefaultMutableTreeNode node2 = new DefaultMutableTreeNode(integer);
   node1.add(node2);
   setModel(new DefaultTreeModel(node1));
   return node2;
  }

  return insertSorted(integer, getRootNode(), pageComparator);
 }

 public void collapseAll() {
  // Collapsing a row removes the rows below it, so going from the last row upward keeps the
  // remaining indices valid.
  for (int i = getRowCount() - 1; i >= 0; i--) {
   collapseRow(i);
  }
 }

 public void expandAll() {
  // getRowCount is read again on each pass, so rows revealed by an expansion are visited and
  // expanded as well.
  for (int i = 0; i < getRowCount(); i++) {
   expandRow(i);
  }
 }

 /**
  * Compares Integers numerically; any other pair returns -1, so insertSorted puts a non-Integer
  * before the first child.
  */
 protected static class PageNumberComparator implements Comparator {
  public int compare(Object o, Object o1) {
   if (o instanceof Integer && o1 instanceof Integer) {
    return ((Integer) o).compareTo((Integer) o1);
   } else {
    return -1;
   }
  }

 }

 protected static class AnnotationPositionComparator implements Comparator {
  public int compare(Object o, Object o1) {
   if (o instanceof Annotation && o1 instanceof Annotation) {
    return compareByPosition((Annotation) o, (Annotation) o1);
   } else {
    return -1;
   }
  }

  /**
   * A null annotation, or one without a component, sorts before one that has a component, and two
   * such annotations compare equal. Otherwise the smaller bounds Y comes first, and X breaks ties:
   * Y 40 and X 10 sorts before Y 40 and X 200.
   */
  public static int compareByPosition(Annotation annot1, Annotation annot2) {
   boolean missing1 = annot1 == null || annot1.getComponent() == null;
   boolean missing2 = annot2 == null || annot2.getComponent() == null;

   if (missing1 || missing2) {
    if (missing1 && missing2) {
     return 0;
    }
    return missing1 ? -1 : 1;
   }

   int result = Double.compare(annot1.getComponent().getBounds().getY(), annot2.getComponent().getBounds().getY());
   if (result != 0) {
    return result;
   }

   return Double.compare(annot1.getComponent().getBounds().getX(), annot2.getComponent().getBounds().getX());
  }
 }
}
