/*
 * Installs hooks on View and AdapterView methods when it is constructed, so each hook can reach
 * this installer and its factory and scheduler. Each method is looked up by its name from a
 * decoded string table and registered only if no hook is present yet.
 */
package com.apptimize;

import android.view.View;
import android.widget.AdapterView;

public class ViewHookInstaller {
    ViewWrapperFactory factory;
    ActivityTracker scheduler;
    private static final String[] strings = { decode(""), decode(""), decode(""), decode("") };
    static final String tag = ViewHookInstaller.class.getSimpleName();

    // Decodes an obfuscated string literal by XOR-ing each character with a repeating key.
    private static String decode(String encoded) {
        char[] chars = encoded.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 8;
                    break;
                case 1:
                    key = 126;
                    break;
                case 2:
                    key = 18;
                    break;
                case 3:
                    key = 57;
                    break;
                default:
                    key = 31;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }

    public ViewHookInstaller(ViewWrapperFactory factory) {
        this.factory = factory;
        // The scheduler is taken from the factory before the hooks that may use it are registered.
        this.scheduler = factory.getScheduler();
        registerHooks();
    }

    private void registerHooks() {
        // All three lookups share one try, so if one method is missing the later ones are skipped.
        try {
            Bootstrap.addHookIfAbsent(View.class.getMethod(strings[2]), new ViewMethodHook(this));
            // Looks up the AdapterView method that takes a View, an int and a long.
            Bootstrap.addHookIfAbsent(AdapterView.class.getMethod(strings[0], View.class, int.class, long.class),
                    new AdapterViewMethodHook(this));
            Bootstrap.addHookIfAbsent(View.class.getMethod(strings[1]), new ViewMethodHook(this));
        } catch (NoSuchMethodException e) {
            // The fourth decoded string is the warning message.
            SdkLog.warning(tag, strings[3], e);
        }
    }
}
