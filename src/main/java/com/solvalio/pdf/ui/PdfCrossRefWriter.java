/*
 * Carries the state shared while writing a PDF: the output writer, the security handler, an object
 * cache exposed as the cross-reference table, a running position counter and an id for each
 * instance.
 */
package com.solvalio.pdf.ui;

import com.solvalio.pdf.objects.PdfObject;
import com.solvalio.pdf.objects.PdfReference;
import com.solvalio.pdf.security.StandardSecurityHandler;

public class PdfCrossRefWriter {
	private int position;
	private StandardSecurityHandler securityHandler;
	private ObjectCache cache;
	private PdfWriter document;
	private int uniqueId;
	
	/**
	 * Shared by all instances; the class-level lock in the constructor gives each instance a
	 * distinct id, starting at 1.
	 */
	private static int instanceCount = 1;
	
	public PdfCrossRefWriter(PdfWriter document, int startPosition, StandardSecurityHandler securityManager) {
		position = startPosition;
		securityHandler = securityManager;
		cache = new ObjectCache();
		this.document = document;
		
		synchronized (this.getClass()) {
			uniqueId = instanceCount++;
		}
	}
	
	/**
	 * Returns the current value and then advances it: started at 5, calls yield 5, 6, 7.
	 */
	public int nextPosition() {
		return position++;
	}
	
	public int getWriteId() {
		return uniqueId;
	}
	
	/**
	 * Follows reference targets until it reaches a non-reference or null.
	 */
	public PdfObject resolve(PdfObject object) {
		while (object != null && object instanceof PdfReference) {
			object = ((PdfReference) object).getTarget();
		}
		
		return object;
	}
	
	public StandardSecurityHandler getSecurityHandler() {
		return securityHandler;
	}
	
	public ObjectCache getXRefTable() {
		return cache;
	}
	
	public PdfWriter getOutput() {
		return document;
	}
}
