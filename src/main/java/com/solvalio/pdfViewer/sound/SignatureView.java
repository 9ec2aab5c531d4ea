/*
 * Makes a signature field clickable. A click asks getValidityMessage for a text and, if there is
 * one, shows it in a SignatureValidationDialog with the checker's small icon and a close button,
 * placed relative to this view. getValidityMessage first checks the page's signatures from the
 * document's file if this one is untested. It then turns the SignatureValidity into one of four
 * messages and appends any recorded exception's message.
 */
package com.solvalio.pdfViewer.sound;

import com.solvalio.pdf.SignatureValidity;
import com.solvalio.pdf.annotations.Annotation;
import com.solvalio.pdf.annotations.Widget;
import com.solvalio.pdf.form.data.FormFieldBase;
import com.solvalio.pdf.security.SignatureChecker;
import com.solvalio.pdfViewer.actions.IPDFActionHandler;

import java.awt.Component;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.geom.Point2D;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.swing.Icon;
import javax.swing.SwingUtilities;

/**
 * The view of a signature field. A click on a signed field shows the result of checking the
 * signature in a SignatureValidationDialog.
 */
public class SignatureView extends BaseAnnotationView {

	public SignatureView(Annotation annotation, Point2D point, IPDFActionHandler actionHandler) {
		super(annotation, point, actionHandler);
		setCursor(getHandCursor());
		// Registering the view as its own mouse listener is what lets mouseClicked reach onClick.
		addMouseListener(this);
	}

	public void onClick(int x, int y) {
		String message = getValidityMessage();
		if (message == null) {
			return;
		}
		// The validator is not null here: getValidityMessage returns null only when the field has
		// no validator, and that case returned above.
		final SignatureChecker validator = ((FormFieldBase) ((Widget) annotation).getField()).getValidator();

		final SignatureValidationDialog dialog = new SignatureValidationDialog(
				(Frame) SwingUtilities.getAncestorOfClass(Frame.class, this));
		// The icon is drawn at its 12 by 12 size: the graphics are moved to x, y and moved back
		// afterwards, so later painting is not shifted.
		dialog.getIconLabel().setIcon(new Icon() {
			public void paintIcon(Component c, Graphics g, int x, int y) {
				g.translate(x, y);
				validator.getIcon().drawSmallIcon((Graphics2D) g);
				g.translate(-x, -y);
			}

			public int getIconWidth() {
				return 12;
			}

			public int getIconHeight() {
				return 12;
			}
		});
		dialog.getMessagePane().setText(message);
		dialog.getCloseButton().addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				dialog.dispose();
			}
		});
		dialog.setLocationRelativeTo(this);
		dialog.setVisible(true);
	}

	/**
	 * The text the validation dialog shows, or null when the field is not signed. A signature not
	 * checked yet is checked here against the document's file, when the document has one.
	 */
	public String getValidityMessage() {
		FormFieldBase field = (FormFieldBase) ((Widget) annotation).getField();
		SignatureChecker validator = field.getValidator();
		if (validator == null) {
			return null;
		}
		File file = field.getPage().getDocument().getFile();
		// The check runs only while the signature is untested, so later clicks reuse the result. A
		// document without a file stays untested and gets the "not been checked" message.
		if (!validator.getValidity().isTested() && file != null) {
			try {
				InputStream in = new FileInputStream(file);
				field.getPage().checkSignatures(in);
				in.close();
			} catch (IOException e) {
				// The read error is recorded on the validity, so its message is appended to the
				// text below.
				validator.getValidity().setException(e, "Error Reading Document.");
			}
		}
		SignatureValidity validity = validator.getValidity();
		String message;
		if (validity == null || !validity.isTested()) {
			message = "The signature has not been checked.";
		} else if (!validity.isValidSignature()) {
			message = "The signature is not valid: the document was changed after it was signed, or the signature is damaged.";
		} else if (!validity.isValidCertificateChain()) {
			message = "The signature is valid, but the signer's certificate could not be verified.";
		} else {
			message = "The signature is valid.";
		}
		if (validity != null && validity.getException() != null) {
			message += "\n\n" + validity.getException().getMessage();
		}
		return message;
	}
}
