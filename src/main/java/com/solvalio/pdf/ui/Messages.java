package com.solvalio.pdf.ui;

import java.util.ResourceBundle;

/**
 * The library's user-visible texts, from Messages.properties beside this class.
 */
public class Messages {
	/**
	 * The bundle is loaded once, when the class is first used. A missing bundle makes getBundle
	 * throw, and the class fails to initialise.
	 */
	public static final ResourceBundle bundle = ResourceBundle.getBundle("com.solvalio.pdf.ui.Messages");

	private Messages() {
	}
}
