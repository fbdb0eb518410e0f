package org.bradero.util;

/**
 * A billing query that failed.
 */
public class IabException extends Exception {

	public IabException(String message) {
		super(message);
	}
}
