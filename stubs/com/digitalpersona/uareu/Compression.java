// Stand-in for the DigitalPersona U.are.U SDK (not to be had): its "WSQ" is a plain lossless format
// of its own: ASCII "SWSQ", width and height as 4-byte big-endian ints, then width*height 8-bit
// grey pixels row by row. The stand-in web-service server decodes exactly this.
package com.digitalpersona.uareu;

import java.nio.ByteBuffer;
import java.util.Arrays;

public class Compression {

	public enum CompressionAlgorithm { COMPRESSION_WSQ_NIST }

	public static class RawImage {
		public byte[] data;
	}

	private static final int MAGIC = 0x53575351; // "SWSQ"
	private static final int HEADER = 12;

	/** The format keeps no state, so Start and Finish have nothing to do. */
	public void Start() throws UareUException {
	}

	public void Finish() throws UareUException {
	}

	/** The format is lossless, so the bitrate has no effect. */
	public void SetWsqBitrate(int bitrate, int tolerance) throws UareUException {
	}

	public byte[] CompressRaw(byte[] raw, int width, int height, int dpi, int bpp, CompressionAlgorithm algorithm) throws UareUException {
		if (bpp != 8 || raw == null || width <= 0 || height <= 0 || raw.length < width * height) {
			throw new UareUException("CompressRaw: only 8-bit grey images of width*height bytes");
		}
		return ByteBuffer.allocate(HEADER + width * height).putInt(MAGIC).putInt(width).putInt(height)
				.put(raw, 0, width * height).array();
	}

	public RawImage ExpandRaw(byte[] data, CompressionAlgorithm algorithm) throws UareUException {
		ByteBuffer buffer = ByteBuffer.wrap(data);
		if (data.length < HEADER || buffer.getInt() != MAGIC
				|| (long) buffer.getInt() * buffer.getInt() != data.length - HEADER) {
			throw new UareUException("ExpandRaw: not an SWSQ image");
		}
		RawImage image = new RawImage();
		image.data = Arrays.copyOfRange(data, HEADER, data.length);
		return image;
	}
}
