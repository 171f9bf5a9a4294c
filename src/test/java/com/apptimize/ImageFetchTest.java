/*
 * Exercises image loading over a real loopback HTTP server, then the loader's handling of a URI it
 * cannot fetch. The first test serves one small PNG, loads its URI twice and an unregistered path
 * once, then checks the delivered bitmaps in order, the server's hit count and the disk cache. The
 * fetcher shares the loader's single-thread executor and disk cache, so the test can wait on that
 * executor and then inspect the cache the fetcher wrote. The second test calls the private
 * loadUris by reflection with an ftp URI and checks that its completion callback still runs
 * exactly once.
 */
package com.apptimize;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.graphics.Bitmap;
import android.os.Looper;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.lang.reflect.Method;
import java.net.InetSocketAddress;
import java.net.URI;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ImageFetchTest {
    @Test
    public void fetchedImageIsCachedOnDiskAndFailedFetchCallsBack() throws Exception {
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        final byte[] body = png.toByteArray();
        final AtomicInteger hits = new AtomicInteger();
        // Port 0 lets the OS pick a free port, which is read back when the base URL is built.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // Only this path has a handler, so the request for /missing.png gets an error response and
        // no image.
        server.createContext("/img.png", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                // The hit count lets the test prove that the second load of the same URI never
                // reached the server.
                hits.incrementAndGet();
                // The declared length equals the body, so the client reads exactly the PNG bytes.
                exchange.sendResponseHeaders(200, body.length);
                exchange.getResponseBody().write(body);
                exchange.close();
            }
        });
        server.start();
        String base = "http://127.0.0.1:" + server.getAddress().getPort();
        try {
            Application app = RuntimeEnvironment.getApplication();
            // A single thread runs tasks in submission order; the barrier submitted after the
            // three loads depends on this.
            ExecutorService executor = Executors.newSingleThreadExecutor();
            ImageLoader loader = new ImageLoader(app, new ActivityTracker(), executor, new NetworkClient(app), null);
            final List<Bitmap> delivered = new ArrayList<Bitmap>();
            ImageFetcher fetcher = new ImageFetcher(new ImageCallback() {
                @Override
                public void onImageLoaded(URI uri, Bitmap bitmap, int requestId) {
                    delivered.add(bitmap);
                }
            }, app, executor, new NetworkClient(app), loader.diskCache);
            URI image = URI.create(base + "/img.png");

            fetcher.load(image, 1);
            fetcher.load(image, 2);
            fetcher.load(URI.create(base + "/missing.png"), 3);
            // This blocks until the no-op task has run, and by then every task queued before it on
            // the one thread has finished.
            executor.submit(new Flags() { }).get();

            assertEquals(3, delivered.size());
            assertNotNull(delivered.get(0));
            assertNotNull(delivered.get(1));
            // The third load, for the unserved path, reports a null bitmap instead of no callback,
            // so the list still holds three entries.
            assertNull(delivered.get(2));
            // One hit for two loads of the same URI: the second load is expected to be served from
            // the disk cache.
            assertEquals(1, hits.get());
            assertTrue(loader.diskCache.contains(image));
        } finally {
            server.stop(0);
        }
    }

    @Test
    public void anUnsupportedSchemeDoesNotHoldTheCallback() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ImageLoader loader = new ImageLoader(app, new ActivityTracker(), Executors.newSingleThreadExecutor(),
                new NetworkClient(app), null);
        final AtomicInteger done = new AtomicInteger();
        Method load = ImageLoader.class.getDeclaredMethod("loadUris", List.class, FeatureFlags.class);
        load.setAccessible(true);
        load.invoke(loader, Collections.singletonList(URI.create("ftp://127.0.0.1/a.png")), new FeatureFlags() {
            @Override
            public void run() {
                done.incrementAndGet();
            }
        });
        // Idling the main looper runs anything posted there; the callback must have run once and
        // only once.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, done.get());
    }
}
