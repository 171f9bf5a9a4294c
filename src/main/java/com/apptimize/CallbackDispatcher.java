/*
 * Runs a completion callback once the data a variant needs is ready. Metadata that is not
 * MetaDataV4 runs the callback at once. For MetaDataV4, the keys come from the settings snapshot
 * for the variant's revision and are marked pending on the hub. Keys not yet in the hub's loaded
 * map are each fetched on the hub's executor, and all these fetches share one countdown.
 * preprocess and preprocessSync differ only in mode: ALWAYS also runs the callback when key
 * collection fails.
 */
package com.apptimize;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;

class CallbackDispatcher implements Preprocessor {
    private static final String logTag = decode("");
    final ProviderHub  hub;

    @Override
    public void preprocess(MetaData variant, FeatureFlags callback) {
        this.dispatch(variant, callback, Mode.DEFAULT);
    }

    private SettingsSnapshot findProvider(MetaData variant) {
        // Looks up the snapshot for the variant's own revision through the hub's engine callback.
        return this.hub.engineCallback.get().forRevision(variant.getRevision());
    }

    private void fetchAsync(String key, Callback callback) {
        this.hub.executor.submit(new FetchUrlTask(this, key, callback));
    }

    private void dispatch(MetaData variant, Flags callback, Mode mode) {
        boolean enabled = BuildFlags.enabled;

        if(!(variant instanceof MetaDataV4)) {
            callback.run();
        } else {
            Set keys;
            try {
                keys = ProviderHub.collectKeys((MetaDataV4)variant, this.findProvider(variant));
            } catch (ConfigException e) {
                SdkLog.warningRelease(ProviderHub.TAG, logTag, e);
                // When key collection fails, only ALWAYS mode still completes the callback; in
                // DEFAULT mode it is dropped and nothing is fetched.
                if(mode == Mode.ALWAYS) {
                    callback.run();
                }
                return;
            }

            ProviderHub.addPending(this.hub, keys);
            // Copies the keys so that removing the loaded ones leaves the original set intact. For
            // keys {a,b,c} with {a} loaded, missing is {b,c}.
            HashSet missing = new HashSet(keys);
            missing.removeAll(this.hub.loaded.keySet());
            if(missing.isEmpty()) {
                callback.run();
                if(!enabled) {
                    return;
                }
            }

            // One counter is shared by every CountdownCallback of this dispatch and starts at the
            // missing count, 2 in the example above.
            AtomicInteger remaining = new AtomicInteger(missing.size());
            Iterator iterator = missing.iterator();

            while(iterator.hasNext()) {
                String key = (String)iterator.next();
                // Each fetch gets its own CountdownCallback, but they all hold the same counter,
                // callback and mode.
                this.fetchAsync(key, new CountdownCallback(this, remaining, callback, mode));
                if(enabled) {
                    return;
                }
            }
        }

    }

    @Override
    public void preprocessSync(MetaData variant, FeatureFlags callback) {
        this.dispatch(variant, callback, Mode.ALWAYS);
    }

    private CallbackDispatcher(ProviderHub hub) {
        this.hub = hub;
    }

    /**
     * The marker argument is accepted but not stored, so it only changes which constructor can be
     * called.
     */
    CallbackDispatcher(ProviderHub hub, AccessMarker marker) {
        this(hub);
    }

    // Reverses the XOR obfuscation applied to the string constants.
    private static String decode(String value) {
        char[] chars = value.toCharArray();
        int index = 0;
        while (index < chars.length) {
            int mask;
            // The mask repeats every five characters, so index 5 is XORed with the same mask as
            // index 0.
            switch (index % 5) {
                case 0:
                    mask = 122;
                    break;
                case 1:
                    mask = 59;
                    break;
                case 2:
                    mask = 108;
                    break;
                case 3:
                    mask = 49;
                    break;
                default:
                    mask = 5;
                    break;
            }
            chars[index] = (char) (chars[index] ^ mask);
            index++;
        }
        // Interning makes equal decoded results share a single String instance.
        return new String(chars).intern();
    }
}
