/*
 * Robolectric test of AsyncImageLoader against a local HttpServer that counts its hits. The first
 * request must return null at once, then deliver the decoded bitmap to the callback on the main
 * looper and write one cache file. A second request for the same URL must return that same Bitmap
 * without another hit.
 */
package com.pelronex.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.graphics.Bitmap;
import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.concurrent.atomic.AtomicInteger;

import javax.imageio.ImageIO;

/** The product and avatar images: fetched once, then served from memory; files kept in the cached dir. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AsyncImageLoaderTest {
	@Rule
	public TemporaryFolder dir = new TemporaryFolder();

	@Test
	public void deliversTheImageOnTheMainThreadThenFromMemory() throws Exception {
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		ImageIO.write(new BufferedImage(3, 2, BufferedImage.TYPE_INT_RGB), "png", png);
		AtomicInteger hits = new AtomicInteger();
		// Port 0 lets the system pick a free port, which is read back below.
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", exchange -> {
			hits.incrementAndGet();
			exchange.sendResponseHeaders(200, png.size());
			OutputStream out = exchange.getResponseBody();
			out.write(png.toByteArray());
			out.close();
		});
		server.start();
		String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/seed_image_v2/7/middle";
		try {
			AsyncImageLoader loader = new AsyncImageLoader(RuntimeEnvironment.getApplication());
			loader.setCachedDir(dir.getRoot().getPath());
			loader.setCache2File(true);
			final Bitmap[] delivered = new Bitmap[1];
			final Looper[] on = new Looper[1];
			// The first call has nothing cached, so it returns null and the bitmap arrives later
			// through the callback.
			assertEquals(null, loader.downloadImage(url, true, (bitmap, imageUrl) -> {
				delivered[0] = bitmap;
				on[0] = Looper.myLooper();
			}));
			// This allows up to 500 rounds of 10 ms, about 5 seconds; idling the main looper runs
			// the callback the loader posts there.
			for (int i = 0; i < 500 && delivered[0] == null; i++) {
				shadowOf(Looper.getMainLooper()).idle();
				Thread.sleep(10);
			}
			assertNotNull(delivered[0]);
			assertEquals(3, delivered[0].getWidth());
			assertSame(Looper.getMainLooper(), on[0]);
			assertEquals(1, dir.getRoot().list().length);

			// The same instance comes back synchronously from memory, so hits stays at 1.
			assertSame(delivered[0], loader.downloadImage(url, true, (bitmap, imageUrl) -> { }));
			assertEquals(1, hits.get());
		} finally {
			server.stop(0);
		}
	}
}
