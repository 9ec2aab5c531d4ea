/*
 * Acts as a PDF signature dictionary that also drives signing across several writes of the same
 * document. The constructor fills the fixed entries and the signer's name, and initialize creates
 * a SHA-256 Pkcs7Signer with no CRLs. setState moves through state 1 (nothing is hashed), state 2
 * (the update methods feed the signer) and state 3 (sign). writeTo prints a fixed-width Contents
 * placeholder in states 1 and 2 and the real signature in state 3, followed by a ByteRange that
 * leaves the Contents span out. createAppearance and createXObject build the visible appearance.
 */
package com.solvalio.pdfProcess.signing;

import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.SigningInformation;
import com.solvalio.pdf.objects.ArrayObject;
import com.solvalio.pdf.objects.NumberObject;
import com.solvalio.pdf.objects.PdfDictionary;
import com.solvalio.pdf.objects.PdfName;
import com.solvalio.pdf.objects.PdfObject;
import com.solvalio.pdf.objects.PdfString;
import com.solvalio.pdf.objects.StreamObject;
import com.solvalio.pdf.form.data.FormFieldBase;
import com.solvalio.pdf.utils.ByteArrayBuffer;
import com.solvalio.pdf.ui.DateUtil;
import com.solvalio.pdf.ui.PdfCrossRefWriter;
import com.solvalio.pdf.ui.PdfUtils;
import com.solvalio.pdfProcess.PDFDocument;
import com.solvalio.pdfProcess.PDFGraphics;
import com.solvalio.pdfProcess.export.FormXObjectPage;

import java.awt.Color;
import java.awt.Font;
import java.awt.font.FontRenderContext;
import java.awt.font.LineBreakMeasurer;
import java.awt.font.TextAttribute;
import java.awt.geom.AffineTransform;
import java.awt.geom.Rectangle2D;
import java.io.IOException;
import java.security.GeneralSecurityException;
import java.security.SignatureException;
import java.security.cert.X509Certificate;
import java.text.AttributedString;
import java.util.Date;
import java.util.Enumeration;
import java.util.Vector;

import org.bouncycastle.cms.CMSException;

public class SignatureContext extends PdfDictionary
{
	// states: 1 = none, 2 = hashing, 3 = signed
	private int state = 1;
	/**
	 * Length of the whole output, set on entering state 2; the second ByteRange part runs from
	 * contentsEnd up to this value.
	 */
	private int totalLength;
	/**
	 * Output positions just before '<' and just after '>' of the Contents value, refreshed each
	 * time the placeholder is written.
	 */
	private long contentsStart;
	private long contentsEnd;
	private SigningInformation signingInfo;
	private byte[] signature;
	private Pkcs7Signer signer;
	/**
	 * Cleared only while the placeholder is written, so the update methods drop those bytes.
	 */
	private boolean hashing = true;
	private String signerName;
	private String signerDn;

	/**
	 * Bytes reserved for the signature, room for a certificate chain or a 4096-bit key; each takes
	 * two hex digits, so Contents fills 2 * 8192 + 2 = 16386 characters.
	 */
	private static final int CONTENTS_SIZE = 8192;
	
	public SignatureContext(SigningInformation signingInfo)
	{
		this.signingInfo = signingInfo;
		
		put("Type", new PdfName("Sig"));
		put("Filter", new PdfName("Adobe.PPKLite"));
		put("SubFilter", new PdfName("adbe.pkcs7.detached"));
		
		X509Certificate cert = ((X509Certificate) signingInfo.getSignerCertificate());
		
		signerDn = cert.getSubjectDN().getName();
		signerName = signerDn;
		
		// try to extract the common name
		try {
			// Uses the first RDN that has a cn value; if there is none, or parsing throws,
			// signerName stays the full subject DN.
			DistinguishedNameParser dn = new DistinguishedNameParser(cert.getSubjectDN().getName(), false);
			Vector<DistinguishedNameParser.Rdn> attrs = dn.parseRdns();
			for (int i = 0; i < attrs.size(); i++) {
				String cn = attrs.get(i).getValue("cn");
				if (cn != null) {
					signerName = cn;
					break;
				}
			}
		} catch (Throwable th) {
			th.printStackTrace();
		}
		
		// but only set that as the Name.
		put("Name", new PdfString(signerName));
		
		Date date = new Date();
		put("M", DateUtil.toPdfDate(date));
		// Location, Reason and ContactInfo are added only when they are not blank.
		if (!PdfUtils.isBlank(signingInfo.getLocation()))
			put("Location", new PdfString(signingInfo.getLocation()));
		
		if (!PdfUtils.isBlank(signingInfo.getReason()))
			put("Reason", new PdfString(signingInfo.getReason()));
		
		if (!PdfUtils.isBlank(signingInfo.getContactInformation()))
			put("ContactInfo", new PdfString(signingInfo.getContactInformation()));
		
		put("Prop_AuthType", new PdfName("Password"));
	
		PdfDictionary filterDic = new PdfDictionary();
		filterDic.put("Name", new PdfName("Example.PPK"));
		filterDic.put("Date", new PdfString("July 10th, 2007"));
		filterDic.put("R", new NumberObject(1));
		filterDic.put("OS", new PdfString(System.getProperty("os.name")));
		PdfDictionary propBuild = new PdfDictionary();
		propBuild.put("Filter", filterDic);
		
		put("Prop_Build", propBuild);
	}
	
	public void initialize(FormFieldBase field) throws GeneralSecurityException, PDFException, CMSException
	{
		// Must run before any hashing, because update in state 2 and setState(3) both use this
		// signer; passing null CRLs means no CRL data is embedded.
		signer = new Pkcs7Signer(signingInfo, null, "SHA256", false);
	}
	
	public void setState(int state) throws GeneralSecurityException, PDFException
	{
		this.state = state;
		
		// Signing happens on entering state 3, and the signer is dropped afterwards, so state 3
		// must be entered only once.
		if (state == 3) {
			signature = signer.sign();
			signer = null;
		}
	}
	
	public void setTotalLength(int length)
	{
		this.totalLength = length;
	}
	
	public void writeTo(PdfCrossRefWriter writer, int initialOffset, int pdfVersion) throws IOException, PDFException
	{
		writer.getOutput().writeString("<<\n");
		
		// Contents and ByteRange are skipped here and written last, so their positions depend only
		// on the entries before them.
		Enumeration<?> e = keys();
		while (e.hasMoreElements())
		{
			String key = (String)e.nextElement();
			if ("Contents".equalsIgnoreCase(key) || "ByteRange".equalsIgnoreCase(key))
				continue;
			
			PdfObject obj = get(key);
			writer.getOutput().writeString(PdfName.escape(key));
			writer.getOutput().write(' ');
			obj.writeTo(writer, initialOffset, pdfVersion);
			writer.getOutput().writeString("\n");
		}
		writer.getOutput().writeString(PdfName.escape("Contents"));
		writer.getOutput().write(' ');
	
		// contentsEnd - contentsStart is the full placeholder width in both states 1 and 2, so the
		// offsets found in the measuring pass still hold in the hashing pass.
		if (state == 1 || state == 2)
		{
			// reserve room for the signature; the placeholder is left out of the hash
			contentsStart = writer.getOutput().getPosition();
			hashing = false;
			writer.getOutput().writeString("<");
			for (int i = 0; i < CONTENTS_SIZE; i++)
				writer.getOutput().writeString("00");
			writer.getOutput().writeString(">");
			hashing = true;
			
			contentsEnd = writer.getOutput().getPosition();
			
			
		}
		else if (state == 3)
		{
			writer.getOutput().write('<');
			// Each byte becomes two lower-case hex digits; a value under 16 gets a leading '0', so
			// 0x0A prints "0a" rather than "a".
			for (int i = 0; i < signature.length; i++)
			{
				int b = 255 & signature[i];
				if (b < 16)
				{
					writer.getOutput().write('0');
					writer.getOutput().writeString(Integer.toHexString(b));
				}
				else
					writer.getOutput().writeString(Integer.toHexString(b));
			}
			
			// Zero padding keeps Contents the same width as the placeholder.
			for (int i = 0; i < CONTENTS_SIZE - signature.length; i++)
				writer.getOutput().writeString("00");
				
			// Contents keeps the placeholder width only while the signature is at most
			// CONTENTS_SIZE bytes.
			writer.getOutput().write('>');
		}
		writer.getOutput().writeString("\n");
		writer.getOutput().writeString(PdfName.escape("ByteRange"));
		// Together the two ranges, [0, contentsStart) and [contentsEnd, totalLength), cover the
		// whole file except the Contents string.
		writer.getOutput().writeString("[0 " + contentsStart + " " + contentsEnd + " ");
		// The second length is padded with spaces to ten characters, and state 1 writes ten zeros,
		// so the dictionary is the same width in every pass; for example, totalLength 50000 and
		// contentsEnd 20400 give "29600" plus five spaces.
		if (state != 1)
		{
			String secondLength = Long.toString(totalLength - contentsEnd);
			writer.getOutput().writeString(secondLength);
			
			for (int i = 0; i < 10 - secondLength.length(); i++)
				writer.getOutput().write(' ');
			
			writer.getOutput().writeString("]\n");
		}
		else
			writer.getOutput().writeString("0000000000]\n");
		writer.getOutput().writeString(">>");
	}
	public void update(byte[] bytes) throws SignatureException
	{
		// Bytes reach the signer only in state 2 and outside the placeholder; in states 1 and 3
		// they are ignored.
		if (state == 2 && hashing)
			signer.update(bytes);
	}
	
	public void update(byte[] bytes, int offset, int length) throws SignatureException
	{
		if (state == 2 && hashing){
			signer.update(bytes, offset, length);
		}
	}
	
	public void update(byte b) throws SignatureException
	{
		if (state == 2 && hashing){
			signer.update(b);
		}
	}
	
	/**
	 * Draws the signer's name and DN into a 100 by 100 form page and returns its page dictionary,
	 * whose resources list only the PDF procedure set.
	 */
	public PdfDictionary createAppearance(PDFDocument doc) throws PDFException
	{
		Font smallFont = PDFGraphics.HELVETICA.deriveFont(8f);
		Font boldFont = PDFGraphics.HELVETICA.deriveFont(Font.BOLD, 10);

		FormXObjectPage g = new FormXObjectPage(doc, null, new Rectangle2D.Double(0, 0, 100, 100));
		PdfDictionary retVal = g.getPageDictionary2();
		
		// create the resources dictionary
		PdfDictionary res = new PdfDictionary();
		
		ArrayObject procSet = new ArrayObject();
		procSet.addElement(new PdfName("PDF"));
		res.put("ProcSet", procSet);
		
		retVal.put("Resources", res);
		
		// The name is drawn in 10-point bold from y 40 at x 5; both texts wrap at 45 units with a
		// 10-unit line step.
		drawWrapped(signerName, boldFont, g, 40, 5, 10, 45);
		// Paint the distinguished name underneath the signer's name.
		drawWrapped(signerDn, smallFont, g, 20, 50, 10, 45);
		
		return retVal;
	}

	/**
	 * Splits the text with a LineBreakMeasurer into lines no wider than wrapWidth and draws each
	 * at lineX, with each line skipY below the last, so startY 40 and skipY 10 give lines at 40,
	 * 50 and 60.
	 */
	private void drawWrapped(String str, Font f, FormXObjectPage g, int startY, int lineX,
			int skipY, int wrapWidth) throws PDFException {
		AttributedString signatureText = new AttributedString(str);
		signatureText.addAttribute(TextAttribute.FONT, f);

		LineBreakMeasurer signatureMeasurer = null;
		signatureMeasurer = new LineBreakMeasurer(signatureText.getIterator(),
				new FontRenderContext(new AffineTransform(),
						true, true));

		// Set the position to the beginning of the text.
		int maxPos = str.length();
		signatureMeasurer.setPosition(0);

		int pos = 0;

		float curY = startY;

		while (pos < maxPos) {
			// Find the end of the next line, breaking on word
			// boundaries.
			pos = signatureMeasurer.nextOffset(wrapWidth);
			
			// nextOffset(wrapWidth) has just returned the end of the longest piece that fits,
			// breaking on word boundaries where it can; getPosition is still the line start,
			// because setPosition(pos) runs only after drawing.
			String subStr = str.substring(signatureMeasurer.getPosition(), pos);
			g.drawText(subStr, f, Color.black, lineX, curY, null);
			curY += skipY;

			signatureMeasurer.setPosition(pos);
		}
	}

	/**
	 * Builds a form XObject with a 100 by 100 box and an identity matrix; its content stream only
	 * sets white fill and black stroke around an empty q/Q pair, and Length is the byte count of
	 * that stream.
	 */
	public PdfDictionary createXObject() throws PDFException
	{
		StreamObject xobject = new StreamObject();
		xobject.put("Type", new PdfName("XObject"));
		xobject.put("Subtype", new PdfName("Form"));
		xobject.put("FormType", new NumberObject(1));
		
		ArrayObject bbox = new ArrayObject();
		bbox.addElement(new NumberObject(0));
		bbox.addElement(new NumberObject(0));
		bbox.addElement(new NumberObject(100));
		bbox.addElement(new NumberObject(100));
		
		xobject.put("BBox", bbox);
		
		ArrayObject matrix = new ArrayObject();
		matrix.addElement(new NumberObject(1));
		matrix.addElement(new NumberObject(0));
		matrix.addElement(new NumberObject(0));
		matrix.addElement(new NumberObject(1));
		matrix.addElement(new NumberObject(0));
		matrix.addElement(new NumberObject(0));
		
		xobject.put("Matrix", matrix);
		
		ByteArrayBuffer c = new ByteArrayBuffer();
		
		c.append("1.0 1.0 1.0 rg\n".getBytes());
		c.append("0.0 0.0 0.0 RG\n".getBytes());
		c.append("q\n".getBytes());
		c.append("Q\n".getBytes());
		
		byte[] ba = c.toByteArray();
		xobject.setData(ba);
		xobject.put("Length", new NumberObject(ba.length));
		
		return xobject;
	}
}
