/*
 * Builds ColorSpace objects from PDF color-space descriptions, which are either a name or an array
 * whose first element names the family. Device names return the shared singletons, and Pattern
 * returns a PatternColorSpace with no base. Any other name is looked up in the page resources and
 * resolved again. Arrays are decoded by family, and nested base or alternate spaces recurse
 * through getColorSpace. Each built array space is cached in this factory instance, keyed by the
 * array object.
 */
package com.solvalio.pdfViewer.colorspace;

import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.objects.ArrayObject;
import com.solvalio.pdf.objects.PdfDictionary;
import com.solvalio.pdf.objects.PdfName;
import com.solvalio.pdf.objects.PdfObject;
import com.solvalio.pdf.objects.PdfString;
import com.solvalio.pdf.objects.StreamObject;
import com.solvalio.pdf.ui.PdfUtils;
import com.solvalio.pdfViewer.content.AnnotationContext;
import com.solvalio.pdfViewer.content.PageResources;
import com.solvalio.pdfViewer.functions.FunctionEvaluator;

import java.awt.color.ICC_Profile;
import java.awt.image.IndexColorModel;
import java.util.Hashtable;

/**
 * Factory for color spaces.
 */
public class ColorSpaceFactory {
	private static final String WHITEPOINT_KEY = "whitepoint";
	private static final String BLACKPOINT_KEY = "blackpoint";
	private static final String GAMMA_KEY = "gamma";
	private static final String MATRIX_KEY = "matrix";
	private static final String DEVICE_RGB = "DeviceRGB";
	private static final String DEVICE_GRAY = "DeviceGray";
	private static final String DEVICE_CMYK = "DeviceCMYK";
	private static final String CAL_RGB = "CalRGB";
	private static final String CAL_GRAY = "CalGray";
	private static final String CAL_CMYK = "CalCMYK";
	private static final String ICC_BASED = "ICCBased";
	private static final String PATTERN = "Pattern";
	private static final String SEPARATION = "Separation";
	private static final String INDEXED = "Indexed";
	private static final String DEVICE_N = "DeviceN";
	private static final String LAB = "Lab";
	private static final String RGB = "RGB";
	private static final String G = "G";
	private static final String CMYK = "CMYK";
	private static final String I = "I";
	private static final String ALTERNATE = "Alternate";
	
	/**
	 * Maps each array description already built by this factory to its ColorSpace. Name lookups
	 * are not stored here.
	 */
	private Hashtable cache = new Hashtable();
	
	public ColorSpaceFactory() {
		
	}
	
	
	/**
	 * Only PdfName and ArrayObject are accepted; anything else, null included, ends in
	 * PDFException.
	 */
	public ColorSpace getColorSpace(PdfObject iccProfile, PageResources pageResources, AnnotationContext annotContext) throws PDFException {
		
		if (iccProfile instanceof PdfName) {
			return resolveNamedColorSpace(((PdfName)iccProfile).getName(), pageResources, annotContext);
		} else if (iccProfile instanceof ArrayObject) {
			
			// A space is stored only after buildArrayColorSpace returns. A build that throws
			// leaves nothing cached and is retried on the next call.
			ColorSpace colorSpace = (ColorSpace)cache.get(iccProfile);
			if (colorSpace != null)
				return colorSpace;
			
			colorSpace = buildArrayColorSpace((ArrayObject)iccProfile, pageResources, annotContext);
			cache.put(iccProfile, colorSpace);
			return colorSpace;
		}
		
		throw new PDFException("Unsupported Color Space.");			
	}

	public static double[] toDoubleArray(ArrayObject array, int size, double defVal) {
		double[] darray = new double[size];
		for (int i = 0; i < size; i++) {
			if (array == null)
				darray[i] = defVal;
			else
				darray[i] = PdfUtils.toDouble(array.getElement(i));
		}
		return darray;
	}

	private ColorSpace resolveNamedColorSpace(String name, PageResources pageResources, AnnotationContext annotContext) throws PDFException {
		// Built-in device and pattern names are checked first, so a resource entry with one of
		// these names is never consulted.
		if (PdfUtils.equalsIgnoreCase2(name, DEVICE_RGB) || PdfUtils.equalsIgnoreCase2(name, RGB))
			return RGBColorSpace.getInstance();

		if (PdfUtils.equalsIgnoreCase2(name, DEVICE_GRAY) || PdfUtils.equalsIgnoreCase2(name, G))
			return GrayColorSpace.getInstance();

		if (PdfUtils.equalsIgnoreCase2(name, DEVICE_CMYK) || PdfUtils.equalsIgnoreCase2(name, CMYK))
			return CMYKColorSpace.getInstance();

		if (PdfUtils.equalsIgnoreCase2(name, PATTERN))
			return new PatternColorSpace(null);

		// Treats the name as a resource key. The resolved object goes back into getColorSpace, so
		// an array is built and cached, and a name triggers another lookup.
		PdfObject obj = PdfObject.resolve(pageResources.getColorSpace(name));		
		
		if (obj == null){
			throw new PDFException("Missing color space: " + name);
		}
				
		return getColorSpace(obj, pageResources, annotContext);
	}


	private ColorSpace buildArrayColorSpace(ArrayObject array, PageResources pageResources, AnnotationContext annotContext) throws PDFException {

		// Element 0 must be a PdfName; any other type fails the cast with ClassCastException.
		String name = ((PdfName)array.getElement(0)).getName();
		if (PdfUtils.equalsIgnoreCase2(name, CAL_GRAY)) {
			PdfDictionary param = (PdfDictionary)array.getElement(1);
			ArrayObject whitePoint = (ArrayObject)PdfObject.resolve(param.get(WHITEPOINT_KEY));
			ArrayObject blackPoint = (ArrayObject)PdfObject.resolve(param.get(BLACKPOINT_KEY));
			// Gamma is passed on unresolved; CalGrayColorSpace converts it, or uses 1 when it is
			// null.
			PdfObject gamma = param.get(GAMMA_KEY);
			
			return new CalGrayColorSpace(whitePoint, blackPoint, gamma);
			
		} else if (PdfUtils.equalsIgnoreCase2(name, CAL_RGB)) {
			PdfDictionary param = (PdfDictionary)PdfObject.resolve(array.getElement(1));
			ArrayObject whitePoint = (ArrayObject)PdfObject.resolve(param.get(WHITEPOINT_KEY));
			ArrayObject blackPoint = (ArrayObject)PdfObject.resolve(param.get(BLACKPOINT_KEY));
			ArrayObject gamma = (ArrayObject)PdfObject.resolve(param.get(GAMMA_KEY));
			ArrayObject matrix = (ArrayObject)PdfObject.resolve(param.get(MATRIX_KEY));
			
			return new CalRGBColorSpace(whitePoint, blackPoint, gamma, matrix);
	
		} else if (PdfUtils.equalsIgnoreCase2(name, LAB)) {
			return new LabColorSpace();
		} else if (PdfUtils.equalsIgnoreCase2(name, CAL_CMYK)) {
			// CalCMYK gets the same shared device CMYK instance.
			return CMYKColorSpace.getInstance();
		} else if (PdfUtils.equalsIgnoreCase2(name, PATTERN)) {
			
			ColorSpace underlyingCS = null;
			// A Pattern array may carry its base space at element 1; a bare [/Pattern] falls back
			// to RGB for the base.
			if (array.size() > 1) {
				underlyingCS = getColorSpace(PdfObject.resolve(array.getElement(1)), pageResources, annotContext);
			} else {
				underlyingCS = RGBColorSpace.getInstance();
			}
						
			return new PatternColorSpace(underlyingCS);
						
		} else if (PdfUtils.equalsIgnoreCase2(name, SEPARATION)) {
			
			// The layout is [Separation, colorant name, alternate space, tint transform]. The tint
			// function is built through the annotation context's function factory.
			String colorantName = ((PdfName)array.getElement(1)).getName();
			ColorSpace alternateSpace = getColorSpace(PdfObject.resolve(array.getElement(2)), pageResources, annotContext);
			FunctionEvaluator tintTransform = annotContext.getFunctionFactory().getFunction(array.getElement(3));
			return new SeparationColorSpace(colorantName, alternateSpace, tintTransform);
		} else if (PdfUtils.equalsIgnoreCase2(name, DEVICE_N)) {
			
			ArrayObject colorantNames = (ArrayObject)PdfObject.resolve(array.getElement(1));
			ColorSpace alternateSpace = getColorSpace(PdfObject.resolve(array.getElement(2)), pageResources, annotContext);
			FunctionEvaluator tintTransform = annotContext.getFunctionFactory().getFunction(array.getElement(3));
			// DeviceN uses the same layout as Separation, except that element 1 is an array of
			// colorant names.
			return new SeparationColorSpace2(colorantNames, alternateSpace, tintTransform);
		} else if (PdfUtils.equalsIgnoreCase2(name, INDEXED) || PdfUtils.equalsIgnoreCase2(name, I)) {			
			// The layout is [Indexed, base space, hival, lookup table]. The base space is resolved
			// first because the palette is converted through its toRGB.
			ColorSpace underlyingSpace = getColorSpace(PdfObject.resolve(array.getElement(1)), pageResources, annotContext);
			int hival = PdfUtils.toInt(array.getElement(2));
			IndexColorModel colorModel = buildIndexColorModel(underlyingSpace, PdfObject.resolve(array.getElement(3)), hival);		
			return new IndexedColorSpace(colorModel);			
		} else if (PdfUtils.equalsIgnoreCase2(name, ICC_BASED)) {
			StreamObject iccProfileStream = (StreamObject)PdfObject.resolve(array.getElement(1));
			// The component count n is read before the profile is parsed so that the fallback
			// below can use it.
			int numColorComps = PdfUtils.toInt(iccProfileStream.get("n"));
			
			
			try {
				ICC_Profile iccProfile = ICC_Profile.getInstance(iccProfileStream.getDecodedBytes());
				return new ICCBasedColorSpace(iccProfile);
			} catch (Throwable t) {
								
				// On any failure while reading or parsing the profile, the Alternate entry is used
				// if present. Otherwise n=1, 3 or 4 selects gray, RGB or CMYK. Any other n falls
				// through to the exception.
				PdfObject alternate = PdfObject.resolve( iccProfileStream.get(ALTERNATE));				
				if (alternate != null)
					return getColorSpace(alternate, pageResources, annotContext);

				if (numColorComps == 1)
					return GrayColorSpace.getInstance();
				if (numColorComps == 3)
					return RGBColorSpace.getInstance();
				if (numColorComps == 4)
					return CMYKColorSpace.getInstance();				
			}
			
			throw new PDFException("Invalid ICC based color space.");
			
		} else if (PdfUtils.equalsIgnoreCase2(name, DEVICE_RGB) || PdfUtils.equalsIgnoreCase2(name, RGB)) {
			return RGBColorSpace.getInstance();
		} else if (PdfUtils.equalsIgnoreCase2(name, DEVICE_GRAY) || PdfUtils.equalsIgnoreCase2(name, G)) {
			return GrayColorSpace.getInstance();
		} else if (PdfUtils.equalsIgnoreCase2(name, DEVICE_CMYK) || PdfUtils.equalsIgnoreCase2(name, CMYK)) {
			return CMYKColorSpace.getInstance();		
		}

		throw new PDFException("Unsupported color space: " + name);
	}


	private static IndexColorModel buildIndexColorModel(ColorSpace cs, PdfObject lookup, int hival) throws PDFException {

		byte[] bcolors;
		
		// hival is clamped to 0..255 to fit an 8-bit palette. The bytes needed are (hival+1) times
		// the component count; for example, hival 15 over RGB needs 48.
		hival = Math.max(0, Math.min(255, hival));
		int lookupLength = (hival+1) * cs.getComponentCount();
		
		if (lookup instanceof StreamObject) {
			bcolors = ((StreamObject)lookup).getDecodedBytes();
		} else if (lookup instanceof PdfString) {
			PdfString str = ((PdfString)lookup);
			byte[] strBytes = str.getBytes();
			// A string table is copied down to exactly lookupLength bytes. A stream table is used
			// whole and checked just below.
			if (strBytes == null || strBytes.length < lookupLength)
				throw new PDFException("Invalid lookup table in indexed color space.");
			bcolors = new byte[lookupLength];
			for (int i = 0; i < lookupLength; i++) {
				bcolors[i] = (byte)strBytes[i];
			}
		} else {
			throw new PDFException("Invalid lookup table in indexed color space.");
		}
		
		if (bcolors == null || bcolors.length < lookupLength)
			throw new PDFException("Invalid lookup table in indexed color space.");
		
		byte[] icolors = new byte[3 * (hival+1)];
		int[] comps = new int[cs.getComponentCount()];
		for (int i = 0; i < hival+1; i++) {			
			for (int c = 0; c < cs.getComponentCount(); c++) {
				comps[c] = bcolors[i * cs.getComponentCount() + c];
				// Java bytes are signed, so masking restores 0..255; for example, byte -1 becomes
				// 255.
				comps[c] &= 255;
			}
			int rgb = cs.toRGB(comps);

			// Only the red, green and blue bytes of each packed result are kept; the palette
			// carries no alpha.
			icolors[i * 3] = (byte)((rgb & 0xff0000) >> 16); 
			icolors[i * 3 + 1] = (byte)((rgb & 0x00ff00) >> 8); 
			icolors[i * 3 + 2] = (byte)(rgb & 0x0000ff); 
		}

		return new IndexColorModel(8, hival+1, icolors, 0, false);
	}

}
