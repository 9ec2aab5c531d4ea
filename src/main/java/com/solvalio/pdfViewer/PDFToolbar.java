/*
 * Builds the viewer's main Swing toolbar: the constructor calls layoutToolbar, which adds the
 * controls in one fixed left-to-right sequence of groups for opening and printing, page
 * navigation, fit and actual size, zoom, rotation and search. Each control is created on the first
 * call to its getter, given a fixed size, a classpath icon and, for most buttons, a tooltip from
 * Messages.bundle, then cached in its field so later calls return the same object. The public
 * getters let outside code attach listeners and read or set the page and zoom fields, since the
 * toolbar registers no listeners itself. Fixed-size spacer panels and vertical separators divide
 * the groups.
 */
package com.solvalio.pdfViewer;

import com.solvalio.pdf.ui.Messages;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Insets;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JPanel;
import javax.swing.JSeparator;
import javax.swing.JTextField;
import javax.swing.JToolBar;
import javax.swing.SwingConstants;

public class PDFToolbar extends JToolBar {
	/**
	 * Every control field starts null and is filled on the first call to its getter; layoutToolbar
	 * makes those first calls, so after construction each field holds the instance shown in the
	 * toolbar.
	 */
	private JComboBox magnifyComboBox = null;
	private JButton openButton = null;
	private JButton printButton = null;
	private JButton magMoreButton = null;
	private JButton magLessButton = null;
	private JTextField pageField = null;
	private JButton pageDownButton = null;
	private JButton pageUpButton = null;
	private JPanel magMoreSpacer = null;
	private JButton pageLastButton = null;
	private JButton pageFirstButton = null;
	private JTextField totalPagesField = null;
	private JSeparator navZoomSeparator = null;
	private JSeparator separator = null;
	private JPanel printSpacer = null;
	private JPanel navSpacer = null;
	private JButton rotateCCWButton = null;
	private JButton rotateCWButton = null;
	private JSeparator rotateSeparator = null;
	private JPanel fitSpacer = null;
	private JButton actualSizeButton = null;
	private JButton fitToPageButton = null;
	private JButton fitToWidthButton = null;
	private JSeparator fitSeparator = null;
	private JPanel rotateSpacer = null;
	private JButton searchButton = null;

	public PDFToolbar() {
		layoutToolbar();
	}
	
	private void layoutToolbar() {
		// Gives the toolbar an initial size of 579 by 25 pixels; a parent container's layout
		// manager may still resize it when it lays the toolbar out.
		this.setSize(new Dimension(579, 25));
		// Controls appear left to right in the order of these add calls, so reordering the calls
		// reorders the toolbar.
		this.add(getjbOpen());
		this.add(getjbPrint());
		// A 7 pixel spacer followed by a 9 pixel vertical separator closes this group; the same
		// pair closes the navigation, fit and zoom groups, while the rotate group ends with a
		// spacer only before the search button.
		this.add(getPrintSpacer());
		this.add(getSeparator());
		this.add(getjbPageFirst());
		this.add(getjbPageUp());
		// The editable current-page field sits directly before the read-only total-pages field,
		// between the previous-page and next-page buttons.
		this.add(getjtfPage());
		this.add(getjtTotalPages());
		this.add(getjbPageDown());
		this.add(getjbPageLast());
		this.add(getNavSpacer());
		this.add(getNavZoomSeparator());
        // The fit group is added as actual size, fit to width, then fit to page, which differs
        // from the order in which the getters are declared below.
        this.add(getJbActualSize());
        this.add(getJbFitToWidth());
		this.add(getJbFitToPage());
		this.add(getFitSpacer());
		this.add(getFitSeparator());
		// Zoom out, the magnification box and zoom in are added in that order, so the box sits
		// between its two step buttons.
		this.add(getjbMagLess());
		this.add(getjcbMagnify());
		this.add(getjbMagMore());
		this.add(getMagMoreSpacer());
		this.add(getRotateSeparator());
		// Clockwise rotation is added before counter-clockwise rotation.
		this.add(getjbRotateCW());
		this.add(getjbRotateCCW());
		this.add(getRotateSpacer());
		this.add(getjbSearch());
	}

	/**
	 * Returns the zoom box, built once; it starts with no items and no listener, so its choices
	 * and any reaction to a selection come from the caller. Because it is editable, it also
	 * accepts typed values that are not in its list.
	 */
	public JComboBox getjcbMagnify() {
		if (magnifyComboBox == null) {
			magnifyComboBox = new JComboBox();
			magnifyComboBox.setPreferredSize(new Dimension(75, 21));
			magnifyComboBox.setEditable(true);
			magnifyComboBox.setFont(new Font("Lucida Sans", Font.PLAIN, 11));
			// Equal minimum, preferred and maximum sizes pin the box at 75 by 21 so the toolbar
			// layout neither stretches nor squeezes it; the other controls use the same pattern.
			magnifyComboBox.setMinimumSize(new Dimension(75, 21));
			magnifyComboBox.setMaximumSize(new Dimension(75, 21));
		}
		return magnifyComboBox;
	}

	/**
	 * Builds the open button on the first call and returns the same button afterwards. If
	 * /images/open.gif is not on the classpath, getResource yields null and the ImageIcon
	 * constructor throws a NullPointerException, which makes construction of the toolbar fail. The
	 * same applies to every icon loaded here.
	 */
	public JButton getjbOpen() {
		if (openButton == null) {
			openButton = new JButton();
			openButton.setIcon(new ImageIcon(getClass().getResource("/images/open.gif")));
			openButton.setPreferredSize(new Dimension(24, 21));
			openButton.setMaximumSize(new Dimension(24, 21));
			openButton.setMinimumSize(new Dimension(24, 21));
			// The tooltip text is looked up by key once, when the button is built, and is not
			// refreshed afterwards.
			openButton.setToolTipText(Messages.bundle.getString("Open"));
			// Turning off focus painting stops a focus rectangle from being drawn over the icon
			// after a click.
			openButton.setFocusPainted(false);
		}
		return openButton;
	}

	/**
	 * Built with the same fixed 24 by 21 icon-button pattern as the open button, with its own icon
	 * and tooltip key.
	 */
	public JButton getjbPrint() {
		if (printButton == null) {
			printButton = new JButton();
			printButton.setIcon(new ImageIcon(getClass().getResource("/images/print.gif")));
			printButton.setPreferredSize(new Dimension(24, 21));
			printButton.setMaximumSize(new Dimension(24, 21));
			printButton.setMinimumSize(new Dimension(24, 21));
			printButton.setToolTipText(Messages.bundle.getString("Print"));
			printButton.setFocusPainted(false);
		}
		return printButton;
	}

	/**
	 * Zoom-in button: empty text and a 2 pixel margin leave the 23 by 21 area to the icon.
	 */
	public JButton getjbMagMore() {
		if (magMoreButton == null) {
			magMoreButton = new JButton();
			magMoreButton.setText("");
			magMoreButton.setPreferredSize(new Dimension(23, 21));
			magMoreButton.setMargin(new Insets(2, 2, 2, 2));
			magMoreButton.setMaximumSize(new Dimension(23, 21));
			magMoreButton.setMinimumSize(new Dimension(23, 21));
			magMoreButton.setIcon(new ImageIcon(getClass().getResource("/images/magmore.gif")));
			magMoreButton.setFocusPainted(false);
		}
		return magMoreButton;
	}

	/**
	 * Zoom-out counterpart of getjbMagMore, with the same size, margin and focus settings.
	 */
	public JButton getjbMagLess() {
		if (magLessButton == null) {
			magLessButton = new JButton();
			magLessButton.setText("");
			magLessButton.setPreferredSize(new Dimension(23, 21));
			magLessButton.setMargin(new Insets(2, 2, 2, 2));
			magLessButton.setMaximumSize(new Dimension(23, 21));
			magLessButton.setMinimumSize(new Dimension(23, 21));
			magLessButton.setIcon(new ImageIcon(getClass().getResource("/images/magless.gif")));
			magLessButton.setFocusPainted(false);
		}
		return magLessButton;
	}

	/**
	 * Current-page input: it starts empty and has no listener attached here, so filling the field
	 * and handling a typed page number are left to the caller. A 2 pixel side margin keeps the
	 * digits off the border inside the 45 pixel width.
	 */
	public JTextField getjtfPage() {
		if (pageField == null) {
			pageField = new JTextField();
			pageField.setFont(new Font("Lucida Sans", Font.PLAIN, 11));
			pageField.setPreferredSize(new Dimension(45, 21));
			pageField.setMinimumSize(new Dimension(45, 21));
			pageField.setMaximumSize(new Dimension(45, 21));
			pageField.setMargin(new Insets(0, 2, 0, 2));
		}
		return pageField;
	}

	/**
	 * Despite its name, this is the next-page button: its icon is pmore.gif and its tooltip key is
	 * NextPage.
	 */
	public JButton getjbPageDown() {
		if (pageDownButton == null) {
			pageDownButton = new JButton();
			pageDownButton.setText("");
			pageDownButton.setFont(new Font("Lucida Sans", Font.PLAIN, 11));
			pageDownButton.setIcon(new ImageIcon(getClass().getResource("/images/pmore.gif")));
			pageDownButton.setPreferredSize(new Dimension(24, 21));
			pageDownButton.setMaximumSize(new Dimension(24, 21));
			pageDownButton.setMinimumSize(new Dimension(24, 21));
			pageDownButton.setToolTipText(Messages.bundle.getString("NextPage"));
			pageDownButton.setFocusPainted(false);
		}
		return pageDownButton;
	}

	/**
	 * Likewise, this is the previous-page button, with pless.gif and the PreviousPage key.
	 */
	public JButton getjbPageUp() {
		if (pageUpButton == null) {
			pageUpButton = new JButton();
			pageUpButton.setText("");
			pageUpButton.setFont(new Font("Lucida Sans", Font.PLAIN, 11));
			pageUpButton.setIcon(new ImageIcon(getClass().getResource("/images/pless.gif")));
			pageUpButton.setPreferredSize(new Dimension(24, 21));
			pageUpButton.setMaximumSize(new Dimension(24, 21));
			pageUpButton.setMinimumSize(new Dimension(24, 21));
			pageUpButton.setToolTipText(Messages.bundle.getString("PreviousPage"));
			pageUpButton.setFocusPainted(false);
		}
		return pageUpButton;
	}

	/**
	 * Empty panel used only as a fixed 7 pixel gap after the zoom-in button.
	 */
	private JPanel getMagMoreSpacer() {
		if (magMoreSpacer == null) {
			magMoreSpacer = new JPanel();
			magMoreSpacer.setMinimumSize(new Dimension(7, 21));
			magMoreSpacer.setMaximumSize(new Dimension(7, 21));
			magMoreSpacer.setPreferredSize(new Dimension(7, 21));
		}
		return magMoreSpacer;
	}

	/**
	 * Last-page button, built like the other 24 by 21 navigation buttons.
	 */
	public JButton getjbPageLast() {
		if (pageLastButton == null) {
			pageLastButton = new JButton();
			pageLastButton.setIcon(new ImageIcon(getClass().getResource("/images/plast.gif")));
			pageLastButton.setPreferredSize(new Dimension(24, 21));
			pageLastButton.setMaximumSize(new Dimension(24, 21));
			pageLastButton.setMinimumSize(new Dimension(24, 21));
			pageLastButton.setToolTipText(Messages.bundle.getString("LastPage"));
			pageLastButton.setFocusPainted(false);
		}
		return pageLastButton;
	}

	public JButton getjbPageFirst() {
		if (pageFirstButton == null) {
			pageFirstButton = new JButton();
			pageFirstButton.setIcon(new ImageIcon(getClass().getResource("/images/pfirst.gif")));
			pageFirstButton.setPreferredSize(new Dimension(24, 21));
			pageFirstButton.setMaximumSize(new Dimension(24, 21));
			pageFirstButton.setMinimumSize(new Dimension(24, 21));
			pageFirstButton.setToolTipText(Messages.bundle.getString("FirstPage"));
			pageFirstButton.setFocusPainted(false);
		}
		return pageFirstButton;
	}

	/**
	 * Display-only page count: it is disabled and non-editable so the user cannot change it, and
	 * its disabled text is forced to black so the count is not greyed out. With no opaque
	 * background and an empty 2 pixel side border, it reads like a label next to the page field.
	 * It stays blank until the caller sets its text.
	 */
	public JTextField getjtTotalPages() {
		if (totalPagesField == null) {
			totalPagesField = new JTextField();
			totalPagesField.setBorder(BorderFactory.createEmptyBorder(0, 2, 0, 2));
			totalPagesField.setOpaque(false);
			totalPagesField.setText("");
			totalPagesField.setEditable(false);
			totalPagesField.setEnabled(false);
			totalPagesField.setDisabledTextColor(Color.black);
			totalPagesField.setPreferredSize(new Dimension(30, 21));
			totalPagesField.setMinimumSize(new Dimension(30, 21));
			totalPagesField.setMaximumSize(new Dimension(30, 21));
		}
		return totalPagesField;
	}

	/**
	 * Vertical separator between page navigation and the fit buttons; the vertical orientation is
	 * needed because a JSeparator defaults to horizontal, which would draw a flat line across this
	 * horizontal toolbar.
	 */
	private JSeparator getNavZoomSeparator() {
		if (navZoomSeparator == null) {
			navZoomSeparator = new JSeparator();
			navZoomSeparator.setOrientation(SwingConstants.VERTICAL);
			navZoomSeparator.setPreferredSize(new Dimension(9, 21));
			navZoomSeparator.setMinimumSize(new Dimension(9, 21));
			navZoomSeparator.setMaximumSize(new Dimension(9, 21));
		}
		return navZoomSeparator;
	}

	/**
	 * Separator between the open/print group and the navigation group, sized 9 by 21 like the
	 * other separators.
	 */
	private JSeparator getSeparator() {
		if (separator == null) {
			separator = new JSeparator();
			separator.setMinimumSize(new Dimension(9, 21));
			separator.setPreferredSize(new Dimension(9, 21));
			separator.setMaximumSize(new Dimension(9, 21));
			separator.setOrientation(SwingConstants.VERTICAL);
		}
		return separator;
	}

	/**
	 * The spacer after the print button.
	 */
	private JPanel getPrintSpacer() {
		if (printSpacer == null) {
			printSpacer = new JPanel();
			printSpacer.setMinimumSize(new Dimension(7, 21));
			printSpacer.setPreferredSize(new Dimension(7, 21));
			printSpacer.setMaximumSize(new Dimension(7, 21));
		}
		return printSpacer;
	}

	/**
	 * Gap after the last-page button, placed before the separator that leads into the fit group.
	 */
	private JPanel getNavSpacer() {
		if (navSpacer == null) {
			navSpacer = new JPanel();
			navSpacer.setMinimumSize(new Dimension(7, 21));
			navSpacer.setPreferredSize(new Dimension(7, 21));
			navSpacer.setMaximumSize(new Dimension(7, 21));
		}
		return navSpacer;
	}

	/**
	 * Counter-clockwise rotate button, 23 by 21 with an icon and a tooltip; its margin and focus
	 * painting keep the JButton defaults.
	 */
	public JButton getjbRotateCCW() {
		if (rotateCCWButton == null) {
			rotateCCWButton = new JButton();
			rotateCCWButton.setMaximumSize(new Dimension(23, 21));
			rotateCCWButton.setMinimumSize(new Dimension(23, 21));
			rotateCCWButton.setPreferredSize(new Dimension(23, 21));
			rotateCCWButton.setIcon(new ImageIcon(getClass().getResource("/images/rotccw.gif")));
			rotateCCWButton.setToolTipText(Messages.bundle.getString("RotateCounterClockwise"));
		}
		return rotateCCWButton;
	}

	public JButton getjbRotateCW() {
		if (rotateCWButton == null) {
			rotateCWButton = new JButton();
			rotateCWButton.setPreferredSize(new Dimension(23, 21));
			rotateCWButton.setMaximumSize(new Dimension(23, 21));
			rotateCWButton.setMinimumSize(new Dimension(23, 21));
			rotateCWButton.setIcon(new ImageIcon(getClass().getResource("/images/rotcw.gif")));
			rotateCWButton.setToolTipText(Messages.bundle.getString("RotateClockwise"));
		}
		return rotateCWButton;
	}

	/**
	 * Text search button; it is the last control added, with no separator or spacer after it.
	 */
	public JButton getjbSearch() {
		if (searchButton == null) {
			searchButton = new JButton();
			searchButton.setPreferredSize(new Dimension(23, 21));
			searchButton.setMaximumSize(new Dimension(23, 21));
			searchButton.setMinimumSize(new Dimension(23, 21));
			searchButton.setIcon(new ImageIcon(getClass().getResource("/images/find.gif")));
			searchButton.setToolTipText(Messages.bundle.getString("TextSearch"));
		}
		return searchButton;
	}

	/**
	 * Separator between the zoom group and the rotate buttons.
	 */
	private JSeparator getRotateSeparator() {
		if (rotateSeparator == null) {
			rotateSeparator = new JSeparator();
			rotateSeparator.setMinimumSize(new Dimension(9, 21));
			rotateSeparator.setMaximumSize(new Dimension(9, 21));
			rotateSeparator.setPreferredSize(new Dimension(9, 21));
			rotateSeparator.setOrientation(SwingConstants.VERTICAL);
		}
		return rotateSeparator;
	}

	/**
	 * 7 pixel gap after the fit-to-page button, which ends the fit group.
	 */
	private JPanel getFitSpacer() {
		if (fitSpacer == null) {
			fitSpacer = new JPanel();
			fitSpacer.setMinimumSize(new Dimension(7, 21));
			fitSpacer.setMaximumSize(new Dimension(7, 21));
			fitSpacer.setPreferredSize(new Dimension(7, 21));
		}
		return fitSpacer;
	}

	/**
	 * Actual-size button: like the fit buttons, it shares the zoom buttons' 23 by 21 size, 2 pixel
	 * margin and empty text, and adds a tooltip.
	 */
	public JButton getJbActualSize() {
		if (actualSizeButton == null) {
			actualSizeButton = new JButton();
			actualSizeButton.setMaximumSize(new Dimension(23, 21));
			actualSizeButton.setPreferredSize(new Dimension(23, 21));
			actualSizeButton.setFocusPainted(false);
			actualSizeButton.setIcon(new ImageIcon(getClass().getResource("/images/magactual.gif")));
			actualSizeButton.setMargin(new Insets(2, 2, 2, 2));
			actualSizeButton.setText("");
			actualSizeButton.setToolTipText(Messages.bundle.getString("ActualSize"));
			actualSizeButton.setMinimumSize(new Dimension(23, 21));
		}
		return actualSizeButton;
	}

	/**
	 * Fit-to-page button, configured the same way as the actual-size button.
	 */
	public JButton getJbFitToPage() {
		if (fitToPageButton == null) {
			fitToPageButton = new JButton();
			fitToPageButton.setMaximumSize(new Dimension(23, 21));
			fitToPageButton.setPreferredSize(new Dimension(23, 21));
			fitToPageButton.setFocusPainted(false);
			fitToPageButton.setIcon(new ImageIcon(getClass().getResource("/images/fittopage.gif")));
			fitToPageButton.setMargin(new Insets(2, 2, 2, 2));
			fitToPageButton.setText("");
			fitToPageButton.setToolTipText(Messages.bundle.getString("FitToPage"));
			fitToPageButton.setMinimumSize(new Dimension(23, 21));
		}
		return fitToPageButton;
	}

	/**
	 * Fit-to-width button, configured the same way as the actual-size button.
	 */
	public JButton getJbFitToWidth() {
		if (fitToWidthButton == null) {
			fitToWidthButton = new JButton();
			fitToWidthButton.setMaximumSize(new Dimension(23, 21));
			fitToWidthButton.setPreferredSize(new Dimension(23, 21));
			fitToWidthButton.setFocusPainted(false);
			fitToWidthButton.setIcon(new ImageIcon(getClass().getResource("/images/fittowidth.gif")));
			fitToWidthButton.setMargin(new Insets(2, 2, 2, 2));
			fitToWidthButton.setText("");
			fitToWidthButton.setToolTipText(Messages.bundle.getString("FitToWidth"));
			fitToWidthButton.setMinimumSize(new Dimension(23, 21));
		}
		return fitToWidthButton;
	}

	/**
	 * Separator between the fit group and the zoom group.
	 */
	private JSeparator getFitSeparator() {
		if (fitSeparator == null) {
			fitSeparator = new JSeparator();
			fitSeparator.setMaximumSize(new Dimension(9, 21));
			fitSeparator.setPreferredSize(new Dimension(9, 21));
			fitSeparator.setOrientation(SwingConstants.VERTICAL);
			fitSeparator.setMinimumSize(new Dimension(9, 21));
		}
		return fitSeparator;
	}

	/**
	 * Gap between the counter-clockwise rotate button and the search button.
	 */
	private JPanel getRotateSpacer() {
		if (rotateSpacer == null) {
			rotateSpacer = new JPanel();
			rotateSpacer.setMaximumSize(new Dimension(7, 21));
			rotateSpacer.setPreferredSize(new Dimension(7, 21));
			rotateSpacer.setMinimumSize(new Dimension(7, 21));
		}
		return rotateSpacer;
	}
}
