/*
 * Provides payload helpers: reading and gzip-compressing bytes, RSA-encrypting a string in
 * fixed-size blocks and Base64-encoding it, digesting ID lists, and computing Adler32 checksums of
 * nested values. Checked failures are either rethrown unchecked through sneakyThrow (readAll,
 * gzipCompress) or logged with an empty-string result (rsaEncrypt, digestLists). checksumOf and
 * checksumMap call each other, folding collection elements and map entries with XOR so that
 * iteration order does not change the result. Charset, key, cipher and digest names and the byte
 * format come from the string table at the bottom.
 */
package com.apptimize;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectOutputStream;
import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;
import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.spec.X509EncodedKeySpec;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.SortedSet;
import java.util.TreeSet;
import java.util.zip.Adler32;
import java.util.zip.Checksum;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;

public class PayloadUtils {
    private static final String logTag = PayloadUtils.class.getSimpleName();
    /**
     * Encoded X.509 public key bytes that rsaEncrypt turns into the encryption key.
     */
    public static final byte[] publicKey = new byte[0];

    /**
     * Copies the stream in 4096-byte chunks until read returns -1 and returns the collected bytes.
     * The finally block closes the stream and buffer even when a read fails, and any Throwable,
     * checked IOException included, leaves as an unchecked throw through sneakyThrow.
     */
    public static byte[] readAll(InputStream stream) {
        try {
            int bytesRead;
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            try {
                byte[] buffer = new byte[4096];
                while (true) {
                    bytesRead = stream.read(buffer);
                    if (bytesRead != -1) {
                        baos.write(buffer, 0, bytesRead);
                    } else {
                        stream.close();
                        return baos.toByteArray();
                    }
                }
            } finally {
                stream.close();
                baos.close();
            }
        } catch (Throwable th) {
            throw sneakyThrow(th);
        }
    }

    /**
     * Encodes the string with the charset named by strings[0] and gzips it into memory; an unknown
     * charset or a write failure is rethrown unchecked.
     */
    public static byte[] gzipCompress(String input) {
        try {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            byte[] inputBytes = input.getBytes(strings[0]);
            GZIPOutputStream gzipStream = new GZIPOutputStream(baos);
            try {
                gzipStream.write(inputBytes);
            } finally {
                gzipStream.close();
                baos.close();
            }
            // toByteArray runs only after the finally block has closed the GZIP stream, because
            // closing writes the remaining compressed data and the trailer; reading earlier would
            // give a truncated archive.
            return baos.toByteArray();
        } catch (Throwable th) {
            throw sneakyThrow(th);
        }
    }

    public static String gzipDecompressToString(byte[] gzippedBytes) throws IOException {
        // The GZIPInputStream constructor already reads the header, so non-gzip input fails here
        // with IOException before readAll, which then closes the stream.
        GZIPInputStream gzipInputStream = new GZIPInputStream(new ByteArrayInputStream(gzippedBytes));
        return new String(readAll(gzipInputStream), strings[11]);
    }

    public static String bytesToString(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            // Appends each byte formatted with the pattern in strings[10]; an empty array yields
            // an empty string.
            sb.append(String.format(strings[10], Byte.valueOf(b)));
        }
        return sb.toString();
    }

    /**
     * Builds a public key from the X.509-encoded publicKey bytes and encrypts the string's bytes
     * in blocks with the transformation in strings[5]. It then Base64-encodes the joined output;
     * any security or encoding failure is logged and yields an empty string instead of an
     * exception.
     */
    public static String rsaEncrypt(String s) {
        try {
            KeyFactory keyFactory = KeyFactory.getInstance(strings[2]);
            PublicKey pub = keyFactory.generatePublic(new X509EncodedKeySpec(publicKey));
            Cipher cipher = Cipher.getInstance(strings[5]);
            cipher.init(Cipher.ENCRYPT_MODE, pub);
            byte[] bytesToEncrypt = s.getBytes(strings[4]);
            byte[] encryptedBytes = cryptInBlocks(bytesToEncrypt, Cipher.ENCRYPT_MODE, cipher);
            return Base64.encode(encryptedBytes);
        } catch (GeneralSecurityException gse) {
            SdkLog.errorRelease(logTag, strings[1], gse);
            return "";
        } catch (UnsupportedEncodingException uee) {
            SdkLog.errorRelease(logTag, strings[3], uee);
            return "";
        }
    }

    // Runs the cipher over 100-byte blocks when encrypting (Cipher.ENCRYPT_MODE), 128-byte blocks otherwise.
    private static byte[] cryptInBlocks(byte[] b, int mode, Cipher cipher) throws BadPaddingException, IllegalBlockSizeException {
        byte[] output = new byte[0];
        byte[] tempInput = new byte[0];
        // Worked case, encrypting 250 bytes: blocks of 100, 100 and 50 bytes, each passed to its
        // own doFinal and concatenated in order.
        int inputBlockSize = mode == Cipher.ENCRYPT_MODE ? 100 : 128;
        byte[] inputBlock = new byte[Math.min(inputBlockSize, b.length)];
        for (int i = 0; i < b.length; i++) {
            // At each block boundary the filled block is encrypted and the next block is sized to
            // the bytes left, capped at the block size; at i=200 of 250, 200+100 exceeds 250, so
            // the final block gets 50 bytes.
            if (i > 0 && i % inputBlockSize == 0) {
                byte[] outputBlock = cipher.doFinal(inputBlock);
                output = concatArrays(output, outputBlock);
                int nextBlockSize = inputBlockSize;
                if (i + inputBlockSize > b.length) {
                    nextBlockSize = b.length - i;
                }
                inputBlock = new byte[nextBlockSize];
            }
            // i % inputBlockSize is the position inside the current block, which holds because
            // every block but the last is exactly inputBlockSize long.
            inputBlock[i % inputBlockSize] = b[i];
        }
        // The last, possibly short block is processed after the loop; for empty input this is a
        // single doFinal over a zero-length block.
        byte[] lastBlock = cipher.doFinal(inputBlock);
        return concatArrays(output, lastBlock);
    }

    private static byte[] concatArrays(byte[] array1, byte[] array2) {
        byte[] result = new byte[array1.length + array2.length];
        System.arraycopy(array1, 0, result, 0, array1.length);
        System.arraycopy(array2, 0, result, array1.length, array2.length);
        return result;
    }

    /**
     * Merges the non-null lists into a sorted set, so duplicates collapse, and neither list order
     * nor which list holds an ID changes the digest.
     */
    public static String digestLists(List<String> list1, List<String> list2, List<String> list3, List<String> list4) {
        try {
            SortedSet<String> uniqueIds = new TreeSet<>();
            if (list1 != null) {
                uniqueIds.addAll(list1);
            }
            if (list2 != null) {
                uniqueIds.addAll(list2);
            }
            if (list3 != null) {
                uniqueIds.addAll(list3);
            }
            if (list4 != null) {
                uniqueIds.addAll(list4);
            }
            MessageDigest digest = MessageDigest.getInstance(strings[7]);
            for (String s : uniqueIds) {
                // Two zero bytes precede each ID's bytes, so the sets {"ab","c"} and {"a","bc"}
                // feed different byte sequences and digest differently.
                digest.update((byte) 0);
                digest.update((byte) 0);
                digest.update(s.getBytes(strings[9]));
            }
            byte[] digestBytes = digest.digest();
            return bytesToString(digestBytes);
        } catch (NoSuchAlgorithmException nsae) {
            SdkLog.error(logTag, strings[8], nsae);
            return "";
        } catch (UnsupportedEncodingException uee) {
            SdkLog.error(logTag, strings[6], uee);
            return "";
        }
    }

    /**
     * Turns a whole-valued Double or Float into a Long, so 3.0 and the integer 3 both stringify to
     * "3" and checksum alike, while 2.5 stays a Double.
     */
    private static Object normalizeNumber(Object value) {
        if ((value instanceof Double) && ((Double) value).doubleValue() == (long) ((Double) value).doubleValue()) {
            return Long.valueOf((long) ((Double) value).doubleValue());
        }
        if ((value instanceof Float) && ((Float) value).floatValue() == (long) ((Float) value).floatValue()) {
            return Long.valueOf((long) ((Float) value).floatValue());
        }
        return value;
    }

    public static long checksumOf(Object value) {
        Adler32 result = new Adler32();
        // A collection's checksum is the XOR of its elements' checksums, so order is ignored and
        // equal pairs cancel: [x, x] gives accum 0, the same as an empty collection. The XOR is
        // then fed as eight bytes to a fresh Adler32.
        if (value instanceof Collection) {
            long accum = 0;
            for (Object item : (Collection) value) {
                accum ^= checksumOf(item);
            }
            updateChecksum(result, accum);
            return result.getValue();
        }
        if (value instanceof Map) {
            updateChecksum(result, checksumMap((Map) value));
            return result.getValue();
        }
        // Null hashes the bytes of strings[12]; any other value hashes its normalized toString
        // encoded in the platform default charset.
        if (value == null) {
            result.update(strings[12].getBytes());
        } else {
            String s = normalizeNumber(value).toString();
            result.update(s.getBytes());
        }
        return result.getValue();
    }

    /**
     * Hashes each entry's key checksum and value checksum together in one Adler32, then resets it
     * so entries stay independent, and XORs the per-entry values; entry order does not matter and
     * an empty map gives 0.
     */
    public static long checksumMap(Map<?, ?> map) {
        long accum = 0;
        Adler32 result = new Adler32();
        for (Map.Entry<?, ?> e : map.entrySet()) {
            updateChecksum(result, checksumOf(e.getKey()));
            updateChecksum(result, checksumOf(e.getValue()));
            accum ^= result.getValue();
            result.reset();
        }
        return accum;
    }

    public static void updateChecksum(Checksum result, long val) {
        // ByteBuffer writes the long big-endian, so the checksum sees the same eight bytes on
        // every platform.
        byte[] bytes = ByteBuffer.allocate(8).putLong(val).array();
        result.update(bytes, 0, bytes.length);
    }

    /**
     * Only when SdkConfig.isFlushed is set, serializes the object into a throwaway in-memory
     * stream to check that it can be serialized; a failure such as NotSerializableException is
     * logged instead of thrown.
     */
    public static void assertSerializable(Object object) {
        if (SdkConfig.isFlushed) {
            try {
                ByteArrayOutputStream os = new ByteArrayOutputStream();
                ObjectOutputStream objectOutputStream = new ObjectOutputStream(os);
                objectOutputStream.writeObject(object);
            } catch (IOException e) {
                SdkLog.error(logTag, strings[13], e);
            }
        }
    }

    // Rethrows a checked exception without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The generic cast is erased at runtime, so the original throwable is rethrown unchanged;
        // the RuntimeException return type lets callers write "throw sneakyThrow(th)" so the
        // compiler sees the path end.
        throw (T) thrown;
    }

    /**
     * Indexed by the methods above for charset, algorithm and cipher names, the byte format, the
     * null placeholder and log messages.
     */
    private static final String[] strings = {"", "5Ln23pNhrwh+lEcxac5Hs6jszWJDJMJ1PuD5aHHmMbNJJgpFrK6mF6Yk0WRwZCxa7tisqDPDTUiTciyHGAH7QctXgN1z6jJ1lUbEiNEEf0HWBfiZh9u/cnDMcIvPxO+97OYlRv3U4tAzIQuqvtIVG1z9M+mU71Pwdk0ns7drVIRSTqRYUHbZw/8Nr0TXuOIJQnCrLemnMQgRgGmnkp2h/GAVm5Cix04IZ5e4IYe2CN9n0vK7xqjT32HnSK/ujGE+EAI0QmMBgi2KxpdAvg2Os45PMMXlTK6Lpmeg786AcD4NlW0DrLd6gXsHTkeCHpZR98IZNgjS3maZLTk0idRWPg==", "mG0IVC", "1Cgyn/1JLGh7XEefIxFV+6s=", "3ObcTlPu5dWtI39GB3lWehflKM2S695FzjzU22awsBZNkS/O5K7fd/VFnK8Sk6jzbEczTxNnzdEoItM4DjP5lT6Ib2DcoV94dRG8hjwVgrWjVWG6Dmb5VD0wf3YFbUUlfCvrre2+rhLzKf0h+7HaZl1lAqkE6uoebf9i1mDV/lRQZxYpuL93yuzuFYdMx4x12gvvbkMt9D6Y8cUTUh7M6BBfImEtOt45K8TrNhwvt8ZzEs7eH8v9tO/aZVMkfM7+gHAgoO3376AbM5j2JFYuCU49wvw3x0YTdQSPJv43f8XcRFm4cfsm94Umm0uHosS1dToVVdDzWiXNN2a5cTU5Q==", "v9Y2F", "6l0/6G0XvOXz+oPV/5/z9vE7JaEhAa5UpjdZfj3xPEfe4/7Bq2gziX/uVr6UIaA8zC94EkLowkHBuaYXntfEyKlcjU3QV720gvhDBA==", "NSA3+yExrnRnHHWyEB5l1z0pKFmr+Y36yTRY47jMAMoawiI/o0iL5Raw4BcmXSu+UAqBz5CbSuTguQuM0l2nl7EINJ6p8rjMHzt2q2SmDkjfQG+fXLWEYpW77WMclF6ZCfgonjmzDMM5tBPLtr6fQ3x+wt26LggagBYHQZrHi65N53EOK24UAJsC1vPJN+FKLIdN4Ygyw6Uvs1oZbQ==", "iKEyHG", "Ezn6PmCHJHwxAhA=", "6PffvUwn1A==", "tn9sgS7rJRmGnoj1\nHypBL0/A2h8vF1Sw", "bYKETOroWPh5", "1ezE", "gswc4rNmJ4cNfk+BpTP+2A=="};
}
