// Stand-in for the DigitalPersona U.are.U SDK (not to be had): a small minutiae extractor that
// writes ISO/IEC 19794-2:2005 records, and a matcher that scores two of them.
package com.digitalpersona.uareu;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

public class Engine {

	/** The SDK's score scale: a score is the false match rate times this (0 = identical). */
	private static final int PROBABILITY_ONE = 0x7fffffff;
	private static final int BLOCK = 12;
	private static final int MAX_MINUTIAE = 60;
	/** Two minutiae closer than this (pixels) are a broken ridge or a spur, not minutiae. */
	private static final int MIN_DISTANCE = 8;
	/** Pairing tolerances: distance in pixels at 500 dpi, direction in ISO units (256 a turn). */
	private static final int PAIR_DISTANCE = 8;
	private static final int PAIR_ANGLE = 10;

	/**
	 * Minutiae are the ridge endings and bifurcations of the thinned, locally thresholded image,
	 * inside the print and away from its border; direction is the local ridge orientation (0-180
	 * degrees) and quality its coherence. cbeffId is not part of an ISO record.
	 */
	public Fmd CreateFmd(byte[] raw, int width, int height, int dpi, int fingerPos, int cbeffId, Fmd.Format format) throws UareUException {
		if (raw == null || width < 3 * BLOCK || height < 3 * BLOCK || raw.length < width * height || dpi <= 0) {
			throw new UareUException("CreateFmd: invalid image");
		}
		List<int[]> minutiae = extract(raw, width, height);
		int length = 24 + 4 + 6 * minutiae.size() + 2;
		int resolution = Math.round(dpi / 2.54f);
		int quality = 0;
		for (int[] m : minutiae) {
			quality += m[4];
		}
		ByteBuffer record = ByteBuffer.allocate(length)
				.put(new byte[] { 'F', 'M', 'R', 0, ' ', '2', '0', 0 }).putInt(length).putShort((short) 0)
				.putShort((short) width).putShort((short) height).putShort((short) resolution).putShort((short) resolution)
				.put((byte) 1).put((byte) 0)
				.put((byte) fingerPos).put((byte) 0).put((byte) (minutiae.isEmpty() ? 0 : quality / minutiae.size()))
				.put((byte) minutiae.size());
		for (int[] m : minutiae) {
			record.putShort((short) (m[0] << 14 | m[1])).putShort((short) m[2]).put((byte) m[3]).put((byte) m[4]);
		}
		return new Fmd(record.putShort((short) 0).array());
	}

	/**
	 * Translates the first template over the second, anchored on each pair of like-directed
	 * minutiae, and keeps the best count of paired minutiae. With m the paired share, the score is
	 * PROBABILITY_ONE * 10^(-10 m): m = 0.5 gives a false match rate of 1/100000. The same finger
	 * pairs over 0.8 of its minutiae in the sample images, another finger under 0.25.
	 */
	public int Compare(Fmd fmd1, int view1, Fmd fmd2, int view2) throws UareUException {
		int[][] a = minutiae(fmd1, view1), b = minutiae(fmd2, view2);
		int best = 0;
		for (int[] p : a) {
			for (int[] q : b) {
				if (angleDistance(p[2], q[2]) <= PAIR_ANGLE) {
					best = Math.max(best, paired(a, b, q[0] - p[0], q[1] - p[1]));
				}
			}
		}
		double share = 2.0 * best / Math.max(a.length + b.length, 24);
		return (int) Math.min(PROBABILITY_ONE, PROBABILITY_ONE * Math.pow(10, -10 * share));
	}

	private static int paired(int[][] a, int[][] b, int dx, int dy) {
		boolean[] used = new boolean[b.length];
		int count = 0;
		for (int[] p : a) {
			int nearest = -1, nearestDistance = PAIR_DISTANCE * PAIR_DISTANCE + 1;
			for (int j = 0; j < b.length; j++) {
				int ex = b[j][0] - p[0] - dx, ey = b[j][1] - p[1] - dy;
				if (!used[j] && ex * ex + ey * ey < nearestDistance && angleDistance(p[2], b[j][2]) <= PAIR_ANGLE) {
					nearest = j;
					nearestDistance = ex * ex + ey * ey;
				}
			}
			if (nearest >= 0) {
				used[nearest] = true;
				count++;
			}
		}
		return count;
	}

	/** Directions compared as orientations (half a turn is 128 units). */
	private static int angleDistance(int a, int b) {
		int d = Math.floorMod(a - b, 128);
		return Math.min(d, 128 - d);
	}

	/** {x, y, angle} of a view's minutiae, positions brought to 500 dpi. */
	private static int[][] minutiae(Fmd fmd, int view) throws UareUException {
		try {
			ByteBuffer record = ByteBuffer.wrap(fmd.getData());
			int xres = record.getShort(18) & 0xffff, yres = record.getShort(20) & 0xffff;
			if (record.getInt(0) != 0x464D5200 || xres == 0 || yres == 0 || view < 0 || view >= (record.get(22) & 0xff)) {
				throw new UareUException("Compare: not an ISO 19794-2 record with view " + view);
			}
			record.position(24);
			for (int v = 0; ; v++) {
				record.position(record.position() + 3);
				int[][] m = new int[record.get() & 0xff][];
				for (int i = 0; i < m.length; i++) {
					int x = record.getShort() & 0x3fff, y = record.getShort() & 0x3fff, angle = record.get() & 0xff;
					record.get();
					m[i] = new int[] { x * 197 / xres, y * 197 / yres, angle };
				}
				if (v == view) {
					return m;
				}
				int extended = record.getShort() & 0xffff;
				record.position(record.position() + extended);
			}
		} catch (RuntimeException e) {
			throw new UareUException("Compare: malformed ISO 19794-2 record");
		}
	}

	/** {type, x, y, angle, quality} of each minutia, in row order. */
	private static List<int[]> extract(byte[] raw, int w, int h) {
		// the print: blocks whose grey varies
		int bw = w / BLOCK, bh = h / BLOCK;
		boolean[] print = new boolean[bw * bh];
		for (int by = 0; by < bh; by++) {
			for (int bx = 0; bx < bw; bx++) {
				long sum = 0, squares = 0;
				for (int y = by * BLOCK; y < (by + 1) * BLOCK; y++) {
					for (int x = bx * BLOCK; x < (bx + 1) * BLOCK; x++) {
						int v = raw[y * w + x] & 0xff;
						sum += v;
						squares += v * v;
					}
				}
				int n = BLOCK * BLOCK;
				print[by * bw + bx] = squares * n - sum * sum > 400L * n * n;
			}
		}
		// ridges: darker than the mean of the 17x17 window around (integral image)
		long[] integral = new long[(w + 1) * (h + 1)];
		for (int y = 0; y < h; y++) {
			for (int x = 0; x < w; x++) {
				integral[(y + 1) * (w + 1) + x + 1] = (raw[y * w + x] & 0xff) + integral[y * (w + 1) + x + 1]
						+ integral[(y + 1) * (w + 1) + x] - integral[y * (w + 1) + x];
			}
		}
		byte[] ridge = new byte[w * h];
		for (int y = 1; y < h - 1; y++) {
			for (int x = 1; x < w - 1; x++) {
				int x0 = Math.max(0, x - 8), x1 = Math.min(w, x + 9), y0 = Math.max(0, y - 8), y1 = Math.min(h, y + 9);
				long sum = integral[y1 * (w + 1) + x1] - integral[y0 * (w + 1) + x1] - integral[y1 * (w + 1) + x0] + integral[y0 * (w + 1) + x0];
				int bx = Math.min(x / BLOCK, bw - 1), by = Math.min(y / BLOCK, bh - 1);
				if (print[by * bw + bx] && (raw[y * w + x] & 0xff) * (long) (x1 - x0) * (y1 - y0) < sum) {
					ridge[y * w + x] = 1;
				}
			}
		}
		// thinning (Zhang-Suen), then crossing numbers: 1 a ridge ending, 3 a bifurcation
		int[] around = { -w, -w + 1, 1, w + 1, w, w - 1, -1, -w - 1 };
		for (boolean changed = true; changed; ) {
			changed = false;
			for (int pass = 0; pass < 2; pass++) {
				List<Integer> removed = new ArrayList<>();
				for (int y = 1; y < h - 1; y++) {
					for (int x = 1; x < w - 1; x++) {
						int i = y * w + x;
						if (ridge[i] == 0) {
							continue;
						}
						int[] p = new int[8];
						int neighbours = 0;
						for (int k = 0; k < 8; k++) {
							neighbours += p[k] = ridge[i + around[k]];
						}
						if (neighbours >= 2 && neighbours <= 6 && crossings(p) == 1 && (pass == 0
								? p[0] * p[2] * p[4] == 0 && p[2] * p[4] * p[6] == 0
								: p[0] * p[2] * p[6] == 0 && p[0] * p[4] * p[6] == 0)) {
							removed.add(i);
						}
					}
				}
				for (int i : removed) {
					ridge[i] = 0;
				}
				changed |= !removed.isEmpty();
			}
		}
		List<int[]> found = new ArrayList<>();
		for (int y = BLOCK; y < bh * BLOCK - BLOCK; y++) {
			for (int x = BLOCK; x < bw * BLOCK - BLOCK; x++) {
				int i = y * w + x;
				if (ridge[i] == 0 || !inside(print, bw, x / BLOCK, y / BLOCK)) {
					continue;
				}
				int[] p = new int[8];
				for (int k = 0; k < 8; k++) {
					p[k] = ridge[i + around[k]];
				}
				int crossings = crossings(p);
				if (crossings == 1 || crossings == 3) {
					found.add(orient(raw, w, h, crossings == 1 ? 1 : 2, x, y));
				}
			}
		}
		// drop pairs too close together, then keep the best MAX_MINUTIAE in row order
		boolean[] spurious = new boolean[found.size()];
		for (int i = 0; i < found.size(); i++) {
			for (int j = i + 1; j < found.size(); j++) {
				int dx = found.get(i)[1] - found.get(j)[1], dy = found.get(i)[2] - found.get(j)[2];
				if (dx * dx + dy * dy < MIN_DISTANCE * MIN_DISTANCE) {
					spurious[i] = spurious[j] = true;
				}
			}
		}
		List<int[]> minutiae = new ArrayList<>();
		for (int i = 0; i < found.size(); i++) {
			if (!spurious[i]) {
				minutiae.add(found.get(i));
			}
		}
		if (minutiae.size() > MAX_MINUTIAE) {
			minutiae.sort(Comparator.comparingInt(m -> -m[4]));
			minutiae = new ArrayList<>(minutiae.subList(0, MAX_MINUTIAE));
			minutiae.sort(Comparator.<int[]>comparingInt(m -> m[2]).thenComparingInt(m -> m[1]));
		}
		return minutiae;
	}

	/** 0-to-1 steps going once around the 8 neighbours. */
	private static int crossings(int[] p) {
		int count = 0;
		for (int k = 0; k < 8; k++) {
			if (p[k] == 0 && p[(k + 1) % 8] == 1) {
				count++;
			}
		}
		return count;
	}

	/** A block of the print whose 8 neighbours are in the print too. */
	private static boolean inside(boolean[] print, int bw, int bx, int by) {
		for (int y = by - 1; y <= by + 1; y++) {
			for (int x = bx - 1; x <= bx + 1; x++) {
				if (x < 0 || x >= bw || y < 0 || y * bw + x >= print.length || !print[y * bw + x]) {
					return false;
				}
			}
		}
		return true;
	}

	/**
	 * The minutia {type, x, y, angle, quality}: ridge orientation from the grey gradients of the
	 * 17x17 window around it, counter-clockwise from the x axis as ISO counts (y grows downwards),
	 * in 256ths of a turn; quality is the orientation's coherence in percent.
	 */
	private static int[] orient(byte[] raw, int w, int h, int type, int cx, int cy) {
		double gxx = 0, gyy = 0, gxy = 0;
		for (int y = Math.max(1, cy - 8); y <= Math.min(h - 2, cy + 8); y++) {
			for (int x = Math.max(1, cx - 8); x <= Math.min(w - 2, cx + 8); x++) {
				int gx = (raw[y * w + x + 1] & 0xff) - (raw[y * w + x - 1] & 0xff);
				int gy = (raw[(y + 1) * w + x] & 0xff) - (raw[(y - 1) * w + x] & 0xff);
				gxx += gx * gx;
				gyy += gy * gy;
				gxy += gx * gy;
			}
		}
		// the gradient runs across the ridge; the ridge turns a quarter further
		double ridge = 0.5 * Math.atan2(2 * gxy, gxx - gyy) + Math.PI / 2;
		int angle = (int) Math.floorMod(Math.round(-ridge * 128 / Math.PI), 128L);
		double coherence = gxx + gyy == 0 ? 0 : Math.hypot(gxx - gyy, 2 * gxy) / (gxx + gyy);
		return new int[] { type, cx, cy, angle, (int) Math.max(1, Math.min(100, Math.round(coherence * 100))) };
	}
}
