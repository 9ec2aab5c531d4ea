/*
 * Converts PDF action dictionaries into viewer Action objects and back again. collectActions walks
 * an action and its Next chain and calls createAction for each dictionary. createAction picks the
 * Action subclass from the S name and pulls out the page number, file name, URI or field name,
 * using extractFileName for the GoToR and Launch branches. getActionDict rebuilds a dictionary
 * from an Action, turning one-based viewer page numbers back into zero-based PDF indices. Unknown
 * action types become a NullAction when read, and a dictionary holding only Type and S when
 * written.
 */
package com.solvalio.pdfViewer.sound;

import com.solvalio.license.DebugFlags;
import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.objects.ArrayObject;
import com.solvalio.pdf.objects.BooleanObject;
import com.solvalio.pdf.objects.NumberObject;
import com.solvalio.pdf.objects.PdfDictionary;
import com.solvalio.pdf.objects.PdfName;
import com.solvalio.pdf.objects.PdfObject;
import com.solvalio.pdf.objects.PdfReference;
import com.solvalio.pdf.objects.PdfString;
import com.solvalio.pdf.ui.PdfUtils;
import com.solvalio.pdfViewer.actions.Action;
import com.solvalio.pdfViewer.actions.GotoPageAction;
import com.solvalio.pdfViewer.actions.GotoPageRemoteAction;
import com.solvalio.pdfViewer.actions.HideShowAction;
import com.solvalio.pdfViewer.actions.LaunchAction;
import com.solvalio.pdfViewer.actions.NullAction;
import com.solvalio.pdfViewer.actions.URLAction;
import com.solvalio.pdfViewer.content.CatalogWrapper;
import com.solvalio.pdfViewer.content.PageTreeWalker;

import java.util.Vector;

public class ActionUtil {
	public static final String DEST_KEY = "D";
	public static final String FILE_KEY = "F";

	/**
	 * Utility method to collect actions starting from an action dictionary
	 * 
	 * @param actionDictionary
	 * @param actions
	 * @param p_catalog
	 * @throws PDFException
	 */
	public static void collectActions(PdfDictionary actionDictionary, Vector<Action> actions, CatalogWrapper p_catalog)
			throws PDFException {

		// The current action is added before its Next entries, so the vector ends up in
		// depth-first order. For A with Next [B, C], where B has Next D, the result is A, B, D, C.
		actions.add(createAction(actionDictionary, p_catalog));

		// Now process the next action recursively
		PdfObject nextObj = PdfReference.resolve(actionDictionary.getObject("Next"));
		// A missing Next ends the recursion, and a Next value that is neither a dictionary nor an
		// array is ignored.
		if (nextObj != null) {
			if (nextObj instanceof PdfDictionary) {
				collectActions((PdfDictionary) nextObj, actions, p_catalog);
			} else if (nextObj instanceof ArrayObject) {
				ArrayObject arrayNext = (ArrayObject) nextObj;
				for (int i = 0; i < arrayNext.size(); i++) {
					// Each array element is expected to resolve to an action dictionary, and its
					// own Next chain is expanded before the following element.
					collectActions((PdfDictionary) PdfObject.resolve(arrayNext.getElement(i)), actions, p_catalog);
				}
			}
		}
	}

	/**
	 * Create a specific action based on the action dictionary and the type of
	 * action
	 * 
	 * @param actionDictionary
	 * @param p_catalog
	 * @return
	 * @throws PDFException
	 */
	private static Action createAction(PdfDictionary actionDictionary, CatalogWrapper p_catalog) throws PDFException {
		// The S name selects the branch, so actionDictionary must carry one because actionType is
		// used without a null check.
		PdfName actionType = (PdfName) PdfObject.resolve(actionDictionary.getObject("S"));

		if (actionType.matches("GoTo")) {
			// The catalog maps the resolved D destination to a page number; when the result is
			// null, a NullAction is produced instead of a page jump.
			Integer pageNumber = p_catalog.findPageNumber(PdfObject.resolve(actionDictionary.getObject(DEST_KEY)));

			if (pageNumber != null) {
				return new GotoPageAction(pageNumber.intValue());
			}

			return new NullAction();
		} else if (actionType.matches("GoToR")) {
			PdfObject dest = actionDictionary.getObject(DEST_KEY);
			if (dest instanceof ArrayObject) {
				ArrayObject destArray = (ArrayObject) dest;
				// The first destination element is a zero-based page index in the remote file and
				// is stored one-based, so a destination of [2 /Fit] yields page 3.
				int pageIndex = PdfUtils.toInt(destArray.getElement(0));

				String fileName = extractFileName(PdfObject.resolve(actionDictionary.getObject(FILE_KEY)));
				return new GotoPageRemoteAction(fileName, pageIndex + 1);
			} else {
				return new NullAction();
			}
		} else if (actionType.matches("URI")) {
			PdfObject o = PdfReference.resolve(actionDictionary.getObject("URI"));
			if (o instanceof PdfString) {
				return new URLAction(((PdfString) o).getString());
			} else {
				// A URI that is missing or is not a string still yields a URLAction, which then
				// carries a null URL.
				return new URLAction(null);
			}
		} else if (actionType.matches("Launch")) {
			String fileName = extractFileName(PdfObject.resolve(actionDictionary.get(FILE_KEY)));
			return new LaunchAction(fileName);
		} else if (actionType.matches("Hide")) {

			String fieldName = null;
			if (actionDictionary.get("T") instanceof PdfString)
				fieldName = ((PdfString) actionDictionary.get("T")).getString();

			// Hide defaults to true, so an absent or non-boolean H entry hides the field, and H
			// false shows it.
			boolean hide = true;
			if (actionDictionary.get("H") != null && actionDictionary.get("H") instanceof BooleanObject) {
				hide = ((BooleanObject) actionDictionary.get("H")).getValue();
			}
			return new HideShowAction(fieldName, hide);
		} else {
			// Other action types are not executed, and the message is printed only when debug
			// output is enabled.
			if (DebugFlags.isDebugEnabled()) {
				System.out.println("Unusupported Action in pdfViewer.annots.ActionUtil.createAction");
			}
			return new NullAction();
		}
	}

	/**
	 * Extracts the file name from a string or a file specification dictionary.
	 * 
	 * @param fileObj
	 * @return
	 */
	private static String extractFileName(PdfObject fileObj) {
		// A plain string is the file name itself, and a file specification dictionary supplies it
		// through its F entry; anything else, including null, gives null.
		if (fileObj instanceof PdfString) {
			return ((PdfString) fileObj).getString();
		} else if (fileObj instanceof PdfDictionary) {
			PdfDictionary fileDict = (PdfDictionary) fileObj;
			PdfObject o = fileDict.getObject("F");
			return ((PdfString) o).getString();
		}
		
		return null;
	}

	/**
	 * Create a PdfDictionary representing an action
	 * 
	 * @param action
	 * @param page
	 * @return
	 * @throws PDFException
	 */
	public static PdfDictionary getActionDict(Action action, PdfDictionary page) throws PDFException {

		PdfDictionary actionDict = new PdfDictionary();
		actionDict.put("Type", new PdfName("Action"));

		// The S name is taken from the action itself, so it is written even for NullAction and for
		// unknown types, which get no further entries.
		actionDict.put("S", new PdfName(action.getActionType()));

		if (action instanceof GotoPageAction) {
			GotoPageAction gotoPageAction = (GotoPageAction) action;

			ArrayObject array = new ArrayObject();
			// Without a page dictionary the destination holds the zero-based page number; with
			// one, it holds the page that PageTreeWalker finds at that index. In both cases page 1
			// maps to index 0.
			if (page == null) {
				array.addElement(new NumberObject(gotoPageAction.getPageNumber() - 1));
			} else {
				array.addElement(PageTreeWalker.getPage(page, gotoPageAction.getPageNumber() - 1));
			}
			// Fit asks the viewer to show the whole target page.
			array.addElement(new PdfName("Fit"));
			actionDict.put(DEST_KEY, array);

		} else if (action instanceof GotoPageRemoteAction) {
			GotoPageRemoteAction gotoPageRemAction = (GotoPageRemoteAction) action;
			actionDict.put(FILE_KEY, new PdfString(gotoPageRemAction.getFileName()));
			ArrayObject array = new ArrayObject();
			// Remote destinations always use a numeric zero-based index, mirroring createAction,
			// which adds one when reading GoToR.
			array.addElement(new NumberObject(gotoPageRemAction.getPageNumber() - 1));
			array.addElement(new PdfName("Fit"));
			actionDict.put(DEST_KEY, array);

		} else if (action instanceof LaunchAction) {
			LaunchAction launchAction = (LaunchAction) action;
			actionDict.put(FILE_KEY, new PdfString(launchAction.getFileName()));

		} else if (action instanceof NullAction) {
			// do nothing

		} else if (action instanceof URLAction) {
			URLAction urlAction = (URLAction) action;
			actionDict.put("URI", new PdfString(urlAction.getURL()));
		} else if (action instanceof HideShowAction) {
			actionDict.put("T", new PdfString(((HideShowAction) action).getFieldName()));
			// T names the target field and H records whether to hide or show it, the inverse of
			// the Hide branch in createAction.
			actionDict.put("H", new BooleanObject(((HideShowAction) action).isHide()));
		} else {
			if (DebugFlags.isDebugEnabled()) {
				System.out.println("ActionUtil.getActionDict Unsupported Action Type: " + action.getActionType());
			}
		}

		return actionDict;
	}
}
