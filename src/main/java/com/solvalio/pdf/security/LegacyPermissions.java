package com.solvalio.pdf.security;

import com.solvalio.pdf.PDFPermissions;

/**
 * Permissions of a revision 2 encryption dictionary, which has no separate bits for filling
 * forms or assembling: filling forms follows the annotations bit and assembling follows the
 * modify bit.
 */
public class LegacyPermissions extends PDFPermissions {

	public LegacyPermissions(int flag, boolean ownerUsed) {
		// Unlike later revisions, form filling and assembling have no bits of their own here.
		super(flag, ownerUsed);
	}

	public boolean isFillFormFieldsAllowed() {
		return isSet(ANNOTATE);
	}

	public boolean isAssembleDocumentAllowed() {
		return isSet(MODIFY);
	}
}
