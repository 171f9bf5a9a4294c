/*
 * Loads bitmaps for URIs on an executor and reports each one to the callback with the caller's
 * request id. deliver first reads the disk file for URIs of the two matching schemes, then falls
 * back to fetch. fetch gives up when offline, reuses a file the disk cache index knows, or
 * downloads with 15-second timeouts and saves the bytes to a file under the app's files directory
 * named from the URI. Every file access lifts StrictMode's disk checks for the calling thread and
 * restores the previous policy afterwards.
 */
package com.apptimize;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.StrictMode;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.net.URI;
import java.net.URL;
import java.net.URLConnection;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
import java.util.Set;
import java.util.concurrent.ExecutorService;

public class ImageFetcher {
    private ImageCallback callback;
    Context context;
    private ExecutorService executor;
    private final Connectivity connectivity;
    private final DiskCache diskCache;

    public ImageFetcher(ImageCallback callback, Context context, ExecutorService executor, Connectivity connectivity, DiskCache diskCache) {
        this.callback = callback;
        this.context = context;
        this.executor = executor;
        this.connectivity = connectivity;
        this.diskCache = diskCache;

        // The cache setup task is the first one submitted to the executor.
        executor.submit(new CacheInitTask(this));
    }

    public void load(URI uri, int requestId) {
        executor.submit(new LoadTask(this, uri, requestId));
    }

    // Reads the bitmap from disk first when the scheme matches, otherwise fetches it.
    void deliver(URI uri, int requestId) {
        Bitmap bitmap = null;
        // Only URIs whose scheme matches are read from disk directly. Others go to fetch, which
        // may still read the disk if the cache index lists them.
        if (matchesScheme(uri)) {
            bitmap = readFromDisk(uri);
            if (bitmap != null) {
                diskCache.markLoaded(uri);
                callback.onImageLoaded(uri, bitmap, requestId);
                return;
            }
        }

        // May be null on failure; the URI is still marked loaded and the callback still receives
        // the null bitmap.
        bitmap = fetch(uri);

        diskCache.markLoaded(uri);

        callback.onImageLoaded(uri, bitmap, requestId);
    }

    // Opens a connection to the URI when the image is not cached on disk.
    Bitmap fetch(URI uri) {
        // When offline even the disk is skipped, so a cached image also yields null here.
        if (connectivity.isOffline()) {
            SdkLog.debug(logTag, strings[4] + uri);
            return null;
        }

        // The cache index is checked instead of the file system; a listed URI is read back from
        // its file.
        if (diskCache.contains(uri)) {
            diskCache.touch(uri);
            return readFromDisk(uri);
        }

        try {
            AppEnvironment.tagThreadForTraffic();

            URL url = uri.toURL();
            URLConnection connection = url.openConnection();
            // Connect and read each time out after 15000 ms. A timeout reaches the
            // SocketTimeoutException branch, which must come before IOException because it is a
            // subclass of it.
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(15000);
            connection.connect();
            byte bytes[] = PayloadUtils.readAll(new BufferedInputStream(connection.getInputStream()));
            // The bytes are written before decoding, so they are cached even when decodeByteArray
            // cannot decode them and returns null.
            this.writeToDisk(uri, bytes);

            return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
        } catch (MalformedURLException e) {
            SdkLog.info(logTag,strings[3], e);
            return null;
        } catch (SocketTimeoutException e) {
            SdkLog.info(logTag,strings[5] + uri);
            return null;
        } catch (IOException e) {
            SdkLog.warning(logTag,strings[2], e);
            return null;
        }
    }

    public Bitmap readFromDisk(URI uri) {
        File file = new File(cacheDir(context), fileNameFor(uri));
        // The returned policy is the thread's previous one, and it is restored in finally on every
        // path.
        StrictMode.ThreadPolicy oldPolicy = StrictMode.allowThreadDiskWrites();
        try {
            if (file.exists()) {
                Bitmap bitmap = null;
                InputStream in = null;
                try {
                    in = new BufferedInputStream(new FileInputStream(file));
                    bitmap = BitmapFactory.decodeStream(in);
                    in.close();
                    return bitmap;
                } catch (Exception e) {
                    SdkLog.info(logTag, strings[8] + uri, e);

                    try {
                        if (in != null) {
                            in.close();
                        }
                    } catch (Exception ex) {}
                    return null;
                }
            } else {
                return null;
            }
        } finally {
            StrictMode.setThreadPolicy(oldPolicy);
        }
    }

    public void writeToDisk(URI uri, byte[] data) {
        // Uses the same file name as readFromDisk, so a later read finds these bytes.
        // FileOutputStream replaces any existing file.
        File file = new File(cacheDir(context), fileNameFor(uri));
        try {
            StrictMode.ThreadPolicy oldPolicy = StrictMode.allowThreadDiskWrites();
            try {
                FileOutputStream outputStream = new FileOutputStream(file);
                FileChannel channel = outputStream.getChannel();
                channel.write(ByteBuffer.wrap(data));
                channel.close();
            } finally {
                StrictMode.setThreadPolicy(oldPolicy);
            }
        } catch (Exception e) {
            // Write failures are only logged; fetch still decodes and returns its bytes.
            SdkLog.info(logTag, strings[0] + uri, e);
        }
    }

    public boolean matchesScheme(URI uri) {
        String scheme = uri.getScheme();
        return scheme.equals(strings[7]) || scheme.equals(strings[6]);
    }
    public static File cacheDir(Context context) {
        StrictMode.ThreadPolicy oldPolicy = StrictMode.allowThreadDiskWrites();
        try {
            // Only builds the path; no directory is created here.
            return new File(context.getFilesDir().getPath(), strings[1]);
        } finally {
            StrictMode.setThreadPolicy(oldPolicy);
        }
    }

    final void ensureCacheDir() {
        StrictMode.ThreadPolicy oldPolicy = StrictMode.allowThreadDiskWrites();
        try {
            // mkdir creates only the last directory. It returns false when the directory already
            // exists, and that result is ignored here.
            cacheDir(context).mkdir();
        } finally {
            StrictMode.setThreadPolicy(oldPolicy);
        }
    }

    final String fileNameFor(URI uri) {
        // Example: "a/b/c.png" becomes "a_b_c.png"; all other characters stay as they are.
        return uri.toString().replace('/', '_');
    }

    public void prefetch(Set<URI> imageURIs) {
        // Runs on the same executor as the loads.
        executor.submit(new PrefetchTask(this, imageURIs));
    }

    private static final String logTag = ImageFetcher.class.getSimpleName();

    private static final String[] strings;

    // Decodes the string table.
    static {
        // Each entry is decoded once, at class load, by XOR-ing each character with a five-value
        // key chosen by its position, and then interned. The methods above pick strings from the
        // table by index.
        final String[] encoded = { "", "", "", "", "", "", "", "", "" };
        final String[] ss = new String[encoded.length];

        for (int n = 0; n < encoded.length; n++) {
            char[] cs = encoded[n].toCharArray();
            for (int i = 0; i < cs.length; i++) {
                cs[i] ^= (i % 5) == 0 ? 98 :
                         (i % 5) == 1 ? 70 :
                         (i % 5) == 2 ? 8 :
                         (i % 5) == 3 ? 94 : 29;
            }
            ss[n] = new String(cs).intern();
        }
        strings =	ss;
    }
}
