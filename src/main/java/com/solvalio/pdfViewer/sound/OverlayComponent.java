package com.solvalio.pdfViewer.sound;

import javax.swing.JComponent;

/**
 * A component laid over a page that is neither the page content nor an annotation view, and that
 * stays when the page's other components are removed.
 */
public class OverlayComponent extends JComponent {
}
