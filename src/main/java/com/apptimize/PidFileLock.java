/*
 * Holds an exclusive lock on a file while its output stream stays open, and writes the current
 * process id into that file. release closes the stream, which ends the lock, so it must follow a
 * successful acquire.
 */
package com.apptimize;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;

public class PidFileLock extends AbstractFileLock {
    private FileOutputStream stream;
    private File file;

    public PidFileLock(File file) {
        this.file = file;
    }

    @Override
    public void acquire() {
        try {
            // Opening the stream truncates the file, and lock() blocks until no other process
            // holds a lock on it.
            stream = new FileOutputStream(file);
            stream.getChannel().lock();
            // The writer is only flushed, because closing it would close the stream and drop the
            // lock.
            OutputStreamWriter writer = new OutputStreamWriter(stream);
            writer.write(String.valueOf(android.os.Process.myPid()));
            writer.flush();
        } catch (Throwable thrown) {
            // Any failure, checked or not, is rethrown without a throws clause.
            throw sneakyThrow(thrown);
        }
    }

    @Override
    public void release() throws IOException {
        // If acquire never succeeded, or release already ran, this logs and returns instead of
        // throwing.
        if (stream == null) {
            SdkLog.error(tag, unlockWarning);
            return;
        }
        stream.close();
        // Clearing the field sends a second release down the logging path above.
        stream = null;
    }

    // rethrows a checked exception without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    private static final String unlockWarning;
    static {
        char[] array = "".toCharArray();
        for (int index = 0, length = array.length; index < length; ++index) {
            int x = 0;
            switch (index % 5) {
                case 0:  x = 112; break;
                case 1:  x = 49; break;
                case 2:  x = 7; break;
                case 3:  x = 36; break;
                default: x = 2; break;
            }
            array[index] ^= x;
        }
        unlockWarning = new String(array).intern();
    }
}
