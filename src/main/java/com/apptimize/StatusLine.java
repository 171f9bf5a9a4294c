/*
 * Holds a status code and a reason phrase, and parses them from a status-line string. parse looks
 * for one of two accepted prefixes, which fixes where the three-character code starts, then reads
 * the code and an optional reason after a single space. Each rejection is a ProtocolException
 * whose message joins a table entry with the input, and it is rethrown unchecked. toString prints
 * only the code and the reason, not the prefix.
 */
package com.apptimize;

import java.net.ProtocolException;

public final class StatusLine {
    /**
     * Any int and any reasonPhrase, including null, are accepted here, though parse itself never
     * passes null.
     */
    public StatusLine(int statusCode, String reasonPhrase) {
        this.statusCode = statusCode;
        this.reasonPhrase = reasonPhrase;
    }

    public static StatusLine parse(String statusLine) {
        try {
            // Null input gives null rather than an exception, so callers must check the result.
            if (statusLine == null)
                return null;

            int codeStart;
            // The first prefix needs at least 9 chars with a space at index 8, which puts the code
            // at index 9. The second prefix puts it at index 4. A line matching neither is
            // rejected with entry 5.
            if (statusLine.startsWith(strings[2])) {
                if (statusLine.length() < 9 || statusLine.charAt(8) != ' ')
                    throw new ProtocolException(strings[1] + statusLine);
                codeStart = 9;
            } else if (statusLine.startsWith(strings[4])) {
                codeStart = 4;
            } else
                throw new ProtocolException(strings[5] + statusLine);

            // Example: with codeStart 9 the line needs at least 12 chars, and chars 9 to 11 hold
            // the code.
            if (statusLine.length() < codeStart + 3)
                throw new ProtocolException(strings[6] + statusLine);

            int statusCode;
            String reasonPhrase;
            try {
                // parseInt also takes a leading sign, so a three-char field such as "-42" yields
                // -42 instead of failing.
                statusCode = Integer.parseInt(statusLine.substring(codeStart, codeStart + 3));
                // The reason stays empty when the line ends right after the code.
                reasonPhrase = "";
            } catch (NumberFormatException e) {
                throw new ProtocolException(strings[3] + statusLine);
            }

            // Any extra text must start with one space, and everything after that space, further
            // spaces included, becomes the reason. For example, with the code at 9 in a 16-char
            // line, the reason is chars 13 to 15.
            if (statusLine.length() > codeStart + 3) {
                if (statusLine.charAt(codeStart + 3) != ' ')
                    throw new ProtocolException(strings[0] + statusLine);
                reasonPhrase = statusLine.substring(codeStart + 4);
            }

            return new StatusLine(statusCode, reasonPhrase);
        } catch (Throwable thrown) {
            // ProtocolException is checked, so it is rethrown unchecked and parse needs no throws
            // clause.
            throw sneakyThrow(thrown);
        }
    }

    public String toString() {
        StringBuilder statusLine = new StringBuilder();
        statusLine.append(statusCode);
        // A null reason prints the code alone, while an empty one still adds a trailing space, as
        // in "200 ".
        if (reasonPhrase != null) {
            statusLine.append(' ').append(reasonPhrase);
        }
        return statusLine.toString();
    }

    public final int statusCode;
    public final String reasonPhrase;

    private static final String[] strings;
    // decodes the obfuscated string table
    static {
        // The table has seven entries: 0, 1, 3, 5 and 6 begin ProtocolException messages, and 2
        // and 4 are the two accepted line prefixes.
        String[] table = new String[7];
        int stringCount = 0;

        char[] array = "".toCharArray();
        for (int index = 0, length = array.length; index < length; ++index) {
            int x = 0;
            switch (index % 5) {
                case 0:  x = 79; break;
                case 1:  x = 72; break;
                case 2:  x = 72; break;
                case 3:  x = 4; break;
                default: x = 49; break;
            }
            array[index] ^= x;
        }
        table[stringCount++] = new String(array).intern();

        array = "".toCharArray();
        for (int index = 0, length = array.length; index < length; ++index) {
            int x = 0;
            switch (index % 5) {
                case 0:  x = 79; break;
                case 1:  x = 72; break;
                case 2:  x = 72; break;
                case 3:  x = 4; break;
                default: x = 49; break;
            }
            array[index] ^= x;
        }
        table[stringCount++] = new String(array).intern();

        array = "".toCharArray();
        for (int index = 0, length = array.length; index < length; ++index) {
            int x = 0;
            switch (index % 5) {
                case 0:  x = 79; break;
                case 1:  x = 72; break;
                case 2:  x = 72; break;
                case 3:  x = 4; break;
                default: x = 49; break;
            }
            array[index] ^= x;
        }
        table[stringCount++] = new String(array).intern();

        array = "".toCharArray();
        for (int index = 0, length = array.length; index < length; ++index) {
            int x = 0;
            switch (index % 5) {
                case 0:  x = 79; break;
                case 1:  x = 72; break;
                case 2:  x = 72; break;
                case 3:  x = 4; break;
                default: x = 49; break;
            }
            array[index] ^= x;
        }
        table[stringCount++] = new String(array).intern();

        array = "".toCharArray();
        for (int index = 0, length = array.length; index < length; ++index) {
            int x = 0;
            switch (index % 5) {
                case 0:  x = 79; break;
                case 1:  x = 72; break;
                case 2:  x = 72; break;
                case 3:  x = 4; break;
                default: x = 49; break;
            }
            array[index] ^= x;
        }
        table[stringCount++] = new String(array).intern();

        array = "".toCharArray();
        for (int index = 0, length = array.length; index < length; ++index) {
            int x = 0;
            switch (index % 5) {
                case 0:  x = 79; break;
                case 1:  x = 72; break;
                case 2:  x = 72; break;
                case 3:  x = 4; break;
                default: x = 49; break;
            }
            array[index] ^= x;
        }
        table[stringCount++] = new String(array).intern();

        array = "".toCharArray();
        for (int index = 0, length = array.length; index < length; ++index) {
            int x = 0;
            switch (index % 5) {
                case 0:  x = 79; break;
                case 1:  x = 72; break;
                case 2:  x = 72; break;
                case 3:  x = 4; break;
                default: x = 49; break;
            }
            array[index] ^= x;
        }
        table[stringCount++] = new String(array).intern();

        strings = table;
    }

    // rethrows a checked exception without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
