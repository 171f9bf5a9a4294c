/*
 * Dispatches a hooked call's event name and JSONObject as an event from EventSource.JSON, with the
 * object converted to a String-typed map. A JSONException from the conversion is logged and skips
 * the dispatch entirely, so no event is sent for that call. The log message is built once, at
 * class load.
 */
package com.apptimize;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Dispatches an event named by the first argument with the
 * attributes of the JSONObject given as the second.
 */
class JsonEventHandler extends MethodHandler {
    
    final EventRouter router;
    private static final String message;

    JsonEventHandler(EventRouter router)
    {
        this.router = router;
    }

    @Override
    public void invoke(Method method, Object receiver, Object[] args)
    {
        String name = (String) args[0];
        JSONObject data = (JSONObject) args[1];

        try {
            // A null JSONObject is not converted; the event is dispatched with this empty map
            // instead.
            Map map = new HashMap<String, Object>();
            if (data != null) {
                map = JsonMaps.toTypedMap(JsonUtils.toMap(data), String.class);
            }

            router.dispatcher.dispatch(name, EventSource.JSON, map);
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
                // Index i uses the constant for i % 5, so indexes 0 and 5 share the same constant,
                // and the result is interned.
                for (int i = 0; i < c.length; i++) {
                    switch (i % 5) {
                    case 0:
                        c[i] ^= (char) 0x0025;
                    break;
                    case 1:
                        c[i] ^= (char) 0x0051;
                    break;
                    case 2:
                        c[i] ^= (char) 0x0027;
                    break;
                    case 3:
                        c[i] ^= (char) 0x001d;
                    break;
                    case 4:
                        c[i] ^= (char) 0x0005;
                    break;
                    }
                }
                s = new String(c).intern();
            }

            message = s;
        }
    }

}
