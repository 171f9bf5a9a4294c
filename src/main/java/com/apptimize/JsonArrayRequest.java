/*
 * Fetches a JSON array. The constructor formats the request path from a pattern, the device id, a
 * random number and a path, and takes the MIME type from a static two-entry string table. parse
 * hands the response stream to the ApiClient's array parser.
 */
package com.apptimize;

import java.io.InputStream;

import org.json.JSONArray;

/** Request whose response stream is parsed as a JSON array. */
class JsonArrayRequest extends StreamReader<JSONArray> {

    final ApiClient configParser;


    public JsonArrayRequest(final ApiClient configParser, final String pipeline, final String deviceId, String path) {
        super(configParser, null);
        this.configParser = configParser;
        // Casting to long before Math.abs keeps the number non-negative even for
        // Integer.MIN_VALUE, whose int absolute value stays negative.
        contentType = String.format(pipeline, deviceId,  Math.abs((long) configParser.random.nextInt()), path);
        mimeType = strings[1];
        SdkLog.debug(ApiClient.tag, strings[0] +contentType);
    }

    @Override
    public JSONArray parse(InputStream is) {
        return configParser.parseArray(is);
    }

    /**
     * Filled by the static initializer before any constructor can run; index 0 prefixes the debug
     * log and index 1 becomes the MIME type.
     */
    private static final String[] strings;

    static {
        // Decode the string table
        String[] buf = new String[2];
        int bufl = 0;
        String cur = "";
        int state = -1;
        // Makes two passes: the first stores into buf[0] and sets state to 0, and the second
        // stores into buf[1] and assigns buf to strings.
        while (true) {
            char[] chars = cur.toCharArray();
            int charsl = chars.length;
            int curi = 0;
            int remaining = charsl - 0;
            // The !gt test only forces the first step for a one-character string; otherwise the
            // loop walks every character, XORing each with one of five values picked by position
            // modulo 5.
            boolean gt = (charsl != 1);
            while (!gt || remaining > curi) {
                switch (curi % 5) {
                    case 0: chars[curi + 0] = (char) (chars[curi + 0] ^ 63); break;
                    case 1: chars[curi + 0] = (char) (chars[curi + 0] ^ 52); break;
                    case 2: chars[curi + 0] = (char) (chars[curi + 0] ^ 83); break;
                    case 3: chars[curi + 0] = (char) (chars[curi + 0] ^ 6); break;
                    default: chars[curi + 0] = (char) (chars[curi + 0] ^ 79); break;
                }
                ++curi;
                gt = true;
            }
            cur = new java.lang.String(chars).intern();
            switch (state) {
                case 0: buf[bufl] = cur; strings = buf; break;
                default: buf[bufl] = cur; state = 0; bufl = 1; cur = ""; continue;
            }
            break;
        }
    }
}
