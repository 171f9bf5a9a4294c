/*
 * Turns a hooked call carrying an event name and a JSONObject into a dispatched event. The object
 * is converted to a map, and the event goes to the router's dispatcher with this handler's fixed
 * source. A conversion failure is logged, and the event is still dispatched with an empty map. The
 * static block builds the log message once, at class load.
 */
package com.apptimize;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Dispatches an event named by the first argument with the
 * attributes converted from the JSONObject given as the second.
 */
class JsonAttributeEventHandler extends MethodHandler {
    
    final EventRouter router;
    final EventSource source;
    private static final String message;

    JsonAttributeEventHandler(EventRouter router, EventSource source)
    {
        this.router = router;
        this.source = source;
    }

    @Override
    public void invoke(Method method, Object receiver, Object[] args)
    {
        String name = (String) args[0];
        // Starts as an empty map, so a null second argument or a failed conversion still
        // dispatches with no properties.
        Map props = new HashMap<String, Object>();

        if (args[1] != null) {
            try {
                props = JsonUtils.toMap((JSONObject) args[1]);
            } catch (JSONException e) {
                SdkLog.info(EventRouter.logTag, message, e);
            }
        }
        
        /*
         * Dispatch the event with the converted properties
         */
        router.dispatcher.dispatch(name, source, props);
    }
    
    static {
        {
            String s = "";

            // Decode the obfuscated message
            {
                char[] c = s.toCharArray();
                for (int i = 0; i < c.length; i++) {
                    // Each character is XORed with one of five constants chosen by its index
                    // modulo 5, so index 7 uses the third constant.
                    switch (i % 5) {
                    case 0:
                        c[i] ^= (char) 0x0011;
                    break;
                    case 1:
                        c[i] ^= (char) 0x0078;
                    break;
                    case 2:
                        c[i] ^= (char) 0x0061;
                    break;
                    case 3:
                        c[i] ^= (char) 0x0028;
                    break;
                    case 4:
                        c[i] ^= (char) 0x001c;
                    break;
                    }
                }
                s = new String(c).intern();
            }

            message = s;
        }
    }

}
