/*
 * Fills in LOCAL attributes from a JSONObject argument without overwriting any that are already
 * set. The object is converted to a String-typed map and compared key by key against the
 * dispatcher's current LOCAL map, and each missing key is dispatched on its own. A JSONException
 * is logged and ends the call.
 */
package com.apptimize;

import java.lang.reflect.Method;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Adds the attributes of a JSONObject that are not already set locally.
 */
class MergeAttributesHandler extends MethodHandler {
    
    final EventRouter router;
    private static final String message;

    MergeAttributesHandler(EventRouter router)
    {
        this.router = router;
    }

    @Override
    public void invoke(Method method, Object receiver, Object[] args)
    {
        int mode = EventRouter.mode;
        JSONObject data = (JSONObject) args[0];
        try {
            Map values = JsonMaps.toTypedMap(JsonUtils.toMap(data), String.class);
            // Example: with LOCAL holding {a:"1"} and data {a:"2", b:"3"}, only b is dispatched,
            // so a keeps "1".
            Map existing = router.dispatcher.get(EventType.LOCAL);
            for (Object item : values.entrySet()) {
                Map.Entry entry = (Map.Entry) item;
                if (!existing.containsKey(entry.getKey())) {
                    // Only dispatch entry if it is not already present in state
                    router.dispatcher.dispatch(EventType.LOCAL, (String) entry.getKey(), entry.getValue());
                }
                // With EventRouter.mode nonzero, the loop stops after the first entry, whether or
                // not that entry was dispatched.
                if (mode != 0)
                    break;
            }
        } catch (JSONException e) {
            SdkLog.info(EventRouter.logTag, message, e);
        }
    }
    
    static {
        {
            String s = "";

            // Decode the obfuscated message
            {
                char[] c = s.toCharArray();
                // The index-modulo-5 XOR turns the stored characters into the log message used by
                // the catch block.
                for (int i = 0; i < c.length; i++) {
                    switch (i % 5) {
                    case 0:
                        c[i] ^= (char) 0x0013;
                    break;
                    case 1:
                        c[i] ^= (char) 0x003a;
                    break;
                    case 2:
                        c[i] ^= (char) 0x0056;
                    break;
                    case 3:
                        c[i] ^= (char) 0x0045;
                    break;
                    case 4:
                        c[i] ^= (char) 0x005f;
                    break;
                    }
                }
                s = new String(c).intern();
            }

            message = s;
        }
    }

}
