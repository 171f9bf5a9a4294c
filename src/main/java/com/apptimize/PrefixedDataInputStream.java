/*
 * Adds to DataInputStream a readFully that allocates an array of the requested length and fills it
 * through repeated reads. It throws IOException with both counts when the stream ends early, using
 * a message format built once at class load.
 */
package com.apptimize;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

public class PrefixedDataInputStream extends DataInputStream {
    private static final String shortReadFormat = decode("");

    // XOR-decodes an obfuscated string constant
    private static String decode(String encoded) {
        char[] chars = encoded.toCharArray();
        for (int index = 0; index < chars.length; index++) {
            int key;
            switch (index % 5) {
                case 0:
                    key = 50;
                    break;
                case 1:
                    key = 104;
                    break;
                case 2:
                    key = 54;
                    break;
                case 3:
                    key = 123;
                    break;
                default:
                    key = 12;
                    break;
            }
            chars[index] = (char) (chars[index] ^ key);
        }
        return new String(chars).intern();
    }

    public PrefixedDataInputStream(InputStream in) {
        super(in);
    }
    public byte[] readFully(int length) throws IOException {
        byte[] data = new byte[length];
        int totalRead = 0;

        // A read can return fewer bytes than asked, so each pass resumes at totalRead. For
        // example, length 10 read as 4 then 6 ends with totalRead 10, and length 0 returns an
        // empty array at once.
        while(totalRead < length) {
            int bytesRead = this.read(data, totalRead, length-totalRead);

            if(bytesRead == -1 && !ClientMessenger.debugFlag) {
                break;
            }

            totalRead += bytesRead;
            // With ClientMessenger.debugFlag set, only one read is made, and the length check
            // below decides the result.
            if(ClientMessenger.debugFlag) {
                break;
            }
        }
        if(totalRead != length) {
            throw new IOException(String.format(shortReadFormat, totalRead, length));
        }
        return data;
    }
}
