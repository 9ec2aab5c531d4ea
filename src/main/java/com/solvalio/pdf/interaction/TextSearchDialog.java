/*
 * Builds a non-modal search dialog with a text field, search, previous and next buttons, case and
 * whole-word check boxes, an occurrence count, a status label, a scrolling result list and a close
 * button. Each widget is created lazily by its getter and placed at fixed pixel bounds in a panel
 * with no layout manager, so a getter returns the same instance on every call after the first. The
 * dialog listens to its own show and resize events, then stretches the field and list to the
 * content pane and recentres the close button. The public getters expose the widgets.
 */
package com.solvalio.pdf.interaction;

import com.solvalio.pdf.ui.Messages;

import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;

public class TextSearchDialog extends JDialog implements ComponentListener {
	private JPanel contentPanel = null;
	private JButton closeButton = null;
	private JList resultsList = null;
	private JScrollPane resultsScroll = null;
	private JButton searchButton = null;
	private JTextField searchField = null;
	private JLabel occurrenceLabel = null;
	private JLabel statusLabel = null;
	private JCheckBox caseSensitiveBox = null;
	private JCheckBox wholeWordsBox = null;
	private JButton nextButton = null;
	private JButton previousButton = null;

	public TextSearchDialog(Dialog owner) {
		super(owner);
		initialize();
	}

	public TextSearchDialog(Frame owner) {
		super(owner);
		initialize();
	}

	/**
	 * Picks the constructor that matches the owner's type. A null owner, or a Window that is
	 * neither a Frame nor a Dialog, gives an ownerless dialog through a null Frame.
	 */
	public static TextSearchDialog forWindow(Window owner) {
		return owner instanceof Frame ? new TextSearchDialog((Frame) owner)
				: owner instanceof Dialog ? new TextSearchDialog((Dialog) owner)
						: new TextSearchDialog((Frame) null);
	}

	private void initialize() {
		// This size is only a starting point: componentShown and componentResized call
		// layoutComponents, which refits the list, the field and the close button to the content
		// pane.
		this.setSize(new Dimension(291, 431));
		this.setModal(false);
		this.setTitle(Messages.bundle.getString("TextSearch")); //$NON-NLS-1$

		// getContentPanel builds every widget through its getter, so the occurrence label exists
		// before its text is set below.
		this.setContentPane(getContentPanel());

		// This replaces the placeholder text set by the label's getter.
		getOccurrenceLabel().setText("0 " + Messages.bundle.getString("Occurences")); //$NON-NLS-1$ //$NON-NLS-2$

		addComponentListener(this);
	}

	public JLabel getStatusLabel() {
		if (statusLabel == null) {
			statusLabel = new JLabel();
			statusLabel.setText(""); //$NON-NLS-1$
			statusLabel.setBounds(new Rectangle(123, 92, 136, 16));
		}
		return statusLabel;
	}

	public JLabel getOccurrenceLabel() {
		if (occurrenceLabel == null) {
			occurrenceLabel = new JLabel();
			occurrenceLabel.setBounds(new Rectangle(16, 92, 107, 16));
			occurrenceLabel.setText("JLabel"); //$NON-NLS-1$
		}
		return occurrenceLabel;
	}

	public JPanel getContentPanel() {
		if (contentPanel == null) {
			contentPanel = new JPanel();
			// With no layout manager, each child keeps the bounds its getter gives it, and
			// layoutComponents moves or sizes them by hand.
			contentPanel.setLayout(null);
			contentPanel.add(getCloseButton(), null);
			contentPanel.add(getSearchField(), null);
			contentPanel.add(getSearchButton(), null);
			contentPanel.add(getResultsScroll(), null);
			contentPanel.add(getOccurrenceLabel(), null);
			contentPanel.add(getCaseSensitiveBox(), null);
			contentPanel.add(getWholeWordsBox(), null);
			contentPanel.add(getPreviousButton(), null);
			contentPanel.add(getNextButton(), null);
			contentPanel.add(getStatusLabel(), null);
		}
		return contentPanel;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * java.awt.event.ComponentListener#componentHidden(java.awt.event.ComponentEvent
	 * )
	 */
	public void componentHidden(ComponentEvent e) {

	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * java.awt.event.ComponentListener#componentMoved(java.awt.event.ComponentEvent
	 * )
	 */
	public void componentMoved(ComponentEvent e) {

	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * java.awt.event.ComponentListener#componentResized(java.awt.event.ComponentEvent
	 * )
	 */
	public void componentResized(ComponentEvent e) {
		layoutComponents();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * java.awt.event.ComponentListener#componentShown(java.awt.event.ComponentEvent
	 * )
	 */
	public void componentShown(ComponentEvent e) {
		layoutComponents();
	}

	public void layoutComponents() {
		// Example: for a 275 by 393 content pane, the list at (16,110) becomes 243 wide (275 -
		// 2·16) and 243 high (393 - 110 - 40). The field also becomes 243 wide, and the 88-pixel
		// close button moves to x = (275 - 88) / 2 = 93, y = 363.
		Dimension dim = getContentPane().getSize();

		getResultsScroll().setSize(
				new Dimension(dim.width - getResultsScroll().getX() * 2, dim.height - getResultsScroll().getY() - 40));
		getResultsScroll().revalidate();
		getResultsScroll().repaint();
		getSearchField()
				.setSize(new Dimension(dim.width - getSearchField().getX() * 2, getSearchField().getHeight()));
		getSearchField().revalidate();
		getSearchField().repaint();

		// Integer division centres the button, rounding down when the spare width is odd, and the
		// button sits 30 pixels above the pane's bottom edge.
		getCloseButton().setBounds((int) ((dim.width - getCloseButton().getWidth()) / 2), dim.height - 30,
				getCloseButton().getWidth(), getCloseButton().getHeight());
	}

	public JButton getNextButton() {
		if (nextButton == null) {
			nextButton = new JButton();
			nextButton.setText(""); //$NON-NLS-1$
			nextButton.setFont(new Font("Lucida Sans", Font.PLAIN, 11)); //$NON-NLS-1$
			// Preferred, minimum and maximum sizes are set, but under the null layout only the
			// bounds set below decide the button's size.
			nextButton.setIcon(new ImageIcon(getClass().getResource("/images/pmore.gif"))); //$NON-NLS-1$
			nextButton.setPreferredSize(new Dimension(24, 21));
			nextButton.setMaximumSize(new Dimension(24, 21));
			nextButton.setMinimumSize(new Dimension(24, 21));
			nextButton.setToolTipText(Messages.bundle.getString("NextOccurence")); //$NON-NLS-1$
			// Placed just right of the previous button at x 139, on the same row as the search
			// button.
			nextButton.setBounds(new Rectangle(165, 29, 24, 20));
			nextButton.setFocusPainted(false);
		}
		return nextButton;
	}

	public JButton getPreviousButton() {
		if (previousButton == null) {
			previousButton = new JButton();
			previousButton.setText(""); //$NON-NLS-1$
			previousButton.setFont(new Font("Lucida Sans", Font.PLAIN, 11)); //$NON-NLS-1$
			previousButton.setIcon(new ImageIcon(getClass().getResource("/images/pless.gif"))); //$NON-NLS-1$
			previousButton.setPreferredSize(new Dimension(24, 21));
			previousButton.setMaximumSize(new Dimension(24, 21));
			previousButton.setMinimumSize(new Dimension(24, 21));
			previousButton.setToolTipText(Messages.bundle.getString("PreviousOccurence")); //$NON-NLS-1$
			previousButton.setBounds(new Rectangle(139, 29, 24, 20));
			previousButton.setFocusPainted(false);
		}
		return previousButton;
	}

	public JButton getCloseButton() {
		if (closeButton == null) {
			closeButton = new JButton();
			closeButton.setMargin(new Insets(0, 0, 0, 0));
			closeButton.setBounds(new Rectangle(94, 363, 88, 25));
			closeButton.setText(Messages.bundle.getString("Close")); //$NON-NLS-1$
		}
		return closeButton;
	}

	public JList getResultsList() {
		if (resultsList == null) {
			resultsList = new JList();
			// Single-interval mode allows one contiguous run of results to be selected.
			resultsList.setSelectionMode(ListSelectionModel.SINGLE_INTERVAL_SELECTION);
		}
		return resultsList;
	}

	private JScrollPane getResultsScroll() {
		if (resultsScroll == null) {
			resultsScroll = new JScrollPane();
			// Its x of 16 and y of 110 drive layoutComponents: the list keeps a 16-pixel margin on
			// both sides and ends 40 pixels above the pane's bottom.
			resultsScroll.setBounds(new Rectangle(16, 110, 245, 244));
			resultsScroll.setViewportView(getResultsList());
		}
		return resultsScroll;
	}

	public JButton getSearchButton() {
		if (searchButton == null) {
			searchButton = new JButton();
			searchButton.setText(Messages.bundle.getString("Search")); //$NON-NLS-1$
			searchButton.setBounds(new Rectangle(16, 29, 104, 20));
			searchButton.setMargin(new Insets(0, 0, 0, 0));
		}
		return searchButton;
	}

	public JTextField getSearchField() {
		if (searchField == null) {
			searchField = new JTextField();
			// layoutComponents mirrors this x of 16 as a right margin when it widens the field,
			// and the height stays 20.
			searchField.setBounds(new Rectangle(16, 6, 245, 20));
			searchField.setMargin(new Insets(1, 1, 1, 1));
		}
		return searchField;
	}

	public JCheckBox getCaseSensitiveBox() {
		if (caseSensitiveBox == null) {
			caseSensitiveBox = new JCheckBox();
			caseSensitiveBox.setBounds(new Rectangle(16, 53, 196, 16));
			caseSensitiveBox.setFont(new Font("Dialog", Font.PLAIN, 12)); //$NON-NLS-1$
			caseSensitiveBox.setText(Messages.bundle.getString("CaseSensitive")); //$NON-NLS-1$
		}
		return caseSensitiveBox;
	}

	public JCheckBox getWholeWordsBox() {
		if (wholeWordsBox == null) {
			wholeWordsBox = new JCheckBox();
			wholeWordsBox.setBounds(new Rectangle(16, 69, 172, 16));
			wholeWordsBox.setFont(new Font("Dialog", Font.PLAIN, 12)); //$NON-NLS-1$
			wholeWordsBox.setText(Messages.bundle.getString("WholeWordsOnly")); //$NON-NLS-1$
		}
		return wholeWordsBox;
	}
}
