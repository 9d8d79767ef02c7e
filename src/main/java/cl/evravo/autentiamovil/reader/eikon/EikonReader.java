/*
 * Adapts the U.are.U SDK Reader to FingerprintReader. The SDK reader is chosen once in the
 * constructor. capture and getInfo open it on demand with exclusive priority, while capture and
 * cancelCapture close it when done, so each capture runs on a freshly opened device. Captured ANSI
 * 381 images become FingerprintImage objects, and the reader's GUID parameter is turned into a
 * braced GUID string for FingerprintInfo.
 */
package cl.evravo.autentiamovil.reader.eikon;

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

import java.util.ArrayList;
import java.util.List;

public class EikonReader extends FingerprintReader {
	private static final String TAG = "EikonReader";
	/**
	 * Stays null when the SDK lists no reader; open then rewraps the resulting failure as its own
	 * exception.
	 */
	protected Reader mReader = null;
	/**
	 * Capture resolution: 500 until open replaces it with the first DPI the reader reports.
	 */
	private int mDpi = 500;

	public EikonReader(Activity activity, UsbManager usbManager) {
		super(activity, usbManager);
		try {
			// Takes the first reader in the collection; an empty collection raises
			// IndexOutOfBoundsException, which is only logged.
			ReaderCollection readers = Globals.getInstance().getReaders(activity);
			mReader = Globals.getInstance().getReader(readers.get(0).GetDescription().name, activity);
		} catch (UareUException | IndexOutOfBoundsException e) {
			Log.d(TAG, e.toString());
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

	/**
	 * isOpen is cleared only when the SDK close succeeds; on failure the error is logged and the
	 * flag stays set.
	 */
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
			// Retries with no limit until a result carries an image or the capture is cancelled.
			do {
				captureResult = mReader.Capture(Fid.Format.ANSI_381_2004, Globals.DefaultImageProcessing, mDpi, -1);
			} while(captureResult == null || (captureResult.image == null && captureResult.quality != Reader.CaptureQuality.CANCELED));
			if (captureResult.image == null) {
				return;
			}
			callback.scanResult(createFingerprintImage(captureResult));
		} catch (Exception e) {
			throw e;
		} finally {
			close();
		}
	}


	@Override
	public void getInfo(FingerprintReader.InfoCallback callback) throws Exception {
		if (!isOpen) {
			open();
		}

		Reader.Description readerDescription = mReader.GetDescription();
		String pSerialNumber = new String("N/A");

		try {
			// Only a 16-byte GUID is converted, to 32 hex characters. Any other length keeps
			// "N/A", which splits into too few parts and ends in the invalid-serial exception
			// below.
			byte[] buffer = mReader.GetParameter(Reader.ParamId.PARMID_PTAPI_GET_GUID);

			if (16 == buffer.length) {
				// convert from byte array to hex characters
				char[] hexArray = "0123456789ABCDEF".toCharArray();
				char[] hexChars = new char[buffer.length * 2];
				int i;
				int v;

				for (i = 0; i < buffer.length; i++) {
					v = buffer[i] & 0xFF;
					// High nibble first, so the byte 0xA5 yields 'A' then '5'.
					hexChars[i * 2] = hexArray[v >>> 4];
					hexChars[i * 2 + 1] = hexArray[v & 0x0F];
				}
				pSerialNumber = new String(hexChars);
			}

			// Splits the hex into 16 two-character bytes and reorders them: the first four are
			// reversed, the next two pairs are each swapped, and the last eight keep their order.
			// Example: 00112233445566778899AABBCCDDEEFF becomes
			// {33221100-5544-7766-8899-AABBCCDDEEFF}.
			List<String> parts = getParts(pSerialNumber, 2);
			pSerialNumber =
					"{" +
							parts.get(3) + parts.get(2) + parts.get(1) + parts.get(0) + "-" +
							parts.get(5) + parts.get(4) + "-" +
							parts.get(7) + parts.get(6) + "-" +
							parts.get(8) + parts.get(9) + "-" +
							parts.get(10) + parts.get(11) + parts.get(12) +	parts.get(13) + parts.get(14) + parts.get(15) +
							"}";
		} catch (Exception e) {
			throw new Exception("Número de serie inválido");
		}

		// The firmware version is formatted as major.minor.maintenance, for example 1.2.3.
		FingerprintInfo info = new FingerprintInfo(
				pSerialNumber,
				String.format("%s.%s.%s", readerDescription.version.firmware_version.major, readerDescription.version.firmware_version.minor, readerDescription.version.firmware_version.maintenance),
				"reader.eikon"
		);

		callback.infoResult(info);
	}

// Utils

	private FingerprintImage createFingerprintImage(Reader.CaptureResult captureResult) {
		// Only the first view of the captured image is used, with the resolution the image itself
		// reports rather than mDpi.
		Fid.Fiv view = captureResult.image.getViews()[0];
		return new FingerprintImage(view.getImageData(), view.getWidth(), view.getHeight(), captureResult.image.getImageResolution());
	}

	/**
	 * Splits the string into consecutive chunks of partitionSize, where the last chunk may be
	 * shorter: "ABCDE" with 2 gives AB, CD, E. An empty string gives an empty list.
	 */
	private static List<String> getParts(String string, int partitionSize){
		List<String> parts = new ArrayList<>();
		int len = string.length();
		for (int i=0; i<len; i+=partitionSize)
		{
			parts.add(string.substring(i, Math.min(len, i + partitionSize)));
		}
		return parts;
	}

}
