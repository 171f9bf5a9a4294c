/*
 * Applies SERVER attribute changes carried in a JSONObject that the first argument holds in a
 * private field, which is found by reflection under a name taken from the keys table. Depending on
 * which keys the object has, it dispatches a map of added values, then dispatches a map of keys
 * set to null, then flushes the SERVER set. A missing field, an inaccessible field and bad JSON
 * are each logged with their own message and stop the steps that remain. A null first argument
 * does nothing.
 */
package com.apptimize;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads a JSON object from a private field of the first argument and
 * applies the attributes it adds or removes.
 */
class SettingsHandler extends MethodHandler {
    
    final EventRouter router;
    /**
     * Nine strings filled by the static block. Indexes 6, 7, 3, 1, 8 and 2 name the field and the
     * JSON keys, and indexes 0, 4 and 5 are the log messages for the three catch blocks.
     */
    private static final String[] keys;
    
    SettingsHandler(EventRouter router)
    {
        this.router = router;
    }

    @Override
    public void invoke(Method method, Object receiver, Object[] args)
    {
        // Read once, so every step of this call sees the same mode value.
        int mode = EventRouter.mode;
        // A null argument is skipped silently, with no dispatch and no log entry.
        if (args[0] != null) {
            try {
                /*
                 * Read the JSON object held in a private field
                 * of the argument.
                 */
                Field configField = args[0].getClass().getDeclaredField(keys[6]);
                configField.setAccessible(true);
                // getDeclaredField searches only the argument's own class, so a field inherited
                // from a superclass raises NoSuchFieldException; setAccessible lets get read the
                // non-public field.
                JSONObject config = (JSONObject)configField.get(args[0]);
                
                /*
                 * Set the attributes it adds, if present
                 */
                if (config.has(keys[7])) {
                    // The whole nested object is converted to a String-typed map and dispatched in
                    // a single call as SERVER values. getJSONObject throws JSONException if that
                    // key is missing or does not hold an object.
                    Map map = JsonMaps.toTypedMap(JsonUtils.toMap(config.getJSONObject(keys[3])), String.class);
                    router.dispatcher.dispatch(EventType.SERVER, map);
                }
                
                /*
                 * Dispatch the attributes it removes as a mapping
                 * of keys to null values
                 */
                if (config.has(keys[1])) {
                    // Only this map's keys matter, because each value is replaced with null before
                    // the dispatch.
                    Map map = JsonMaps.toTypedMap(JsonUtils.toMap(config.getJSONObject(keys[8])), String.class);
                    for (String key : (Set<String>) map.keySet()) {
                        // Example: in mode 0, a nested object {a:"x", b:"y"} is dispatched as
                        // {a:null, b:null}.
                        map.put(key, null);
                        // With EventRouter.mode nonzero, only the first key is nulled, yet the
                        // whole map is still dispatched, so the later keys keep their converted
                        // values.
                        if (mode != 0)
                            break;
                    }
                    // Sent in one call after the loop, so the dispatcher receives every nulled key
                    // together.
                    router.dispatcher.dispatch(EventType.SERVER, map);
                }
                
                /*
                 * Clear the attributes when the object asks for it
                 */
                if (config.has(keys[2])) {
                    // Runs after any add or remove dispatch in the same call, so it is the last
                    // change applied.
                    router.dispatcher.flush(EventType.SERVER);
                }
            } catch (NoSuchFieldException nsfe) {
                // The field lookup fails before any step runs, so nothing has been dispatched.
                SdkLog.info(EventRouter.logTag,keys[0],nsfe);
            } catch (IllegalAccessException iae){
                SdkLog.info(EventRouter.logTag,keys[4],iae);
            } catch (JSONException je) {
                // A JSONException can come from the add step or the remove step, so an add may
                // already have been dispatched when the remove step fails.
                SdkLog.info(EventRouter.logTag,keys[5],je);
            }
        }
    }
    
    static {
        {
            // One slot for each index that invoke uses; each block below fills one slot from its
            // own characters.
            String[] s = new String[9];

            // Decode the obfuscated strings
            {
                // Every block applies the same XOR, with index i using the constant for i % 5, and
                // interns the result.
                char[] c = "".toCharArray();
                for (int i = 0; i < c.length; i++) {
                    switch (i % 5) {
                    case 0:
                        c[i] ^= (char) 0x0027;
                    break;
                    case 1:
                        c[i] ^= (char) 0x0063;
                    break;
                    case 2:
                        c[i] ^= (char) 0x000c;
                    break;
                    case 3:
                        c[i] ^= (char) 0x0054;
                    break;
                    case 4:
                        c[i] ^= (char) 0x0018;
                    break;
                    }
                }
                // Slot 0 is the log message for a missing field.
                s[0] = new String(c).intern();
            }

            {
                char[] c = "".toCharArray();
                for (int i = 0; i < c.length; i++) {
                    switch (i % 5) {
                    case 0:
                        c[i] ^= (char) 0x0027;
                    break;
                    case 1:
                        c[i] ^= (char) 0x0063;
                    break;
                    case 2:
                        c[i] ^= (char) 0x000c;
                    break;
                    case 3:
                        c[i] ^= (char) 0x0054;
                    break;
                    case 4:
                        c[i] ^= (char) 0x0018;
                    break;
                    }
                }
                // Slot 1 is the key whose presence triggers the remove step.
                s[1] = new String(c).intern();
            }

            {
                char[] c = "".toCharArray();
                for (int i = 0; i < c.length; i++) {
                    switch (i % 5) {
                    case 0:
                        c[i] ^= (char) 0x0027;
                    break;
                    case 1:
                        c[i] ^= (char) 0x0063;
                    break;
                    case 2:
                        c[i] ^= (char) 0x000c;
                    break;
                    case 3:
                        c[i] ^= (char) 0x0054;
                    break;
                    case 4:
                        c[i] ^= (char) 0x0018;
                    break;
                    }
                }
                // Slot 2 is the key that triggers the SERVER flush.
                s[2] = new String(c).intern();
            }

            {
                char[] c = "".toCharArray();
                for (int i = 0; i < c.length; i++) {
                    switch (i % 5) {
                    case 0:
                        c[i] ^= (char) 0x0027;
                    break;
                    case 1:
                        c[i] ^= (char) 0x0063;
                    break;
                    case 2:
                        c[i] ^= (char) 0x000c;
                    break;
                    case 3:
                        c[i] ^= (char) 0x0054;
                    break;
                    case 4:
                        c[i] ^= (char) 0x0018;
                    break;
                    }
                }
                // Slot 3 is the key whose nested object the add step reads.
                s[3] = new String(c).intern();
            }

            {
                char[] c = "".toCharArray();
                for (int i = 0; i < c.length; i++) {
                    switch (i % 5) {
                    case 0:
                        c[i] ^= (char) 0x0027;
                    break;
                    case 1:
                        c[i] ^= (char) 0x0063;
                    break;
                    case 2:
                        c[i] ^= (char) 0x000c;
                    break;
                    case 3:
                        c[i] ^= (char) 0x0054;
                    break;
                    case 4:
                        c[i] ^= (char) 0x0018;
                    break;
                    }
                }
                // Slot 4 is the log message for an inaccessible field.
                s[4] = new String(c).intern();
            }

            {
                char[] c = "".toCharArray();
                for (int i = 0; i < c.length; i++) {
                    switch (i % 5) {
                    case 0:
                        c[i] ^= (char) 0x0027;
                    break;
                    case 1:
                        c[i] ^= (char) 0x0063;
                    break;
                    case 2:
                        c[i] ^= (char) 0x000c;
                    break;
                    case 3:
                        c[i] ^= (char) 0x0054;
                    break;
                    case 4:
                        c[i] ^= (char) 0x0018;
                    break;
                    }
                }
                // Slot 5 is the log message for a JSON failure.
                s[5] = new String(c).intern();
            }

            {
                char[] c = "".toCharArray();
                for (int i = 0; i < c.length; i++) {
                    switch (i % 5) {
                    case 0:
                        c[i] ^= (char) 0x0027;
                    break;
                    case 1:
                        c[i] ^= (char) 0x0063;
                    break;
                    case 2:
                        c[i] ^= (char) 0x000c;
                    break;
                    case 3:
                        c[i] ^= (char) 0x0054;
                    break;
                    case 4:
                        c[i] ^= (char) 0x0018;
                    break;
                    }
                }
                // Slot 6 is the name of the private field read from the argument.
                s[6] = new String(c).intern();
            }

            {
                char[] c = "".toCharArray();
                for (int i = 0; i < c.length; i++) {
                    switch (i % 5) {
                    case 0:
                        c[i] ^= (char) 0x0027;
                    break;
                    case 1:
                        c[i] ^= (char) 0x0063;
                    break;
                    case 2:
                        c[i] ^= (char) 0x000c;
                    break;
                    case 3:
                        c[i] ^= (char) 0x0054;
                    break;
                    case 4:
                        c[i] ^= (char) 0x0018;
                    break;
                    }
                }
                // Slot 7 is the key whose presence triggers the add step.
                s[7] = new String(c).intern();
            }

            {
                char[] c = "".toCharArray();
                for (int i = 0; i < c.length; i++) {
                    switch (i % 5) {
                    case 0:
                        c[i] ^= (char) 0x0027;
                    break;
                    case 1:
                        c[i] ^= (char) 0x0063;
                    break;
                    case 2:
                        c[i] ^= (char) 0x000c;
                    break;
                    case 3:
                        c[i] ^= (char) 0x0054;
                    break;
                    case 4:
                        c[i] ^= (char) 0x0018;
                    break;
                    }
                }
                // Slot 8 is the key whose nested object gives the remove step its keys.
                s[8] = new String(c).intern();
            }

            // Assigned only after all nine slots are filled, so the final static field is set
            // exactly once.
            keys = s;
        }
    }

}
