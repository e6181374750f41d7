package standin;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

/**
 * Media of the stand-in for elvivik_android and its cameras (not the real codecs): the plain test
 * pattern a simulated camera sends (352 x 288 RGB24 frames), its 8 kHz 16-bit mono tone, and the
 * two file formats used for camera files, recordings and downloads: a RIFF AVI of uncompressed
 * 24-bit frames, and JPEG for pictures.
 */
final class Media {

	static final int W = 352, H = 288, FRAME = W * H * 3;
	/** Bytes of an AVI before its first frame chunk. */
	static final int AVI_HEAD = 224;
	static final int SAMPLE_RATE = 8000;

	private Media() {
	}

	/** An integer hash with good spread, for colours and tones derived from a name. */
	static int mix(int x) {
		x ^= x >>> 16;
		x *= 0x7feb352d;
		x ^= x >>> 15;
		x *= 0x846ca68b;
		return x ^ (x >>> 16);
	}

	/**
	 * Frame n of the pattern for seed (a camera id, or camera id and file name): eight vertical
	 * colour bars whose colours come from the seed's hash, shifted 8 pixels left per frame.
	 */
	static byte[] frame(String seed, int n) {
		int[] bars = new int[8];
		for (int k = 0; k < 8; k++)
			bars[k] = mix(seed.hashCode() * 31 + k);
		byte[] f = new byte[FRAME];
		int shift = (int) ((n * 8L) % W);
		for (int x = 0; x < W; x++) {
			int c = bars[((x + shift) % W) * 8 / W];
			f[x * 3] = (byte) (c >> 16);
			f[x * 3 + 1] = (byte) (c >> 8);
			f[x * 3 + 2] = (byte) c;
		}
		for (int y = 1; y < H; y++)
			System.arraycopy(f, 0, f, y * W * 3, W * 3);
		return f;
	}

	/** The RGB24 frame as ARGB ints scaled (nearest pixel) to w x h. */
	static int[] argb(byte[] f, int w, int h) {
		int[] out = new int[w * h];
		for (int y = 0; y < h; y++) {
			for (int x = 0; x < w; x++) {
				int i = ((y * H / h) * W + x * W / w) * 3;
				out[y * w + x] = 0xFF000000 | ((f[i] & 0xFF) << 16) | ((f[i + 1] & 0xFF) << 8) | (f[i + 2] & 0xFF);
			}
		}
		return out;
	}

	/**
	 * Writes n samples of the seed's sine tone (300 to 899 Hz) from sample start into buf as 16-bit
	 * little-endian PCM.
	 */
	static void pcm(String seed, long start, byte[] buf, int n) {
		double hz = 300 + Math.floorMod(mix(seed.hashCode()), 600);
		for (int i = 0; i < n; i++) {
			short s = (short) (8000 * Math.sin(2 * Math.PI * hz * ((start + i) % SAMPLE_RATE) / SAMPLE_RATE));
			buf[2 * i] = (byte) s;
			buf[2 * i + 1] = (byte) (s >> 8);
		}
	}

	/** The frame as a JPEG file's bytes. */
	static byte[] jpeg(byte[] f) throws IOException {
		BufferedImage img = new BufferedImage(W, H, BufferedImage.TYPE_INT_RGB);
		for (int y = 0; y < H; y++)
			for (int x = 0; x < W; x++) {
				int i = (y * W + x) * 3;
				img.setRGB(x, y, ((f[i] & 0xFF) << 16) | ((f[i + 1] & 0xFF) << 8) | (f[i + 2] & 0xFF));
			}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		if (!ImageIO.write(img, "jpg", out))
			throw new IOException("no JPEG writer");
		return out.toByteArray();
	}

	/** Size of an AVI of n frames. */
	static int aviSize(int n) {
		return AVI_HEAD + n * (8 + FRAME) + 8 + 16 * n;
	}

	/** A whole AVI holding frames 0..n-1 of the seed's pattern. */
	static byte[] avi(String seed, int n) {
		ByteBuffer b = ByteBuffer.allocate(aviSize(n)).order(ByteOrder.LITTLE_ENDIAN);
		b.put(aviHeader(n));
		for (int i = 0; i < n; i++) {
			fourcc(b, "00db");
			b.putInt(FRAME);
			b.put(dib(frame(seed, i)));
		}
		b.put(index(n));
		return b.array();
	}

	/**
	 * The RIFF and header lists of an AVI of n frames, up to the movi list's data: one video stream
	 * of 352 x 288 24-bit DIB frames at 25 per second.
	 */
	static byte[] aviHeader(int n) {
		ByteBuffer b = ByteBuffer.allocate(AVI_HEAD).order(ByteOrder.LITTLE_ENDIAN);
		int movi = 4 + n * (8 + FRAME);
		fourcc(b, "RIFF");
		b.putInt(aviSize(n) - 8);
		fourcc(b, "AVI ");
		fourcc(b, "LIST");
		b.putInt(192);
		fourcc(b, "hdrl");
		fourcc(b, "avih");
		b.putInt(56);
		b.putInt(40000).putInt(FRAME * 25).putInt(0).putInt(0x10).putInt(n).putInt(0).putInt(1)
			.putInt(FRAME).putInt(W).putInt(H).putInt(0).putInt(0).putInt(0).putInt(0);
		fourcc(b, "LIST");
		b.putInt(116);
		fourcc(b, "strl");
		fourcc(b, "strh");
		b.putInt(56);
		fourcc(b, "vids");
		fourcc(b, "DIB ");
		b.putInt(0).putInt(0).putInt(0).putInt(1).putInt(25).putInt(0).putInt(n).putInt(FRAME)
			.putInt(-1).putInt(0).putShort((short) 0).putShort((short) 0).putShort((short) W).putShort((short) H);
		fourcc(b, "strf");
		b.putInt(40);
		b.putInt(40).putInt(W).putInt(H).putShort((short) 1).putShort((short) 24).putInt(0).putInt(FRAME)
			.putInt(0).putInt(0).putInt(0).putInt(0);
		fourcc(b, "LIST");
		b.putInt(movi);
		fourcc(b, "movi");
		return b.array();
	}

	/** The idx1 chunk of an AVI of n frames. */
	private static byte[] index(int n) {
		ByteBuffer b = ByteBuffer.allocate(8 + 16 * n).order(ByteOrder.LITTLE_ENDIAN);
		fourcc(b, "idx1");
		b.putInt(16 * n);
		for (int i = 0; i < n; i++) {
			fourcc(b, "00db");
			b.putInt(0x10).putInt(4 + i * (8 + FRAME)).putInt(FRAME);
		}
		return b.array();
	}

	private static void fourcc(ByteBuffer b, String id) {
		b.put(id.getBytes(StandardCharsets.US_ASCII));
	}

	/** RGB24 top-down to the DIB layout: BGR, bottom row first (and back: the swap is symmetric). */
	static byte[] dib(byte[] f) {
		byte[] d = new byte[FRAME];
		for (int y = 0; y < H; y++) {
			int s = (H - 1 - y) * W * 3, t = y * W * 3;
			for (int x = 0; x < W * 3; x += 3) {
				d[t + x] = f[s + x + 2];
				d[t + x + 1] = f[s + x + 1];
				d[t + x + 2] = f[s + x];
			}
		}
		return d;
	}

	/** Writes an AVI frame by frame; close() fills in the frame counts and the index. */
	static final class AviWriter {
		private final RandomAccessFile out;
		int frames;

		AviWriter(File file) throws IOException {
			out = new RandomAccessFile(file, "rw");
			out.setLength(0);
			out.write(aviHeader(0));
		}

		void add(byte[] f) throws IOException {
			out.write(new byte[] {'0', '0', 'd', 'b', (byte) FRAME, (byte) (FRAME >> 8), (byte) (FRAME >> 16), 0});
			out.write(dib(f));
			frames++;
		}

		void close() throws IOException {
			try {
				out.write(index(frames));
				out.seek(0);
				out.write(aviHeader(frames));
			}
			finally {
				out.close();
			}
		}
	}

	/**
	 * The frames of an AVI file: every 352 x 288 24-bit frame chunk of its movi list. Null when the
	 * file is missing or is no AVI.
	 */
	static List<Long> aviFrames(File file) {
		try (RandomAccessFile in = new RandomAccessFile(file, "r")) {
			if (!"RIFF".equals(id(in)) || in.skipBytes(4) < 4 || !"AVI ".equals(id(in)))
				return null;
			List<Long> frames = new ArrayList<Long>();
			long end = in.length();
			while (in.getFilePointer() + 8 <= end) {
				String id = id(in);
				long size = Integer.toUnsignedLong(Integer.reverseBytes(in.readInt()));
				long next = in.getFilePointer() + size + (size & 1);
				if ("LIST".equals(id)) {
					// list contents are walked as chunks of their own
					in.skipBytes(4);
					continue;
				}
				if (size == FRAME && (id.endsWith("db") || id.endsWith("dc")))
					frames.add(in.getFilePointer());
				in.seek(next);
			}
			return frames;
		}
		catch (IOException e) {
			return null;
		}
	}

	/** The RGB24 frame stored at offset of the AVI file. */
	static byte[] aviFrame(File file, long offset) {
		byte[] d = new byte[FRAME];
		try (RandomAccessFile in = new RandomAccessFile(file, "r")) {
			in.seek(offset);
			in.readFully(d);
			return dib(d);
		}
		catch (IOException e) {
			return null;
		}
	}

	private static String id(RandomAccessFile in) throws IOException {
		byte[] b = new byte[4];
		in.readFully(b);
		return new String(b, StandardCharsets.US_ASCII);
	}
}
