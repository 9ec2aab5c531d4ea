/*
 * Signature form field. It reads the signature dictionary found under the field's /V entry into
 * plain fields (filter, sub-filter, byte ranges, certificate and signer details), builds a checker
 * for the signature from the sub-filter, and writes the same data back out as PDF or XML. Setters
 * update the cached field and, when /V resolves to a dictionary, that dictionary too.
 * readFieldSpecifics must set the sub-filter and byte ranges before it calls loadValidator,
 * because the checker depends on both. When the filter or sub-filter is unset, the value comes
 * from a parent signature field.
 */
package com.solvalio.pdf.form.data;

import com.solvalio.license.DebugFlags;
import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.SignatureValidity;
import com.solvalio.pdf.form.SignatureField;
import com.solvalio.pdf.objects.ArrayObject;
import com.solvalio.pdf.objects.NumberObject;
import com.solvalio.pdf.objects.PdfDictionary;
import com.solvalio.pdf.objects.PdfName;
import com.solvalio.pdf.objects.PdfObject;
import com.solvalio.pdf.objects.PdfReference;
import com.solvalio.pdf.objects.PdfString;
import com.solvalio.pdf.security.ByteRangeEntry;
import com.solvalio.pdf.security.CertificateChainValidator;
import com.solvalio.pdf.security.NullValidator;
import com.solvalio.pdf.security.PKCS7Validator;
import com.solvalio.pdf.security.SignatureChecker;
import com.solvalio.pdf.ui.DateUtil;
import com.solvalio.pdf.ui.PdfUtils;
import com.solvalio.pdfViewer.content.AnnotationContext;
import com.solvalio.pdfViewer.content.CatalogWrapper;

import java.awt.geom.Rectangle2D;
import java.io.PrintWriter;
import java.security.Provider;
import java.security.Security;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Vector;

import nanoxml.XMLElement;

public class FormFieldBase extends FormField2 implements SignatureField {
	private String filterName;
	private String subFilterName;
	/**
	 * Holds ByteRangeEntry items, one for each offset/length pair of the PDF /ByteRange array;
	 * writePdf writes only the first two.
	 */
	private Vector byteRanges;
	private String contents;
	private String cert;
	private Date signDateTime;
	private String signLocation;
	private String signName;
	private String signReason;
	private String contactInfo;
	/**
	 * Set by loadValidator. It stays null until a signature with /Contents has been loaded, and
	 * while it is null hasBeenSigned returns false.
	 */
	private SignatureChecker validator;

	public static final String SIG_TYPE = "Sig"; //$NON-NLS-1$
	public static final String SIGNATURE_TYPE = "Signature"; //$NON-NLS-1$
	
	/**
	 * XML attribute names that writeXmlContent writes and appendXmlValue reads back.
	 */
	public static final String FILTER_KEY = "filter"; //$NON-NLS-1$
	public static final String SUB_FILTER_KEY = "subFilter"; //$NON-NLS-1$
	public static final String SIGN_NAME_KEY = "signName"; //$NON-NLS-1$
	public static final String SIGN_DATE_KEY = "signDate"; //$NON-NLS-1$
	public static final String SIGN_LOCATION_KEY = "signLocation"; //$NON-NLS-1$
	public static final String SIGN_REASON_KEY = "signReason"; //$NON-NLS-1$
	public static final String CERT_KEY = "cert"; //$NON-NLS-1$
	public static final String CONTENTS_KEY = "contents"; //$NON-NLS-1$
	
	/**
	 * The sub-filter names loadValidator accepts. Matching ignores case, and any other name makes
	 * loadValidator throw.
	 */
	private static final String PKCS7_DETACHED = "adbe.pkcs7.detached"; //$NON-NLS-1$
	private static final String PKCS7_SHA1 = "adbe.pkcs7.sha1"; //$NON-NLS-1$
	private static final String X509_RSA_SHA1 = "adbe.x509.rsa_sha1"; //$NON-NLS-1$
	
	static {
		// Loads the Bouncy Castle provider by reflection, so this class still loads when that
		// library is absent. The three listed reflection failures are ignored and leave the
		// provider list unchanged.
		try {
			Security.addProvider((Provider)Class.forName("org.bouncycastle.jce.provider.BouncyCastleProvider").newInstance());  //$NON-NLS-1$
		} catch (InstantiationException e2) {
		} catch (IllegalAccessException e2) {
		} catch (ClassNotFoundException e2) {
		}
	}
	
	protected FormFieldBase(AcroFormImpl form, FormField2 parentField, PdfDictionary field, PdfObject valueObject, AnnotationContext annotContext, int annotIndex, int tabOrder, boolean inPageDictionary, CatalogWrapper acroForm) throws PDFException {
		super(form, parentField, field, valueObject, annotContext, annotIndex, tabOrder, inPageDictionary, acroForm);
	}

	/**
	 * Builds a new widget annotation dictionary holding the name, the /Sig field type, the page
	 * reference and a rectangle converted from the bounds with the page rotation applied. The
	 * field starts with no /V, so it stays unsigned until applySignature runs.
	 */
	public static FormFieldBase createSignatureField(AcroFormImpl form, FormField2 parentField, String aName, Rectangle2D aBounds, PdfDictionary aPageDictionary, double aPageRotation) throws PDFException {
		PdfDictionary annot = new PdfDictionary();
		annot.put("T", new PdfString(aName));
		annot.put("FT", new PdfName(SIG_TYPE));
		annot.put("Subtype", new PdfName("Widget"));
		annot.put("Type", new PdfName("Annot"));
		annot.put("P", new PdfReference(aPageDictionary));
		annot.put("Rect", DateUtil.toPdfRect(aBounds, aPageRotation));
		annot.put("F", new NumberObject(4));

		return new FormFieldBase(form, parentField, annot, null, null, 0, 0, true, null);
	}

	public String getFieldType() {
		return FormFieldBase.SIG_TYPE;
	}

	/**
	 * Returns this field's own filter; otherwise it asks the parent, as long as the parent is also
	 * a signature field. The lookup climbs until it finds a set value or reaches a parent that is
	 * not a signature field.
	 */
	public String getFilter() {
		if (filterName != null) {
			return filterName;
		}

		if (getParent() != null && getParent() instanceof FormFieldBase) {
			return ((FormFieldBase) getParent()).getFilter();
		}

		return null;
	}
	
	/**
	 * Writes /Filter into the field dictionary itself, not into the /V dictionary. getFilter and
	 * writePdf use the cached name.
	 */
	public void setFilter(String aFilterName) {
		filterName = aFilterName;
		
		if (dictionary != null) {
			dictionary.put("Filter", new PdfName(aFilterName));
		}
	}

	public String getSubFilter() {
		if (subFilterName != null) {
			return subFilterName;
		}

		if (getParent() != null && getParent() instanceof FormFieldBase) {
			return ((FormFieldBase) getParent()).getSubFilter();
		}

		return null;
	}
	
	public void setSubFilter(String aSubFilterName) {
		subFilterName = aSubFilterName;
		
		if (dictionary != null) {
			dictionary.put("SubFilter", new PdfName(aSubFilterName));
		}
	}
	
	public String getContents() {
		return contents;
	}
	
	public String getCert() {
		return cert;
	}
	
	/**
	 * A null value removes /Contents from the signature dictionary rather than storing an empty
	 * string. When /V does not resolve to a dictionary, only the cached value changes.
	 */
	public void setContents(String aContents) {
		contents = aContents;

		if (dictionary != null) {
			PdfDictionary sigDict = getSignatureDict(dictionary);

			if (sigDict != null) {
				if( aContents != null ) {
					sigDict.put("Contents", new PdfString(aContents));
				} else {
					sigDict.remove("Contents");
				}
			}
		}
	}
	
	public void setCert(String aCert) {
		cert = aCert;
		
		if (dictionary != null) {
			PdfDictionary sigDict = getSignatureDict(dictionary);
			
			if (sigDict != null) {
				if( sigDict != null ) {
					sigDict.put("Cert", new PdfString(aCert));
				} 
			}
		}
	}
	
	public Date getSignDateTime() {
		return signDateTime;
	}

	/**
	 * Stored under /M as a PDF date string, which is the same form writePdf writes.
	 */
	public void setSignDateTime(Date aSignDateTime) {
		signDateTime = aSignDateTime;

		if (dictionary != null) {
			PdfDictionary sigDict = getSignatureDict(dictionary);

			if (sigDict != null) {
				sigDict.put("M", DateUtil.toPdfDate(aSignDateTime));
			}
		}
	}

	/**
	 * Resolves /V whether it is a direct dictionary or a reference to one; a /V of any other type
	 * fails the cast.
	 */
	public PdfDictionary getSignatureDict(PdfDictionary field) {
		return (PdfDictionary) PdfObject.resolve(field.get("V"));
	}

	public String getSignLocation() {
		return signLocation;
	}

	public void setSignLocation(String signLocation) {
		this.signLocation = signLocation;
		
		if (dictionary != null) {
			PdfDictionary sigDict = getSignatureDict(dictionary);

			if (sigDict != null) {
				sigDict.put("Location", new PdfString(signLocation));
			}
		}
	}

	public String getSignName() {
		return signName;
	}

	public void setSignName(String signName) {
		this.signName = signName;
		
		if (dictionary != null) {
			PdfDictionary sigDict = getSignatureDict(dictionary);

			if (sigDict != null) {
				sigDict.put("Name", new PdfString(signName));
			}
		}
	}

	public String getSignReason() {
		return signReason;
	}

	public void setSignReason(String signReason) {
		this.signReason = signReason;
		
		if (dictionary != null) {
			PdfDictionary sigDict = getSignatureDict(dictionary);

			if (sigDict != null) {
				sigDict.put("Reason", new PdfString(signReason));
			}
		}
	}

	/**
	 * Writes /V as an inline signature dictionary built from the cached values, so values set
	 * while /V held no dictionary still appear. Text values go through escapeLiteral, and the
	 * certificate and contents go through PdfString.escape. With the byte ranges (0, 840) and
	 * (8400, 1200), the output is /ByteRange [0 840 8400 1200]. With fewer than two ranges the
	 * entry is left out.
	 */
	protected void writePdf(PrintWriter aPw) throws PDFException {
		if (dictionary != null) {
			aPw.write("/V <<"); //$NON-NLS-1$
			aPw.write("\n/Type /Sig"); //$NON-NLS-1$

			if (getSignDateTime() != null) {
				aPw.write("\n/M ("+ DateUtil.toPdfDate(getSignDateTime()).getString() +')'); //$NON-NLS-1$
			}

			if (getFilter() != null) {
				aPw.write("\n/Filter /" + getFilter()); //$NON-NLS-1$
			}

			if (getSubFilter() != null) {
				aPw.write("\n/SubFilter /" + getSubFilter()); //$NON-NLS-1$
			}

			if (getSignName() != null) {
				aPw.write("\n/Name ("+ escapeLiteral(getSignName()) +')'); //$NON-NLS-1$
			}

			if (getSignLocation() != null) {
				aPw.write("\n/Location ("+ escapeLiteral(getSignLocation()) +')'); //$NON-NLS-1$
			}

			if (getSignReason() != null) {
				aPw.write("\n/Reason ("+ escapeLiteral(getSignReason()) +')'); //$NON-NLS-1$
			}
			
			String lcert = getCert();
			
			if (lcert != null) {
				aPw.write("\n/Cert "); //$NON-NLS-1$
				aPw.write(PdfString.escape(lcert.toCharArray(), true, true));
			}
			
			if (getContents() != null) {
				aPw.write("\n/Contents"); //$NON-NLS-1$
				aPw.write(PdfString.escape(getContents().toCharArray(), true, false));
			}
			
			// Write BYTE RANGE
			if (byteRanges != null && byteRanges.size() >= 2) {
				ByteRangeEntry br1 = (ByteRangeEntry) byteRanges.get(0);
				ByteRangeEntry br2 = (ByteRangeEntry) byteRanges.get(1);
				aPw.write("\n/ByteRange ["+br1.getOffset() + ' ' + br1.getLength()+ ' ' + br2.getOffset()+' '  + br2.getLength()+']');  //$NON-NLS-1$
			}

			aPw.write("\n>>"); //$NON-NLS-1$
		}
	}
	
	/**
	 * Backslashes are escaped first so that the backslashes added before parentheses are not
	 * doubled again. For example, a(b becomes a\(b and a\b becomes a\\b.
	 */
	private static String escapeLiteral(String aText) {
		return aText.replace("\\", "\\\\").replace("(", "\\(").replace(")", "\\)"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$
	}
	
	/**
	 * The date is written with Date.toString, whose pattern is the one appendXmlValue parses. Byte
	 * ranges go into a ByteRange child with one Pair per entry, which appendXmlValue does not read
	 * back.
	 */
	protected void writeXmlContent(XMLElement aRoot) {
		aRoot.setAttribute(FILTER_KEY, getFilter());
		aRoot.setAttribute(SUB_FILTER_KEY, getSubFilter());
		aRoot.setAttribute(SIGN_NAME_KEY, getSignName());
		
		if (getSignDateTime() != null) {
			aRoot.setAttribute(SIGN_DATE_KEY, getSignDateTime().toString());
		}
		
		aRoot.setAttribute(SIGN_LOCATION_KEY, getSignLocation());
		aRoot.setAttribute(SIGN_REASON_KEY, getSignReason());
		
		String lcert = getCert();
		
		if (lcert != null) {
			aRoot.setAttribute(CERT_KEY, PdfString.escape(lcert.toCharArray(), false, true));
		}

		String lcontents = getContents();
		
		if (lcontents != null) {
			aRoot.setAttribute(CONTENTS_KEY, PdfString.escape(lcontents.toCharArray(), false, false));
		}

		if (byteRanges != null && byteRanges.size() > 0) {
			XMLElement lByteRanges = new XMLElement("ByteRange");
			aRoot.addChild(lByteRanges);
			for (int i=0; i < byteRanges.size(); i++) {
				XMLElement aPair = new XMLElement("Pair");
				lByteRanges.addChild(aPair);
				ByteRangeEntry aByteRange = (ByteRangeEntry) byteRanges.get(i);
				aPair.setAttribute("Offset", new Integer(aByteRange.getOffset()));
				aPair.setAttribute("Length", new Integer(aByteRange.getLength()));
			}
		}
	}
	
	/**
	 * Applies only the attributes that are present, so missing ones keep their current values.
	 * Each value goes through its setter, which also updates the /V dictionary when there is one.
	 */
	protected void appendXmlValue(XMLElement elem) {
		String lfilter = PdfUtils.toStringOrNull(elem.getAttribute(FILTER_KEY));
		
		if (lfilter != null) {
			setFilter(lfilter);
		}
		
		String lSubFilter = PdfUtils.toStringOrNull(elem.getAttribute(SUB_FILTER_KEY));
		
		if (lSubFilter != null) {
			setSubFilter(lSubFilter);
		}
		
		String aSignName = PdfUtils.toStringOrNull(elem.getAttribute(SIGN_NAME_KEY));
		
		if (aSignName != null) {
			setSignName(aSignName);
		}
		
		String lSignDate = PdfUtils.toStringOrNull(elem.getAttribute(SIGN_DATE_KEY));
		
		if (lSignDate != null) {
			try {
				// The pattern matches the Date.toString form that writeXmlContent writes, and the
				// US locale keeps day and month names parsing the same everywhere. A date that
				// cannot be parsed is ignored, and its stack trace is printed only when debugging
				// is on.
				setSignDateTime(new SimpleDateFormat("EEE MMM dd HH:mm:ss zzz yyyy", Locale.US).parse(lSignDate)); //$NON-NLS-1$
			} catch (Throwable t) {
				if (DebugFlags.isDebugEnabled()) {
					t.printStackTrace();
				}
			}
		}
		
		String lSignLocation = PdfUtils.toStringOrNull(elem.getAttribute(SIGN_LOCATION_KEY));
		
		if (lSignLocation != null) {
			setSignLocation(lSignLocation);
		}

		String lSignReason = PdfUtils.toStringOrNull(elem.getAttribute(SIGN_REASON_KEY));
		
		if (lSignReason != null) {
			setSignReason(lSignReason);
		}
		
		String lcert = PdfUtils.toStringOrNull(elem.getAttribute(CERT_KEY));

		if (lcert != null) {
			setCert(lcert);
		}
		
		String lcontents = PdfUtils.toStringOrNull(elem.getAttribute(CONTENTS_KEY));

		if (lcontents != null) {
			setContents(lcontents);
		}
	}

	protected boolean hasValue() {
		return false;
	}

	public Vector getByteRanges() {
		return byteRanges;
	}

	/**
	 * Byte ranges are read before loadValidator runs because the PKCS#7 checker is built from
	 * them. The sub-filter must also be set first, because it chooses which checker is built.
	 */
	protected void readFieldSpecifics(FormField2 parentField, PdfDictionary fieldDict) throws PDFException {
		if (fieldDict == null) {
			return;
		}

		PdfDictionary sigDict = (PdfDictionary) PdfObject.resolve(fieldDict.get("V"));
		
		if (sigDict != null) {
			PdfName lFilterName = (PdfName) sigDict.get("Filter");
			
			if (lFilterName != null) {
				filterName = lFilterName.getName();	
			}
			
			PdfName lSubFilterName = (PdfName) sigDict.get("SubFilter");
			
			if (lSubFilterName != null) {
				subFilterName = lSubFilterName.getName();			
			}
			
			ArrayObject byteRangeArray = (ArrayObject) sigDict.get("ByteRange");
			Vector aByteRanges = new Vector();
				
			if (byteRangeArray != null) {
				// The PDF array is a flat list of offset/length pairs, so [0 840 8400 1200] yields
				// the two entries (0, 840) and (8400, 1200).
				for (int i=0; i < byteRangeArray.size(); i+= 2) {
					NumberObject aOffset = (NumberObject) byteRangeArray.getElement(i);		
					NumberObject aLength = (NumberObject) byteRangeArray.getElement(i + 1);
					aByteRanges.add(new ByteRangeEntry(aOffset.getValue(), aLength.getValue()));
				}
			}
			
			// When /ByteRange is absent, an empty list still replaces any earlier ranges.
			byteRanges = aByteRanges;
	
			loadValidator(sigDict);
			
			PdfString certVal = (PdfString) sigDict.get("Cert");
			if (certVal != null) {
				cert = certVal.getString();
			}
			
			PdfString dateVal = (PdfString) sigDict.get("M");
	
			if (dateVal != null) {
				signDateTime = DateUtil.parsePdfDate(dateVal.getString());
			}
	
			// An entry that is missing sets its field to null, replacing any earlier value.
			signLocation = PdfUtils.toStringOrNull(sigDict.getObject("Location"));
			signReason = PdfUtils.toStringOrNull(sigDict.getObject("Reason"));
			signName = PdfUtils.toStringOrNull(sigDict.getObject("Name"));
			contactInfo = PdfUtils.toStringOrNull(sigDict.getObject("ContactInfo"));
		}
	}

	/**
	 * Chooses the checker by sub-filter: both PKCS#7 names use the /Contents bytes with the byte
	 * ranges, and the X.509 name uses /Cert with the /Contents bytes. Without /Contents nothing
	 * changes, and an unknown sub-filter throws. Any Error while building the checker falls back
	 * to a NullValidator so loading can go on; other failures are rethrown as PDFException with
	 * their message.
	 */
	public void loadValidator(PdfDictionary sigDict) throws PDFException {
		PdfString contents = (PdfString) sigDict.get("Contents");
		
		if (contents != null) {
			if (PdfUtils.equalsIgnoreCase2(subFilterName , PKCS7_DETACHED)
					|| PdfUtils.equalsIgnoreCase2(subFilterName , PKCS7_SHA1)) {
				try {
					this.contents = contents.getString();
					this.validator = new PKCS7Validator(contents.getBytes(), byteRanges);
				} catch (Error e) {
					this.validator = new NullValidator();
				} catch (Throwable e) {
					throw new PDFException(e.getMessage());
				}
			} else  if (PdfUtils.equalsIgnoreCase2(subFilterName , X509_RSA_SHA1)) {
				try {
					this.contents = contents.getString();
					this.validator = new CertificateChainValidator(sigDict.get("Cert"), contents.getBytes());
				} catch (Error e) {
					this.validator = new NullValidator();
				} catch (Throwable e) {
					throw new PDFException(e.getMessage());
				}
			} else {
				throw new PDFException("Unable to handle signature: " + subFilterName);
			}
		}
	}

	/**
	 * Stores each ByteRangeEntry as two numbers in the field dictionary's /ByteRange array and
	 * skips items of other types. A null list writes an empty array.
	 */
	public void setByteRanges(Vector aByteRanges) {
		byteRanges = aByteRanges;
		
		if (dictionary != null) {
			ArrayObject aArr = new ArrayObject();			
			if(byteRanges != null){
				for (int i=0; i < byteRanges.size(); i++) {
					if (byteRanges.get(i) instanceof ByteRangeEntry) {
						ByteRangeEntry aByteRangeEntry = (ByteRangeEntry)byteRanges.get(i);
						aArr.addElement(new NumberObject(aByteRangeEntry.getOffset()));
						aArr.addElement(new NumberObject(aByteRangeEntry.getLength()));
					}
				}
			}
			
			dictionary.put("ByteRange", aArr);
		}
	}
	
	/**
	 * Clears the signer details and the contents, so hasBeenSigned becomes false, and removes /V
	 * from the field. The filter, sub-filter, byte ranges, contact info and checker keep their
	 * values.
	 */
	public void reset() throws PDFException {
		cert = null;
		signDateTime = null;
		signLocation = null;
		signName = null;
		signReason = null;
		contents = null;
		
		if (dictionary != null) {
			dictionary.remove("V");
		}
	}

	protected void loadFromXml(XMLElement elem) throws PDFException { }
	protected void updateXmlElement(XMLElement elem) {}

	protected void refreshValue() throws PDFException { }
	public String getFieldTypeDesc() { return SIGNATURE_TYPE; }

	/**
	 * This method returns the certificate validator for the signature field
	 */
	public SignatureChecker getValidator() {
		return validator;
	}

	/**
	 * Returns null when no checker has been built, as on an unsigned field.
	 */
	public SignatureValidity getSignatureValidity() {
		if (validator != null)
			return validator.getValidity();
		
		return null;
	}

	/**
	 * True only after /Contents has been read and a checker has been built for it.
	 */
	public boolean hasBeenSigned() {
		return contents != null && validator != null;
	}

	public String getContactInfo() {
		return contactInfo;
	}

	/**
	 * Only the cached value changes; nothing is written to a dictionary.
	 */
	public void setContactInfo(String contactInfo) {
		this.contactInfo = contactInfo;
	}

	/**
	 * Points /V at the given signature dictionary, then builds its checker from this field's
	 * current sub-filter and byte ranges, so set those first. It then links the normal appearance
	 * under /AP /N, creating /AP if it is missing. The field dictionary must not be null.
	 */
	public void applySignature(PdfDictionary aSignatureDict, PdfDictionary aAppearance) throws PDFException {
		dictionary.put("V", new PdfReference(aSignatureDict));
		loadValidator(aSignatureDict);
		
		PdfDictionary lAP = (PdfDictionary) PdfObject.resolve(dictionary.get("AP"));
		
		if (lAP == null){
			lAP = new PdfDictionary();
			dictionary.put("AP", lAP);
		}
		
		lAP.put("N", new PdfReference(aAppearance));
	}
}
