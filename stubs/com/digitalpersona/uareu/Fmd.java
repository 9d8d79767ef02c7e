// Stand-in for the DigitalPersona U.are.U SDK (not to be had): a fingerprint template.
package com.digitalpersona.uareu;

public class Fmd {

	public enum Format { ISO_19794_2_2005 }

	private final byte[] mData;

	Fmd(byte[] data) {
		mData = data;
	}

	/** An ISO/IEC 19794-2:2005 finger minutiae record. */
	public byte[] getData() {
		return mData;
	}
}
