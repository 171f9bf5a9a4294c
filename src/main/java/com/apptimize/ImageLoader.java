/*
 * Turns variant conditions into image URIs, loads a bitmap for each URI, caches the results in
 * memory as drawables and runs a callback once nothing is pending. resolveUris passes each
 * property condition with a known key through a converter, and the converters collect URIs into
 * the shared placeholder source. loadUris starts each load according to the URI's scheme, marks
 * the URI pending and files the callback under a new request number. Results come back through
 * onBitmapLoaded or onImageJson, which clear the URI from pending and call completeRequest. When
 * the newest request has nothing left pending, completeRequest posts a CompletionTask. The shared
 * maps and sets are read and changed inside methods synchronized on this loader.
 */
package com.apptimize;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * <p>
 * Adds images to variations.</p>
 */
public class ImageLoader implements Preprocessor, EventTarget {
    static final String TAG = ImageLoader.class.getSimpleName();
    /**
     * Message and scheme constants, decoded once in the static initializer and then read by index
     * throughout the class.
     */
    private static final String[] STRINGS;
    CrossProcessInvoker requestQueue;
    TaggedLogger networkCache;
    final ImageDiskCache diskCache;
    final ImageFetcher fetcher;
    private final Context appContext;
    final Environment environment;
    private final ActivityTracker scheduler;
    /**
     * Property names whose conditions carry images; the constructor gives each one a converter.
     */
    private static final Set<String> knownKeys;
    /**
     * In-memory cache of loaded images; loadUris never requests a URI that is already here.
     */
    Map<URI, Drawable> drawablesByUri = new HashMap<URI, Drawable>();
    /**
     * Reverse lookup from a drawable to its URI; the weak keys let an entry go once its drawable
     * is no longer reachable elsewhere.
     */
    Map<Drawable, URI> uriByDrawable = new WeakHashMap<Drawable, URI>();
    /**
     * URIs of the current request that still await a result; each loadUris call clears this set
     * first.
     */
    private Set<URI> pendingUris = new HashSet<URI>();
    /**
     * Request number under which each capture-manager URI was asked for, so onImageJson can route
     * the reply to the matching request.
     */
    private Map<URI, Integer> requestIds = new HashMap<URI, Integer>();
    /**
     * Completion callbacks keyed by request number; loadUris clears the map, so only the newest
     * request's callbacks are kept.
     */
    Map<Integer, List<FeatureFlags>> callbacksById = new ConcurrentHashMap<Integer, List<FeatureFlags>>();
    CaptureManager captureManager;
    /**
     * Incremented by every loadUris call; completions that carry an older number are ignored.
     */
    private int requestSeq = 0;
    private Map<String, DrawableConverter> convertersByKey;
    private PlaceholderDrawableSource placeholderSource;
    /**
     * Counts constructions, but only while FeatureFlags.enabled is set.
     */
    public static int instanceCount;

    static {
        // Decodes every entry into STRINGS at the same index, then wraps a KnownKeySet in an
        // unmodifiable view.
        String[] encoded = {
                "", "", "", "", "", "", "", "", "", "",
                "", "", "", "", "", "", "", "", "", "",
                "", "", "", "", "", "", "", ""
        };
        STRINGS = new String[encoded.length];
        for (int index = 0; index < encoded.length; index++) {
            STRINGS[index] = decode(encoded[index]);
        }
        knownKeys = Collections.unmodifiableSet(new KnownKeySet());
    }

    // XOR-decodes an obfuscated string constant
    private static String decode(String encoded) {
        char[] chars = encoded.toCharArray();
        for (int index = 0; index < chars.length; index++) {
            int key;
            // The key cycles with the character position modulo five, so positions 0 and 5 share a
            // key; position 7 gives 7 % 5 = 2 and key 116.
            switch (index % 5) {
                case 0:
                    key = 69;
                    break;
                case 1:
                    key = 1;
                    break;
                case 2:
                    key = 116;
                    break;
                case 3:
                    key = 38;
                    break;
                default:
                    key = 105;
                    break;
            }
            chars[index] = (char) (chars[index] ^ key);
        }
        // Interning lets equal decoded constants share one instance.
        return new String(chars).intern();
    }

    public static boolean isKnownKey(String key) {
        return knownKeys.contains(key);
    }

    /**
     * Preprocessor hooks with nothing to persist: the checksum is fixed at zero, and the load,
     * save and commit hooks do nothing.
     */
    @Override
    public long checksum() {
        return 0;
    }

    @Override
    public void load() {
        // NOOP
    }

    @Override
    public void scheduleSave() {
        // NOOP
    }

    @Override
    public void onCommitted() {
        // NOOP
    }

    /**
     * Parses the text and touches the disk-cache entry for that URI; a malformed URI is only
     * logged.
     */
    private void removeUri(String uri) {
        URI parsedUri = null;
        try {
            parsedUri = new URI(uri);
        } catch (URISyntaxException e) {
            SdkLog.warningRelease(TAG, STRINGS[27], e);
        }
        if(parsedUri != null) {
            diskCache.touch(parsedUri);
        }
    }

    /**
     * Must run on the component's loop thread, which the assert checks first; a malformed URI is
     * logged and dropped.
     */
    private void requestUri(String uri) {
        environment.getComponent().assertOnLoop();
        URI parsedUri = null;
        try {
            parsedUri = new URI(uri);
        } catch (URISyntaxException e) {
            SdkLog.warningRelease(TAG, STRINGS[26], e);
        }
        if(parsedUri != null) {
            List<URI> uris = new LinkedList<URI>();
            uris.add(parsedUri);
            // Going through loadUris starts a new request number, so it supersedes the completion
            // of any request still in flight.
            loadUris(uris, new UriRequestCallback(this));
        }
    }

    /**
     * Keeps the application context rather than the context passed in. If either reflective lookup
     * fails, the error is logged and any field not yet assigned stays null.
     */
    public ImageLoader(Context context, ActivityTracker scheduler, ExecutorService executor, NetworkClient connectivity, Environment environment) {
        this.appContext = context.getApplicationContext();
        this.scheduler = scheduler;
        this.environment = environment;
        try {
            this.requestQueue = new MethodRegistry(this).register(STRINGS[9], ImageLoader.class.getDeclaredMethod("", String.class)).build(environment.getComponent());
            this.networkCache = new TaggedLoggerBuilder(this).withMethod(STRINGS[10], ImageLoader.class.getDeclaredMethod("", String.class)).build(environment.getComponent());
        } catch (NoSuchMethodException e) {
            SdkLog.errorRelease(TAG, STRINGS[8], e);
        }
        // The fetcher shares this disk cache and reports back through a listener bound to this
        // loader.
        this.diskCache = new ImageDiskCache(this, null);
        this.fetcher = new ImageFetcher(new FetchListener(this, null), context, executor, connectivity, diskCache);
        this.placeholderSource = new PlaceholderDrawableSource(this, null);
        convertersByKey = new HashMap<String, DrawableConverter>();
        // Every known key gets a converter backed by the same placeholder source, which
        // resolveUris clears before converting and reads afterwards.
        for (String key : knownKeys) {
            convertersByKey.put(key, DrawableConverter.forResolver(placeholderSource));
        }
        if(FeatureFlags.enabled) instanceCount++;
    }

    public Resources getResources() {
        return appContext.getResources();
    }

    public void setCaptureManager(CaptureManager captureManager) {
        this.captureManager = captureManager;
    }

    /**
     * Passes the value on only when it is an instance of the converter's JSON class; otherwise it
     * throws JSONException so the caller can retry with a type-specific converter.
     */
    private static <S, T> void convert(Converter<S, T> converter, Object in) throws ConversionException, JSONException  {
        SdkLog.debugQuiet(TAG, STRINGS[18] + converter + STRINGS[17] + in);
        if (converter.getJsonClass().isInstance(in)) {
            converter.fromJson(converter.getJsonClass().cast(in));
        } else {
            throw new JSONException(STRINGS[19] + in);
        }
    }

    /**
     * If a conversion fails, the converter for the condition's declared value type is tried next.
     * When no such converter exists, the error is logged and the loop goes on. An error from that
     * second converter, or any ConversionException, ends the loop, and the URIs gathered so far
     * are returned.
     */
    private synchronized List<URI> resolveUris(List<Condition> conditions) {
        List<ConditionItem> visited = Condition.flatten(conditions);
        // Clearing first keeps URIs from an earlier resolution out of this result.
        placeholderSource.clearUris();

        try {
            for (ConditionItem c : visited) {
                if (c instanceof PropertyCondition) {
                    PropertyCondition cond = (PropertyCondition)c;
                    if (convertersByKey.containsKey(cond.getProperty())) {
                        DrawableConverter converter = convertersByKey.get(cond.getProperty());
                        try {
                            convert(converter, cond.getValue());
                        } catch (JSONException e) {
                            Converter detailed = converter.forType(cond.getValueType());
                            if (detailed != null) {
                                convert(detailed, cond.getValue());
                            } else {
                                SdkLog.warningRelease(TAG, STRINGS[25], e);
                            }
                        }
                    }
                }
            }
        } catch (JSONException e) {
            SdkLog.warningRelease(TAG, STRINGS[23], e);
        } catch (ConversionException e) {
            SdkLog.warningRelease(TAG, STRINGS[23], e);
        }
        SdkLog.debugQuiet(TAG, STRINGS[24] + placeholderSource.copyUris());
        return placeholderSource.copyUris();
    }

    /**
     * Request bitmaps for the provided conditions.
     *
     * <p>The callback provided will be invoked once no requested bitmap is pending anymore.</p>
     *
     * @param conditions A list of conditions.
     * @param callback A callback to run when all requests are complete.
     */
    public void requestUris(List<Condition> conditions, FeatureFlags callback) {
        List<URI> uris = resolveUris(conditions);
        // When there is nothing to load, the callback runs at once on the calling thread instead
        // of through the scheduler.
        if(uris.isEmpty()) {
            callback.run();
            return;
        }
        loadUris(uris, callback);
    }

    /**
     * Clears the previous request's pending set and callbacks, so an unfinished earlier request is
     * abandoned, then dispatches each URI that is not yet cached according to its scheme. One
     * scheme goes to the capture manager, two go to the fetcher, one needs no load, and any other
     * scheme is logged and dropped.
     */
    private synchronized void loadUris(List<URI> uris, FeatureFlags callback) {
        requestSeq++;

        pendingUris.clear();
        callbacksById.clear();
        for(URI uri : uris) {
            if(!drawablesByUri.containsKey(uri)) {
                SdkLog.debugRelease(TAG, STRINGS[14] + uri);
                pendingUris.add(uri);
                String scheme = uri.getScheme();
                if (scheme.equals(STRINGS[16])) {
                    if (captureManager != null) {
                        requestIds.put(uri, requestSeq);
                        captureManager.requestImage(uri);
                    }
                } else if (scheme.equals(STRINGS[12]) || scheme.equals(STRINGS[15])) {
                    fetcher.load(uri, requestSeq);
                } else if (scheme.equals(STRINGS[11])) {
                    pendingUris.remove(uri);
                } else {
                    pendingUris.remove(uri);
                    SdkLog.warningRelease(TAG, STRINGS[13] + uri);
                }
            }
        }
        // The callback is registered before completeRequest runs, so a request whose URIs were all
        // cached or skipped completes through the same path.
        callbacksById.put(requestSeq, new ArrayList<FeatureFlags>());
        callbacksById.get(requestSeq).add(callback);
        // This call covers the case where nothing was dispatched, since no load result would ever
        // trigger completion.
        completeRequest(requestSeq);
    }

    /**
     * For example, when requestSeq is 3, a late result for request 2 is still stored by
     * onBitmapLoaded but returns here without completing anything.
     */
    private synchronized void completeRequest(int id) {
        if(id != requestSeq) {
            return;
        }
        // Flushing the disk cache happens only when the current request completes.
        if (pendingUris.isEmpty()) {
            scheduler.post(new CompletionTask(this, id));
            diskCache.flush();
        }
    }

    /**
     * Wraps the bitmap with the application's resources, refreshes its disk-cache entry, records
     * both lookup directions and clears the URI from pending.
     */
    private synchronized void storeBitmap(URI uri, Bitmap bmp) {
        BitmapDrawable drawable = new BitmapDrawable(appContext.getResources(), bmp);
        diskCache.touch(uri);
        drawablesByUri.put(uri, drawable);
        uriByDrawable.put(drawable, uri);
        pendingUris.remove(uri);
    }
    final synchronized void onBitmapLoaded(final URI uri, final Bitmap bmp, int id) {
        SdkLog.infoRelease(TAG, STRINGS[7] + uri);
        // A null bitmap still clears the URI from pending, so a failed load cannot hold back
        // completion.
        if (bmp != null) {
            storeBitmap(uri, bmp);
        } else {
            pendingUris.remove(uri);
        }
        completeRequest(id);
    }

    /**
     * Input that does not start with STRINGS[20] throws IOException; otherwise a prefix as long as
     * STRINGS[21] is cut off and the rest is Base64-decoded.
     */
    private byte[] decodeDataUri(String dataUri) throws IOException {
        if(!dataUri.startsWith(STRINGS[20])) {
            throw new IOException(STRINGS[22] + dataUri);
        }
        return Base64.decode(dataUri.substring(STRINGS[21].length()));
    }

    /**
     * Reads a data URI and a target URI from the message, decodes the image and stores the raw
     * bytes. The bitmap is reported only when the URI was requested through the capture manager.
     * JSON, decoding and URI errors are logged at info level and the message is dropped.
     */
    public void onImageJson(JSONObject msg) {
        try {
            String dataUriStr = msg.getString(STRINGS[3]);
            byte[] rawImage = decodeDataUri(dataUriStr);
            // decodeByteArray returns null for bytes it cannot decode, and onBitmapLoaded treats
            // that as a finished but failed load.
            final Bitmap bmp = BitmapFactory.decodeByteArray(rawImage, 0, rawImage.length);
            URI uri = new URI(msg.getString(STRINGS[6]));
            diskCache.store(uri, rawImage);
            if(requestIds.containsKey(uri)) {
                // The stored request number is passed on, so a reply meant for a superseded
                // request cannot complete the current one.
                onBitmapLoaded(uri, bmp, requestIds.get(uri));
            } else {
                SdkLog.infoRelease(TAG, STRINGS[2] + uri);
            }
        } catch (JSONException e) {
            SdkLog.infoRelease(TAG, STRINGS[4], e);
        } catch (IOException e) {
            SdkLog.infoRelease(TAG, STRINGS[5], e);
        } catch (URISyntaxException e) {
            SdkLog.infoRelease(TAG, STRINGS[1], e);
        }
    }

    @Override
    /**
     * call requestUris
     */
    public void preprocess(MetaData variant, FeatureFlags callback) {
        requestUris(variant.getConditions(), callback);
    }

    @Override
    /**
     * Loads the bitmaps from the fetcher synchronously, then runs the callback.
     */
    public void preprocessSync(MetaData variant, FeatureFlags callback) {
        List<Condition> conditions = variant.getConditions();
        List<URI> uris = resolveUris(conditions);

        for(URI uri : uris) {
            Bitmap bmp = fetcher.readFromDisk(uri);
            // The first URI missing from disk ends the loop, and later URIs are not loaded, yet
            // the callback still runs.
            if(bmp == null) {
                SdkLog.warningRelease(TAG, String.format(STRINGS[0], uri));
                break;
            }
            storeBitmap(uri, bmp);
        }

        callback.run();
    }

    /**
     * Each call returns a new resolver bound to this loader.
     */
    public DrawableResolver createResolver() {
        return new CachedDrawableResolver(this, null);
    }

    /**
     * Returns whether the bitmaps for all the conditions are cached in memory.
     */
    public synchronized boolean areAllCached(List<Condition> conditions) {
        // Resolving here also replaces the URIs collected in the placeholder source. Conditions
        // that yield no URIs count as all cached.
        List<URI> uris = resolveUris(conditions);
        for(URI uri : uris) {
            if(!drawablesByUri.containsKey(uri)) {
                return false;
            }
        }
        return true;
    }
}
