/*
 * Plain holder for a signature's name, location, reason and date.
 */
package com.solvalio.pdfProcess.signing;

import java.util.Date;

public class SignatureInfo
{
	public String name;
	public String location;
	public String reason;
	public Date date;
}
