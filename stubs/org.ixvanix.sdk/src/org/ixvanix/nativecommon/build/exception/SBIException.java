package org.ixvanix.nativecommon.build.exception;

/**
 * Stand-in for the SDK (not served by any registry): a failure of the native build.
 */
public class SBIException extends Exception {
	private static final long serialVersionUID = 1L;

	public SBIException(String message, Throwable cause) {
		super(message, cause);
	}
}
