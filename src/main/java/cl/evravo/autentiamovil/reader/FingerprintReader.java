/*
 * Defines the reader contract: open, capture, query info, cancel and close, with results delivered
 * through the two callback interfaces. The constructor accepts its arguments but keeps neither.
 */
package cl.evravo.autentiamovil.reader;

import android.app.Activity;
import android.hardware.usb.UsbManager;

public abstract class FingerprintReader {
	/**
	 * Public flag that subclasses set after opening and clear on close.
	 */
	public boolean isOpen;

	public FingerprintReader(Activity mActivity, UsbManager mUsbManager) {
	}

	public abstract void open() throws Exception;
	public abstract void close();
	public abstract void cancelCapture();
	public abstract void capture(ScanCallback callback) throws Exception;
	public abstract void getInfo(FingerprintReader.InfoCallback callback) throws Exception;

	public interface ScanCallback {
		void scanResult(FingerprintImage result);
	}
	public interface InfoCallback {
		void infoResult(FingerprintInfo result);
	}
}
