/*
 * Models a PDF outline (bookmark) tree as Swing mutable tree nodes, loaded by recursing through
 * each item's First child and its Next sibling chain. When built with retainDocument, each node
 * keeps its dictionary and the catalog. Edits such as insert, remove, setTitle, setTextColor,
 * setTextStyle and addAction then also rewrite the Parent, First, Last, Prev, Next, Count, Title,
 * C, F and A entries. Without a dictionary, edits change only the Java fields. Linking and
 * unlinking read the children vector by index, so they must run before that vector changes.
 */
package com.solvalio.pdf.ui;

import com.solvalio.pdf.Bookmark;
import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.objects.ArrayObject;
import com.solvalio.pdf.objects.NumberObject;
import com.solvalio.pdf.objects.PdfDictionary;
import com.solvalio.pdf.objects.PdfNull;
import com.solvalio.pdf.objects.PdfObject;
import com.solvalio.pdf.objects.PdfReference;
import com.solvalio.pdf.objects.PdfString;
import com.solvalio.pdf.objects.RealObject;
import com.solvalio.pdfViewer.actions.Action;
import com.solvalio.pdfViewer.actions.GotoPageAction;
import com.solvalio.pdfViewer.content.CatalogWrapper;
import com.solvalio.pdfViewer.sound.ActionUtil;

import java.awt.Color;
import java.util.Enumeration;
import java.util.Vector;

import javax.swing.tree.MutableTreeNode;

public class OutlineTree implements MutableTreeNode, Bookmark {
	private OutlineTree parent;
	private String title;
	/**
	 * OutlineTree children in display order; null on a node from the private constructor until its
	 * first child is added.
	 */
	private Vector children;
	/**
	 * Action objects for this item; a parsed item takes them from A or, failing that, from Dest.
	 */
	private Vector actions;
	private Color textColor;
	private int textStyle;
	/**
	 * Null unless retainDocument was true or the node was created under a node that has one; while
	 * null, edits skip the PDF side.
	 */
	private PdfDictionary dictionary;
	/**
	 * Used by addAction to look up Pages; linkChildAt hands it down to each linked child.
	 */
	private PdfDictionary catalog;
	
	/**
	 * Outline item keys this class reads and writes; Count is always written as the number of
	 * direct children.
	 */
	private static final String PARENT_KEY = "Parent";
	private static final String FIRST_KEY = "First";
	private static final String LAST_KEY = "Last";
	private static final String NEXT_KEY = "Next";
	private static final String PREV_KEY = "Prev";
	private static final String TITLE_KEY = "Title";
	private static final String COUNT_KEY = "Count";
	
	/**
	 * Bare node with an empty action list, no dictionary and a null children vector.
	 */
	private OutlineTree(OutlineTree parent) {
		this.parent = parent;
		this.actions = new Vector();
	}
	
	public Vector getActions() {
		return actions;
	}
	
	/**
	 * Clears the list and the A entry, then re-adds each action through addAction so the list and
	 * the A chain stay in step. Without a dictionary only the list changes.
	 */
	public void setActions(Vector actions) throws PDFException {
		this.actions = new Vector();
		
		if (dictionary != null) {
			dictionary.remove("A");
		}
		
		for (int i = 0; i < actions.size(); i++) {
			Action action = (Action) actions.get(i);
			addAction(action);
		}
	}
	
	/**
	 * Reads Title, the actions, the children, C and F from the item dictionary; each child is
	 * built by this same constructor, so the whole subtree loads recursively with the same catalog
	 * and retain flag.
	 */
	public OutlineTree(OutlineTree parent, PdfDictionary dictionary, PdfDictionary catalog, CatalogWrapper catalogWrapper, boolean retainDocument) throws PDFException {
		this(parent);
		
		if (retainDocument) {
			this.dictionary = dictionary;
			this.catalog = catalog;
		}
		
		PdfString item = (PdfString) PdfObject.resolve(dictionary.get(TITLE_KEY));
		if (item != null) {
			title = item.getString();
		}
		
		PdfDictionary va = (PdfDictionary) PdfObject.resolve(dictionary.get("A"));
		PdfObject vd = PdfObject.resolve(dictionary.get("Dest"));
		
		// A takes precedence: Dest is read only when there is no A entry, and a Dest whose page
		// cannot be found adds no action.
		if (va != null) {
			Vector actions = new Vector();
			ActionUtil.collectActions(va, actions, catalogWrapper);
			
			for (int i = 0; i < actions.size(); i++) {
				this.actions.add(actions.get(i));
			}
		} else if (vd != null) {
			Integer pn = catalogWrapper.findPageNumber(vd);
			if (pn != null) {
				this.actions.add(new GotoPageAction(pn.intValue()));
			}
		}
		
		children = new Vector();
		
		PdfDictionary curItem = (PdfDictionary) PdfObject.resolve(dictionary.get(FIRST_KEY));
		if (curItem != null) {
		
			while (curItem != null) {
				OutlineTree node = new OutlineTree(this, curItem, catalog, catalogWrapper, retainDocument);
				children.add(node);
				
				// The sibling chain ends at a missing or null Next; any other non-dictionary value
				// aborts the load.
				PdfObject curNext = PdfObject.resolve(curItem.get(NEXT_KEY));
				if (curNext == null || curNext instanceof PdfNull) {
					curItem = null;
				} else if ((curNext instanceof PdfDictionary) == false) {
					throw new PDFException("Invalid bookmark tree.");
				} else {
					curItem = (PdfDictionary) curNext;
				}
			}
		}
		
		ArrayObject co = (ArrayObject) PdfObject.resolve(dictionary.get("C"));
		if (co != null) {
			// The first three C elements are read as 0 to 1 float components, the same scale
			// setTextColor writes.
			textColor = new Color(
				PdfUtils.toFloat(co.getElement(0)),
				PdfUtils.toFloat(co.getElement(1)),
				PdfUtils.toFloat(co.getElement(2)));
		}
		
		NumberObject fv = (NumberObject) PdfObject.resolve(dictionary.get("F"));
		if (fv != null) {
			textStyle = fv.getValue();
		}
	}
	
	/**
	 * setTitle runs before the child has a dictionary, so Title is also put directly; the child
	 * gets a dictionary only when this node has one, so that insert can link it.
	 */
	public OutlineTree createChildAt(String title, int pos) throws PDFException {
		OutlineTree child = new OutlineTree(this);
		child.setTitle(title);
		if (dictionary != null) {
			child.dictionary = new PdfDictionary();
			child.dictionary.put(TITLE_KEY, new PdfString(title));
		}
		
		insert(child, pos);
		
		return child;
	}
	
	private void appendChild(OutlineTree child) throws PDFException {
		// The index equals the current count, so the child goes after the last sibling; this must
		// run before the child enters the vector.
		linkChildAt(child, getChildCount());
	}
	
	/**
	 * Linking runs before children.add because linkChildAt treats the current count as the old
	 * size; when this node has a dictionary, the child must have one too.
	 */
	protected void addChild(OutlineTree child) throws PDFException {
		if (children == null) {
			children = new Vector();
		}
		if (dictionary != null) {
			appendChild(child);
		}
		
		children.add(child);
		child.setParent(this);
	}
	
	public Bookmark addChildBookmark(String title) throws PDFException {
		return createChild(title);
	}
	
	/**
	 * Same as createChildAt, but appends at the end through addChild.
	 */
	public OutlineTree createChild(String title) throws PDFException {
		OutlineTree child = new OutlineTree(this);
		child.setTitle(title);
		if (dictionary != null) {
			child.dictionary = new PdfDictionary();
			child.dictionary.put(TITLE_KEY, new PdfString(title));
		}
		
		addChild(child);
		
		return child;
	}
	
	public int getChildCount() {
		if (children == null) return 0;
		
		return children.size();
	}
	
	public boolean isLeaf() {
		return children == null || children.size() == 0;
	}
	
	public javax.swing.tree.TreeNode getParent() {
		return parent;
	}
	
	public Enumeration children() {
		if (children == null) return null;
		
		return children.elements();
	}
	
	public boolean getAllowsChildren() {
		return true;
	}
	
	/**
	 * Splices the child into the sibling chain using the vector before insertion: with children
	 * [A, B] and index 1, c is 2, so A.Next and B.Prev point to the child, the child's Prev and
	 * Next point to A and B, and Count becomes 3. Index 0 rewrites First, index c rewrites Last,
	 * and with no children both apply.
	 */
	private void linkChildAt(OutlineTree child, int index) throws PDFException {
		child.dictionary.put(PARENT_KEY, new PdfReference(this.dictionary));
		child.catalog = catalog;
		
		PdfReference cr = new PdfReference(child.dictionary);
		
		OutlineTree curItem;
		OutlineTree nextItem = null;
		OutlineTree prevItem = null;
		
		int c = getChildCount();
		
		// Link prev to newly inserted item
		if (index > 0) {
			curItem = (OutlineTree) getChildAt(index-1);
			curItem.dictionary.put(NEXT_KEY, cr);
			
			child.dictionary.put(PREV_KEY, new PdfReference(curItem.dictionary));
		} else {
			dictionary.put(FIRST_KEY, cr);
		}
		
		// Link next to newly inserted item
		if (index < c) {
			curItem = (OutlineTree) getChildAt(index);
			curItem.dictionary.put(PREV_KEY, cr);
			
			child.dictionary.put(NEXT_KEY, new PdfReference(curItem.dictionary));
		} else {
			dictionary.put(LAST_KEY, cr);
		}
		
		// Adjust count
		dictionary.put(COUNT_KEY, new NumberObject(c+1));
	}
	
	/**
	 * Moves the source's own child nodes under this node rather than copying them; the source's
	 * vector is not changed, so both parents then list the same nodes.
	 */
	public void copyChildren(OutlineTree sourceNode) throws PDFException {
		for (int i = 0; i < sourceNode.getChildCount(); i++) {
			addChild((OutlineTree) sourceNode.getChildAt(i));
		}
	}
	
	/**
	 * Shifts every GotoPageAction in this subtree, so page 2 with offset 3 becomes 5; only the
	 * Action objects change, not the A dictionaries.
	 */
	public void offsetPageNumbers(int offset) {
		if (actions != null) {
			for (int i = 0; i < actions.size(); i++) {
				Action a = (Action) actions.get(i);
				if (a instanceof GotoPageAction) {
					((GotoPageAction) a).setPageNumber(((GotoPageAction) a).getPageNumber() + offset);
				}
			}
		}
		
		for (int i = 0; i < getChildCount(); i++) {
			((OutlineTree) getChildAt(i)).offsetPageNumbers(offset);
		}
	}
	
	/**
	 * With a dictionary, the action is converted against the catalog's Pages and appended after
	 * the last link of the A chain: for a chain X then Y, the new dictionary becomes Y's Next.
	 */
	public void addAction(Action action) throws PDFException {
		actions.add(action);
		
		if (dictionary != null) {
			PdfDictionary aref = ActionUtil.getActionDict(action, (PdfDictionary) PdfObject.resolve(catalog.get("Pages")));
			
			PdfDictionary a = (PdfDictionary) PdfObject.resolve(dictionary.get("A"));
			
			if (a == null) {
				dictionary.put("A", new PdfReference(aref));
			} else {
				while (true) {
					PdfDictionary an = (PdfDictionary) PdfObject.resolve(a.get("Next"));
					if (an == null) {
						a.put("Next", new PdfReference(aref));
						return;
					}
					
					a = an;
				}
			}
		}
	}

	/**
	 * unlinkChild reads the node's current index and neighbours, so it must run before the node
	 * leaves the vector.
	 */
	public void remove(MutableTreeNode node) {
		if (dictionary != null) {
			unlinkChild((OutlineTree) node);
		}
		
		if (children != null && children.contains(node)) {
			children.remove(node);
		}
	}

	/**
	 * Removing B from [A, B, C] points A.Next at C and C.Prev at A and sets Count to 2. Removing
	 * the first child moves First to the second and drops its Prev. Removing the last moves Last
	 * back and drops its Next. Removing the only child drops First and Last.
	 */
	private void unlinkChild(OutlineTree curItem) {
		int c = getChildCount();
		int i = getIndex(curItem);
		
		OutlineTree child;
		
		if (i == 0) {
			if (c > 1) {
				child = (OutlineTree) getChildAt(1);
				dictionary.put(FIRST_KEY, new PdfReference(child.dictionary));
				child.dictionary.remove(PREV_KEY);
				
			} else {
				dictionary.remove(FIRST_KEY);
				dictionary.remove(LAST_KEY);
			}
		} else if (i == c-1) {
			//last item is being deleted.
			if (c > 1) {
				child = (OutlineTree) getChildAt(c-2);
				dictionary.put(LAST_KEY, new PdfReference(child.dictionary));
				child.dictionary.remove(NEXT_KEY);
			}
		} else {
			OutlineTree prev = (OutlineTree) getChildAt(i-1);
			OutlineTree next = (OutlineTree) getChildAt(i+1);
			prev.dictionary.put(NEXT_KEY, new PdfReference(next.dictionary));
			next.dictionary.put(PREV_KEY, new PdfReference(prev.dictionary));
		}
		
		dictionary.put(COUNT_KEY, new NumberObject(c-1));
	}

	/**
	 * Components are scaled from 0 to 255 down to 0 to 1 for C, so red 255 gives 1.0 and 51 gives
	 * 0.2.
	 */
	public void setTextColor(Color color) {
		textColor = color;
		
		if (dictionary != null) {
			ArrayObject vc = new ArrayObject();
			vc.addElement(new RealObject(color.getRed()/255.0));
			vc.addElement(new RealObject(color.getGreen()/255.0));
			vc.addElement(new RealObject(color.getBlue()/255.0));
			
			dictionary.put("C", vc);
		}
	}

	public void setTextStyle(int style) {
		textStyle = style;
		
		if (dictionary != null) {
			dictionary.put("F", new NumberObject(style));
		}
	}

	/**
	 * Null is ignored; any other value becomes the title through toString.
	 */
	public void setUserObject(Object object) {
		if (object != null) {
			setTitle(object.toString());
		}
	}
	
	public void setTitle(String title) {
		this.title = title;
		
		if (dictionary != null) {
			dictionary.put(TITLE_KEY, new PdfString(title));
		}
	}

	/**
	 * Nodes that are not OutlineTree are ignored. If linking throws, the error is printed and the
	 * node is not added, since the vector insert comes after linkChildAt.
	 */
	public void insert(MutableTreeNode node, int pos) {
		if (node instanceof OutlineTree) {
			OutlineTree child = (OutlineTree) node;
			try {
				if (dictionary != null) {
					linkChildAt(child, pos);
				}
				
				if (children == null) {
					children = new Vector();
				}
				
				children.insertElementAt(node, pos);
				node.setParent(this);
				
			} catch (PDFException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Goes through remove(node) so the PDF sibling chain is unlinked as well.
	 */
	public void remove(int pos) {
		this.remove((MutableTreeNode) getChildAt(pos));
	}

	public void removeFromParent() {
		((MutableTreeNode) getParent()).remove(this);
	}

	
	public javax.swing.tree.TreeNode getChildAt(int index) {
		if (children == null) return null;
		
		return (javax.swing.tree.TreeNode) children.get(index);
	}

	public int getIndex(javax.swing.tree.TreeNode node) {
		if (children == null) return -1;
		
		return children.indexOf(node);
	}
	
	public String toString() {
		return title;
	}
	
	public String getTitle() {
		return title;
	}

	public Color getTextColor() {
		return textColor;
	}

	/**
	 * A parent that is not an OutlineTree leaves the current parent unchanged.
	 */
	public void setParent(MutableTreeNode newParent) {
		if (newParent instanceof OutlineTree) {
			parent = (OutlineTree) newParent;
		}
	}

	public int getTextStyle() {
		return textStyle;
	}

	public void setChildTitle(MutableTreeNode child, String title) {
		if (children != null && children.contains(child) && child instanceof Bookmark) {
			((Bookmark) child).setTitle(title);
		}
	}
	
	/**
	 * The empty dictionary is created before setTitle so Title lands in it; linking errors are
	 * handled inside insert, so nothing is thrown here.
	 */
	public Bookmark insertChildBookmark(String title, int index) {
		OutlineTree child = new OutlineTree(this);
		if (dictionary != null) {
			child.dictionary = new PdfDictionary();
		}
		child.setTitle(title);
		
		this.insert(child, index);
		return child;
	}
	
	public Bookmark getParentBookmark() {
		return (Bookmark) getParent();
	}
	
	public Bookmark getChildBookmarkAt(int i) {
		return (Bookmark) getChildAt(i);
	}
	
	/**
	 * Returns -1 both for bookmarks that are not OutlineTree and for nodes that are not children
	 * here.
	 */
	public int getBookmarkIndex(Bookmark bookmark) {
		if (bookmark instanceof OutlineTree) {
			return getIndex((OutlineTree) bookmark);			
		} else {
			return -1;
		}
	}
	
	public void removeChildBookmark(int i) {
		remove(i);
	}
}
