/*
 * Shows a PDF document as a vertical stack of scalable page components inside a scroll pane, with
 * a navigation toolbar, a text-selection toolbar and an optional left side panel of tabs for
 * thumbnails, comments, bookmarks and layers. The loadPDF methods build a document and pass it to
 * setDocument, which rebuilds every page view and side tab and then registers the bean as the
 * document's listener. After that, documentChanged applies page inserts, page removals, annotation
 * changes and layer changes piece by piece. Toolbar controls send fixed action command strings to
 * actionPerformed, which dispatches them to navigation, zoom, rotation, printing, search and
 * selection. The toolbar's page field doubles as the record of the current page, and the content
 * pane's child index i is page i+1. While the code sets the magnify combo itself, it turns off the
 * combo's listener so the change does not feed back into zooming.
 */
package com.solvalio.pdfViewer;

import com.solvalio.pdf.DocumentEvent;
import com.solvalio.pdf.IDocumentListener;
import com.solvalio.pdf.IPassword;
import com.solvalio.pdf.Layer;
import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.PDFPermissionException;
import com.solvalio.pdf.PDFPermissions;
import com.solvalio.pdf.PasswordDialog;
import com.solvalio.pdf.PrintSettings;
import com.solvalio.pdf.TextSelection;
import com.solvalio.pdf.annotations.Annotation;
import com.solvalio.pdf.interaction.CopyTool;
import com.solvalio.pdf.interaction.InteractionPanel;
import com.solvalio.pdf.interaction.PageComponent;
import com.solvalio.pdf.interaction.ScalableComponent;
import com.solvalio.pdf.interaction.SearchController;
import com.solvalio.pdf.ui.AlignedFlowLayout;
import com.solvalio.pdf.ui.AnnotationScrollListener;
import com.solvalio.pdf.ui.BookmarkTree;
import com.solvalio.pdf.ui.BookmarkView;
import com.solvalio.pdf.ui.BrowserLauncher;
import com.solvalio.pdf.ui.CommentsView;
import com.solvalio.pdf.ui.FileDialogs;
import com.solvalio.pdf.ui.Messages;
import com.solvalio.pdf.ui.OutlineTree;
import com.solvalio.pdf.ui.ThumbnailHandler;
import com.solvalio.pdf.ui.ThumbnailPane;
import com.solvalio.pdf.ui.PathResolver;
import com.solvalio.pdf.ui.PdfUtils;
import com.solvalio.pdf.ui.ResourceLoader;
import com.solvalio.pdf.ui.TabTitle;
import com.solvalio.pdf.dom.IPDFDocument;
import com.solvalio.pdf.dom.IPDFPage;
import com.solvalio.pdf.form.AcroForm;
import com.solvalio.pdf.form.data.FormField2;
import com.solvalio.license.DebugFlags;
import com.solvalio.pdfViewer.actions.Action;
import com.solvalio.pdfViewer.actions.GotoPageAction;
import com.solvalio.pdfViewer.actions.GotoPageRemoteAction;
import com.solvalio.pdfViewer.actions.HideShowAction;
import com.solvalio.pdfViewer.actions.IPDFActionHandler;
import com.solvalio.pdfViewer.actions.LaunchAction;
import com.solvalio.pdfViewer.actions.URLAction;
import com.solvalio.pdfProcess.PDFDocument;
import com.solvalio.pdfViewer.engine.PageActionHandler;
import com.solvalio.pdfViewer.sound.AnnotationComponent;

import java.applet.Applet;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Frame;
import java.awt.Insets;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.AdjustmentEvent;
import java.awt.event.AdjustmentListener;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionAdapter;
import java.awt.print.PrinterException;
import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.security.AccessControlException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JRootPane;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.border.BevelBorder;
import javax.swing.border.LineBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.plaf.basic.BasicSplitPaneDivider;

/**
 * <b>
 * PDF document  viewer component.
 * </b>
 */
public class PDFViewerBean extends JPanel implements ActionListener, IPassword, IDocumentListener, IPDFActionHandler {
	/**
	 * The displayed document, or null when the viewer is empty. setDocument removes the bean as
	 * listener from the old document before replacing it, so events from a discarded document no
	 * longer reach these views.
	 */
	private IPDFDocument document;
	private JScrollPane scrollPane;
	/**
	 * goToPage clears this while it moves the scroll bar. Otherwise the adjustment event fired by
	 * setValue would run updatePageFromScroll and overwrite the page number that was just set.
	 */
	private boolean scrollSyncEnabled = true;

	/**
	 * Holds splitTabs on the left and the scroll pane on the right. It is in the bean's component
	 * tree only while the side panel is visible; otherwise the scroll pane sits directly in the
	 * bean.
	 */
	private JSplitPane splitPane;
	/**
	 * One checkbox per document layer, refilled by rebuildLayers. Its tab is present only while
	 * the document has at least one layer.
	 */
	private JPanel layersPanel;
	private BookmarkView bookmarkView;

	/**
	 * Left panel with tabs for thumbnails, bookmarks, and layers.
	 */
	private JTabbedPane splitTabs;

	private PDFToolbar toolbar = null;
	private SelectToolbar selectToolbar = null;

	/**
	 * Settings used by the toolbar's print button; setPrintSettings replaces them.
	 */
	private PrintSettings printSettings = new PrintSettings(true, true, false, false);
	/**
	 * Source of the current document. It is used to resolve relative file names in remote go-to
	 * actions, launch actions and bookmarks. A stream load leaves both file and url null.
	 */
	protected File file;
	protected URL url;
	protected ThumbnailPane pageThumbs;
	protected CommentsView commentsView;
	/**
	 * Its content pane holds one ScalableComponent per page, in page order, so child index i is
	 * page i+1; navigation, zoom and rotation all loop over these children. Its glass pane hosts
	 * the text selection tool.
	 */
	private JRootPane rootPane;
	/**
	 * Degrees, kept in 0..359 by rotateTo and reset to 0 by setDocument.
	 */
	private int rotation = 0;
	/**
	 * Applied to every page of each newly set document, as well as to the current one by
	 * setInvertMode.
	 */
	private boolean invertMode = false;
	/**
	 * Last mouse position of a hand-tool drag, in content pane coordinates. It is null when no
	 * drag is in progress.
	 */
	private Point dragPoint;
	/**
	 * Passed to the PDFDocument constructor by each loadPDF method; by default it is this bean,
	 * whose getPasswords prompts the user.
	 */
	private IPassword passwordHandler;


	private static final String VERSION = "jPDFViewer v4.20";
	private static final String VERSION_DEMO = "jPDFViewer v4.20 - Demo Version";
	/**
	 * PAGE_MARGIN is the gap of the page flow layout and the space kept above a page in
	 * scrollToAnnotation. PAGE_OFFSET is the number of pixels shown above a page's top by
	 * goToPage.
	 */
	private static final int PAGE_MARGIN = 5;
	private static final int PAGE_OFFSET = 5;

	/**
	 * actionPerformed compares commands with == (by reference), so every control must get its
	 * command from these same constants, as getToolbar and getSelectToolbar do.
	 */
	private static final String PRINT_ACTION = "print";
	private static final String OPEN_ACTION = "open";
	private static final String MAG_LESS_ACTION = "magless";
	private static final String MAG_MORE_ACTION = "magmore";
	private static final String SET_PAGE_ACTION = "setpage";
	private static final String PAGE_DOWN_ACTION = "pagemore";
	private static final String PAGE_UP_ACTION = "pageless";
	private static final String PAGE_LAST_ACTION = "pagelast";
	private static final String PAGE_FIRST_ACTION = "pagefirst";
	private static final String ROTATE_CCW_ACTION = "rotateccw";
	private static final String ROTATE_CW_ACTION = "rotatecw";
	private static final String SEARCH_TEXT_ACTION = "searchtext";
	protected static final String START_SELECT_ACTION = "StartSelect";
	protected static final String STOP_SELECT_ACTION = "StopSelect";

	/**
	 * Client property key under which each layer checkbox stores its Layer object;
	 * handleLayerToggle reads it back.
	 */
	private static final String LAYER_KEY = "Layer";

	/**
	 * Side panel policies. With USEDOCUMENTPAGEMODE, applyPageMode follows the document's page
	 * mode; with NEVER_VISIBLE, the side panel stays hidden for every document.
	 */
	public static final int SPLITPOLICY_USEDOCUMENTPAGEMODE = 0;
	public static final int SPLITPOLICY_NEVER_VISIBLE = 1;

	/**
	 * Split open policy for the bookmark/layers tabs. Set to SPLITPOLICY_USEDOCUMENTPAGEMODE by default.
	 */
	private int splitPolicy = SPLITPOLICY_USEDOCUMENTPAGEMODE;
	/**
	 * Preferred width of the opened side panel, in pixels. Opening caps it at a quarter of the
	 * bean's width.
	 */
	private static final int SPLIT_DIVIDER_LOCATION = 150;

	/**
	 * Created on the first search and reused afterwards; setDocument clears its results when the
	 * document changes.
	 */
	private SearchController searchDialog;

	/**
	 * Created on first use by getTextSelector and shared by every later selection session.
	 */
	protected CopyTool textSelector;

	/**
	 * In normal mode the combo's percentage is used as it is. The fit modes recompute the
	 * percentage from the viewport size when a document is set, when the mode is set and when the
	 * view is resized.
	 */
	public static final int ZOOMMODE_NORMAL = 0;
	public static final int ZOOMMODE_FITPAGE = 1;
	public static final int ZOOMMODE_FITWIDTH = 2;

	/**
	 * Default mode for zoom
	 */
	private int zoomMode = ZOOMMODE_NORMAL;

	private static final String ACTUAL_SIZE_ACTION = "actualsize";
	private static final String FIT_PAGE_ACTION = "fitpage";
	private static final String FIT_WIDTH_ACTION = "fitwidth";

	/**
	 * The single instance registered on the magnify combo box. applyScale and setDocument turn it
	 * off around their own combo changes.
	 */
	private MagnifyListener magnifyListener = new MagnifyListener();

	/**
	 * Forwards combo selections to handleMagnifyChange only while enabled. Without the switch, a
	 * programmatic selection would reset the zoom mode to normal and call setScale again from
	 * inside applyScale.
	 */
	private class MagnifyListener implements ItemListener {
		private boolean enabled = true;

		/**
		 * ============================================= itemStateChanged
		 * ============================================= Invoked when an item has
		 * been selected or deselected by the user. The code written for this method
		 * performs the operations that need to occur when an item is selected (or
		 * deselected).
		 * =============================================================================
		 */
		public void itemStateChanged(ItemEvent event) {
			if (enabled) {
				handleMagnifyChange(event);
			}
		}

		/**
		 * ============================================= setEnabled
		 * ============================================= Enable or disable the
		 * change listener.
		 * =============================================================================
		 */
		public void setEnabled(boolean enabled) {
			this.enabled = enabled;
		}
	}

	/**
	 * Listens to the vertical scroll bar only, so only vertical scrolling changes the page number
	 * in the toolbar.
	 */
	private AdjustmentListener scrollListener = new AdjustmentListener() {

		public void adjustmentValueChanged(AdjustmentEvent event) {
			onScroll(event);
		}

	};
	/**
	 * Hand-tool drag listeners. Both receive this bean and are installed on the content pane in
	 * the constructor.
	 */
	private MouseMotionAdapter mouseDragListener = new BeanDragListener(this);
	private MouseListener mouseListener = new BeanPressReleaseListener(this);
	/**
	 * Installed on every layer checkbox. A checkbox change event fires on any button model change,
	 * such as rollover or press, not only on selection, so handleLayerToggle re-reads isSelected
	 * each time instead of toggling.
	 */
	private ChangeListener layerListener = new ChangeListener() {

		public void stateChanged(ChangeEvent e) {
			handleLayerToggle(e);
		}

	};

	/**
	 * Added to the scroll pane; it receives this bean.
	 */
	private ComponentListener resizeListener = new BeanResizeListener(this);

	/**
	 * ======================================= Bean constructor.
	 * =======================================================================
	 */
	public PDFViewerBean() {
		// Until setPasswordHandler is called, documents ask the bean itself for passwords through
		// getPasswords.
		passwordHandler = this;

		setLayout(new BorderLayout(0, 0));

		rootPane = new JRootPane();
		// Pages flow inside the content pane with PAGE_MARGIN gaps.
		rootPane.getContentPane().setLayout(new AlignedFlowLayout(0, PAGE_MARGIN, PAGE_MARGIN));
		// Hand cursor with its hotspot 5 pixels from the left edge of the image.
		Cursor handTool = ResourceLoader.loadCursor("/images/hand.gif", new Point(5, 0)); //$NON-NLS-1$ //$NON-NLS-2$
		rootPane.getContentPane().setCursor(handTool);
		rootPane.getContentPane().addMouseListener(mouseListener);
		rootPane.getContentPane().addMouseMotionListener(mouseDragListener);

		// Glass pane used by the text selection tool.
		InteractionPanel glassPane = new InteractionPanel();
		// startTextSelection and stopTextSelection cast the glass pane to InteractionPanel, so it
		// has to stay one.
		rootPane.setGlassPane(glassPane);

		// ==== Create Outline Tree
		bookmarkView = createBookmarkView();

		// ==== Create Layers panel
		layersPanel = new JPanel();
		// A zero minimum size lets the split pane collapse the tab area down to nothing.
		layersPanel.setMinimumSize(new Dimension(0, 0));
		layersPanel.setBorder(new BevelBorder(BevelBorder.LOWERED, Color.lightGray, Color.gray, Color.gray, Color.darkGray));
		layersPanel.setLayout(new AlignedFlowLayout(3, PAGE_MARGIN, PAGE_MARGIN));
		layersPanel.setBackground(Color.white);

		// Temporarily adjust the tab insets and icon gap while the tab pane is created
		Insets prevTabInsets = UIManager.getInsets("TabbedPane.tabInsets");
		// These UIManager defaults are read when the tabbed pane is created. They are restored
		// right after construction, so other tabbed panes in the application keep the previous
		// look.
		Object prevIconGap = UIManager.get("TabbedPane.textIconGap");
		UIManager.put("TabbedPane.textIconGap", new Integer(1));
		UIManager.put("TabbedPane.tabInsets", new Insets(prevTabInsets.left, prevTabInsets.top, prevTabInsets.right, prevTabInsets.bottom));
		splitTabs = new JTabbedPane(JTabbedPane.LEFT);
		UIManager.put("TabbedPane.textIconGap", prevIconGap);
		UIManager.put("TabbedPane.tabInsets", prevTabInsets);
		splitTabs.setFont(new Font("dialog", Font.PLAIN, 10));
		// createThumbnailPane can be overridden, but the cast here requires the override to return
		// a ThumbnailPane.
		pageThumbs = (ThumbnailPane) createThumbnailPane();
		// The Pages tab is the only permanent tab. The comments, bookmarks and layers tabs are
		// added and removed per document by the update methods.
		splitTabs.addTab(null, new TabTitle(splitTabs, Messages.bundle.getString("Pages"), false), pageThumbs);
		// Clicking a comment is routed through AnnotationScrollHandler to scrollToAnnotation.
		commentsView = new CommentsView(new AnnotationScrollHandler());

		scrollPane = new JScrollPane(rootPane);
		scrollPane.getVerticalScrollBar().setUnitIncrement(10);
		scrollPane.getVerticalScrollBar().addAdjustmentListener(scrollListener);
		scrollPane.setMinimumSize(new Dimension(25, 25));
		scrollPane.setBorder(new BevelBorder(BevelBorder.LOWERED, Color.lightGray, Color.gray, Color.darkGray, Color.gray));
		// The resize listener sits on the scroll pane because the fit zoom modes depend on the
		// size of its viewport.
		scrollPane.addComponentListener(resizeListener);

		// The split pane is built but not added to the bean. Its divider starts at 0 with 150 as
		// the last location, so a later setSplitOpen(true) can reopen it at 150.
		splitPane = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, false, splitTabs, scrollPane);
		splitPane.setOneTouchExpandable(true);
		splitPane.setDividerLocation(0);
		splitPane.setLastDividerLocation(SPLIT_DIVIDER_LOCATION);
		configureSplitPane(splitPane);
		splitPane.setBorder(null);

		// At first only the scroll pane is shown; setSplitVisible swaps the split pane in when
		// needed.
		add(scrollPane, BorderLayout.CENTER);

		// This local panel hides the field of the same name. The getToolbar() call below creates
		// the field's toolbar, which updateTotalPagesLabel later reads directly.
		JPanel toolbar = new JPanel();
		toolbar.setLayout(new BorderLayout());
		toolbar.add(getToolbar(), BorderLayout.WEST);
		toolbar.add(getSelectToolbar(), BorderLayout.CENTER);
		add(toolbar, BorderLayout.NORTH);
	}

	/**
	 * ============================================= configureSplitPane
	 * ============================================= Sets the divider size of the
	 * split pane and gives its divider a thin empty border.
	 * =============================================================================
	 */
	private void configureSplitPane(JSplitPane inSplitPane) {
		// Searches the split pane's children for its divider, because the divider is not reached
		// through a getter here.
		inSplitPane.setDividerSize(7);

		for (int c = 0; c < inSplitPane.getComponentCount(); c++) {
			if (inSplitPane.getComponent(c) instanceof BasicSplitPaneDivider) {
				((BasicSplitPaneDivider) inSplitPane.getComponent(c)).setBorder(BorderFactory.createEmptyBorder(0, 1, 0, 1));
			}
		}
	}

	/**
	 * ============================================= setDocument ============================================= Sets the
	 * document for this spread to display. Loads it into the viewer and displays the
	 * first page in the document. It also builds all of the pages required to display
	 * the given pdf file. It also sets up the page thumbnail structure and formatting.
	 * =============================================================================
	 */
	public void setDocument(IPDFDocument doc) {
		int scale;

		// The old document loses this listener before the field changes, so its later events
		// cannot touch the new views.
		if (document != null) {
			document.removeDocumentListener(this);
		}

		document = doc;
		// Clear the rotation setting when a new document is set.
		rotation = 0;

		// Removes every page view; the loop below adds the new ones in page order.
		rootPane.getContentPane().removeAll();

		if (searchDialog != null) {
			searchDialog.clearResults();
		}

		// Runs before the null check, so clearing the document also empties the "of N" label.
		updateTotalPagesLabel();

		if (document != null) {
			// Chose scale from toolbar
			scale = PdfUtils.toInt(getToolbar().getjcbMagnify().getSelectedItem());
			// Fit modes size all pages from the first page. A document with no pages keeps the
			// combo's value.
			if (zoomMode != ZOOMMODE_NORMAL && document.getPageCount() > 0) {
				scale = computePageZoom(0);
				// Don't let the zoom mode change via setScale
				magnifyListener.setEnabled(false);
				// A scale of zero or less arises when the viewport has no height yet, since the
				// 10-pixel margin is subtracted. In that case the last combo entry is used, which
				// is "10" with the items added by getToolbar.
				if (scale > 0) {
					getToolbar().getjcbMagnify().setSelectedItem(Integer.toString(scale));
				} else {
					getToolbar().getjcbMagnify().setSelectedIndex(getToolbar().getjcbMagnify().getItemCount() - 1);
					scale = PdfUtils.toInt(getToolbar().getjcbMagnify().getSelectedItem());
				}
				magnifyListener.setEnabled(true);
			}

			// Every page gets the invert setting before its view is created, and every view starts
			// at the same scale.
			for (int p = 0; p < document.getPageCount(); p++) {
				document.getIPage(p).setInvertMode(invertMode);
				ScalableComponent page = createPageView(document.getIPage(p));
				page.setScale(scale / 100.0);
				rootPane.getContentPane().add(page);
			}

			// Order matters: the bookmarks tab must be added before applyPageMode, which selects
			// it only if bookmarkView already has a parent.
			rebuildLayers();

			pageThumbs.loadDocument(document);
			updateCommentsTab();
			updateBookmarksTab();
			applyPageMode();

			// Layout runs before goToPage because goToPage scrolls to the page's y position, which
			// is set only by layout.
			rootPane.getContentPane().doLayout();
			rootPane.getContentPane().requestFocus();
			goToPage(1);
			// The listener is registered only after the views exist, because documentChanged looks
			// up page views and thumbnails by index.
			document.addDocumentListener(this);
		} else {
			// Empty viewer: blank page field, hidden side panel, stopped thumbnail rendering and
			// cleared side views.
			getToolbar().getjtfPage().setText("");
			setSplitVisible(false, false);

			pageThumbs.stopRendering();
			commentsView.clear();
			bookmarkView.clear();
		}
		rootPane.invalidate();
		rootPane.repaint();

		layersPanel.revalidate();
		layersPanel.repaint();
	}

	private void updateTotalPagesLabel() {
		// Text is "of " plus the page count, for example "of 12", or empty when no document is
		// loaded.
		String totalPages = "";
		if (document != null) {
			totalPages = new StringBuffer("of ").append(document.getPageCount()).toString(); //$NON-NLS-1$
		}

		// Reads the toolbar field directly, so getToolbar must already have run; the constructor
		// makes sure of this.
		toolbar.getjtTotalPages().setText(totalPages);

		// Resize the total pages label to fit the new text exactly.
		FontMetrics fm = toolbar.getjtTotalPages().getFontMetrics(toolbar.getjtTotalPages().getFont());
		Insets margins = toolbar.getjtTotalPages().getBorder().getBorderInsets(toolbar.getjtTotalPages());
		// Width = border insets + text width + 2 pixels, and height = the page field's height.
		// Setting preferred, minimum, maximum and actual size all to this value keeps the layout
		// from stretching or shrinking the label.
		Dimension d = new Dimension(margins.left + margins.right + fm.stringWidth(totalPages) + 2, (int) toolbar.getjtfPage().getPreferredSize().getHeight());
		toolbar.getjtTotalPages().setPreferredSize(d);
		toolbar.getjtTotalPages().setMinimumSize(d);
		toolbar.getjtTotalPages().setMaximumSize(d);
		toolbar.getjtTotalPages().setSize(d);
		toolbar.revalidate();
		toolbar.repaint();

	}

	/**
	 * ============================================= rebuildLayers
	 * ============================================= Clears the layers panel and adds
	 * checkboxes for each layer in the document.
	 * =============================================================================
	 */
	private void rebuildLayers() {
		// ==== Add the layers
		layersPanel.removeAll();
		// Called only with a non-null document: from setDocument after its null check, and from
		// documentChanged.
		for (int i = 0; i < document.getLayerCount(); i++) {
			Layer layer = document.getLayer(i);
			JCheckBox layerBox = new JCheckBox(layer.getName());
			layerBox.setOpaque(false);
			layerBox.setSelected(layer.isVisible());
			// Ties the checkbox to its layer, so the shared layerListener can find which layer to
			// change.
			layerBox.putClientProperty(LAYER_KEY, layer);
			layerBox.addChangeListener(layerListener);
			layerBox.setBorder(new LineBorder(Color.black, 1));
			layersPanel.add(layerBox);
			layersPanel.revalidate();
			layersPanel.repaint();
		}

		// The indexOfComponent check keeps a second layers tab from being added when the document
		// changes but still has layers.
		if (document.getLayerCount() == 0) {
			splitTabs.remove(layersPanel);
		} else {
			if (splitTabs.indexOfComponent(layersPanel) == -1) {
				splitTabs.addTab(null, new TabTitle(splitTabs, "Layers", false), layersPanel); //$NON-NLS-1$
			}
		}
	}

	/**
	 * ============================================= updateCommentsTab
	 * ============================================= Only make the comments tab
	 * visible if there are comments in this document.
	 * =============================================================================
	 */
	private void updateCommentsTab() {
		// The view is loaded first because isEmpty reflects the document's comments only after
		// setDocument.
		commentsView.setDocument(document);
		if (commentsView.isEmpty()) {
			splitTabs.remove(commentsView);
		} else {
			// Adds the tab only if it is missing, so a document change never duplicates it.
			if (splitTabs.indexOfComponent(commentsView) == -1) {
				splitTabs.addTab(null, new TabTitle(splitTabs, Messages.bundle.getString("Comments"), false), commentsView); //$NON-NLS-1$
			}
		}
	}

	/**
	 * ============================================= updateBookmarksTab
	 * ============================================= Only make the bookmark tab
	 * visible if there are bookmarks in this document.
	 * =============================================================================
	 */
	private void updateBookmarksTab() {
		// Without an AcroForm the bookmark tree gets an empty field list instead of null.
		Vector vFormFields = new Vector();

		if (getDocument().getAcroForm() != null) {
			vFormFields = getDocument().getAcroForm().getFieldList();
		}
		((BookmarkTree) getBookmarkTree()).load((OutlineTree) document.getRootBookmark(), file, vFormFields);

		// Whether the tab shows depends on the tree loaded just above; the bookmarkView parent
		// check in applyPageMode and documentChanged relies on this.
		if (bookmarkView.isEmpty()) {
			splitTabs.remove(bookmarkView);
		} else {
			if (splitTabs.indexOfComponent(bookmarkView) == -1) {
				splitTabs.addTab(null, new TabTitle(splitTabs, Messages.bundle.getString("Bookmarks"), false), bookmarkView); //$NON-NLS-1$
			}
		}
	}

	private void showCommentsTab() {
		// Unlike updateCommentsTab, this does not reload the view; callers have already changed
		// commentsView. A newly added tab is also selected, so a freshly added comment comes into
		// view.
		if (commentsView.isEmpty()) {
			splitTabs.remove(commentsView);
		} else {
			if (splitTabs.indexOfComponent(commentsView) == -1) {
				splitTabs.addTab(null, new TabTitle(splitTabs, "Comments", false), commentsView);
				splitTabs.setSelectedIndex(splitTabs.indexOfComponent(commentsView));
			}
		}
	}

	/**
	 * ============================================= applyPageMode
	 * ============================================= Apply the page mode specified in
	 * the document. If no mode is specified, show the thumbnails.
	 * =============================================================================
	 */
	private void applyPageMode() {
		// NEVER_VISIBLE overrides whatever page mode the document asks for.
		if (splitPolicy == SPLITPOLICY_NEVER_VISIBLE) {
			setSplitVisible(false, false);
		} else {
			String pageMode = document.getPageMode();
			// "UseNone" and "FullScreen" install the split pane but leave it closed. "UseOutlines"
			// opens it on bookmarks, or on thumbnails when there is no bookmark tab. "UseThumbs"
			// and any other value open it on thumbnails.
			if (PdfUtils.equalsIgnoreCase2(pageMode, "UseNone")) {
				setSplitVisible(true, false);
			} else if (PdfUtils.equalsIgnoreCase2(pageMode, "UseOutlines")) {
				setSplitVisible(true, true);
				// getParent is non-null only if updateBookmarksTab added the tab, meaning the
				// document has bookmarks.
				if (bookmarkView.getParent() != null) {
					splitTabs.setSelectedIndex(splitTabs.indexOfComponent(bookmarkView));
				} else {
					splitTabs.setSelectedIndex(splitTabs.indexOfComponent(pageThumbs));
				}
			} else if (PdfUtils.equalsIgnoreCase2(pageMode, "UseThumbs")) {
				setSplitVisible(true, true);
				splitTabs.setSelectedIndex(splitTabs.indexOfComponent(pageThumbs));
			} else if (PdfUtils.equalsIgnoreCase2(pageMode, "FullScreen")) {
				setSplitVisible(true, false);
			} else {
				// === Default to thumnails
				setSplitVisible(true, true);
				splitTabs.setSelectedIndex(splitTabs.indexOfComponent(pageThumbs));
			}
		}
	}

	/**
	 * ============================================= handleAction
	 * ============================================= Process a single action.
	 * =============================================================================
	 */
	public void handleAction(Action ptr) {
		if (ptr instanceof GotoPageAction) {
			// -1 means the action names no page. Other values go to goToPage as 1-based numbers
			// and are clamped into range.
			int page = ((GotoPageAction) ptr).getPageNumber();
			if (page != -1) {
				goToPage(page);
			}
		} else if (ptr instanceof GotoPageRemoteAction) {
			try {
				// Replaces the current document with the target file, whose name is resolved
				// against the current file. Layout runs before the jump because goToPage needs
				// page positions. Any failure is shown in a dialog and not thrown.
				GotoPageRemoteAction remote = (GotoPageRemoteAction) ptr;

				// ==== Use the pdf file
				loadPDF(PathResolver.resolve(remote.getFileName(), file));
				if (remote.getPageNumber() != -1) {
					rootPane.getContentPane().doLayout();
					goToPage(remote.getPageNumber());
				}
			} catch (Exception e) {
				showErrorDialog(null, e);
			}
		} else if (ptr instanceof URLAction) {
			String url = ((URLAction) ptr).getURL();
			// A blank URL is ignored. A browser failure shows only the exception message.
			if (!PdfUtils.isBlank(url)) {
				try {
					BrowserLauncher.openUrl(url);
				} catch (Exception e) {
					JOptionPane.showMessageDialog(this, e.getMessage());
				}
			}
		} else if (ptr instanceof LaunchAction) {
			try {
				// The target file is opened only after the user confirms. A PDFException shows its
				// own message; other failures get the "Errorlaunching" prefix.
				String fileName = PathResolver.resolve(((LaunchAction) ptr).getFileName(), file);
				int choice = JOptionPane.showConfirmDialog(this, "The document is trying to open the following file:\n" + fileName + "\nDo you want to open it?", "Launch", JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE);
				if (choice == JOptionPane.YES_OPTION) {
					BrowserLauncher.openFile(new File(fileName));
				}
			} catch (PDFException pe) {
				JOptionPane.showMessageDialog(this, pe.getMessage());
			} catch (Exception e) {
				showErrorDialog(Messages.bundle.getString("Errorlaunching"), e); //$NON-NLS-1$
			}
		} else if (ptr instanceof HideShowAction) {
			HideShowAction action = (HideShowAction) ptr;

			// Prepare to hide/show the FormField represented by the HideShowAction.
			FormField2 formFieldToHideOrShow = action.getField();

			if (formFieldToHideOrShow == null) {
				// The action has no field attached, look it up by name
				formFieldToHideOrShow = (FormField2)getDocument().getAcroForm().getField(action.getFieldName());
			}

			// We have the field, hide/show it as specified by the action.
			if (formFieldToHideOrShow != null) {
				try {
					// isHide true makes the field's component invisible; false makes it visible.
					formFieldToHideOrShow.setComponentVisible(!action.isHide());
				} catch (Exception e) {
					JOptionPane.showMessageDialog(this, Messages.bundle.getString("Errorhidingfield"));
					if (DebugFlags.isDebugEnabled()) {
						e.printStackTrace();
					}
				}
			} else if (DebugFlags.isDebugEnabled()) {
				// A missing field is reported only when debugging is enabled; otherwise the action
				// is silently skipped.
				System.out.println("Null Field in PDFViewerBean.handleActions: Hide / Show Action");
			}
		}
	}

	/**
	 * ============================================= getAcroForm
	 * ============================================= If an AcroForm exists in the
	 * document, get it.
	 * =============================================================================
	 */
	public AcroForm getAcroForm() {
		// Reads straight from document, so a document must be loaded.
		return document.getAcroForm();
	}

	/**
	 * ============================================= getDocument
	 * ============================================= If a document has been loaded,
	 * return that document.
	 * =============================================================================
	 */
	public IPDFDocument getDocument() {
		return document;
	}

	/**
	 * ============================================= loadPDF ============================================= Load a pdf
	 * from a URL.
	 * =============================================================================
	 */
	public void loadPDF(final URL inURL) throws PDFException {
		try {
			// file and url are updated only after setDocument succeeds. If loading throws, they
			// keep pointing at the previous source.
			setDocument(new PDFDocument(inURL, passwordHandler));
			file = null;
			url = inURL;
		} catch (PDFException pe) {
			throw pe;
		} catch (Throwable e) {
			e.printStackTrace();
			throw new PDFException(Messages.bundle.getString("ErrorloadingPDF") + " " + e.getMessage()); //$NON-NLS-1$ //$NON-NLS-2$
		}
	}

	/**
	 * ============================================= clearDocument
	 * ============================================= Clears out a document from the
	 * viewer, leaves the viewer empty. This is equivalent to a setDocument(null) call.
	 * =============================================================================
	 */
	public void clearDocument() {
		// Goes through the null branch of setDocument: clears the views, hides the side panel and
		// stops thumbnails.
		setDocument(null);
	}

	/**
	 * ============================================= loadPDF ============================================= Load a pdf
	 * from a stream. This is to load a pdf from memory, or a resource in a jar/zip
	 * file.
	 * =============================================================================
	 */
	public void loadPDF(final InputStream inStream) throws PDFException {
		try {
			// A stream has no location, so both file and url become null and relative paths in
			// later actions are resolved against a null file.
			setDocument(new PDFDocument(inStream, passwordHandler));
			file = null;
			url = null;
		} catch (PDFException pe) {
			throw pe;
		} catch (Throwable e) {
			e.printStackTrace();
			throw new PDFException(Messages.bundle.getString("ErrorloadingPDF") + " " + e.getMessage()); //$NON-NLS-1$ //$NON-NLS-2$
		}
	}

	/**
	 * ============================================= loadPDF ============================================= Load a pdf
	 * from a file.
	 * =============================================================================
	 */
	public void loadPDF(final String inFile) throws PDFException {
		try {
			// Recording the file lets later relative remote go-to and launch actions resolve
			// against this file's path.
			setDocument(new PDFDocument(inFile, passwordHandler));
			file = new File(inFile);
			url = null;
		} catch (PDFException pe) {
			throw pe;
		} catch (Throwable e) {
			e.printStackTrace();
			throw new PDFException(Messages.bundle.getString("ErrorloadingPDF") + " " + e.getMessage()); //$NON-NLS-1$ //$NON-NLS-2$
		}
	}

	public void setScale(int scale) {
		// Leaves zoomMode unchanged; handleMagnifyChange and the actual-size button reset it
		// themselves before calling this.
		applyScale(scale);
	}

	private void applyScale(int scale) {
		// Without this, setting the combo would fire handleMagnifyChange, switch to normal zoom
		// mode and re-enter setScale.
		magnifyListener.setEnabled(false);
		if (scale > 0) {
			getToolbar().getjcbMagnify().setSelectedItem(Integer.toString(scale));
		} else {
			// A non-positive scale, for example from computePageZoom on a viewport with no size,
			// falls back to the last combo entry.
			getToolbar().getjcbMagnify().setSelectedIndex(getToolbar().getjcbMagnify().getItemCount() - 1);
			scale = PdfUtils.toInt(getToolbar().getjcbMagnify().getSelectedItem());
		}
		magnifyListener.setEnabled(true);

		// ==== Grab our center
		int vpos = scrollPane.getVerticalScrollBar().getValue() + scrollPane.getViewport().getHeight() / 2;
		int hpos = scrollPane.getHorizontalScrollBar().getValue() + scrollPane.getViewport().getWidth() / 2;
		// The old maxima must be read before the pages are rescaled; they give the ratio used to
		// move the centre.
		int oldHMax = scrollPane.getHorizontalScrollBar().getMaximum();
		int oldVMax = scrollPane.getVerticalScrollBar().getMaximum();

		for (int p = 0; p < rootPane.getContentPane().getComponentCount(); p++) {
			ScalableComponent page = (ScalableComponent) rootPane.getContentPane().getComponent(p);
			page.setScale(scale / 100.0);
		}

		// The viewport is laid out right away so the scroll bar maxima already reflect the new
		// page sizes when they are read below.
		rootPane.revalidate();
		scrollPane.getViewport().doLayout();

		// ==== Move based on our center point
		vpos *= (double) scrollPane.getVerticalScrollBar().getMaximum() / oldVMax;
		hpos *= (double) scrollPane.getHorizontalScrollBar().getMaximum() / oldHMax;

		scrollPane.getVerticalScrollBar().setValue(vpos - scrollPane.getViewport().getHeight() / 2);
		scrollPane.getHorizontalScrollBar().setValue(hpos - scrollPane.getViewport().getWidth() / 2);
		rootPane.repaint();

		// The page number is refreshed now, or after the pending layout if the content pane is
		// still invalid.
		schedulePageUpdate();
	}

	/**
	 * ============================================= getScale ============================================='
	 */
	public int getScale() {
		// Reads the scale back from the combo's current text, so it matches the last selection
		// even when a fit mode chose it.
		return PdfUtils.toInt(getToolbar().getjcbMagnify().getSelectedItem());
	}

	/**
	 * ==== Accessors ===========================================================
	 */
	public PDFToolbar getToolbar() {
		// Built once. Items run in descending order from 1600 to 10; stepMagnify and the fallback
		// to the last item both depend on this order.
		if (toolbar == null) {
			toolbar = createToolbar();
			toolbar.getjcbMagnify().addItem("1600");
			toolbar.getjcbMagnify().addItem("800");
			toolbar.getjcbMagnify().addItem("400");
			toolbar.getjcbMagnify().addItem("200");
			toolbar.getjcbMagnify().addItem("150");
			toolbar.getjcbMagnify().addItem("125");
			toolbar.getjcbMagnify().addItem("100");
			toolbar.getjcbMagnify().addItem("75");
			toolbar.getjcbMagnify().addItem("50");
			toolbar.getjcbMagnify().addItem("25");
			toolbar.getjcbMagnify().addItem("10");
			toolbar.getjcbMagnify().setSelectedItem("100");
			// Attached after the default "100" is selected, so that initial selection does not
			// trigger a rescale.
			toolbar.getjcbMagnify().addItemListener(magnifyListener);

			// The total-pages label starts with no size; updateTotalPagesLabel sizes it to its
			// text.
			toolbar.getjtTotalPages().setPreferredSize(new Dimension(0, 0));
			toolbar.getjtTotalPages().setSize(0, 0);

			// Each control gets a constant command and this bean as listener; actionPerformed
			// compares against those same constants.
			toolbar.getjtfPage().setActionCommand(SET_PAGE_ACTION);
			toolbar.getjtfPage().addActionListener(this);
			toolbar.getjbOpen().setActionCommand(OPEN_ACTION);
			toolbar.getjbOpen().addActionListener(this);
			toolbar.getjbPrint().setActionCommand(PRINT_ACTION);
			toolbar.getjbPrint().addActionListener(this);
			toolbar.getjbMagLess().setActionCommand(MAG_LESS_ACTION);
			toolbar.getjbMagLess().addActionListener(this);
			toolbar.getjbMagMore().setActionCommand(MAG_MORE_ACTION);
			toolbar.getjbMagMore().addActionListener(this);
			toolbar.getjbPageUp().setActionCommand(PAGE_UP_ACTION);
			toolbar.getjbPageUp().addActionListener(this);
			toolbar.getjbPageDown().setActionCommand(PAGE_DOWN_ACTION);
			toolbar.getjbPageDown().addActionListener(this);
			toolbar.getjbPageLast().setActionCommand(PAGE_LAST_ACTION);
			toolbar.getjbPageLast().addActionListener(this);
			toolbar.getjbPageFirst().setActionCommand(PAGE_FIRST_ACTION);
			toolbar.getjbPageFirst().addActionListener(this);
			toolbar.getjbRotateCCW().setActionCommand(ROTATE_CCW_ACTION);
			toolbar.getjbRotateCCW().addActionListener(this);
			toolbar.getjbRotateCW().setActionCommand(ROTATE_CW_ACTION);
			toolbar.getjbRotateCW().addActionListener(this);
			toolbar.getJbActualSize().setActionCommand(ACTUAL_SIZE_ACTION);
			toolbar.getJbActualSize().addActionListener(this);
			toolbar.getJbFitToPage().setActionCommand(FIT_PAGE_ACTION);
			toolbar.getJbFitToPage().addActionListener(this);
			toolbar.getJbFitToWidth().setActionCommand(FIT_WIDTH_ACTION);
			toolbar.getJbFitToWidth().addActionListener(this);
			toolbar.getjbSearch().setActionCommand(SEARCH_TEXT_ACTION);
			toolbar.getjbSearch().addActionListener(this);
		}

		return toolbar;
	}

	public SelectToolbar getSelectToolbar() {
		if (selectToolbar == null) {
			selectToolbar = new SelectToolbar();
			// The hand button ends text selection and the select button starts it.
			selectToolbar.getjbHand().setActionCommand(STOP_SELECT_ACTION);
			selectToolbar.getjbHand().addActionListener(this);
			selectToolbar.getjbSelect().setActionCommand(START_SELECT_ACTION);
			selectToolbar.getjbSelect().addActionListener(this);
		}

		return selectToolbar;
	}

	/**
	 * ============================================= handleMagnifyChange
	 * ============================================= Handle someone picking a new
	 * magnification mode from the selection list on the toolbar. The code written for
	 * this method performs the operations that need to occur when an item is selected.
	 * =============================================================================
	 */
	protected void handleMagnifyChange(ItemEvent event) {
		// ==== Handle selections only
		if (event.getStateChange() == ItemEvent.SELECTED) {
			// A non-numeric entry is replaced by "100". That selection fires this listener again
			// and is handled as a normal numeric choice.
			if (!PdfUtils.isNumeric(event.getItem())) {
				toolbar.getjcbMagnify().setSelectedItem("100");
			} else {
				// Setting the zoom will clear out the zoom mode
				setZoomMode(ZOOMMODE_NORMAL);
				setScale(PdfUtils.toInt(event.getItem()));
			}
		}
	}

	/**
	 * ============================================= actionPerformed
	 * ============================================= Invoked when an action occurs.
	 * The code written for this method performs the operations that need to occur when
	 * an event occurs.
	 * =============================================================================
	 */
	public void actionPerformed(ActionEvent event) {
		// ==== Open a document
		if (event.getActionCommand() == OPEN_ACTION) {
			// An open failure is shown in a dialog; cancelling the file chooser does nothing.
			try {
				openDocument();
			} catch (PDFException pe) {
				showErrorDialog("Error opening document", pe);
			}
			// ==== Print
		} else if (event.getActionCommand() == PRINT_ACTION) {
			try {
				print(printSettings);
			} catch (Exception e) {
				showErrorDialog("Error printing document", e);
			}
			// ==== Search current document
		} else if (event.getActionCommand() == SEARCH_TEXT_ACTION) {
			showSearchDialog();
			// ==== Handle mag changes
		} else if (event.getActionCommand() == MAG_LESS_ACTION) {
			stepMagnify(-1);
		} else if (event.getActionCommand() == MAG_MORE_ACTION) {
			stepMagnify(1);
			// ==== Handle page changes
		} else if (event.getActionCommand() == PAGE_UP_ACTION) {
			// Page up and down are computed from the page field's text and clamped by goToPage.
			// For example, "1" minus 1 gives 0, which becomes page 1.
			goToPage(PdfUtils.toInt(getToolbar().getjtfPage().getText()) - 1);
		} else if (event.getActionCommand() == PAGE_DOWN_ACTION) {
			goToPage(PdfUtils.toInt(getToolbar().getjtfPage().getText()) + 1);
		} else if (event.getActionCommand() == SET_PAGE_ACTION) {
			goToPage(PdfUtils.toInt(getToolbar().getjtfPage().getText()));
		} else if (event.getActionCommand() == PAGE_LAST_ACTION) {
			// The last page is the number of page views, the same count clampPageNumber uses as
			// its limit.
			goToPage(rootPane.getContentPane().getComponentCount());
		} else if (event.getActionCommand() == PAGE_FIRST_ACTION) {
			goToPage(1);
			// ==== Handle rotations
		} else if (event.getActionCommand() == ROTATE_CCW_ACTION) {
			// Rotation steps by 90 degrees; rotateTo wraps the result into 0..359.
			rotateTo(rotation - 90);
		} else if (event.getActionCommand() == ROTATE_CW_ACTION) {
			rotateTo(rotation + 90);
		} else if (event.getActionCommand() == ACTUAL_SIZE_ACTION) {
			// Actual size clears the fit mode before setting 100 percent. The fit buttons only set
			// the mode, which recomputes the scale when a document is loaded.
			setZoomMode(ZOOMMODE_NORMAL);
			setScale(100);
		} else if (event.getActionCommand() == FIT_PAGE_ACTION) {
			setZoomMode(ZOOMMODE_FITPAGE);
		} else if (event.getActionCommand() == FIT_WIDTH_ACTION) {
			setZoomMode(ZOOMMODE_FITWIDTH);
		} else if (event.getActionCommand() == START_SELECT_ACTION) {
			startTextSelection();
		} else if (event.getActionCommand() == STOP_SELECT_ACTION) {
			stopTextSelection();
		}
	}

	/**
	 * ============================================= rotateTo ============================================= Rotates
	 * all pages to the given angle and returns to the current page.
	 * =============================================================================
	 */
	private void rotateTo(int inAngle) {
		// The current page is read before layout changes, so the view can return to it after the
		// pages are resized by rotation.
		int curPage = PdfUtils.toInt(getToolbar().getjtfPage().getText());

		rotation = inAngle;
		// Normalizes any angle into 0..359. For example, -90 becomes 270 and 450 becomes 90.
		while (rotation < 0) {
			rotation += 360;
		}
		rotation %= 360;

		for (int p = 0; p < rootPane.getContentPane().getComponentCount(); p++) {
			ScalableComponent page = (ScalableComponent) rootPane.getContentPane().getComponent(p);
			// Views take radians, so 90 degrees is passed as about 1.5708.
			page.setRotation(Math.toRadians(rotation));
		}

		// Rotated pages change size, so layout must finish before goToPage reads the page's new y.
		rootPane.revalidate();
		scrollPane.getViewport().doLayout();
		rootPane.doLayout();
		goToPage(curPage);
	}

	/**
	 * Gets the rotation for the currently viewed document.
	 * 
	 * @return The current rotation.
	 */
	public int getRotation() {
		return rotation;
	}

	public void setRotation(int inAngle) {
		rotateTo(inAngle);
	}

	/**
	 * ============================================= rotateCW =============================================
	 */
	public void rotateCW() {
		rotateTo(rotation + 90);
	}

	/**
	 * ============================================= rotateCCW =============================================
	 */
	public void rotateCCW() {
		rotateTo(rotation - 90);
	}

	protected int clampPageNumber(int inPage) {
		// For example, with 12 pages, 0 becomes 1 and 15 becomes 12. With no pages, the result is
		// 1 and then 0.
		int pageNum = inPage;
		if (pageNum <= 0) {
			pageNum = 1;
		}
		if (pageNum > rootPane.getContentPane().getComponentCount()) {
			pageNum = rootPane.getContentPane().getComponentCount();
		}
		return pageNum;
	}

	/**
	 * ============================================= goToPage ============================================= Go to the
	 * selected page in the document
	 * =============================================================================
	 */
	private void goToPage(final int toPage) {
		int pageNumber = clampPageNumber(toPage);

		// With no page views there is nothing to show, and getComponent would fail.
		if (rootPane.getContentPane().getComponentCount() == 0) {
			return;
		}

		getToolbar().getjtfPage().setText(Integer.toString(pageNumber));
		// The page field is 1-based, while thumbnails and child components are 0-based.
		pageThumbs.selectPage(pageNumber - 1);
		// ==== Go to the particular page
		ScalableComponent page = (ScalableComponent) rootPane.getContentPane().getComponent(pageNumber - 1);

		// setValue fires the adjustment listener synchronously. With sync off, onScroll skips
		// updatePageFromScroll, so the exact page chosen here stays in the field.
		scrollSyncEnabled = false;
		// Leaves PAGE_OFFSET pixels above the page's top edge visible.
		scrollPane.getVerticalScrollBar().setValue(page.getY() - PAGE_OFFSET);
		scrollSyncEnabled = true;
	}

	private void stepMagnify(int step) {
		// Relies on the descending item order. Zooming out scans from the top for the first value
		// below the current one; zooming in scans from the bottom for the first value above it.
		int mag = PdfUtils.toInt(getToolbar().getjcbMagnify().getSelectedItem());
		if (step < 0) {
			for (int i = 0; i < getToolbar().getjcbMagnify().getItemCount(); i++) {
				// For example, at 100 zooming out selects 75 and zooming in selects 125. A fitted
				// value such as 137 goes to 125 or 150. At 10 or 1600 nothing changes in that
				// direction.
				if (PdfUtils.toInt(getToolbar().getjcbMagnify().getItemAt(i)) < mag) {
					// The selection fires magnifyListener, which clears any fit mode and rescales
					// through setScale.
					getToolbar().getjcbMagnify().setSelectedIndex(i);
					return;
				}
			}
		} else {
			for (int i = getToolbar().getjcbMagnify().getItemCount() - 1; i >= 0; i--) {
				if (PdfUtils.toInt(getToolbar().getjcbMagnify().getItemAt(i)) > mag) {
					getToolbar().getjcbMagnify().setSelectedIndex(i);
					return;
				}
			}
		}
	}

	/**
	 * ============================================= showSearchDialog
	 * ============================================= Show the text search dialog for
	 * the currently viewed document.
	 * =============================================================================
	 */
	private void showSearchDialog() {
		if (searchDialog == null) {
			// Parented to the window that contains the bean, and then kept for later searches.
			searchDialog = new SearchController(SwingUtilities.getWindowAncestor(this), this);
		}
		searchDialog.show(document);
	}

	/**
	 * Lets the user pick a PDF file and loads it.
	 */
	private void openDocument() throws PDFException {
		try {
			// This local file name hides the field; loadPDF sets the field once the load succeeds.
			String file = FileDialogs.showFilePath(this, null, true, FileDialogs.OPEN, new String[] { "pdf" }, "pdf");
			if (file != null) {
				loadPDF(file);
			}
		} catch (AccessControlException pe) {
			throw new PDFException("Security violation."); //$NON-NLS-1$
		}
	}

	/**
	 * ============================================= handleMouseDrag
	 * ============================================= Scrolls the view by the amount
	 * the mouse is dragged while the left mouse button is held down.
	 * =============================================================================
	 */
	protected void handleMouseDrag(MouseEvent event) {
		// ==== Only do this if the left mouse button is pressed
		if ((event.getModifiers() & MouseEvent.BUTTON1_MASK) > 0) {
			// Only drags with the left button scroll; other buttons leave dragPoint as it was.
			if (event.getID() == MouseEvent.MOUSE_DRAGGED) {
				// ==== Move our viewport by the drag amount
				if (dragPoint != null) {
					int oldVPos = scrollPane.getVerticalScrollBar().getValue();
					// The view moves opposite to the mouse and stays within 0 and the maximum. For
					// example, with dragPoint y 200, event y 180 and scroll value 500, the new
					// value is 520.
					int vpos = Math.min(Math.max(0, oldVPos + (int) (dragPoint.getY() - event.getY())), scrollPane.getVerticalScrollBar().getMaximum());
					scrollPane.getVerticalScrollBar().setValue(vpos);

					int oldHPos = scrollPane.getHorizontalScrollBar().getValue();
					int hpos = Math.min(Math.max(0, oldHPos + (int) (dragPoint.getX() - event.getX())), scrollPane.getHorizontalScrollBar().getMaximum());
					scrollPane.getHorizontalScrollBar().setValue(hpos);

					// ==== Shift the drag point by the amount just scrolled
					dragPoint = event.getPoint();
					dragPoint.translate(hpos - oldHPos, vpos - oldVPos);
				}
			} else if (event.getID() == MouseEvent.MOUSE_PRESSED) {
				// A press starts a drag, and focus moves to the content pane.
				dragPoint = event.getPoint();
				rootPane.getContentPane().requestFocus();
			} else if (event.getID() == MouseEvent.MOUSE_RELEASED) {
				dragPoint = null;
			}
		}
	}

	/**
	 * ============================================= onScroll ============================================= Called
	 * when the user scrolls the page with the scrollbar.
	 * =============================================================================
	 */
	protected void onScroll(AdjustmentEvent e) {
		// Skipped while goToPage moves the scroll bar itself.
		if (scrollSyncEnabled) {
			updatePageFromScroll();
		}
	}

	/**
	 * ============================================= schedulePageUpdate
	 * ============================================= Schedule a job to update the page
	 * number.
	 * =============================================================================
	 */
	private void schedulePageUpdate() {
		// Page positions are stale while the content pane is invalid, so the update waits until
		// after the queued layout has run.
		if (!rootPane.getContentPane().isValid()) {
			SwingUtilities.invokeLater(new Runnable() {
				public void run() {
					updatePageFromScroll();
				}
			});
		} else {
			updatePageFromScroll();
		}
	}

	/**
	 * ============================================= updatePageFromScroll
	 * ============================================= Updates the page text based on the
	 * scroll position.
	 * =============================================================================
	 */
	protected void updatePageFromScroll() {
		final int count = rootPane.getContentPane().getComponentCount();

		// Nothing is done before layout has placed the pages, or when there are none.
		if (!rootPane.getContentPane().isValid() || count == 0) {
			return;
		}
		int offset = scrollPane.getVerticalScrollBar().getValue();
		// A scroll position at or above the first page's top always means page 1.
		if (offset <= rootPane.getContentPane().getComponent(0).getY()) {
			getToolbar().getjtfPage().setText("1");
			return;
		}

		// Binary search for the first page whose bottom reaches the scroll offset, meaning its own
		// bottom is at or below the offset line and the previous page ends above it. For example,
		// pages 1000 pixels high at y 5, 1010 and 2015 with offset 1500 give index 1.
		int min = 0;
		int max = rootPane.getContentPane().getComponentCount() - 1;
		int page = -1;
		// Bottom edge of the visible area, used to measure how much of each page shows.
		int ceiling = offset + scrollPane.getViewport().getHeight();

		// ==== Use the binary search method

		while (min <= max) {
			int mid = (min + max) / 2;
			ScalableComponent midPage = (ScalableComponent) rootPane.getContentPane().getComponent(mid);
			if (midPage.getY() + midPage.getHeight() < offset) {
				min = mid + 1;
			} else {
				if (mid <= 0) {
					page = mid;
					break;
				}
				ScalableComponent prev = (ScalableComponent) rootPane.getContentPane().getComponent(mid - 1);

				if (prev.getY() + prev.getHeight() < offset) {
					page = mid;
					break;
				}
				max = mid - 1;
			}
		}

		if (page == -1) {
			// No page reaches the offset, for example when scrolled past the last page's bottom;
			// the field then shows "0".
			getToolbar().getjtfPage().setText("0");
		} else if (page == count - 1) {
			// The last page has no following page to compare with, so it is reported directly.
			getToolbar().getjtfPage().setText(Integer.toString(page + 1));
		} else {
			// Compares the visible fraction of the found page with that of the next page. Ties go
			// to the upper page.
			int pageMiddle = Math.max(offset, rootPane.getContentPane().getComponent(page).getY());
			double curPageVisibility = (Math.min(ceiling, rootPane.getContentPane().getComponent(page).getY() + rootPane.getContentPane().getComponent(page).getHeight()) - pageMiddle)
					/ (double) rootPane.getContentPane().getComponent(page).getHeight();
			pageMiddle = Math.max(offset, rootPane.getContentPane().getComponent(page + 1).getY());
			// Continuing the example with an 800-pixel viewport (ceiling 2300): index 1 shows
			// 510/1000 = 0.51 and index 2 shows 285/1000 = 0.285, so the field shows "2".
			if (curPageVisibility >= (Math.min(ceiling, rootPane.getContentPane().getComponent(page + 1).getY() + rootPane.getContentPane().getComponent(page + 1).getHeight()) - pageMiddle)
					/ (double) rootPane.getContentPane().getComponent(page + 1).getHeight()) {
				getToolbar().getjtfPage().setText(Integer.toString(page + 1));
				pageThumbs.selectPage(page);
			} else {
				getToolbar().getjtfPage().setText(Integer.toString(page + 2));
				pageThumbs.selectPage(page + 1);
			}
		}
	}

	/**
	 * ============================================= getPageNumber ============================================= Get the
	 * current page number as shown in the toolbar's page field.
	 * =============================================================================
	 */
	public int getPageNumber() {
		// Reads the page field, which holds "0" when updatePageFromScroll found no page.
		return PdfUtils.toInt(getToolbar().getjtfPage().getText());
	}

	/**
	 * ============================================= getPageView
	 * ============================================= Returns the component
	 * representing the given 1-based page, or null if out of range.
	 * =============================================================================
	 */
	public JComponent getPageView(int indx) {
		// Page numbers are 1-based here; anything outside 1..count returns null.
		if (indx < 1 || indx > rootPane.getContentPane().getComponentCount()) {
			return null;
		}

		return (ScalableComponent) rootPane.getContentPane().getComponent(indx - 1);
	}

	/**
	 * ============================================= getPageCount ============================================= Get
	 * the number of pages in the document.
	 * =============================================================================
	 */
	public int getPageCount() {
		// Counts the document's pages, not the views, and returns 0 when no document is loaded.
		if (document != null) {
			return document.getPageCount();
		}

		return 0;
	}

	/**
	 * ============================================= getPasswords ============================================= Asks
	 * the user for the passwords of a password protected document.
	 * =============================================================================
	 */
	public String[] getPasswords() {
		// Opens the password dialog over the window that contains the bean.
		return PasswordDialog.showAndGetPassword(null, (Frame) SwingUtilities.windowForComponent(this));
	}

	/**
	 * ============================================= print ============================================= Prints this
	 * document to the available printers, or the print spooler.
	 * =============================================================================
	 */
	public void print(PrintSettings settings) throws PDFPermissionException, PrinterException {
		// Check document
		if (document == null) {
			// Printing without a document fails with a localized PrinterException instead of a
			// null dereference.
			throw new PrinterException(Messages.bundle.getString("NoDocumentOpen")); //$NON-NLS-1$ // No document to print
		}

		document.print(settings);
	}

	/**
	 * ============================================= setPrintSettings ============================================= Stores
	 * a copy of the print settings used when printing from the toolbar.
	 * =============================================================================
	 */
	public void setPrintSettings(PrintSettings settings) {
		// The toolbar's print button uses whatever is stored here.
		printSettings = new PrintSettings(settings);
	}

	/**
	 * ============================================= setPage ============================================= Jumps to
	 * the given page.
	 * =============================================================================
	 */
	public void setPage(int pageNumber) {
		// The number is 1-based and is clamped into range by goToPage.
		goToPage(pageNumber);
	}

	/**
	 * ============================================= getVersion ============================================= Returns
	 * the current revision of PDFViewerBean.
	 * =============================================================================
	 */
	public static String getVersion() {
		// Returns the demo string only when DebugFlags reports the library as unlicensed.
		if (DebugFlags.isUnlicensed()) {
			return VERSION_DEMO;
		}
		return VERSION;
	}

	/**
	 * ============================================= setPasswordHandler
	 * ============================================= Sets the password handler that
	 * will take care of passwords when loading a document. By default the bean itself is
	 * used.
	 * =============================================================================
	 */
	public void setPasswordHandler(IPassword handler) {
		// Takes effect on the next loadPDF call; the current document is not affected.
		passwordHandler = handler;
	}

	/**
	 * ============================================= getPasswordHandler
	 * ============================================= Returns the current passwod handler
	 * for loading documents. By default the bean itself is used.
	 * =============================================================================
	 */
	public IPassword getPasswordHandler() {
		return passwordHandler;
	}

	/**
	 * Registers a license key.
	 */
	public static void setKey(String key) {
		DebugFlags.applyKey(key, (byte) 17);
	}

	/**
	 * ============================================= setAppletKey ============================================= Registers
	 * a license key for use within an applet.
	 * =============================================================================
	 */
	public static void setAppletKey(String url, Applet applet) {
		DebugFlags.checkAppletKey(url, (byte) 17, applet);
	}

	/**
	 * ============================================= isLicensed ============================================= Returns
	 * false when running as the demo version.
	 * =============================================================================
	 */
	public static boolean isLicensed() {
		// Simply the negation of DebugFlags.isUnlicensed.
		if (DebugFlags.isUnlicensed()) {
			return false;
		}
		return true;
	}

	public void setSplitVisible(boolean visible, boolean open) {
		if (visible) {
			// Read before any reparenting, because isSplitOpen reports false while the split pane
			// is detached.
			boolean wasSplitOpen = isSplitOpen();
			// ==== Install the split pane instead of having the scrollpane be
			// at the top level
			if (!isSplitVisible()) {
				// add at index 0 with no constraint places the split pane in BorderLayout's
				// center. Moving the scroll pane into it removes it from the bean, since a
				// component has only one parent.
				remove(scrollPane);
				add(splitPane, 0);
				splitPane.setRightComponent(scrollPane);
			}

			// ==== Open the pane if asked to and it is closed, close it
			// if not asked to and it is open.
			if (open && !wasSplitOpen) {
				// Opening width is the smaller of 150 and a quarter of the bean's width. For
				// example, a 400-pixel-wide bean gets 100.
				splitPane.setDividerLocation((int) Math.min(SPLIT_DIVIDER_LOCATION, getWidth() * .25));
			} else if (!open && wasSplitOpen) {
				setSplitOpen(false);
			}
		} else if (!visible && isSplitVisible()) {

			// ==== Remove the split pane from the viewer
			remove(splitPane);
			add(scrollPane, 0);
		}
		// Runs in every case, so the layout reflects whichever component now fills the center.
		revalidate();
		repaint();
	}

	/**
	 * ============================================= isSplitVisible
	 * ============================================= Returns true if the split view
	 * with the page thumbnails is visible, false otherwise.
	 * =============================================================================
	 */
	public boolean isSplitVisible() {
		// "Visible" means the split pane is attached to a parent, not that it is on screen.
		if (splitPane.getParent() != null) {
			return true;
		}

		return false;
	}

	/**
	 * ============================================= isSplitOpen ============================================= Returns
	 * true if the split view with the page thumbnails is currently open.
	 * =============================================================================
	 */
	public boolean isSplitOpen() {
		// A divider at 10 pixels or less counts as closed, so a nearly collapsed panel is reported
		// as closed.
		if (isSplitVisible() && splitPane.getDividerLocation() > 10) {
			return true;
		}

		return false;
	}

	/**
	 * ============================================= setSplitOpen
	 * ============================================= Sets the split state. If open is
	 * true, the split is opened to its last position. If it is false, the split is
	 * closed.
	 * =============================================================================
	 */
	public void setSplitOpen(boolean open) {
		// Opening reuses the last divider location when it is above 10 pixels; otherwise it uses
		// the same capped width as setSplitVisible.
		if (open && splitPane.getDividerLocation() <= 10) {
			// ==== Use the last known divider location
			if (splitPane.getLastDividerLocation() > 10) {
				splitPane.setDividerLocation(splitPane.getLastDividerLocation());
			} else {
				splitPane.setDividerLocation((int) Math.min(SPLIT_DIVIDER_LOCATION, getWidth() * .25));
			}
		} else if (!open) {
			// Moving the divider to 0 makes the split pane remember the previous position as its
			// last location, which a later reopen uses.
			splitPane.setDividerLocation(0);
		}
	}

	/**
	 * ============================================= handleLayerToggle
	 * ============================================= The user toggled a layer checkbox.
	 * Set the document's layer visibility.
	 * =============================================================================
	 */
	protected void handleLayerToggle(ChangeEvent e) {
		// Ignores sources that are not checkboxes and checkboxes without a stored layer.
		if (e.getSource() instanceof JCheckBox) {
			JCheckBox layerBox = (JCheckBox) e.getSource();
			Layer layer = (Layer) layerBox.getClientProperty(LAYER_KEY);

			if (layer != null) {
				// Only the page view is repainted; the layer object carries the visibility the
				// pages draw with.
				layer.setVisible(layerBox.isSelected());
				rootPane.repaint();
			}
		}
	}

	/**
	 * ============================================= handleActions
	 * ============================================= Handles each action in the
	 * given vector.
	 * =============================================================================
	 */
	protected void handleActions(Vector inActions) {
		// A null vector is treated as no actions. Actions run in vector order, one at a time,
		// through handleAction.
		if (inActions != null) {
			// ==== Process all of the actions in the vector
			for (int a = 0; a < inActions.size(); a++) {
				handleAction((Action) inActions.get(a));
			}
		}
	}

	/**
	 * ============================================= scrollToAnnotation
	 * ============================================= Makes sure that the annotation on
	 * the requested page is in view. If it is not, it scrolls to where the annotation
	 * lies in relation to the current page view. Starts with vertical scroll and then
	 * scrolls horizontally as well if needed.
	 * =============================================================================
	 */
	protected void scrollToAnnotation(Annotation annot, int pageNumber) {
		// Only annotations that have a component on the page can be scrolled to.
		if (annot.getComponent() == null) {
			return;
		}

		PageComponent pageToScrollTo = (PageComponent) getPageView(pageNumber);
		AnnotationComponent annotationToMakeVisible = (AnnotationComponent) annot.getComponent();
		// The visible region in content coordinates: from the scroll bar value to the value plus
		// the visible amount.
		int amountVisibleVertically = scrollPane.getVerticalScrollBar().getVisibleAmount();
		int amountVisibleHorizontally = scrollPane.getHorizontalScrollBar().getVisibleAmount();
		int topOfVisibleAreaVertically = scrollPane.getVerticalScrollBar().getValue();
		int bottomOfVisibleAreaVertically = topOfVisibleAreaVertically + amountVisibleVertically;
		int leftOfVisibleAreaHorizontally = scrollPane.getHorizontalScrollBar().getValue();
		int rightOfVisibleAreaHorizontally = leftOfVisibleAreaHorizontally + amountVisibleHorizontally;
		// topOfPageScrollingTo holds the page's x and leftOfPageScrollingTo holds its y; the
		// checks below use them that way.
		int topOfPageScrollingTo = pageToScrollTo.getX();
		int leftOfPageScrollingTo = pageToScrollTo.getY();
		// Annotation centre in content coordinates: the page's origin plus the centre of the
		// annotation's bounds within the page.
		double yCenterAnnotationVertically = pageToScrollTo.getY() + annotationToMakeVisible.getBounds().getCenterY();
		double xCenterAnnotationHorizontally = pageToScrollTo.getX() + annotationToMakeVisible.getBounds().getCenterX();

		// Vertical scrolling happens only when the centre lies outside the visible band.
		if (yCenterAnnotationVertically < topOfVisibleAreaVertically || yCenterAnnotationVertically > bottomOfVisibleAreaVertically) {
			int yValProposed = pageToScrollTo.getY() + annotationToMakeVisible.getBounds().y;
			// If the centre is within one viewport height below the page's top minus PAGE_MARGIN,
			// the view scrolls to that point so the page top shows too. For example, page y 2015
			// and centre 2300 with a 600-pixel viewport give 290 <= 600, so the view scrolls to
			// 2010.
			if (yCenterAnnotationVertically - (leftOfPageScrollingTo - PAGE_MARGIN) <= amountVisibleVertically) {
				yValProposed = leftOfPageScrollingTo - PAGE_MARGIN;
			}
			scrollPane.getVerticalScrollBar().setValue(yValProposed);
		}

		if (xCenterAnnotationHorizontally < leftOfVisibleAreaHorizontally || xCenterAnnotationHorizontally > rightOfVisibleAreaHorizontally) {
			// Same rule horizontally, using the page's x and the visible width.
			int xValProposed = pageToScrollTo.getX() + annotationToMakeVisible.getBounds().x;
			if (xCenterAnnotationHorizontally - (topOfPageScrollingTo - PAGE_MARGIN) <= amountVisibleHorizontally) {
				xValProposed = topOfPageScrollingTo - PAGE_MARGIN;
			}
			scrollPane.getHorizontalScrollBar().setValue(xValProposed);
		}

		// The page field and thumbnail are set directly, because the scrolls above can leave
		// updatePageFromScroll choosing a neighbouring page.
		getToolbar().getjtfPage().setText(Integer.toString(pageNumber));
		pageThumbs.selectPage(pageNumber - 1);

		// Focus goes to the annotation's component, and it is repainted so it is drawn in its
		// focused state.
		annot.getComponent().requestFocus();
		annot.getComponent().revalidate();
		annot.getComponent().repaint();
	}

	/**
	 * ============================================= scrollToPage ============================================= Scrolls
	 * to the given location on the given page.
	 * =============================================================================
	 */
	public void scrollToPage(int pageNum, int pageX, int pageY) {
		// setPage first scrolls to the page top; the code below then adjusts toward the requested
		// point.
		setPage(pageNum);

		PageComponent page = (PageComponent) getPageView(pageNum);

		if (page != null) {
			// Page coordinates are scaled by the current percentage. For example, pageY 300 at 150
			// percent lies 450 pixels below the page's top.
			int scrollX = page.getX() + (int) (pageX * getScale() / 100.0);
			int scrollY = page.getY() + (int) (pageY * getScale() / 100.0);

			int amountVisibleVertically = scrollPane.getVerticalScrollBar().getVisibleAmount();
			int amountVisibleHorizontally = scrollPane.getHorizontalScrollBar().getVisibleAmount();
			int topOfVisibleAreaVertically = scrollPane.getVerticalScrollBar().getValue();
			int bottomOfVisibleAreaVertically = topOfVisibleAreaVertically + amountVisibleVertically;
			int leftOfVisibleAreaHorizontally = scrollPane.getHorizontalScrollBar().getValue();
			int rightOfVisibleAreaHorizontally = leftOfVisibleAreaHorizontally + amountVisibleHorizontally;

			// Each axis scrolls only when the target point lies outside the visible range on that
			// axis.
			if (scrollY < topOfVisibleAreaVertically || scrollY > bottomOfVisibleAreaVertically) {
				scrollPane.getVerticalScrollBar().setValue(scrollY);
			}

			if (scrollX < leftOfVisibleAreaHorizontally || scrollX > rightOfVisibleAreaHorizontally) {
				scrollPane.getHorizontalScrollBar().setValue(scrollX);
			}
		}
	}

	public void documentChanged(DocumentEvent event) {
		// Each numeric event type selects one incremental update. Page indexes in events are
		// 0-based, so page view lookups add 1.
		if (event.getEventType() == 2) {
			// Refills the layer checkboxes and adds or removes the layers tab.
			rebuildLayers();
		} else if (event.getEventType() == 1) {
			// Repaints the page view and refreshes its thumbnail.
			rootPane.getContentPane().getComponent(event.getPageIndex()).repaint();
			pageThumbs.refreshThumbnail(document.getIPage(event.getPageIndex()), event.getPageIndex());
		} else if (event.getEventType() == 11) {
			// Reloads the bookmark tree and selects its tab if the document now has bookmarks.
			updateBookmarksTab();
			if (bookmarkView.getParent() != null) {
				splitTabs.setSelectedIndex(splitTabs.indexOfComponent(bookmarkView));
			}
		} else if (event.getEventType() == 3) {
			// The label is updated first, so the page count in the toolbar matches the document
			// before the new view is inserted.
			updateTotalPagesLabel();

			// The new view uses the combo's current scale and is inserted at the event's index,
			// keeping child order equal to page order.
			ScalableComponent page = createPageView(document.getIPage(event.getPageIndex()));
			page.setScale(PdfUtils.toInt(getToolbar().getjcbMagnify().getSelectedItem()) / 100.0);
			rootPane.getContentPane().add(page, event.getPageIndex());
			pageThumbs.insertThumbnail(document.getIPage(event.getPageIndex()), event.getPageIndex());
			updateCommentsTab();
			rootPane.getContentPane().doLayout();
			scrollPane.revalidate();
			rootPane.revalidate();
		} else if (event.getEventType() == 4) {
			// Removes the view and thumbnail at the index; later pages shift down by one, matching
			// the document.
			rootPane.getContentPane().remove(event.getPageIndex());
			pageThumbs.removeThumbnail(event.getPageIndex());
			updateTotalPagesLabel();

			updateCommentsTab();
			rootPane.getContentPane().doLayout();
			scrollPane.revalidate();
			rootPane.revalidate();
		} else if (event.getEventType() == 5) {
			// Annotations to add, keyed by page index
			Hashtable hashAnnotations = (Hashtable) event.getObject();
			if (hashAnnotations != null) {
				for (Enumeration keys = hashAnnotations.keys(); keys.hasMoreElements();) {
					Object key = keys.nextElement();
					Vector vAnnotations = (Vector) hashAnnotations.get(key);
					int pageNum = ((Integer) key).intValue();
					// Annotations are attached to views only for pages within the document's page
					// count.
					if (pageNum < getPageCount()) {
						((PageComponent) getPageView(pageNum + 1)).addAnnotations(vAnnotations, this,
								new PageActionHandler(this, getDocument()));
					}
					pageThumbs.refreshThumbnail(getDocument().getIPage(pageNum), pageNum);
				}
				// Comments are refreshed once, after all pages are done.
				updateCommentsTab();
			}
		} else if (event.getEventType() == 8) {
			// A single annotation is added to its page's view, thumbnail and comments list, and
			// the comments tab is shown and selected if it was hidden.
			if (event.getPageIndex() < getPageCount()) {
				PageComponent pageComponent = (PageComponent) getPageView(event.getPageIndex() + 1);
				Vector annotations = new Vector();
				annotations.add(event.getObject());
				pageComponent.addAnnotations(annotations, this, new PageActionHandler(this, getDocument()));
				pageThumbs.refreshThumbnail(getDocument().getIPage(event.getPageIndex()), event.getPageIndex());
				commentsView.addAnnotation((Annotation) event.getObject(), event.getPageIndex());
				showCommentsTab();
			}
		} else if (event.getEventType() == 6) {
			// Removes the annotation views from the page component only; the comments list is left
			// as it is.
			if (event.getPageIndex() >= 0 && event.getPageIndex() < getPageCount()) {
				PageComponent pageComponent = (PageComponent) getPageView(event.getPageIndex() + 1);
				pageComponent.removeAnnotationViews();
			}
		} else if (event.getEventType() == 9) {
			// Removes the page's extra components and its comments entries, then refreshes the
			// page, thumbnail and comments tab.
			if (event.getPageIndex() >= 0 && event.getPageIndex() < getPageCount()) {
				PageComponent pageComponent = (PageComponent) getPageView(event.getPageIndex() + 1);
				pageComponent.removeOtherComponents();
				pageComponent.repaint();
				pageThumbs.refreshThumbnail(getDocument().getIPage(event.getPageIndex()), event.getPageIndex());
				commentsView.removePage(event.getPageIndex());
				showCommentsTab();
			}
		} else if (event.getEventType() == 10) {
			// An existing annotation changed: repaint its page and thumbnail and update its entry
			// in the comments list.
			rootPane.getContentPane().getComponent(event.getPageIndex()).repaint();
			pageThumbs.refreshThumbnail(document.getIPage(event.getPageIndex()), event.getPageIndex());
			commentsView.updateAnnotation((Annotation) event.getObject(), event.getPageIndex());
			showCommentsTab();
		}
	}

	/**
	 * @return the scrollPane
	 */
	public JScrollPane getScrollPane() {
		return scrollPane;
	}

	/**
	 * @return the rootPane
	 */
	public JRootPane getRootPane() {
		return rootPane;
	}

	/**
	 * @return the Bookmark Tree
	 */
	public JTree getBookmarkTree() {
		return bookmarkView.getTree();
	}

	public JTabbedPane getSplitTabs() {
		return splitTabs;
	}

	public JSplitPane getSplitPane() {
		return splitPane;
	}

	/**
	 * @return the splitPolicy
	 */
	public int getSplitPolicy() {
		return splitPolicy;
	}

	/**
	 * @param splitPolicy the splitPolicy to set
	 */
	public void setSplitPolicy(int splitPolicy) {
		// Reapplies the page mode only on a real change. For any policy other than NEVER_VISIBLE,
		// applyPageMode reads the document's page mode.
		if (splitPolicy != this.splitPolicy) {
			this.splitPolicy = splitPolicy;
			applyPageMode();
		}
	}

	protected JScrollPane createThumbnailPane() {
		// Thumbnail clicks reach the viewer through PageNavigationListener.
		return new ThumbnailPane(new PageNavigationListener(), false);
	}

	protected ScalableComponent createPageView(IPDFPage page) {
		// Each page view gets its own PageActionHandler bound to this bean and the current
		// document.
		return new PageComponent(this, page, new PageActionHandler(this, getDocument()));
	}

	private class PageNavigationListener implements ThumbnailHandler {
		public void pageChanged(int pageIndex) {
			// Thumbnails report 0-based indexes; setPage expects 1-based numbers.
			setPage(pageIndex + 1);
		}

		public void onPageUpdated(int pageIndex) {
		}

		public void onPageRemoved(int pageIndex) {
		}

		public void onPageAdded(int pageIndex) {
		}

		public void onScrollRange(int firstVisible, int lastVisible) {
		}
	}

	private class VectorActionHandler implements com.solvalio.pdf.ui.ActionHandler {
		public void handleActions(Vector vActions) {
			// Bookmark actions run through the same handleActions path as page actions.
			PDFViewerBean.this.handleActions(vActions);
		}
	}

	private class AnnotationScrollHandler implements AnnotationScrollListener {

		public void scrollToAnnotation(Annotation annotation, int pageIndex) {
			// Passes clicks in the comments view on to the bean's scroll logic.
			PDFViewerBean.this.scrollToAnnotation(annotation, pageIndex);
		}

	}

	protected BookmarkView createBookmarkView() {
		// Bookmark clicks are handled through VectorActionHandler.
		return new BookmarkView(new VectorActionHandler());
	}

	protected PDFToolbar createToolbar() {
		// Can be overridden; getToolbar adds the combo items and wires the listeners to whatever
		// this returns.
		return new PDFToolbar();
	}

	/**
	 * ============================================= showErrorDialog ============================================= Show
	 * an error dialog with the given message
	 * =============================================================================
	 */
	protected void showErrorDialog(String message, Throwable e) {
		// Permission failures show their message followed by a hint about passwords. Other
		// failures show the given message and the exception's message on separate lines.
		if (e instanceof PDFPermissionException) {
			JOptionPane.showMessageDialog(this, PdfUtils.toStringOrEmpty(e.getMessage()) + Messages.bundle.getString("PermissionWarningPassword"), Messages.bundle.getString("PermissionError"), JOptionPane.ERROR_MESSAGE);
		} else {
			// ==== Show the message together with the message from the exception
			JOptionPane.showMessageDialog(this, PdfUtils.toStringOrEmpty(message) + "\n" + PdfUtils.toStringOrEmpty(e.getMessage()), Messages.bundle.getString("Error"), JOptionPane.ERROR_MESSAGE);
		}
	}

	/**
	 * ============================================= showMessageDialog ============================================= This
	 * method shows an informational message dialog with the passed in message.
	 * =============================================================================
	 */
	protected void showMessageDialog(String message) {
		// A blank message is replaced by the generic localized "SystemError" text.
		if (PdfUtils.isBlank(message)) {
			JOptionPane.showMessageDialog(this, Messages.bundle.getString("SystemError"));

		} else {
			JOptionPane.showMessageDialog(this, message);
		}
	}

	public int getPageByLocation(int x, int y) {
		// Takes a point in content pane coordinates and returns the 0-based index of the first
		// page view containing it, or -1 if none does.
		for (int i = 0; i < getRootPane().getContentPane().getComponentCount(); i++) {
			ScalableComponent spageView = (ScalableComponent) getRootPane().getContentPane().getComponent(i);
			if (spageView.getBounds().contains(x, y)) {
				return i;
			}
		}

		return -1;
	}

	/**
	 * Sets the invert mode on every page of the current document and on pages of
	 * documents loaded later.
	 */
	public void setInvertMode(boolean inEnabled) {
		// The flag is kept for later setDocument calls; the pages of the current document are
		// updated at once.
		invertMode = inEnabled;
		if (document != null) {
			for (int p = 0; p < document.getPageCount(); p++) {
				document.getIPage(p).setInvertMode(inEnabled);
			}
		}
		invalidate();
	}

	/**
	 * Return the zoom mode of the viewer.
	 * 
	 * @return See ZOOMMODE_ constants.
	 */
	public int getZoomMode() {
		return zoomMode;
	}

	/**
	 * Sets the zoom mode of the viewer. See ZOOMMODE_ constants.
	 * 
	 * @param inMode The new zoom mode.
	 */
	public void setZoomMode(int inMode) {
		// The mode is stored even without a document, so the next setDocument applies a fit mode.
		zoomMode = inMode;

		if (document == null) {
			return;
		}

		if (zoomMode == ZOOMMODE_FITPAGE || zoomMode == ZOOMMODE_FITWIDTH) {
			// The fit uses the page currently shown in the page field.
			int scale = computePageZoom(getPageNumber() - 1);

			// applyScale recentres the view, which can move it away from the top. A view that was
			// at the top is put back there.
			int verticalPos = scrollPane.getVerticalScrollBar().getValue();
			applyScale(scale);
			if (verticalPos == 0) {
				scrollPane.getVerticalScrollBar().setValue(0);
			}
		}
	}

	private int computePageZoom(int pageIndex) {
		// Get the max size for the page
		Insets scrollPaneInsets = scrollPane.getBorder().getBorderInsets(scrollPane);
		int pageHeight = scrollPane.getViewport().getHeight() - scrollPaneInsets.bottom - scrollPaneInsets.top;
		pageHeight -= 10;// allow for a margin

		int pageWidth = scrollPane.getViewport().getWidth() - scrollPaneInsets.left - scrollPaneInsets.right;
		pageWidth -= 10;// allow for a margin

		IPDFPage pdfPage = document.getIPage(pageIndex); // Get the current page
		// For example, 1224 pixels of width for a 612-wide page gives 2.0, and 1188 pixels of
		// height for a 792-high page gives 1.5.
		double scaleWidth = pageWidth / pdfPage.getDisplayWidth();
		double scaleHeight = pageHeight / pdfPage.getDisplayHeight();
		if (zoomMode == ZOOMMODE_FITPAGE) {
			// Fit page takes the smaller factor, 150 in the example above, so the whole page fits.
			// The percentage is truncated to an int.
			return (int) (Math.min(scaleWidth, scaleHeight) * 100);
		}

		// Fit width ignores the height, giving 200 in the example above.
		return (int) (scaleWidth * 100);

	}

	/**
	 * Recomputes the zoom on resize if a fit zoom mode is in use.
	 */
	protected void onResize(ComponentEvent inEvent) {
		// Only the fit modes react; reapplying the mode recomputes the scale for the new viewport
		// size.
		if (zoomMode == ZOOMMODE_FITPAGE || zoomMode == ZOOMMODE_FITWIDTH) {
			setZoomMode(zoomMode);
		}
	}

	/**
	 * Get the selected text, if any, from the first page of the document that has a
	 * selection.
	 * 
	 * @return The TextSelection for the current document, null if none.
	 */
	public TextSelection getSelectedText() {
		// Pages are checked in order, so the lowest-numbered page with a selection wins.
		for (int p = 0; p < getPageCount(); p++) {
			TextSelection sel = getDocument().getIPage(p).getSelectedText();
			if (sel != null) {
				return sel;
			}
		}
		return null;
	}

	/**
	 * Start the text selection mode for our document.
	 */
	public void startTextSelection() {
		if (document != null) {
			PDFPermissions permissions = document.getPermissions();
			// Copying is allowed when the document has no permissions, when the owner password was
			// entered, or when text and graphics extraction is allowed.
			boolean copyingAllowed = permissions == null || permissions.ownerPasswordEntered() || permissions.isExtractTextGraphicsAllowed();

			CopyTool selector = getTextSelector();
			selector.setCopyEnabled(copyingAllowed);
			// The shared tool is installed on the glass pane; nothing happens when no document is
			// loaded.
			selector.install(this, (InteractionPanel) getRootPane().getGlassPane());
		}
	}

	/**
	 * Stop the current text selection for our document.
	 */
	public void stopTextSelection() {
		InteractionPanel glassPane = (InteractionPanel) getRootPane().getGlassPane();
		// Deactivates whichever handler the glass pane currently holds, if there is one.
		if (glassPane.getHandler() != null) {
			glassPane.getHandler().deactivate();
		}
	}

	protected CopyTool getTextSelector() {
		// One CopyTool is created on first use and kept for the bean's lifetime.
		if (textSelector == null) {
			textSelector = new CopyTool();
		}
		return textSelector;
	}

	/**
	 * Return the context menu for the selection list.
	 * 
	 * @return The context menu.
	 */
	public JPopupMenu getSelectContextMenu() {
		// Creates the text selector if needed, so the menu is available before any selection has
		// started.
		return getTextSelector().getPopupMenu();
	}

}
