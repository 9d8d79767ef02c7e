package cl.evravo.autentiamovil.reader.uareu;

import android.app.Activity;
import android.hardware.usb.UsbManager;
import android.util.Log;

import cl.evravo.autentiamovil.reader.FingerprintImage;
import cl.evravo.autentiamovil.reader.FingerprintInfo;
import cl.evravo.autentiamovil.reader.FingerprintReader;
import cl.evravo.uareu.Globals;

import com.digitalpersona.uareu.Fid;
import com.digitalpersona.uareu.Reader;
import com.digitalpersona.uareu.ReaderCollection;
import com.digitalpersona.uareu.UareUException;

/**
 * The DigitalPersona U.are.U reader, driven like EikonReader through the DigitalPersona SDK. Unlike
 * Eikon, the SDK gives the U.are.U serial number in the reader's description.
 */
public class UareUReader extends FingerprintReader {
	private static final String TAG = "UareUReader";
	private Reader mReader = null;
	private int mDpi = 500;

	public UareUReader(Activity activity, UsbManager usbManager) {
		super(activity, usbManager);
		// Uses the first reader in the collection; with none, mReader stays null and open fails.
		try {
			ReaderCollection readers = Globals.getInstance().getReaders(activity);
			if (!readers.isEmpty()) {
				mReader = Globals.getInstance().getReader(readers.get(0).GetDescription().name, activity);
			}
		} catch (UareUException e) {
			Log.d(TAG, e.getMessage());
		}
	}

	@Override
	public void open() throws Exception {
		try {
			mReader.Open(Reader.Priority.EXCLUSIVE);
			mDpi = Globals.GetFirstDPI(mReader);
		} catch (Exception e) {
			throw new Exception("Error de inicialización del huellero");
		}
		isOpen = true;
	}

	@Override
	public void close() {
		try {
			mReader.Close();
			isOpen = false;
		} catch (UareUException e1) { Log.d(TAG, e1.toString()); }
	}

	@Override
	public void cancelCapture() {
		try {
			mReader.CancelCapture();
		} catch (UareUException e1) { Log.d(TAG, e1.toString()); }
		finally {
			close();
		}
	}

	@Override
	public void capture(FingerprintReader.ScanCallback callback) throws Exception {
		if (!isOpen) {
			open();
		}

		try {
			Reader.CaptureResult captureResult;
			// Retries until a result carries an image; a cancel closes the reader and ends it.
			do {
				captureResult = mReader.Capture(Fid.Format.ANSI_381_2004, Globals.DefaultImageProcessing, mDpi, -1);
			} while (captureResult == null || captureResult.image == null);
			Fid.Fiv view = captureResult.image.getViews()[0];
			callback.scanResult(new FingerprintImage(view.getImageData(), view.getWidth(), view.getHeight(), captureResult.image.getImageResolution()));
		} finally {
			close();
		}
	}

	@Override
	public void getInfo(FingerprintReader.InfoCallback callback) throws Exception {
		// Like EikonReader, this leaves the reader open.
		if (!isOpen) {
			open();
		}

		Reader.Description description = mReader.GetDescription();
		callback.infoResult(new FingerprintInfo(
				description.serial_number,
				String.format("%s.%s.%s", description.version.firmware_version.major, description.version.firmware_version.minor, description.version.firmware_version.maintenance),
				"reader.uareu"
		));
	}
}
