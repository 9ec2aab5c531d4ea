package com.solvalio.pdf;

import java.util.Date;

/**
 * The document information of a PDF file (its Info dictionary) and its page count. PDFDocument
 * hands out copies; changes reach a document only through PDFDocument.setDocumentInfo.
 */
public class DocumentInfo implements Cloneable {
	private int pageCount;
	private String title;
	private String author;
	private String subject;
	private String keywords;
	private String creator;
	private String producer;
	private Date creationDate;
	private Date modDate;

	/**
	 * The page count is set only here; no setter changes it.
	 */
	public DocumentInfo(int pageCount) {
		this.pageCount = pageCount;
	}

	public int getPageCount() {
		return pageCount;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getAuthor() {
		return author;
	}

	public void setAuthor(String author) {
		this.author = author;
	}

	public String getSubject() {
		return subject;
	}

	public void setSubject(String subject) {
		this.subject = subject;
	}

	public String getKeywords() {
		return keywords;
	}

	public void setKeywords(String keywords) {
		this.keywords = keywords;
	}

	public String getCreator() {
		return creator;
	}

	public void setCreator(String creator) {
		this.creator = creator;
	}

	public String getProducer() {
		return producer;
	}

	public void setProducer(String producer) {
		this.producer = producer;
	}

	public Date getCreationDate() {
		return creationDate;
	}

	/**
	 * The Date is stored as given, so later changes to it by the caller show here.
	 */
	public void setCreationDate(Date creationDate) {
		this.creationDate = creationDate;
	}

	public Date getModDate() {
		return modDate;
	}

	/**
	 * Sets the value that getModDate returns.
	 */
	public void setModifiedDate(Date modDate) {
		this.modDate = modDate;
	}

	/**
	 * The dates are copied too, so a Date changed through one copy does not show in the other.
	 */
	public Object clone() {
		try {
			// super.clone copies fields shallowly. Strings cannot change, so sharing them is
			// enough, but a Date can change, hence the copies below.
			DocumentInfo copy = (DocumentInfo) super.clone();
			if (creationDate != null)
				copy.creationDate = (Date) creationDate.clone();
			if (modDate != null)
				copy.modDate = (Date) modDate.clone();
			return copy;
		} catch (CloneNotSupportedException e) {
			// Cannot happen, as the class implements Cloneable.
			throw new InternalError(e.toString());
		}
	}
}
