package com.solvalio.pdfViewer.sound;

import com.solvalio.pdf.SignatureValidity;
import com.solvalio.pdf.annotations.Annotation;
import com.solvalio.pdf.annotations.Widget;
import com.solvalio.pdf.form.data.FormFieldBase;
import com.solvalio.pdf.security.SignatureChecker;
import com.solvalio.pdfViewer.actions.IPDFActionHandler;

import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.geom.Point2D;

import javax.swing.SwingUtilities;

/**
 * The view of a signature field. A click on a signed field shows the result of checking the
 * signature in a SignatureValidationDialog.
 */
public class SignatureView extends BaseAnnotationView {

	public SignatureView(Annotation annotation, Point2D point, IPDFActionHandler actionHandler) {
		super(annotation, point, actionHandler);
		setCursor(getHandCursor());
		addMouseListener(this);
	}

	public void onClick(int x, int y) {
		SignatureChecker validator = ((FormFieldBase) ((Widget) annotation).getField()).getValidator();
		if (validator == null) {
			return;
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

		final SignatureValidationDialog dialog = new SignatureValidationDialog(
				(Frame) SwingUtilities.getAncestorOfClass(Frame.class, this));
		dialog.getMessagePane().setText(message);
		dialog.getCloseButton().addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				dialog.dispose();
			}
		});
		dialog.setLocationRelativeTo(this);
		dialog.setVisible(true);
	}
}
