/*
 * JSON object that describes one variant. The constructor stores its arguments and then writes the
 * variant id, label and details, computing the label and details from the given settings snapshot.
 */
package com.apptimize;

import org.json.JSONObject;

class VariantJson extends JSONObject {
	final ClientMessenger owner;
	final Long variantId;
	final Variant variant;
	final SettingsSnapshot state;
	
    VariantJson(ClientMessenger owner, Long variantId, final Variant variant, SettingsSnapshot settingsState) {
    	super();
    	
    	this.owner = owner;
    	this.variantId = variantId;
    	this.variant = variant;
    	this.state = settingsState;
    	
        // variantId is unboxed here, so it must be non-null; a null id throws before any key is
        // written.
        this.put(strings[1], this.variantId.longValue());
        this.put(strings[0], this.variant.getLabel(this.state));
        this.put(strings[2], this.variant.getDetails(this.state));
    }
    
	private static final String[] strings;

    // Decodes the string table.
    static {
        // Keys are decoded once at class load with the same five-position key cycle as the other
        // tables; index 1 holds the id key, 0 the label key and 2 the details key.
        final String[] encoded = { "", "", "" };
        final String[] ss = new String[encoded.length];

        for (int n = 0; n < encoded.length; n++) {
            char[] cs = encoded[n].toCharArray();
            for (int i = 0; i < cs.length; i++) {
                cs[i] ^= (i % 5) == 0 ? 121 :
                         (i % 5) == 1 ? 125 :
                         (i % 5) == 2 ? 117 :
                         (i % 5) == 3 ? 61 : 72;
            }
            ss[n] = new String(cs).intern();
        }
        strings =	ss;
    }
}
