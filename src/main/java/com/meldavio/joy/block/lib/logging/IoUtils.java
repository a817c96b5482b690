package com.meldavio.joy.block.lib.logging;

import android.content.res.AssetManager;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Utilities for IO.
 * 
 */
public class IoUtils {

	/**
	 * Returns -1 instead of a truncated count once more than Integer.MAX_VALUE bytes were copied.
	 */
	public static int copyStreamToInt(InputStream input, OutputStream output)
			throws IOException {
		long count = copyStreamCounted(input, output);
		return count > Integer.MAX_VALUE ? -1 : (int) count;
	}

	public static long copyStreamCounted(InputStream input, OutputStream output)
			throws IOException {
		byte[] buffer = new byte[4096];
		return copyStreamWithBuffer(input, output, buffer);
	}

	/**
	 * Reads until end of stream. The count is a long, so large copies don't overflow. Both streams
	 * stay open.
	 */
	public static long copyStreamWithBuffer(InputStream input,
			OutputStream output, byte[] buffer) throws IOException {
		int n;
		long total = 0;
		while (-1 != (n = input.read(buffer))) {
			output.write(buffer, 0, n);
			total += n;
		}
		return total;
	}

	/**
	 * Returns null when the asset can't be opened, so callers must check.
	 */
	public static InputStream openAsset(AssetManager manager, String name) {
		InputStream instream = null;
		try {
			instream = manager.open(name);
		} catch (IOException e) {
			e.printStackTrace();
		}
		return instream;
	}

	/**
	 * Closes an input stream but does not throw any exceptions.
	 * 
	 * @param input
	 *            an input stream
	 */
	public static void closeQuietly(Closeable input) {
		// Null is accepted and ignored.
		if (input != null) {
			try {
				input.close();
			} catch (IOException e) {
				// Ignore
			}
		}
	}

	/**
	 * Closes an output stream but does not throw any exceptions.
	 * 
	 * 
	 * @param output
	 *            an output stream
	 */
	public static void closeQuietly(OutputStream output) {
		closeQuietly((Closeable) output);
	}

	/**
	 * Returns all the bytes in an InputStream. Does not close the input stream.
	 * 
	 * @param input
	 *            the InputStream to read
	 * @return all the bytes read
	 * @throws IOException
	 *             if an I/O error occurs
	 */
	public static byte[] readAllBytes(InputStream input) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		// The copy count is ignored; every byte still lands in the buffer.
		IoUtils.copyStreamToInt(input, bytes);
		return bytes.toByteArray();
	}

}
