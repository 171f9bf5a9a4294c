/*
 * Flushes the tracer's primary and secondary writers, each while holding that writer's own
 * monitor, so a flush cannot interleave with other code synchronized on the same writer. A null
 * writer is skipped. A flush that throws is logged rather than rethrown, so the second writer is
 * still flushed after the first one fails. flushScheduled is cleared at the end in every case,
 * which allows another flush to be scheduled.
 */
package com.apptimize;

/**
 * Flushes the tracer's writers and clears its pending-flush flag.
 */
class CloseStreamsTask extends FeatureFlags {
    final Tracer owner;
    /**
     * Two log messages, one for each writer, built once in the static initializer.
     */
    final private static String[] logTags;

    CloseStreamsTask(Tracer tracer) {
        this.owner = tracer;
    }

    @Override
    public void run() {
        if (owner.primaryWriter != null) {
            synchronized (owner.primaryWriter) {
                try {
                    owner.primaryWriter.flush();
                } catch (Exception e) {
                    SdkLog.errorRelease(
                        Tracer.tag,
                        logTags[0],
                        e
                    );
                }
            }
        }
        if (owner.secondaryWriter != null) {
            synchronized (owner.secondaryWriter) {
                try {
                    owner.secondaryWriter.flush();
                } catch (Exception e) {
                    SdkLog.errorRelease(
                        Tracer.tag,
                        logTags[1],
                        e
                    );
                }
            }
        }
        owner.flushScheduled = false;
    }

    static {
        // Each character of an entry is XORed with one of five fixed keys, chosen by its index
        // modulo five, and the result is interned.
        String[] s = new String[2];
        String[] encoded = { "", "" };

        for (int i = 0; i < encoded.length; i++) {
            char ac[] = encoded[i].toCharArray();
            for (int l = 0; l < ac.length; l++) {
                char c1;
                switch (l % 5) {
                case 0:
                    c1 = '!';
                    break;

                case 1:
                    c1 = '|';
                    break;

                case 2:
                    c1 = '\027';
                    break;

                case 3:
                    c1 = '\r';
                    break;

                default:
                    c1 = 'O';
                    break;
                }
                ac[l] = (char)(ac[l] ^ c1);
            }
            s[i] = (new String(ac)).intern();
        }
        logTags = s;
    }
}
