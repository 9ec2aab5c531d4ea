package com.solvalio.pdf.form;

import com.solvalio.pdf.PDFException;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Vector;

/**
 * The interactive form of a document: its fields, and their data exported to or imported from
 * FDF, XFDF and XDP.
 */
public interface AcroForm {
	/**
	 * Writes the field data as FDF to the file at filePath.
	 */
	public void exportAsFDF(String filePath) throws PDFException;

	/**
	 * @param relativePath the path put in front of the PDF's file name in the /F entry
	 */
	public void exportAsFDF(OutputStream os, String relativePath) throws PDFException;

	/**
	 * Writes the field data as XFDF to the file at filePath.
	 */
	public void exportAsXFDF(String filePath) throws PDFException;

	public void exportAsXFDF(OutputStream os, String relativePath) throws PDFException;

	public void exportAsXDP(String filePath) throws PDFException, IOException;

	/**
	 * @param associatedPdf the href of the PDF, or null to write none
	 */
	public void exportAsXDP(OutputStream os, String associatedPdf) throws PDFException, IOException;

	/**
	 * Sets field values from the FDF file at path.
	 */
	public void importFDF(String path) throws PDFException;

	public void importFDF(InputStream is) throws PDFException;

	public void importXFDF(String path) throws PDFException;

	/**
	 * Sets field data from the XDP file at path.
	 */
	public void importXDP(String path) throws PDFException, IOException;

	public void importXDP(InputStream is) throws PDFException, IOException;

	/**
	 * @param fieldName the fully qualified name of the field
	 * @return the field, or null
	 */
	public FormField getField(String fieldName);

	/**
	 * @return the fields, groups flattened into their leaf fields
	 */
	public Vector getFieldList();

	/**
	 * Resets every field to its initial value.
	 */
	public void resetFields() throws PDFException;
}
