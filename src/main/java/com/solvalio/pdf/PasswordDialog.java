package com.solvalio.pdf;

import java.awt.BorderLayout;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.UIManager;

import com.solvalio.pdf.ui.Messages;
import com.solvalio.pdf.ui.PdfUtils;

/**
 * A small modal dialog that asks for the password of a protected document.
 */
public class PasswordDialog extends JDialog implements ActionListener {
	private static final long serialVersionUID = 1L;

	private JPasswordField passwordField = new JPasswordField(20);
	private JButton okButton = new JButton(UIManager.getString("OptionPane.okButtonText"));
	private JButton cancelButton = new JButton(UIManager.getString("OptionPane.cancelButtonText"));
	private String password;

	private PasswordDialog(String message, Frame owner) {
		// Modal, so setVisible in showAndGetPassword blocks until dispose is called.
		super(owner, Messages.bundle.getString("Password"), true);

		JPanel panel = new JPanel(new BorderLayout(5, 5));
		panel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
		panel.add(new JLabel(message != null ? message : Messages.bundle.getString("DocumentProtected")), BorderLayout.NORTH);
		panel.add(passwordField, BorderLayout.CENTER);

		JPanel buttons = new JPanel();
		buttons.add(okButton);
		buttons.add(cancelButton);
		panel.add(buttons, BorderLayout.SOUTH);

		// Enter in the field accepts, like the OK button.
		passwordField.addActionListener(this);
		okButton.addActionListener(this);
		cancelButton.addActionListener(this);

		setContentPane(panel);
		getRootPane().setDefaultButton(okButton);
		setDefaultCloseOperation(DISPOSE_ON_CLOSE);
		pack();
	}

	public void actionPerformed(ActionEvent e) {
		// Any source other than Cancel, Enter in the field included, takes the password. Closing
		// the window leaves password null.
		if (e.getSource() != cancelButton) {
			// An empty field gives an empty string, not null, so it still counts as an answer.
			password = new String(passwordField.getPassword());
		}
		dispose();
	}

	/**
	 * Shows the dialog and waits until it is closed.
	 * 
	 * @param message
	 *            the text shown above the field, or null for the default text
	 * @param owner
	 *            the frame the dialog is centered on, or null
	 * @return the entered password as the only element, or null when the dialog was cancelled
	 */
	public static String[] showAndGetPassword(String message, Frame owner) {
		PasswordDialog dlg = new PasswordDialog(message, owner);
		// Centered before it is shown, because setVisible does not return until the dialog closes.
		PdfUtils.centerDialog(owner, dlg);
		dlg.setVisible(true);

		// null here means Cancel or the window's close box.
		if (dlg.password == null)
			return null;
		return new String[] { dlg.password };
	}
}
