package com.solvalio.pdf;

/**
 * Supplies the passwords tried when an encrypted document is opened.
 */
public interface IPassword {
	/**
	 * @return the passwords to try, in order; null or empty when there are none
	 */
	public String[] getPasswords();
}
