// Stand-in for the DigitalPersona U.are.U SDK (not to be had): a simulated reader on an attached USB
// device of the SDK's vendors. The finger on the reader is the grey PNG file whose path the Java
// system property evravo.reader.finger names; it is read at each capture, so a run can change the
// finger between captures. Property unset or file missing: no finger on the reader.
package com.digitalpersona.uareu;

import android.content.Context;
import android.hardware.usb.UsbDevice;

import com.digitalpersona.uareu.dpfpddusbhost.DPFPDDUsbException;
import com.digitalpersona.uareu.dpfpddusbhost.DPFPDDUsbHandle;
import com.digitalpersona.uareu.dpfpddusbhost.DPFPDDUsbHost;

import java.awt.image.BufferedImage;
import java.awt.image.Raster;
import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.Locale;
import java.util.UUID;

import javax.imageio.ImageIO;

public class Reader {

	public enum Priority { EXCLUSIVE }

	public enum ParamId { PARMID_PTAPI_GET_GUID }

	public enum ImageProcessing { IMG_PROC_DEFAULT }

	public enum CaptureQuality { GOOD, TIMED_OUT, CANCELED }

	public static class CaptureResult {
		/** Null when no finger was on the reader before the timeout or a cancel. */
		public Fid image;
		/** GOOD with an image; TIMED_OUT or CANCELED without one. */
		public CaptureQuality quality;
	}

	public static class Version {
		public int major;
		public int minor;
		public int maintenance;
	}

	public static class HardwareVersion {
		public Version firmware_version = new Version();
	}

	public static class Description {
		public String name;
		public String serial_number;
		public HardwareVersion version = new HardwareVersion();
	}

	public static class Capabilities {
		public int[] resolutions;
	}

	public static final String FINGER_PROPERTY = "evravo.reader.finger";
	private static final int DPI = 500;
	private static final int POLL_MS = 100;

	private final Context mContext;
	private final UUID mGuid;
	private final Description mDescription = new Description();
	private volatile DPFPDDUsbHandle mHandle;
	private volatile boolean mCanceled;

	/**
	 * The GUID is a name-based UUID of "VVVV:PPPP:key" (vendor and product id in upper-case hex; key
	 * the USB serial number, or the device name when the device reports none). U.are.U readers give
	 * it as their serial number, "{" + UUID in upper case + "}"; Eikon readers give an empty serial
	 * and the app reads the GUID parameter instead, which formats to the same text.
	 */
	Reader(Context context, UsbDevice device) {
		mContext = context;
		String key = null;
		try {
			key = device.getSerialNumber();
		} catch (RuntimeException e) {
			// Android refuses it without access; the device name stands in.
		}
		if (key == null || key.isEmpty()) {
			key = device.getDeviceName();
		}
		mGuid = UUID.nameUUIDFromBytes(String.format("%04X:%04X:%s", device.getVendorId(), device.getProductId(), key)
				.getBytes(StandardCharsets.UTF_8));
		mDescription.name = device.getDeviceName();
		mDescription.serial_number = device.getVendorId() == 0x05BA
				? "{" + mGuid.toString().toUpperCase(Locale.ROOT) + "}" : "";
		String[] version = String.valueOf(device.getVersion()).split("\\.");
		try {
			mDescription.version.firmware_version.major = Integer.parseInt(version[0]);
			mDescription.version.firmware_version.minor = version.length > 1 ? Integer.parseInt(version[1]) : 0;
		} catch (NumberFormatException e) {
			// no version reported: 0.0.0
		}
	}

	public Description GetDescription() throws UareUException {
		return mDescription;
	}

	public Capabilities GetCapabilities() {
		Capabilities capabilities = new Capabilities();
		capabilities.resolutions = new int[] { DPI };
		return capabilities;
	}

	/** Opens the USB device through the SDK's host layer, which needs the app's access to it. */
	public void Open(Priority priority) throws UareUException {
		if (mHandle == null) {
			try {
				mHandle = DPFPDDUsbHost.DPFPDDUsbOpenDevice(mContext, mDescription.name);
			} catch (DPFPDDUsbException e) {
				throw new UareUException("Open " + mDescription.name + ": " + e.getMessage());
			}
		}
	}

	public void Close() throws UareUException {
		DPFPDDUsbHandle handle = mHandle;
		mHandle = null;
		if (handle != null) {
			DPFPDDUsbHost.DPFPDDUsbCloseDevice(handle);
		}
	}

	public void CancelCapture() throws UareUException {
		mCanceled = true;
	}

	/**
	 * Waits for a finger on the reader, polling every 100 ms, until the timeout in ms (-1: none) or
	 * a cancel; then the result holds no image. The image is taken to be at the given resolution.
	 */
	public CaptureResult Capture(Fid.Format format, ImageProcessing processing, int resolution, int timeout) throws UareUException {
		CaptureResult result = new CaptureResult();
		long end = System.currentTimeMillis() + timeout;
		mCanceled = false;
		while (true) {
			if (mHandle == null) {
				throw new UareUException("Capture: reader not open");
			}
			result.image = finger(resolution);
			if (result.image != null || mCanceled || (timeout >= 0 && System.currentTimeMillis() >= end)) {
				result.quality = result.image != null ? CaptureQuality.GOOD
						: mCanceled ? CaptureQuality.CANCELED : CaptureQuality.TIMED_OUT;
				return result;
			}
			try {
				Thread.sleep(POLL_MS);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
				throw new UareUException("Capture: interrupted");
			}
		}
	}

	/** The GUID's 16 bytes in the Windows GUID layout (first three fields little-endian). */
	public byte[] GetParameter(ParamId parameter) throws UareUException {
		if (mHandle == null) {
			throw new UareUException("GetParameter: reader not open");
		}
		long high = mGuid.getMostSignificantBits();
		return ByteBuffer.allocate(16).order(ByteOrder.LITTLE_ENDIAN)
				.putInt((int) (high >>> 32)).putShort((short) (high >>> 16)).putShort((short) high)
				.order(ByteOrder.BIG_ENDIAN).putLong(mGuid.getLeastSignificantBits()).array();
	}

	/** The image on the reader in grey, or null when there is none (a JVM host: ImageIO reads it). */
	private static Fid finger(int resolution) throws UareUException {
		String path = System.getProperty(FINGER_PROPERTY);
		if (path == null || !new File(path).isFile()) {
			return null;
		}
		BufferedImage image;
		try {
			image = ImageIO.read(new File(path));
		} catch (IOException e) {
			image = null;
		}
		if (image == null) {
			throw new UareUException("Capture: cannot read the image " + path);
		}
		int width = image.getWidth(), height = image.getHeight();
		Raster raster = image.getRaster();
		byte[] pixels = new byte[width * height];
		for (int y = 0; y < height; y++) {
			for (int x = 0; x < width; x++) {
				pixels[y * width + x] = (byte) (raster.getNumBands() < 3 ? raster.getSample(x, y, 0)
						: (299 * raster.getSample(x, y, 0) + 587 * raster.getSample(x, y, 1) + 114 * raster.getSample(x, y, 2)) / 1000);
			}
		}
		return new Fid(new Fid.Fiv(pixels, width, height), resolution);
	}
}
