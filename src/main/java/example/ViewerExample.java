/*
 * Opens a Swing frame titled with the viewer's version and holding a PDFViewerBean, then loads the
 * PDF path given as the first argument, if there is one.
 */
package example;

import com.solvalio.pdf.PDFException;
import com.solvalio.pdfViewer.PDFViewerBean;

import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

/**
 * Shows a PDFViewerBean in a frame and loads the PDF named on the command line.
 */
public class ViewerExample {
	public static void main(final String[] args) {
		// Frame and viewer are built on the event dispatch thread; a failed load shows its
		// PDFException message in an error dialog.
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				JFrame frame = new JFrame(PDFViewerBean.getVersion());
				PDFViewerBean viewer = new PDFViewerBean();
				frame.getContentPane().add(viewer);
				frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
				frame.setSize(1000, 750);
				frame.setVisible(true);
				if (args.length > 0) {
					try {
						viewer.loadPDF(args[0]);
					} catch (PDFException e) {
						JOptionPane.showMessageDialog(frame, e.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
					}
				}
			}
		});
	}
}
