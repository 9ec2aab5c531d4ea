package com.solvalio.pdfViewer.content;

import com.solvalio.license.DebugFlags;
import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.ui.PdfUtils;
import com.solvalio.pdf.ui.DateUtil;
import com.solvalio.pdf.objects.ArrayObject;
import com.solvalio.pdf.objects.PdfNull;
import com.solvalio.pdf.objects.NumberObject;
import com.solvalio.pdf.objects.PdfDictionary;
import com.solvalio.pdf.objects.PdfObject;
import com.solvalio.pdf.objects.PdfReference;

import java.awt.geom.Rectangle2D;
import java.util.IdentityHashMap;

/**
 * Navigates the page tree within a PDF file.
 */
public class PageTreeWalker {
	/**
	 * Visits pages within a page tree.
	 */
	public interface PageVisitor {
		/**
		 * Creates the page dictionary held by a new walker.
		 * 
		 * @return the newly created page dictionary
		 */
		public PdfDictionary createPageDict();

		/**
		 * Receives notification that a page has been visited.
		 * 
		 * @param walker
		 *            the PageTreeWalker currently enumerating the pages
		 * @param pageDict
		 *            the page dictionary
		 * @throws PDFException
		 */
		public void onPage(PageTreeWalker walker, PdfDictionary pageDict) throws PDFException;
	}

	/**
	 * Visits leaves of a page tree, but does not pass the node to onPage.
	 */
	public interface LeafVisitor {
		/**
		 * Receives a leaf page dictionary.
		 * 
		 * @param leaf
		 *            the leaf page dictionary
		 * @throws PDFException
		 */
		public void onLeaf(PdfDictionary leaf) throws PDFException;
	}

	/**
	 * Attributes of a Pages node, each inherited from the parent walker when the node does not
	 * define it.
	 */
	private PageResources resources;
	private Rectangle2D mediaBox;
	private Rectangle2D cropBox;
	private int rotation;
	private PdfDictionary pageDict;

	/**
	 * Passes every leaf of a page tree to the visitor.
	 * 
	 * @param pagesDict
	 *            the page tree node to walk
	 * @param visitor
	 *            the visitor receiving the leaves
	 * @throws PDFException
	 */
	public static void forEachPage(PdfDictionary pagesDict, LeafVisitor visitor) throws PDFException {
		// Tracks the nodes on the current path by identity. A Kids cycle then throws PDFException
		// instead of recursing forever.
		forEachPage(pagesDict, visitor, new IdentityHashMap());
	}

	private static void forEachPage(PdfDictionary pagesDict, LeafVisitor visitor, IdentityHashMap ancestors)
			throws PDFException {
		if (pagesDict == null) {
			throw new PDFException("Missing Pages entry in file catalog."); //$NON-NLS-1$
		}
		// Entering fails only if this node is already on the current path.
		enterNode(ancestors, pagesDict);

		// iterate through the kids
		ArrayObject kids = (ArrayObject) PdfObject.resolve(pagesDict.get("Kids")); //$NON-NLS-1$
		for (int i = 0; i < kids.size(); i++) {
			PdfDictionary kid = (PdfDictionary) PdfObject.resolve(kids.getElement(i));
			// The identity comparison works because getPageType only returns the literal constants
			// "Pages" and "Page".
			if (getPageType(kid) == "Pages") { //$NON-NLS-1$
				forEachPage(kid, visitor, ancestors);
			} else {
				visitor.onLeaf(kid);
			}
		}

		// Leaving the node allows the same dictionary to appear again in a separate branch.
		ancestors.remove(pagesDict);
	}

	/**
	 * Walks a page tree, passing every page to the visitor together with the
	 * walker holding its inherited attributes.
	 * 
	 * @param pagesDict
	 *            the page tree node to walk
	 * @param parent
	 *            the walker of the parent node, or <b>null</b>
	 * @param start
	 *            the number of pages visited so far
	 * @param visitor
	 *            the visitor receiving the pages
	 * @param isTemplatePage
	 *            whether visited kids are removed from the tree
	 * @return the number of pages visited afterwards
	 * @throws PDFException
	 */
	public static int visitPages(PdfDictionary pagesDict, PageTreeWalker parent, int start, PageVisitor visitor,
			boolean isTemplatePage) throws PDFException {
		return visitPages(pagesDict, parent, start, visitor, isTemplatePage, new IdentityHashMap());
	}

	private static int visitPages(PdfDictionary pagesDict, PageTreeWalker parent, int start, PageVisitor visitor,
			boolean isTemplatePage, IdentityHashMap ancestors) throws PDFException {
		if (pagesDict == null) {
			throw new PDFException("Missing Pages entry in file catalog."); //$NON-NLS-1$
		}
		enterNode(ancestors, pagesDict);

		// One walker is created per Pages node. Every leaf under it is passed this walker, not one
		// built for the leaf itself.
		PageTreeWalker walker = new PageTreeWalker(pagesDict, parent, visitor.createPageDict());

		// iterate through the kids
		int pageNumber = start;
		ArrayObject kids = (ArrayObject) PdfObject.resolve(pagesDict.get("Kids")); //$NON-NLS-1$
		// No increment in the header: in template mode the visited kid is removed instead, so i
		// stays 0.
		for (int i = 0; i < kids.size();) {
			// check if we are in unlicensed mode, and need to trim the page list
			if (DebugFlags.isUnlicensed() && pageNumber >= 10) {
				// remove all remaining kids, and stop
				while (i < kids.size()) {
					kids.removeElementAt(i);
				}

				// Count is recomputed from the leaves that remain after trimming.
				pagesDict.put("Count", new NumberObject(countLeaves(pagesDict))); //$NON-NLS-1$

				ancestors.remove(pagesDict);
				return pageNumber;
			}

			// get the type of the kid
			PdfDictionary kid = (PdfDictionary) PdfObject.resolve(kids.getElement(i));
			String type = getPageType(kid);

			// in template mode each visited kid is taken off the front of the array
			if (isTemplatePage) {
				// Valid only because i is always 0 in this mode. The kid is detached before its
				// subtree is visited.
				kids.removeElementAt(0);
			} else {
				i++;
			}

			if (type == "Pages") { //$NON-NLS-1$
				pageNumber = visitPages(kid, walker, pageNumber, visitor, isTemplatePage, ancestors);
			} else {
				visitor.onPage(walker, kid);
				pageNumber++;
			}
		}

		ancestors.remove(pagesDict);
		return pageNumber;
	}

	/**
	 * Determines if a page tree node is a page or another node in the tree.
	 * 
	 * @param pageDict
	 *            the page tree node to test
	 * @return "Pages" if the node is an inner node of the tree and "Page" if the
	 *         node is a leaf
	 * @throws PDFException
	 */
	public static String getPageType(PdfDictionary pageDict) throws PDFException {
		String type = null;

		// With no Type entry, the presence of Kids decides between node and leaf. Any Type other
		// than Pages or Page is rejected.
		if (pageDict.get("Type") == null) { //$NON-NLS-1$
			// Type is missing, decide by the presence of kids
			if (pageDict.get("Kids") != null) { //$NON-NLS-1$
				// has a kid attribute, Pages
				type = "Pages"; //$NON-NLS-1$
			} else {
				type = "Page"; //$NON-NLS-1$
			}
		} else if (pageDict.get("Type").matches("Pages")) { //$NON-NLS-1$ //$NON-NLS-2$
			// explicitly a node
			type = "Pages"; //$NON-NLS-1$
		} else if (pageDict.get("Type").matches("Page")) { //$NON-NLS-1$ //$NON-NLS-2$
			// explicitly a leaf
			type = "Page"; //$NON-NLS-1$
		} else {
			throw new PDFException("Invalid page tree node."); //$NON-NLS-1$
		}

		return type;
	}

	/**
	 * Appends a page to the end of a collection.
	 * 
	 * @param pages
	 *            the page tree node to contain the new page
	 * @param page
	 *            the new page
	 * @throws PDFException
	 */
	public static void appendPage(PdfDictionary pages, PdfDictionary page) throws PDFException {
		ArrayObject kids = (ArrayObject) PdfObject.resolve(pages.get("Kids"));
		if (kids == null) {
			kids = new ArrayObject();
			pages.put("Kids", kids);
		}

		kids.addElement(new PdfReference(page));
		page.put("Parent", new PdfReference(pages));

		// Only this node's Count is changed here.
		int count = PdfUtils.toInt(pages.get("Count"));
		count++;

		pages.put("Count", new NumberObject(count));
	}

	/**
	 * Inserts a page into a page tree.
	 * 
	 * @param pages
	 *            the page tree node to contain the new page
	 * @param page
	 *            the new page
	 * @param index
	 *            the index where the new page should appear
	 * @throws PDFException
	 */
	public static void insertPage(PdfDictionary pages, PdfDictionary page, int index) throws PDFException {
		insertPage(pages, page, index, new IdentityHashMap());
	}

	private static void insertPage(PdfDictionary pages, PdfDictionary page, int index, IdentityHashMap ancestors)
			throws PDFException {
		enterNode(ancestors, pages);
		int numPages = PdfUtils.toInt(PdfObject.resolve(pages.get("Count")));
		// An index at or beyond this node's Count is handled as an append to this node.
		if (index < numPages) {
			// The insertion is not an append, we must recurse into the page tree
			int startIndex = 0;
			ArrayObject kids = (ArrayObject) PdfObject.resolve(pages.get("Kids"));
			for (int i = 0; i < kids.size(); i++) {
				PdfDictionary kid = (PdfDictionary) PdfObject.resolve(kids.getElement(i));
				if (getPageType(kid) == "Pages") {
					int kidCount = PdfUtils.toInt(PdfObject.resolve(kid.get("Count")));
					// Uses >= so an index equal to the end of a subtree goes into that subtree.
					// Example: a first kid with Count 3 and index 3 becomes an append inside that
					// kid, before the next sibling.
					if (startIndex + kidCount >= index) {
						insertPage(kid, page, index - startIndex, ancestors);
						// Each node on the path gets its Count raised by one as the recursion
						// returns.
						pages.put("Count", new NumberObject(numPages + 1));
						break;
					} else {
						startIndex += kidCount;
					}
				} else {
					if (startIndex == index) {
						// The new page goes before the leaf currently at this index, which moves
						// to index + 1.
						kids.insertElementAt(new PdfReference(page), i);
						page.put("Parent", new PdfReference(pages));
						pages.put("Count", new NumberObject(numPages + 1));
						break;
					} else {
						startIndex++;
					}
				}
			}
		} else {
			// The insertion is an append.
			((ArrayObject) PdfObject.resolve((pages.get("Kids")))).addElement(new PdfReference(page));
			page.put("Parent", new PdfReference(pages));
			pages.put("Count", new NumberObject(numPages + 1));
		}
	}

	/**
	 * Removes a page from a page tree.
	 * 
	 * @param pages
	 *            the page tree node to remove the page from
	 * @param index
	 *            the index of the page to remove
	 * @throws PDFException
	 */
	public static void removePage(PdfDictionary pages, int index) throws PDFException {
		removePage(pages, index, new IdentityHashMap());
	}

	private static void removePage(PdfDictionary pages, int index, IdentityHashMap ancestors) throws PDFException {
		enterNode(ancestors, pages);
		int startIndex = 0;
		ArrayObject kids = (ArrayObject) PdfObject.resolve(pages.get("Kids"));
		for (int i = 0; i < kids.size(); i++) {
			PdfDictionary kid = (PdfDictionary) PdfObject.resolve(kids.getElement(i));
			if (getPageType(kid) == "Pages") {
				int kidCount = PdfUtils.toInt(PdfObject.resolve(kid.get("Count")));
				// Uses strict > so an index equal to the end of a subtree belongs to the following
				// sibling. Example: kids [Pages with Count 3, Page]; index 3 is that last Page.
				if (startIndex + kidCount > index) {
					removePage(kid, index - startIndex, ancestors);
					// Count is decremented on every node along the path to the removed leaf.
					int numPages = PdfUtils.toInt(PdfObject.resolve(pages.get("Count"))) - 1;
					pages.put("Count", new NumberObject(numPages));
					break;
				} else {
					startIndex += kidCount;
				}
			} else {
				if (startIndex == index) {
					kids.removeElementAt(i);
					int numPages = PdfUtils.toInt((PdfObject.resolve(pages.get("Count")))) - 1;
					pages.put("Count", new NumberObject(numPages));
					break;
				} else {
					startIndex++;
				}
			}
		}
	}

	/**
	 * Gets a page from a page tree given an index.
	 * 
	 * @param pages
	 *            the page tree node to search
	 * @param index
	 *            the index of the page to get
	 * @return the page object [indirect]
	 * @throws PDFException
	 */
	public static PdfObject getPage(PdfDictionary pages, int index) throws PDFException {
		PageLocation res = findPageLocation(pages, index);

		if (res != null) {
			// The located entry is resolved and wrapped in a new reference.
			return new PdfReference(PdfObject.resolve(res.kids.getElement(res.index)));
		} else {
			// the page was not found
			return new PdfNull();
		}
	}

	/**
	 * Recursive subroutine of getPage.
	 * 
	 * @param pages
	 *            the page node to search
	 * @param index
	 *            the index of the desired page
	 * @return a page location object containing the location in the tree if the
	 *         page is found, or <b>null</b> if it is not
	 * @throws PDFException
	 */
	private static PageLocation findPageLocation(PdfDictionary pages, int index) throws PDFException {
		return findPageLocation(pages, index, new IdentityHashMap());
	}

	private static PageLocation findPageLocation(PdfDictionary pages, int index, IdentityHashMap ancestors)
			throws PDFException {
		enterNode(ancestors, pages);
		int startIndex = 0;
		ArrayObject kids = (ArrayObject) PdfObject.resolve(pages.get("Kids"));
		for (int i = 0; i < kids.size(); i++) {
			PdfDictionary kid = (PdfDictionary) PdfObject.resolve(kids.getElement(i));
			if (getPageType(kid) == "Pages") {
				int kidCount = PdfUtils.toInt(PdfObject.resolve(kid.get("Count")));
				if (startIndex + kidCount > index) {
					/*
					 * The page lies within this subtree; search it with the index
					 * relative to the subtree.
					 */
					return findPageLocation(kid, index - startIndex, ancestors);
				} else {
					startIndex += kidCount;
				}
			} else {
				if (startIndex == index) {
					/*
					 * The page has been found at position i of this node's kids.
					 */
					return new PageLocation(pages, kids, i);
				} else {
					startIndex++;
				}
			}
		}

		return null;
	}

	/*
	 * Constructor
	 */
	private PageTreeWalker(PdfDictionary pagesDict, PageTreeWalker parent, PdfDictionary pageDict) throws PDFException {
		this.pageDict = pageDict;

		// construct the page resources object for this node
		PageResources parentResources = null;
		if (parent != null) {
			parentResources = parent.getResources();
		}
		resources = new PageResources(parentResources,
				(PdfDictionary) PdfObject.resolve(pagesDict.get("Resources")));

		// update the media box
		mediaBox = DateUtil.toRectangle((ArrayObject) PdfObject.resolve(pagesDict.get("MediaBox"))); //$NON-NLS-1$
		// The box is inherited only when this node has none. An explicit box replaces the
		// parent's.
		if (mediaBox == null && parent != null) {
			mediaBox = parent.getMediaBox();
		}

		// update the crop box
		cropBox = DateUtil.toRectangle((ArrayObject) PdfObject.resolve(pagesDict.get("CropBox"))); //$NON-NLS-1$
		if (cropBox == null && parent != null) {
			cropBox = parent.getCropBox();
		}

		// update the rotation
		rotation = PdfUtils.toInt(pagesDict.get("Rotate")); //$NON-NLS-1$
		// Presence is tested, not value, so an explicit Rotate of 0 still overrides the parent's
		// rotation.
		if (pagesDict.get("Rotate") == null && parent != null) { //$NON-NLS-1$
			rotation = parent.getRotation();
		}
	}

	/**
	 * Gets the page dictionary created for this PageTreeWalker.
	 * 
	 * @return the page dictionary
	 */
	public PdfDictionary getPageDict() {
		return pageDict;
	}

	/**
	 * Gets the resources for the current page node.
	 * 
	 * @return the page resources object
	 */
	public PageResources getResources() {
		return resources;
	}

	/**
	 * Gets the media box for the current page node.
	 * 
	 * @return the page's media box
	 */
	public Rectangle2D getMediaBox() {
		return mediaBox;
	}

	/**
	 * Gets the crop box for the current page node.
	 * 
	 * @return the page's crop box
	 */
	public Rectangle2D getCropBox() {
		return cropBox;
	}

	/**
	 * Gets the rotation for the current page.
	 * 
	 * @return the page's rotation
	 */
	public int getRotation() {
		return rotation;
	}

	/**
	 * Sets the current crop box.
	 * 
	 * @param cropBox
	 *            the new crop box to use
	 */
	public void setCropBox(Rectangle2D cropBox) {
		this.cropBox = cropBox;
	}

	/**
	 * Sets the current media box.
	 * 
	 * @param mediaBox
	 *            the new media box to use
	 */
	public void setMediaBox(Rectangle2D mediaBox) {
		this.mediaBox = mediaBox;
	}

	/**
	 * Sets the resources for the current page.
	 * 
	 * @param resources
	 *            the new resources to use
	 */
	public void setResources(PageResources resources) {
		this.resources = resources;
	}

	/**
	 * Sets the rotation for the current page.
	 * 
	 * @param rotation
	 *            the rotation to set
	 */
	public void setRotation(int rotation) {
		this.rotation = rotation;
	}

	/**
	 * Gets the number of leaf nodes in a page tree.
	 * 
	 * @param pagesDict
	 *            the page tree dictionary to search
	 * @return the number of leaves in the tree
	 * @throws PDFException
	 */
	private static int countLeaves(PdfDictionary pagesDict) throws PDFException {
		return countLeaves(pagesDict, new IdentityHashMap());
	}

	private static int countLeaves(PdfDictionary pagesDict, IdentityHashMap ancestors) throws PDFException {
		enterNode(ancestors, pagesDict);
		int numLeaves = 0;

		ArrayObject kids = (ArrayObject) pagesDict.get("Kids"); //$NON-NLS-1$
		for (int i = 0; i < kids.size(); i++) {
			PdfDictionary kid = (PdfDictionary) PdfObject.resolve(kids.getElement(i));
			if (getPageType(kid) == "Pages") { //$NON-NLS-1$
				numLeaves += countLeaves(kid, ancestors);
			} else {
				numLeaves++;
			}
		}

		ancestors.remove(pagesDict);
		return numLeaves;
	}

	/*
	 * Records a node on the current path, rejecting a node that is its own
	 * ancestor.
	 */
	private static void enterNode(IdentityHashMap ancestors, PdfDictionary node) throws PDFException {
		// put returns the previous mapping. Non-null means the node is already its own ancestor on
		// this path.
		if (ancestors.put(node, node) != null) {
			throw new PDFException("Invalid page tree node."); //$NON-NLS-1$
		}
	}

	/*
	 * Location of a page within the kids array of its parent node.
	 */
	private static class PageLocation {
		public PdfDictionary node;
		public ArrayObject kids;
		public int index;

		public PageLocation(PdfDictionary node, ArrayObject kids, int index) {
			this.node = node;
			this.kids = kids;
			this.index = index;
		}
	}

}
