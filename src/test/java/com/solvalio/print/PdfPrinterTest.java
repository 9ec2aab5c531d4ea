/*
 * Writes a small two-page PDF to a temporary file and sends it through each PdfPrinter entry
 * point: printFile to the default printer and to a named one, printDocumentTo with attributes,
 * printDocument, printDocument2, and Pageable and Printable jobs run by PrinterJob. After each job
 * the test polls /tmp/cups-pdf for a file whose name holds the job name and checks its text with
 * pdftotext. One test calls print directly onto an image to check rotation, scaling and centring.
 * Another opens an encrypted file whose permissions forbid printing.
 */
package com.solvalio.print;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.solvalio.pdf.PDFPermissionException;
import com.solvalio.pdf.PrintSettings;

import java.awt.image.BufferedImage;
import java.awt.print.PageFormat;
import java.awt.print.Paper;
import java.awt.print.Printable;
import java.awt.print.PrinterException;
import java.awt.print.PrinterJob;
import java.io.File;
import java.nio.file.Files;

import javax.print.attribute.HashPrintRequestAttributeSet;
import javax.print.attribute.standard.JobName;

import org.junit.Test;

public class PdfPrinterTest {
	/**
	 * Shared by every print job in these tests except the direct drawing test, which uses settings
	 * of its own.
	 */
	static final PrintSettings FIT = new PrintSettings(true, true, false, false);

	/** A PDF file of two 300x200 pages, blue with the text Alpha and Bravo. */
	static String pdf() throws Exception {
		StringBuilder sb = new StringBuilder("%PDF-1.4\n");
		// Object i is numbered i + 1: 1 is the catalog, 2 the page tree, 3 and 4 the pages, 5 and
		// 6 their contents, and 7 the font. The loop fills the nulls.
		String[] objs = { "<< /Type /Catalog /Pages 2 0 R >>", "<< /Type /Pages /Count 2 /Kids [3 0 R 4 0 R] >>", null, null, null, null,
				"<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica >>" };
		for (int i = 0; i < 2; i++) {
			// Page object i + 3 takes its contents from object i + 5.
			objs[i + 2] = "<< /Type /Page /Parent 2 0 R /MediaBox [0 0 300 200] /Contents " + (i + 5) + " 0 R /Resources << /Font << /F1 7 0 R >> >> >>";
			String data = "0 0 1 rg 0 0 300 200 re f 0 g BT /F1 24 Tf 20 100 Td (" + (i == 0 ? "Alpha" : "Bravo") + ") Tj ET";
			// Length counts only the data, without the newlines around it.
			objs[i + 4] = "<< /Length " + data.length() + " >>\nstream\n" + data + "\nendstream";
		}
		// off[i] is the offset of object i + 1. The text is written as single-byte Latin-1, so the
		// string length equals the byte offset.
		int[] off = new int[objs.length];
		for (int i = 0; i < objs.length; i++) {
			off[i] = sb.length();
			sb.append(i + 1).append(" 0 obj\n").append(objs[i]).append("\nendobj\n");
		}
		int xref = sb.length();
		// The xref covers objects 0 to 7: entry 0 is the free head, and each object then gets one
		// line with a ten-digit offset.
		sb.append("xref\n0 8\n0000000000 65535 f \n");
		for (int o : off) {
			sb.append(String.format("%010d 00000 n \n", o));
		}
		sb.append("trailer\n<< /Size 8 /Root 1 0 R >>\nstartxref\n" + xref + "\n%%EOF\n");
		File f = File.createTempFile("print", ".pdf");
		f.deleteOnExit();
		Files.write(f.toPath(), sb.toString().getBytes("ISO-8859-1"));
		return f.getPath();
	}

	/** Waits (at most a minute) for the stand-in printer's output of the job whose name holds name, with the text of both pages. */
	static void printed(String name) throws Exception {
		// 120 tries, 500 ms apart, give the minute.
		for (int i = 0; i < 120; i++) {
			for (File f : new File("/tmp/cups-pdf").listFiles()) {
				if (f.getName().contains(name)) {
					Process p = new ProcessBuilder("pdftotext", f.getPath(), "-").start();
					String text = new String(p.getInputStream().readAllBytes());
					// Passes only when pdftotext exits with 0 and both words are present in order.
					// A missing Bravo gives -1, which fails the Alpha < Bravo check.
					if (p.waitFor() == 0 && text.indexOf("Alpha") < text.indexOf("Bravo") && text.contains("Alpha")) {
						return;
					}
				}
			}
			Thread.sleep(500);
		}
		fail("not printed: " + name);
	}

	static String name(String path) {
		return new File(path).getName();
	}

	@Test
	public void printFileToDefaultPrinter() throws Exception {
		String path = pdf();
		PdfPrinter.printFile(path, FIT, null);
		printed(name(path));
	}

	@Test
	public void printFileToNamedPrinter() throws Exception {
		String path = pdf();
		// PDF is the name of the printer that every job here goes to.
		PdfPrinter.printFile(path, "PDF", FIT, null);
		printed(name(path));
		try {
			// An unknown printer name must throw PrinterException.
			PdfPrinter.printFile(path, "No such printer", FIT, null);
			fail();
		} catch (PrinterException e) {
		}
	}

	@Test
	public void printDocumentToWithAttributes() throws Exception {
		String path = pdf();
		// The job name replaces print with attrs, so the output file can carry it only through the
		// JobName attribute.
		String job = name(path).replace("print", "attrs");
		new PdfPrinter(path, null).printDocumentTo("PDF", FIT, new HashPrintRequestAttributeSet(new JobName(job, null)));
		printed(job);
	}

	@Test
	public void printDocumentToDefaultPrinter() throws Exception {
		String path = pdf();
		new PdfPrinter(path, null).printDocument(FIT);
		printed(name(path));
	}

	@Test
	public void printDocument2() throws Exception {
		String path = pdf();
		new PdfPrinter(path, null).printDocument2(FIT);
		printed(name(path));
	}

	@Test
	public void pageableJob() throws Exception {
		String path = pdf();
		PdfPrinter printer = new PdfPrinter(path, null);
		PrinterJob job = PrinterJob.getPrinterJob();
		job.setJobName(name(path));
		// The job is printed with no dialog, using the Pageable that the printer builds for this
		// job.
		job.setPageable(printer.getPageable(job));
		job.print();
		printed(name(path));
	}

	@Test
	public void printableJob() throws Exception {
		String path = pdf();
		PdfPrinter printer = new PdfPrinter(path, null);
		PrinterJob job = PrinterJob.getPrinterJob();
		job.setJobName(name(path));
		// The format of page 0 is used for the whole Printable job.
		job.setPrintable(printer, printer.getPageFormat(0));
		job.print();
		printed(name(path));
	}

	@Test
	public void printDrawsPageWithSettings() throws Exception {
		PdfPrinter printer = new PdfPrinter(pdf(), null);
		// auto-rotate, expand to the margins and centre; the bottom 100 points of the sheet are outside the printable area
		printer.setPrintSettings(new PrintSettings(true, false, true, true));
		// The sheet is 600 x 800, and only its top 700 points are printable.
		Paper paper = new Paper();
		paper.setSize(600, 800);
		paper.setImageableArea(0, 0, 600, 700);
		PageFormat format = new PageFormat();
		format.setPaper(paper);
		BufferedImage img = new BufferedImage(600, 800, BufferedImage.TYPE_INT_RGB);
		// Page index 1 is the second page; index 2 is past the last page and gives NO_SUCH_PAGE.
		assertEquals(Printable.PAGE_EXISTS, printer.print(img.createGraphics(), format, 1));
		// the page, turned and scaled to 467x700, fills the printable area's height, centred across
		assertEquals(0x0000FF, img.getRGB(300, 5) & 0xFFFFFF);
		// A 300 x 200 page turned to 200 x 300 and scaled by 700 / 300 becomes about 467 x 700, so
		// it reaches down to row 700.
		assertEquals(0x0000FF, img.getRGB(300, 695) & 0xFFFFFF);
		// A new image starts black, so 0 means nothing was drawn there.
		assertEquals(0, img.getRGB(300, 705) & 0xFFFFFF);
		// Centring 467 across 600 leaves about 67 on each side, so x 60 and x 540 stay black.
		assertEquals(0, img.getRGB(60, 300) & 0xFFFFFF);
		assertEquals(0, img.getRGB(540, 300) & 0xFFFFFF);
		assertEquals(Printable.NO_SUCH_PAGE, printer.print(img.createGraphics(), format, 2));
	}

	@Test
	public void printingForbidden() throws Exception {
		// The encrypted file is read from the classpath and opened with the user password the
		// lambda supplies.
		PdfPrinter printer = new PdfPrinter(getClass().getResourceAsStream("/com/solvalio/pdf/ui/rc4-128.pdf"), () -> new String[] { "userpw" });
		// The file's permissions do not allow printing, so printDocument must throw
		// PDFPermissionException.
		assertFalse(printer.isPrintAllowed2());
		try {
			printer.printDocument(FIT);
			fail();
		} catch (PDFPermissionException e) {
		}
	}
}
