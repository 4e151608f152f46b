package com.solrelia.smartmedic;

/**
 * Thrown by the updater when the network can't be reached.
 */
public class NetworkNotAvailableException extends Exception {

	/**
	 * With no message, getMessage() returns null.
	 */
	public NetworkNotAvailableException() {
	}

	public NetworkNotAvailableException(String message) {
		super(message);
	}
}
