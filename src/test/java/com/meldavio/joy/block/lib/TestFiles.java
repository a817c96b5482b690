/*
 * Builds in-memory fixtures for the tests: an orange PNG, a two-frame GIF, a ZIP with a single
 * entry, and an HTTP server on the loopback address that answers with byte arrays by path. Both
 * images are drawn on the same 8 by 6 filled bitmap. The server records each requested path in
 * arrival order, so tests can check what was fetched.
 */
package com.meldavio.joy.block.lib;

import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.imageio.IIOImage;
import javax.imageio.ImageIO;
import javax.imageio.ImageTypeSpecifier;
import javax.imageio.ImageWriter;
import javax.imageio.metadata.IIOMetadata;
import javax.imageio.metadata.IIOMetadataNode;
import javax.imageio.stream.ImageOutputStream;

/** Files the tests serve or store: images, ZIPs, and a small HTTP server on this machine. */
public final class TestFiles {
	private TestFiles() {
	}

	/**
	 * An 8 by 6 orange image encoded by ImageIO's PNG writer.
	 */
	public static byte[] png() throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(image(Color.ORANGE), "png", out);
		return out.toByteArray();
	}

	/** A GIF of two frames in different colours, each shown for 100 ms. */
	public static byte[] gif() throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		// Frames go through writeToSequence between prepareWriteSequence and endWriteSequence, and
		// the stream is closed only after endWriteSequence, so the whole GIF is in bytes before
		// toByteArray.
		ImageWriter writer = ImageIO.getImageWritersByFormatName("gif").next();
		ImageOutputStream out = ImageIO.createImageOutputStream(bytes);
		writer.setOutput(out);
		writer.prepareWriteSequence(null);
		for (Color color : new Color[] { Color.RED, Color.BLUE }) {
			BufferedImage image = image(color);
			IIOMetadata metadata = writer.getDefaultImageMetadata(ImageTypeSpecifier.createFromRenderedImage(image), null);
			String format = metadata.getNativeMetadataFormatName();
			IIOMetadataNode root = (IIOMetadataNode) metadata.getAsTree(format);
			// The frame delay lives in the GraphicControlExtension node of the native metadata
			// tree; the edited tree is written back with setFromTree before the frame is written.
			IIOMetadataNode control = (IIOMetadataNode) root.getElementsByTagName("GraphicControlExtension").item(0);
			// GIF delays count hundredths of a second, so 10 gives 100 ms.
			control.setAttribute("delayTime", "10");
			metadata.setFromTree(format, root);
			writer.writeToSequence(new IIOImage(image, null, metadata), null);
		}
		writer.endWriteSequence();
		out.close();
		return bytes.toByteArray();
	}

	private static BufferedImage image(Color color) {
		BufferedImage image = new BufferedImage(8, 6, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = image.createGraphics();
		g.setColor(color);
		g.fillRect(0, 0, 8, 6);
		g.dispose();
		return image;
	}

	public static byte[] zip(String name, byte[] content) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		// Closing the ZipOutputStream writes the end of the archive, so toByteArray must come
		// after close.
		ZipOutputStream zip = new ZipOutputStream(bytes);
		zip.putNextEntry(new ZipEntry(name));
		zip.write(content);
		zip.closeEntry();
		zip.close();
		return bytes.toByteArray();
	}

	/** Serves the files put in it on 127.0.0.1 at a free port; any other path is a 404. */
	public static final class Server implements AutoCloseable {
		/**
		 * Tests map paths such as /icons/fresh_ic.png to bodies; both collections are concurrent
		 * because the handler runs on the server's own threads.
		 */
		public final Map<String, byte[]> files = new ConcurrentHashMap<>();
		public final List<String> requests = new CopyOnWriteArrayList<>();
		private final HttpServer server;

		public Server() throws IOException {
			// Port 0 takes any free port, which url() reads back; backlog 0 uses the system
			// default.
			server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
			server.createContext("/", exchange -> {
				String path = exchange.getRequestURI().getPath();
				requests.add(path);
				byte[] body = files.get(path);
				// A length of -1 tells HttpServer there is no body, which the 404 uses; a 200
				// sends the exact body length.
				exchange.sendResponseHeaders(body == null ? 404 : 200, body == null ? -1 : body.length);
				if (body != null) {
					try (OutputStream out = exchange.getResponseBody()) {
						out.write(body);
					}
				}
				exchange.close();
			});
			server.start();
		}

		public String url(String path) {
			return "http://127.0.0.1:" + server.getAddress().getPort() + path;
		}

		@Override
		public void close() {
			// stop(0) stops the server at once, without waiting for open exchanges.
			server.stop(0);
		}
	}
}
