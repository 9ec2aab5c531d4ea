package com.solvalio.pdfViewer.sound;

import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextPane;

/**
 * Modal dialog that shows a signature validation result, laid out with absolute bounds on a panel
 * without a layout manager. Each child is created once, lazily, by its getter. The public getters
 * let callers fill the icon label and message pane and respond to the Close button.
 */
public class SignatureValidationDialog extends JDialog {
	private JPanel contentPanel = null;
	private JLabel iconLabel = null;
	private JTextPane messagePane = null;
	private JButton closeButton = null;
	private JScrollPane scrollPane = null;

	public SignatureValidationDialog(Frame owner) {
		super(owner);

		initialize();
	}

	private void initialize() {

		// The fixed size must leave room for the absolute bounds set below, which reach down to y
		// 207 for the Close button.
		this.setSize(new Dimension(480, 255));
		this.setTitle("Signature Validation Status");
		this.setModal(true);
		this.setContentPane(getContentPanel());
	}

	private JPanel getContentPanel() {
		if (contentPanel == null) {
			contentPanel = new JPanel();
			// Without a layout manager, every child needs explicit bounds or it stays zero-sized;
			// the icon label gets its bounds through setSize and setLocation.
			contentPanel.setLayout(null);
			contentPanel.add(getIconLabel(), null);
			contentPanel.add(getCloseButton(), null);
			contentPanel.add(getScrollPane(), null);
		}
		return contentPanel;
	}

	public JLabel getIconLabel() {
		if (iconLabel == null) {
			iconLabel = new JLabel();
			iconLabel.setText("");
			iconLabel.setSize(new Dimension(38, 38));
			iconLabel.setLocation(new Point(20, 20));
		}
		return iconLabel;
	}

	public JTextPane getMessagePane() {
		if (messagePane == null) {
			messagePane = new JTextPane();
			messagePane.setEditable(false);
			messagePane.setMargin(new Insets(5, 5, 5, 5));
			messagePane.setOpaque(false);
		}
		return messagePane;
	}

	public JButton getCloseButton() {
		if (closeButton == null) {
			closeButton = new JButton();
			// The button's right edge at 450 lines up with the scroll pane's right edge (60 +
			// 390), and the button sits below the pane's bottom at 170.
			closeButton.setBounds(new Rectangle(360, 180, 90, 27));
			closeButton.setText("Close");
		}
		return closeButton;
	}

	private JScrollPane getScrollPane() {
		if (scrollPane == null) {
			scrollPane = new JScrollPane();
			scrollPane.setBounds(new Rectangle(60, 20, 390, 150));
			scrollPane.setViewportView(getMessagePane());
		}
		return scrollPane;
	}

}
