package com.solvalio.pdf;

/**
 * The permissions of a document, read from the P entry of its encryption dictionary (revision 3
 * and later). Bit positions are those of the PDF specification, counted from 1.
 */
public class PDFPermissions {
	/**
	 * Bit n of the specification is 1 << (n - 1), so print, bit 3, is 1 << 2.
	 */
	protected static final int PRINT = 1 << 2;
	protected static final int MODIFY = 1 << 3;
	protected static final int EXTRACT = 1 << 4;
	protected static final int ANNOTATE = 1 << 5;
	protected static final int FILL_FORMS = 1 << 8;
	protected static final int ASSEMBLE = 1 << 10;

	private int permFlag;
	private boolean ownerUsed;

	/**
	 * All operations allowed.
	 */
	public PDFPermissions() {
		// Sets every bit except the two lowest, which the specification requires to be 0.
		this(0xFFFFFFFC, false);
	}

	/**
	 * @param flag the P value of the encryption dictionary
	 * @param ownerUsed true when the document was opened with its owner password
	 */
	public PDFPermissions(int flag, boolean ownerUsed) {
		this.permFlag = flag;
		this.ownerUsed = ownerUsed;
	}

	public int getPermFlag() {
		return permFlag;
	}

	/**
	 * The owner password grants every operation, whatever the flags say.
	 */
	public boolean ownerPasswordEntered() {
		return ownerUsed;
	}

	protected boolean isSet(int bit) {
		// Tests the flags only; ownerUsed is not consulted by any of the checks below.
		return (permFlag & bit) != 0;
	}

	public boolean isPrintAllowed() {
		return isSet(PRINT);
	}

	public boolean isChangeDocumentAllowed() {
		return isSet(MODIFY);
	}

	public boolean isExtractTextGraphicsAllowed() {
		return isSet(EXTRACT);
	}

	public boolean isModifyAnnotsAllowed() {
		return isSet(ANNOTATE);
	}

	public boolean isFillFormFieldsAllowed() {
		return isSet(FILL_FORMS);
	}

	public boolean isAssembleDocumentAllowed() {
		return isSet(ASSEMBLE);
	}
}
