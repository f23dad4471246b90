/*
 * Provides two independent Base64 codecs: a hand-written encoder and decoder over the standard
 * alphabet, and string helpers that delegate to android.util.Base64 with NO_WRAP. The hand-written
 * encoder inserts a space after every 60 output characters, and the decoder skips characters at or
 * below the space code between groups, so it reads that output back.
 */
package com.cmcc.util;

import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public final class EncodeUtil {
    private static final char[] ALPHABET = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/"
            .toCharArray();

    public static String encodeBytes(byte[] bytes) {
        int MAX_COL = 14;
        int off = 0;
        int len = bytes.length;

        int len43 = len * 3 / 2;
        StringBuffer outBuff = new StringBuffer(len43);

        int d = 0, col = 0;
        int end = len - 3;

        while (off <= end) {
            // Masking with 0xFF keeps negative bytes from sign-extending before the three bytes
            // are packed into 24 bits, which are then split into four 6-bit alphabet indexes.
            d = ((bytes[off] & 0xFF) << 16) | ((bytes[off + 1] & 0xFF) << 8)
                    | (bytes[off + 2] & 0xFF);

            outBuff.append(ALPHABET[(d >> 18) & 0x3f]);
            outBuff.append(ALPHABET[(d >> 12) & 0x3f]);
            outBuff.append(ALPHABET[(d >> 6) & 0x3f]);
            outBuff.append(ALPHABET[(d) & 0x3f]);

            off += 3;

            // 每输出15组后插入一个空格
            if (col++ >= MAX_COL) {
                col = 0;
                outBuff.append(" ");
            }
        }

        // The one or two leftover bytes are padded with zero bits and '=' marks; for example 4
        // bytes give one full group plus two characters and "==", 8 characters in all.
        if (off == len - 1) { // 1 left
            d = (bytes[off] & 0xFF) << 16;

            outBuff.append(ALPHABET[(d >> 18) & 0x3f]);
            outBuff.append(ALPHABET[(d >> 12) & 0x3f]);
            outBuff.append("==");

        } else if (off == len - 2) { // 2 left
            d = ((bytes[off] & 0xFF) << 16) | ((bytes[off + 1] & 0xFF) << 8);

            outBuff.append(ALPHABET[(d >> 18) & 0x3f]);
            outBuff.append(ALPHABET[(d >> 12) & 0x3f]);
            outBuff.append(ALPHABET[(d >> 6) & 0x3f]);
            outBuff.append("=");
        }

        return outBuff.toString();
    }

    /**
     * Inverse of ALPHABET; '=' maps to 0 so padding adds no bits, and any other character,
     * including a space inside a group, throws.
     */
    private static int charToValue(char code) {

        if ('A' <= code && code <= 'Z') {
            return code - 'A';
        } else if ('a' <= code && code <= 'z') {
            return 26 + code - 'a';
        } else if ('0' <= code && code <= '9') {
            return 26 + 26 + code - '0';
        }

        switch (code) {
        case '+':
            return 62;
        case '/':
            return 63;
        case '=':
            return 0;
        default:
            throw new RuntimeException("unexpected code: " + code);
        }
    }

    public static byte[] decodeToBytes(String encodedData) {
        byte[] bytes = null;
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        try {
            decodeTo(encodedData, bos);
        } catch (IOException e) {
            throw new RuntimeException();
        }
        bytes = bos.toByteArray();
        try {
            bos.close();
        } catch (IOException ex) {
            System.err.println("Error while decoding BASE64: " + ex.toString());
        }
        return bytes;
    }

    private static void decodeTo(String encodedData, OutputStream out)
            throws IOException {
        // Each pass skips whitespace and then needs four characters in a row; a trailing group
        // shorter than four throws StringIndexOutOfBoundsException.
        int i = 0, len = encodedData.length();
        while (true) {
            // 跳过空白字符
            while (i < len && encodedData.charAt(i) <= ' ') {
                i++;
            }
            if (i == len) {
                return;
            }
            int tri = (charToValue(encodedData.charAt(i)) << 18)
                    + (charToValue(encodedData.charAt(i + 1)) << 12)
                    + (charToValue(encodedData.charAt(i + 2)) << 6)
                    + (charToValue(encodedData.charAt(i + 3)));
            // The first byte is always written; '=' in the third place stops after one byte and in
            // the fourth after two, ignoring anything that follows.
            out.write((tri >> 16) & 255);
            if (encodedData.charAt(i + 2) == '=')
                return;
            out.write((tri >> 8) & 255);
            if (encodedData.charAt(i + 3) == '=')
                return;
            out.write(tri & 255);
            i += 4;
        }
    }

    /**
     * Base64编码
     */
    public static String encodeString(String string) {
        if (string != null) {
            // getBytes uses the platform default charset and NO_WRAP leaves out line breaks; null
            // input returns null.
            return android.util.Base64.encodeToString(string.getBytes(), android.util.Base64.NO_WRAP);
        } else {
            return null;
        }
    }
    
    /**
     * Base64解码
     */
    public static String decodeString(String string) {
        if (string != null) {
            return new String(android.util.Base64.decode(string.getBytes(), android.util.Base64.NO_WRAP));
        } else {
            return null;
        }
    }
}
