package com.solvalio.pdf;

import java.util.EventObject;

/**
 * Tells document listeners what changed in a document: the kind of change, the index of the page
 * it concerns (-1 for none) and, for some kinds, the object concerned (an annotation, or a
 * Hashtable of added annotations).
 */
public class DocumentEvent extends EventObject {
	private static final long serialVersionUID = 1L;

	private int eventType;
	private int pageIndex;
	private Object object;

	/**
	 * Events made this way return null from getObject.
	 */
	public DocumentEvent(Object source, int eventType, int pageIndex) {
		this(source, eventType, pageIndex, null);
	}

	/**
	 * The object is kept as given; its type depends on eventType.
	 */
	public DocumentEvent(Object source, int eventType, int pageIndex, Object object) {
		super(source);
		this.eventType = eventType;
		this.pageIndex = pageIndex;
		this.object = object;
	}

	public int getEventType() {
		return eventType;
	}

	public int getPageIndex() {
		return pageIndex;
	}

	public Object getObject() {
		return object;
	}
}
