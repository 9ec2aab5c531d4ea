package com.solvalio.pdfViewer.content;

import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.objects.ArrayObject;
import com.solvalio.pdf.objects.PdfDictionary;
import com.solvalio.pdf.objects.PdfName;
import com.solvalio.pdf.objects.PdfObject;
import com.solvalio.pdf.objects.PdfReference;

import java.util.Enumeration;
import java.util.Hashtable;

/**
 * Represents a collection of PDF page resources.
 */
public class PageResources {
	/**
	 * Each category dictionary is null when this level defines none. Lookups then fall back to the
	 * parent, so a name defined at several levels resolves to the nearest one.
	 */
	private PdfDictionary shadingDict;
	private PdfDictionary fontDict;
	private PdfDictionary colorSpaceDict;
	private PdfDictionary xObjectDict;
	private PdfDictionary propertiesDict;
	private ArrayObject procSets;

	/**
	 * Counters start at 1, so the first generated names are Font1, Img1 and Form1. They only ever
	 * increase, so a name given out by this instance is not generated twice.
	 */
	private int fontCounter = 1;
	/**
	 * Maps a reference key to the name already assigned to it. A second registration of the same
	 * reference returns that name and adds no second entry.
	 */
	private Hashtable fontNames = new Hashtable();

	private int imageCounter = 1;
	private Hashtable imageNames = new Hashtable();

	private int formCounter = 1;
	private Hashtable formNames = new Hashtable();

	private ResourceCategory extGStates;
	private ResourceCategory patterns;

	private PageResources parent;
	private PdfDictionary resourcesDict;

	/**
	 * Shared by every instance built without a resources dictionary. Each of them gets the same
	 * array object, so changing it affects all of them.
	 */
	private static ArrayObject defaultProcSets;

	/**
	 * Constructor.
	 * 
	 * @param parent
	 *            the parent of this resource collection, or <b>null</b> if this
	 *            is the root collection
	 * @param resourcesDict
	 *            the PdfDictionary containing the resources
	 */
	public PageResources(PageResources parent, PdfDictionary resourcesDict) throws PDFException {
		this.parent = parent;
		this.resourcesDict = resourcesDict;

		if (resourcesDict != null) {
			shadingDict = (PdfDictionary) PdfObject.resolve(resourcesDict.get("Shading")); //$NON-NLS-1$
			fontDict = (PdfDictionary) PdfObject.resolve(resourcesDict.get("Font")); //$NON-NLS-1$
			colorSpaceDict = (PdfDictionary) PdfObject.resolve(resourcesDict.get("ColorSpace")); //$NON-NLS-1$
			xObjectDict = (PdfDictionary) PdfObject.resolve(resourcesDict.get("XObject")); //$NON-NLS-1$
			// Both categories are always created, even from a null dictionary, so getPattern and
			// getExtGState can call lookup without a null check.
			patterns = new ResourceCategory((PdfDictionary) PdfObject.resolve(resourcesDict.get("Pattern")), "Pattern", "P"); //$NON-NLS-1$ //$NON-NLS-2$
			extGStates = new ResourceCategory((PdfDictionary) PdfObject.resolve(resourcesDict.get("ExtGState")), "ExtGState", "GS"); //$NON-NLS-1$ //$NON-NLS-2$
			procSets = (ArrayObject) PdfObject.resolve(resourcesDict.get("ProcSet")); //$NON-NLS-1$
		} else {
			// initialize without resource dictionaries
			patterns = new ResourceCategory((PdfDictionary) null, "Pattern", "P"); //$NON-NLS-1$ //$NON-NLS-2$
			extGStates = new ResourceCategory((PdfDictionary) null, "ExtGState", "GS"); //$NON-NLS-1$ //$NON-NLS-2$
			// A node with no resources dictionary still gets the default procedure sets rather
			// than null.
			procSets = createDefaultProcSets();
		}
	}

	/**
	 * Sets the XObject dictionary containing all form XObjects and images used
	 * by this page.
	 * 
	 * @param xObjects
	 *            the XObject dictionary
	 */
	public void setXObjects(PdfDictionary xObjects) {
		this.xObjectDict = xObjects;
	}

	/**
	 * Sets the font dictionary containing all the fonts used by this page.
	 * 
	 * @param fonts
	 *            the font dictionary
	 */
	public void setFonts(PdfDictionary fonts) {
		this.fontDict = fonts;
	}

	/**
	 * Gets the shading dictionary for the specified shading name.
	 * 
	 * @param name
	 *            the name of the shading dictionary
	 * @return the shading dictionary
	 * @throws PDFException
	 */
	public PdfDictionary getShading(String name) throws PDFException {
		PdfDictionary shading = null;

		if (this.shadingDict != null) {
			shading = (PdfDictionary) PdfObject.resolve(this.shadingDict.get(name));
		}

		if (shading == null && parent != null) {
			shading = parent.getShading(name);
		}

		return shading;
	}

	/**
	 * Gets the font dictionary with the specified name.
	 * 
	 * @param name
	 *            the name of the dictionary to retrieve
	 * @return the PdfDictionary for the font with the specified name
	 * @throws PDFException
	 */
	public PdfDictionary getFont(String name) throws PDFException {
		PdfDictionary font = null;

		if (fontDict != null) {
			font = (PdfDictionary) PdfObject.resolve(fontDict.get(name));
		}

		if (font == null && parent != null) {
			font = parent.getFont(name);
		}

		return font;
	}

	/**
	 * Gets the color space object with the specified name.
	 * 
	 * @param name
	 *            the name of the color space
	 * @return the color space object
	 * @throws PDFException
	 */
	public PdfObject getColorSpace(String name) throws PDFException {
		PdfObject colorSpace = null;

		if (colorSpaceDict != null) {
			colorSpace = colorSpaceDict.get(name);
		}

		if (colorSpace == null && parent != null) {
			colorSpace = parent.getColorSpace(name);
		}

		return colorSpace;
	}

	/**
	 * Gets the XObject dictionary for the specified name.
	 * 
	 * @param name
	 *            the name of the XObject
	 * @return the XObject dictionary
	 * @throws PDFException
	 */
	public PdfDictionary getXObject(String name) throws PDFException {
		PdfDictionary xObject = null;

		if (xObjectDict != null) {
			xObject = (PdfDictionary) PdfObject.resolve(xObjectDict.get(name));
		}

		if (xObject == null && parent != null) {
			xObject = parent.getXObject(name);
		}

		return xObject;
	}

	/**
	 * Gets the pattern dictionary for the specified name.
	 * 
	 * @param name
	 *            the name of the pattern
	 * @return the pattern dictionary
	 * @throws PDFException
	 */
	public PdfDictionary getPattern(String name) throws PDFException {
		// patterns is never null here because both constructor branches create it.
		PdfDictionary pattern = patterns.lookup(name);
		if (pattern == null && parent != null) {
			pattern = parent.getPattern(name);
		}

		return pattern;
	}

	/**
	 * Gets the external graphics state dictionary for the specified name.
	 * 
	 * @param name
	 *            the name of the gs dictionary
	 * @return the gs dictionary
	 * @throws PDFException
	 */
	public PdfDictionary getExtGState(String name) throws PDFException {
		PdfDictionary extGState = extGStates.lookup(name);
		if (extGState == null && parent != null) {
			extGState = parent.getExtGState(name);
		}

		return extGState;
	}

	/**
	 * Gets the parent of this resource collection
	 * 
	 * @return the parent page resources
	 */
	public PageResources getParent() {
		return parent;
	}

	/**
	 * Registers an image in the resources with the specified page.
	 * 
	 * @param owner
	 *            the page to contain the resources
	 * @param ref
	 *            the image reference to register
	 * @return the name of the newly registered image
	 * @throws PDFException
	 */
	public String registerImage(PdfDictionary owner, PdfReference ref) throws PDFException {
		if (imageNames.containsKey(ResourceCategory.keyOf(ref))) {
			return (String) imageNames.get(ResourceCategory.keyOf(ref));
		}

		// The resources dictionary is obtained first because creating it copies the ancestor's
		// XObject entries into it. The conflict loop below then also avoids inherited names.
		PdfDictionary resources = getOrCreateResources(owner, true);

		PdfDictionary xObjects = (PdfDictionary) PdfObject.resolve(resources.get("XObject")); //$NON-NLS-1$
		if (xObjects == null) {
			xObjects = new PdfDictionary();
			resources.put("XObject", xObjects); //$NON-NLS-1$
			// Keeps getXObject in step with the dictionary that now holds the new image.
			xObjectDict = xObjects;
		}

		// ensure that there are no name conflicts
		String name = new StringBuffer("Img").append(imageCounter++).toString();
		// Skips names already present. Example: with Img1 and Img2 taken and the counter at 1,
		// this yields Img3 and leaves the counter at 4.
		while (xObjects.get(name) != null) {
			name = new StringBuffer("Img").append(imageCounter++).toString();
		}

		xObjects.put(name, ref);
		imageNames.put(ResourceCategory.keyOf(ref), name);
		return name;
	}

	/**
	 * Registers an external graphics state object with the specified page.
	 * 
	 * @param owner
	 *            the page containing the resources dictionary
	 * @param ref
	 *            reference to the external graphics state object
	 * @return the name of the referenced object on the page
	 * @throws PDFException
	 */
	public String registerExtGState(PdfDictionary owner, PdfReference ref) throws PDFException {
		return this.extGStates.register(owner, ref, getOrCreateResources(owner, true));
	}

	/**
	 * Registers a pattern object with the specified page.
	 * 
	 * @param owner
	 *            the page containing the resources dictionary
	 * @param ref
	 *            the pattern reference object
	 * @return the name of the referenced object on the page
	 * @throws PDFException
	 */
	public String registerPattern(PdfDictionary owner, PdfReference ref) throws PDFException {
		return this.patterns.register(owner, ref, getOrCreateResources(owner, true));
	}

	/**
	 * Registers a font reference in the resource dictionary.
	 * 
	 * @param owner
	 *            the page containing the resources dictionary
	 * @param ref
	 *            the font reference to add
	 * @return the name of the font on the page
	 * @throws PDFException
	 */
	public String registerFont(PdfDictionary owner, PdfReference ref) throws PDFException {
		if (fontNames.containsKey(ResourceCategory.keyOf(ref))) {
			return (String) fontNames.get(ResourceCategory.keyOf(ref));
		}

		PdfDictionary resources = getOrCreateResources(owner, true);

		PdfDictionary fonts = (PdfDictionary) PdfObject.resolve(resources.get("Font")); //$NON-NLS-1$
		if (fonts == null) {
			fonts = new PdfDictionary();
			resources.put("Font", fonts); //$NON-NLS-1$
			fontDict = fonts;
		}

		// make sure there are no naming conflicts
		String name = new StringBuffer("Font").append(fontCounter++).toString();
		while (fonts.get(name) != null) {
			name = new StringBuffer("Font").append(fontCounter++).toString();
		}

		fonts.put(name, ref);
		fontNames.put(ResourceCategory.keyOf(ref), name);
		return name;
	}

	/**
	 * Adds a form XObject reference to the resource dictionary.
	 * 
	 * @param owner
	 *            the page containing the resources dictionary
	 * @param ref
	 *            the form reference to add
	 * @return the name of the form on the page
	 * @throws PDFException
	 */
	public String registerForm(PdfDictionary owner, PdfReference ref) throws PDFException {
		if (formNames.containsKey(ResourceCategory.keyOf(ref))) {
			return (String) formNames.get(ResourceCategory.keyOf(ref));
		}

		PdfDictionary resources = getOrCreateResources(owner, true);

		PdfDictionary xObjects = (PdfDictionary) PdfObject.resolve(resources.get("XObject")); //$NON-NLS-1$
		if (xObjects == null) {
			xObjects = new PdfDictionary();
			resources.put("XObject", xObjects); //$NON-NLS-1$
			xObjectDict = xObjects;
		}

		// make sure there are no naming conflicts
		String name = new StringBuffer("Form").append(formCounter++).toString(); //$NON-NLS-1$
		while (xObjects.get(name) != null) {
			name = new StringBuffer("Form").append(formCounter++).toString(); //$NON-NLS-1$
		}

		xObjects.put(name, ref);
		formNames.put(ResourceCategory.keyOf(ref), name);
		return name;
	}

	/**
	 * Gets a resource dictionary on the specified page, creating it if
	 * necessary.
	 * 
	 * @param owner
	 *            the dictionary that receives a new resources dictionary
	 * @param create
	 *            whether a missing resources dictionary should be created
	 * @return the resources dictionary, or <b>null</b> if there is none
	 * @throws PDFException
	 */
	public PdfDictionary getOrCreateResources(PdfDictionary owner, boolean create) throws PDFException {
		// Only creates when this level has no dictionary. With create false the result may be
		// null.
		if (resourcesDict == null && create) {
			resourcesDict = new PdfDictionary();
			// Attached to the owner before copying, because copyResourceDict stores each copy into
			// resourcesDict.
			owner.put("Resources", resourcesDict); //$NON-NLS-1$

			// Until now this level inherited from the nearest ancestor that has a dictionary. Its
			// own dictionary would hide those entries, so they are copied in to stay reachable.
			PageResources ancestor = findResourcesAncestor();
			if (ancestor != null) {
				xObjectDict = copyResourceDict(ancestor.xObjectDict, "XObject"); //$NON-NLS-1$
				this.extGStates.mergeFrom(ancestor.extGStates, resourcesDict);
				colorSpaceDict = copyResourceDict(ancestor.colorSpaceDict, "ColorSpace"); //$NON-NLS-1$
				this.patterns.mergeFrom(ancestor.patterns, resourcesDict);
				fontDict = copyResourceDict(ancestor.fontDict, "Font"); //$NON-NLS-1$
				shadingDict = copyResourceDict(ancestor.shadingDict, "Shading"); //$NON-NLS-1$
				propertiesDict = copyResourceDict(ancestor.propertiesDict, "Properties"); //$NON-NLS-1$
				// The ProcSet array is shared with the ancestor, not copied, and is stored through
				// a reference.
				procSets = ancestor.procSets;
				if (procSets != null) {
					resourcesDict.put("ProcSet", new PdfReference(procSets)); //$NON-NLS-1$
				}
			}
		}

		return resourcesDict;
	}

	/**
	 * Searches up the parent tree of the page being modified and locates the
	 * first node that has an actual resources dictionary defined.
	 * 
	 * @throws PDFException
	 */
	private PageResources findResourcesAncestor() throws PDFException {
		// Parents without their own dictionary are skipped, since they hold nothing to copy.
		for (PageResources p = parent; p != null; p = p.parent) {
			if (p.resourcesDict != null) {
				return p;
			}
		}

		return null;
	}

	private PdfDictionary copyResourceDict(PdfDictionary source, String key) {
		if (source == null) {
			return null;
		}

		// Only the top-level dictionary is new. Each value is put exactly as getRaw returns it.
		PdfDictionary copy = new PdfDictionary();
		Enumeration keys = source.keys();
		while (keys.hasMoreElements()) {
			String k = (String) keys.nextElement();
			copy.put(k, source.get(k));
		}

		// Requires resourcesDict to be set already. Every call comes from getOrCreateResources
		// after it is created.
		resourcesDict.put(key, copy);

		return copy;
	}

	private ArrayObject createDefaultProcSets() {
		// Built on first use and reused afterwards.
		if (defaultProcSets == null) {
			defaultProcSets = new ArrayObject();
			defaultProcSets.addElement(new PdfName("PDF")); //$NON-NLS-1$
			defaultProcSets.addElement(new PdfName("Text")); //$NON-NLS-1$
			defaultProcSets.addElement(new PdfName("ImageB")); //$NON-NLS-1$
			defaultProcSets.addElement(new PdfName("ImageC")); //$NON-NLS-1$
			defaultProcSets.addElement(new PdfName("ImageI")); //$NON-NLS-1$
		}
		return defaultProcSets;
	}
}
