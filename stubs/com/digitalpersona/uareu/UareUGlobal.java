// Stand-in for the DigitalPersona U.are.U SDK (not to be had): its entry points.
package com.digitalpersona.uareu;

import android.content.Context;

public class UareUGlobal {

	public static Compression GetCompression() {
		return new Compression();
	}

	public static Engine GetEngine() {
		return new Engine();
	}

	public static ReaderCollection GetReaderCollection(Context context) throws UareUException {
		return new ReaderCollection(context);
	}
}
