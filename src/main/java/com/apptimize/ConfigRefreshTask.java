/*
 * Runs one of two refresh paths, depending on which constructor built the task. With only a
 * manager, it logs, flushes the engine's pending work and fetches a new config. With a config
 * manager and an environment, it does nothing unless the environment's config is enabled.
 * Otherwise it loads, tries the cache, falls back to defaults when the cache fails, finishes
 * loading and applies the refresh.
 */
package com.apptimize;

/**
 * Handles a config refresh.
 */
class ConfigRefreshTask extends FeatureFlags {
    final private static String message = "".intern();
    final ConfigManager manager;

    final ConfigManager configManager;

    final Environment env;

    ConfigRefreshTask(ConfigManager manager) {
        this.manager = manager;
        this.configManager = null;
        this.env = null;
    }

    ConfigRefreshTask(
            ConfigManager configManager,
            Environment env
    ) {
        this.manager = null;
		this.configManager = configManager;
		this.env = env;
	}

    @Override
    public void run() {
        // env is null only after the one-argument constructor, which also leaves configManager
        // null, so this path must use manager.
        if (env == null) {
            SdkLog.debugRelease(ConfigManager.logTag, message);
            manager.engine.flushPending();
            manager.fetchConfig();
            return;
        }
        if (!env.getConfig().isEnabled()) {
            return;
        }

        configManager.load(RunMode.FULL, true, RunMode.PARTIAL, true, RunMode.CACHED, false);

        boolean cacheState = configManager.tryLoadCache();

        // A failed cache load is logged and replaced by defaults, and the negated cache result is
        // passed to applyRefresh below.
        if (!cacheState) {
            SdkLog.warning(ConfigManager.TAG, LABEL);
            configManager.useDefaults();
        }

        configManager.finishLoad();

        ConfigManager.applyRefresh(configManager, RunMode.FULL, false, RunMode.PARTIAL, !cacheState);
    }

    private static final String LABEL;

    // XOR-decodes the obfuscated label
    static {
        char[] chars = "".toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 5;
                    break;
                case 1:
                    key = 71;
                    break;
                case 2:
                    key = 81;
                    break;
                case 3:
                    key = 29;
                    break;
                default:
                    key = 42;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        LABEL = new String(chars).intern();
    }
}
