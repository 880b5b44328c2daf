package com.crystaldecisions.sdk.exception;

/**
 * Stand-in for the platform SDK: the checked exception of its calls.
 *
 */
public class SDKException extends Exception {

	protected SDKException(String message, Throwable cause) {
		super(message, cause);
	}

	/**
	 * Wraps a failure that is not an SDK exception, such as an IOException
	 *
	 */
	public static class ExceptionWrapper extends SDKException {

		public ExceptionWrapper(Throwable cause) {
			super(String.valueOf(cause), cause);
		}
	}
}
