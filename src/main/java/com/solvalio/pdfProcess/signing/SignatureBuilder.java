/*
 * Acts as an output sink that sends every byte to a SignatureContext instead of a file and counts
 * those bytes. Each setState call resets the count. The call that enters state 2 first hands the
 * count from the finished pass to the context as the total length, so a pass in state 1 measures
 * the file before a pass in state 2 hashes it.
 */
package com.solvalio.pdfProcess.signing;

import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.form.data.FormFieldBase;
import com.solvalio.pdf.ui.PdfWriter;

import java.io.IOException;
import java.security.GeneralSecurityException;
import java.security.SignatureException;

import org.bouncycastle.cms.CMSException;

public class SignatureBuilder extends PdfWriter
{
	private SignatureContext context;

	public SignatureBuilder(FormFieldBase field, SignatureContext context) throws PDFException
	{
		super(null);
		try
		{
			this.context = context;
			// Creates the signer; security and CMS failures are rethrown as PDFException.
			this.context.initialize(field);
		}
		catch (GeneralSecurityException e)
		{
			throw new PDFException("System Error: Invalid security infrastructure.\nError: " + e.getMessage());
		}
		catch (CMSException e)
		{
			throw new PDFException("System Error: Invalid security infrastructure.\nError: " + e.getMessage());
		}
	}
	
	public void write(byte[] bytes, int offset, int length) throws IOException
	{		
		try
		{
			context.update(bytes, offset, length);
			// The count grows for every byte, whether or not the context hashes it.
			bytesWritten += length;
		}
		catch (SignatureException e)
		{
			// The SignatureException is wrapped because write may only throw IOException.
			throw new IOException(e.getMessage());
		}
	}
	
	public void write(int b) throws IOException
	{
		try
		{
			context.update((byte)b);
			bytesWritten++;
		}
		catch (SignatureException e)
		{
			throw new IOException(e.getMessage());
		}
	}

	public void setState(int state) throws PDFException
	{
		try
		{
			// entering the hashing state: remember the length written so far
			if(state == 2){
				context.setTotalLength((int)bytesWritten);
			}
			context.setState(state);
			bytesWritten = 0;
		}
		catch (GeneralSecurityException e)
		{
			throw new PDFException("Error signing document: " + e.getMessage());
		}
	}
}
