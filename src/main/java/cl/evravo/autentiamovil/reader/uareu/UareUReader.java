package cl.evravo.autentiamovil.reader.uareu;

import android.app.Activity;
import android.hardware.usb.UsbManager;

import cl.evravo.autentiamovil.reader.FingerprintInfo;
import cl.evravo.autentiamovil.reader.FingerprintReader;
import cl.evravo.autentiamovil.reader.eikon.EikonReader;

import com.digitalpersona.uareu.Reader;

/**
 * The DigitalPersona U.are.U reader, driven like EikonReader through the DigitalPersona SDK. Unlike
 * Eikon, the SDK gives the U.are.U serial number in the reader's description.
 */
public class UareUReader extends EikonReader {

	public UareUReader(Activity activity, UsbManager usbManager) {
		super(activity, usbManager);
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
