// Stand-in for the DigitalPersona U.are.U SDK (not to be had): the USB host layer's exception.
package com.digitalpersona.uareu.dpfpddusbhost;

public class DPFPDDUsbException extends Exception {
	private static final long serialVersionUID = 1L;

	public DPFPDDUsbException(int code) {
		super("DPFPDD USB error " + code);
	}
}
