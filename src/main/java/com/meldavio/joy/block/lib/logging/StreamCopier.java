/*
 * Copies input to output in 4 KB chunks until the end of the stream and returns the byte count;
 * neither stream is closed.
 */
package com.meldavio.joy.block.lib.logging;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class StreamCopier {
	public static int copyStream(InputStream input, OutputStream output) throws IOException {		
		byte[] buffer = new byte[4096];
		int n;
		int total = 0;
		while (-1 != (n = input.read(buffer))) {
			output.write(buffer, 0, n);
			total += n;

		}
		return total;
	}
}
