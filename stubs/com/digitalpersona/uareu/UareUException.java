// Stand-in for the DigitalPersona U.are.U SDK (not to be had): the SDK's checked exception.
package com.digitalpersona.uareu;

public class UareUException extends Exception {
	private static final long serialVersionUID = 1L;

	public UareUException(String message) {
		super(message);
	}
}
