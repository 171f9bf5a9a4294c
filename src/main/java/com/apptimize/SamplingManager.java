/*
 * Decides which sampling level this install runs at and exposes it through static queries.
 * updateState must run first: it loads into cachedState any level fixed by SdkConfig or stored in
 * a file, then derives state from the rollout policy, the cached level and the app key parsed as a
 * UUID. isInBucket maps that UUID to a number in [0, 1] and compares it with each level's
 * fraction. Until updateState runs, state stays UNSET, and every query reads that shared static
 * field.
 */
package com.apptimize;

import android.content.Context;

import java.io.File;
import java.util.UUID;

public class SamplingManager {
    /**
     * Result of the last updateState; UNSET until the first call.
     */
    private static SamplingLevel state;
    private static SamplingLevel cachedState;

    // XOR-masked literals, unmasked once at class load
    private static final String[] STRINGS = {
            decode(""),
            decode(""),
            decode(""),
            decode(""),
            decode(""),
            decode("")
    };

    private static final String logTag = SamplingManager.class.getSimpleName();

    static {
        SamplingManager.state = SamplingLevel.UNSET;
        SamplingManager.cachedState = SamplingLevel.UNSET;
    }

    /**
     * XORs each char with a key picked by its index modulo 5, so index 0 uses 99 and index 6 uses
     * 11.
     */
    private static String decode(String masked) {
        char[] chars = masked.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 99;
                    break;
                case 1:
                    key = 11;
                    break;
                case 2:
                    key = 18;
                    break;
                case 3:
                    key = 125;
                    break;
                default:
                    key = 25;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }

    public static void updateState(Context context, String appKey, RolloutPolicy policy) {
        // Set before anything can return, so an app key that is not a UUID leaves the level at
        // DEFAULT.
        SamplingManager.state = SamplingLevel.DEFAULT;
        loadCachedState(context);
        UUID uuid;
        try {
            uuid = UUID.fromString(appKey);
        } catch (Exception e) {
            return;
        }
        // When bucketing is skipped, a cached level still wins; otherwise the policy's enabled
        // flag alone decides.
        if (policy.skipsBucketing()) {
            if (cachedState != SamplingLevel.UNSET) {
                SamplingManager.state = cachedState;
            } else if (policy.isEnabled()) {
                SamplingManager.state = SamplingLevel.ENABLED;
            } else {
                SamplingManager.state = SamplingLevel.DEFAULT;
            }
        } else if (cachedState != SamplingLevel.UNSET) {
            SamplingManager.state = cachedState;
        } else if (policy.isEnabled()) {
            // An enabled policy yields ENABLED or DISABLED, and an ENABLED install may then be
            // promoted to READY by a second bucket check on the same UUID.
            if (isInBucket(uuid, SamplingLevel.ENABLED)) {
                SamplingManager.state = SamplingLevel.ENABLED;
            } else {
                SamplingManager.state = SamplingLevel.DISABLED;
            }
            if (SamplingManager.state == SamplingLevel.ENABLED) {
                if (isInBucket(uuid, SamplingLevel.READY)) {
                    SamplingManager.state = SamplingLevel.READY;
                }
            }
        } else if (isInBucket(uuid, SamplingLevel.LIMITED)) {
            SamplingManager.state = SamplingLevel.LIMITED;
        } else if (isInBucket(uuid, SamplingLevel.READY)) {
            SamplingManager.state = SamplingLevel.READY;
        }
        SdkLog.debugQuiet(SamplingManager.logTag, STRINGS[5] + SamplingManager.state.getValue());
    }

    public static int getState() {
        return SamplingManager.state.getValue();
    }

    /**
     * READY counts as enabled too.
     */
    public static boolean isEnabled() {
        return (SamplingManager.state == SamplingLevel.ENABLED || SamplingManager.state == SamplingLevel.READY);
    }

    public static boolean isLimited() {
        return SamplingManager.state == SamplingLevel.LIMITED;
    }

    public static boolean isReady() {
        return SamplingManager.state == SamplingLevel.READY;
    }

    /**
     * Creates a uniform distribution from 0 to 1 and compares it
     * against the sampling threshold to put installs in a sample.
     * Only the low 28 bits of the least significant 64 bits are used.
     */
    private static boolean isInBucket(UUID uuid, SamplingLevel level) {
        // A cached level equal to the one asked about counts as a match without sampling.
        if (SamplingManager.cachedState == level) {
            return true;
        } else {
            // The mask keeps values 0 to 268435455, so dividing by that maximum gives [0, 1]; low
            // bits 0x8000000 give about 0.500000002, which fails a fraction of 0.5.
            return ((uuid.getLeastSignificantBits() & 0xfffffffL) / 268435455.0) < level.getFraction();
        }
    }

    private static void loadCachedState(Context context) {
        // A level set in SdkConfig overrides the stored file.
        if (SdkConfig.state != SamplingLevel.UNSET) {
            SamplingManager.cachedState = SdkConfig.state;
            SdkLog.debugQuiet(SamplingManager.logTag, STRINGS[3] + SamplingManager.cachedState.getValue());
            return;
        }
        SamplingManager.cachedState = SamplingLevel.UNSET;
        // Starts from UNSET's value, so an absent or unparsable file leaves cachedState UNSET.
        long lastSamplingLevel = SamplingManager.cachedState.getValue();
        String storedLevel = JsonMaps.readFileToString(new File(STRINGS[4], STRINGS[0]));
        if (storedLevel != null) {
            try {
                lastSamplingLevel = Long.parseLong(storedLevel);
            } catch (Exception ex) {
                SdkLog.error(SamplingManager.logTag, STRINGS[1] + storedLevel, ex);
            }
        }
        // A stored number that matches no level also leaves UNSET.
        for (SamplingLevel level : SamplingLevel.values()) {
            if (level.getValue() == lastSamplingLevel) {
                SamplingManager.cachedState = level;
                break;
            }
        }
        // Logged only when the read returned text.
        if (storedLevel != null) {
            SdkLog.debugQuiet(SamplingManager.logTag, STRINGS[2] + SamplingManager.cachedState.getValue());
        }
    }
}
