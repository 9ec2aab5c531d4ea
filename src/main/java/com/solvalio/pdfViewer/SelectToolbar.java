/*
 * Builds a small toolbar that holds a hand button and a text-select button. Each button is created
 * on the first call to its public getter and cached, so callers get the same instance to attach
 * actions to. The constructor adds the hand button first, then the select button.
 */
package com.solvalio.pdfViewer;

import com.solvalio.pdf.ui.Messages;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.Insets;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JToolBar;

public class SelectToolbar extends JToolBar {
	private JButton jbHand = null;
	
	/**
	 * Static, so every SelectToolbar reuses one Font and one zero Insets; the buttons here
	 * therefore have no margin around their icons.
	 */
	private final static Font toolFont = new Font("Lucida Sans Bright", Font.PLAIN, 11);
	private final static Insets noMargin = new Insets(0, 0, 0, 0);
	private JButton jbSelect = null;
	
	public SelectToolbar() {		
		addButtons();	
	}

	private void addButtons() {		
		add(getjbHand());
		add(getjbSelect());
	}

	public JButton getjbHand() {
		if (jbHand == null) {
			jbHand = new JButton();			
			jbHand.setIcon(new ImageIcon(getClass().getResource("/images/hand.gif")));
			jbHand.setPreferredSize(new Dimension(23, 21));
			jbHand.setMaximumSize(new Dimension(23, 21));
			jbHand.setMinimumSize(new Dimension(23, 21));
			jbHand.setFocusPainted(false);
			// The hand button's tooltip comes from the ExitSelection key.
			jbHand.setToolTipText(Messages.bundle.getString("ExitSelection"));
			jbHand.setFont(toolFont);
			jbHand.setMargin(noMargin);
		}
		return jbHand;
	}

	public JButton getjbSelect() {
		if (jbSelect == null) {
			jbSelect = new JButton();			

			// The select button is 25 pixels wide, two more than the hand button, and uses the
			// same fixed-size pattern.
			jbSelect.setPreferredSize(new Dimension(25, 21));
			jbSelect.setMinimumSize(new Dimension(25, 21));
			jbSelect.setMaximumSize(new Dimension(25, 21));
			jbSelect.setFocusPainted(false);
            jbSelect.setIcon(new ImageIcon(getClass().getResource("/images/tselect.gif")));
			jbSelect.setFont(toolFont);
			jbSelect.setMargin(noMargin);
			jbSelect.setToolTipText(Messages.bundle.getString("SelectText"));
		}
		return jbSelect;
	}
	
}
