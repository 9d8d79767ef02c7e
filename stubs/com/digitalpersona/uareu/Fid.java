// Stand-in for the DigitalPersona U.are.U SDK (not to be had): a captured image, one view.
package com.digitalpersona.uareu;

public class Fid {

	public enum Format { ANSI_381_2004 }

	public static class Fiv {
		private final byte[] mData;
		private final int mWidth;
		private final int mHeight;

		Fiv(byte[] data, int width, int height) {
			mData = data;
			mWidth = width;
			mHeight = height;
		}

		/** 8-bit grey pixels, row by row. */
		public byte[] getImageData() {
			return mData;
		}

		public int getWidth() {
			return mWidth;
		}

		public int getHeight() {
			return mHeight;
		}
	}

	private final Fiv[] mViews;
	private final int mResolution;

	Fid(Fiv view, int resolution) {
		mViews = new Fiv[] { view };
		mResolution = resolution;
	}

	public Fiv[] getViews() {
		return mViews;
	}

	public int getImageResolution() {
		return mResolution;
	}
}
