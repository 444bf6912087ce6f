/*
 * Checked exception that only carries a cause, such as a password-check SQL error.
 */
package com.evtetec.exception;

public class HorizonException extends Exception {
	private static final long serialVersionUID = 1L;

	public HorizonException(Throwable cause) {
		super(cause);
	}
}
