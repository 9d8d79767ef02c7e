/*
 * Holds an 8-bit greyscale fingerprint as one byte per pixel, row after row, together with its
 * width, height and resolution, and derives other forms from it. WSQ bytes and an ARGB bitmap are
 * built on first request and cached. Rotation and DPI scaling return new instances and leave this
 * one unchanged. As a Parcelable it carries only the raw fields, so the caches are rebuilt after
 * unparcelling.
 */
package cl.evravo.autentiamovil.reader;

import android.graphics.Bitmap;
import android.os.Parcel;
import android.os.Parcelable;

import cl.evravo.autentiamovil.utils.wsq.ImageUtil;

import com.digitalpersona.uareu.UareUException;

import java.io.IOException;
import java.nio.ByteBuffer;

public class FingerprintImage implements Parcelable {

	protected int mWidth;
	protected int mHeight;
	/**
	 * Default resolution for instances built with the empty constructor.
	 */
	protected int mDPI = 500;
	protected byte[] mRawPixels;

	protected Bitmap mBitmap;

	private byte[] mWsqImage;
	/**
	 * Starts at -1 and is set only when reading from a parcel; it is written back out unchanged.
	 */
	private int mQuality = -1;


	public FingerprintImage() {
	}

	public FingerprintImage(byte[] rawPixels, int width, int height, int dpi) {
		mRawPixels = rawPixels;
		mWidth = width;
		mHeight = height;
		mDPI = dpi;
	}

	/**
	 * Reads fields in exactly the order writeToParcel writes them; changing one side without the
	 * other shifts every later value.
	 */
	protected FingerprintImage(Parcel in) {
		mWidth = in.readInt();
		mHeight = in.readInt();
		mDPI = in.readInt();
		mRawPixels = in.createByteArray();
		mQuality = in.readInt();
	}

	public static final Creator<FingerprintImage> CREATOR = new Creator<FingerprintImage>() {
		@Override
		public FingerprintImage createFromParcel(Parcel in) {
			return new FingerprintImage(in);
		}

		@Override
		public FingerprintImage[] newArray(int size) {
			return new FingerprintImage[size];
		}
	};

	public byte[] getRawImage() {
		return mRawPixels;
	}


	public int getWidth() {
		return mWidth;
	}

	public int getHeight() {
		return mHeight;
	}

	/**
	 * Encodes once and reuses the bytes afterwards; if encoding throws, the cache stays empty and
	 * the next call tries again.
	 */
	public byte[] getImageWSQ() throws IOException, UareUException {
		if (mWsqImage == null) {
			mWsqImage = ImageUtil.rawToWSQ(mRawPixels, mWidth, mHeight, mDPI, 8);
		}
		return mWsqImage;
	}

	/**
	 * Reversing a row-major pixel array turns the image by 180 degrees, so width and height stay
	 * the same. Example: a 2x2 image 1 2 / 3 4 becomes 4 3 / 2 1.
	 */
	public FingerprintImage getRotated180() {
		int i, len = mRawPixels.length;
		byte[] tmp = new byte[len];
		for (i = 0; i < mRawPixels.length; i++) {
			tmp[len - i - 1] = mRawPixels[i];
		}
		return new FingerprintImage(tmp, mWidth, mHeight, mDPI);
	}

	public Bitmap getBitmap() {
		if (mBitmap == null) {

			// Each grey byte becomes four bytes: the same value in the three colour channels and
			// an opaque 0xff in the fourth. For example, a 300x400 image needs 480000 bytes.
			byte[] pixels = new byte[mWidth * mHeight * 4];
			for (int i = 0; i < mWidth * mHeight; i++) {
				pixels[(i * 4) + 0] = pixels[(i * 4) + 1] = pixels[(i * 4) + 2] = mRawPixels[i];
				pixels[(i * 4) + 3] = (byte) 0xff;
			}

			mBitmap = Bitmap.createBitmap(mWidth, mHeight, Bitmap.Config.ARGB_8888);
			mBitmap.copyPixelsFromBuffer(ByteBuffer.wrap(pixels));
		}
		return mBitmap;
	}

	public FingerprintImage scaleToDPI(int dpi) {
		// Example: scaling a 500 dpi image to 250 gives a factor of 0.5, so 400x300 becomes
		// 200x150; the int casts truncate fractional sizes.
		float scaleFactor = (float)dpi / mDPI;

		// The raw bytes are loaded into a single-channel ALPHA_8 bitmap so the platform's filtered
		// scaling can resample them.
		Bitmap tmp = Bitmap.createBitmap(mWidth, mHeight, Bitmap.Config.ALPHA_8);
		tmp.copyPixelsFromBuffer(ByteBuffer.wrap(mRawPixels));

		int newWidth = (int)(mWidth * scaleFactor);
		int newHeight = (int)(mHeight * scaleFactor);
		Bitmap scaled = Bitmap.createScaledBitmap(tmp, newWidth, newHeight, true);

		try {
			int[] pixels = new int[scaled.getWidth() * scaled.getHeight()];
			byte[] rawPixels = new byte[scaled.getWidth() * scaled.getHeight()];
			scaled.getPixels(pixels, 0, scaled.getWidth(), 0, 0, scaled.getWidth(), scaled.getHeight());
			for (int counter = 0; counter < pixels.length; counter++) {
				// An ALPHA_8 pixel comes back as its alpha byte, the top 8 bits of the packed int.
				rawPixels[counter] = (byte)(pixels[counter] >>> 24);
			}
			return new FingerprintImage(rawPixels, scaled.getWidth(), scaled.getHeight(), dpi);
		} finally {
			// Both temporary bitmaps are recycled whether extraction succeeds or throws; only the
			// new raw array outlives the call.
			tmp.recycle();
			scaled.recycle();
		}
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(mWidth);
		dest.writeInt(mHeight);
		dest.writeInt(mDPI);
		dest.writeByteArray(mRawPixels);
		// Only these five values are written; the WSQ and bitmap caches are not parcelled.
		dest.writeInt(mQuality);
	}

	public int getDpi() {
		return mDPI;
	}
}
