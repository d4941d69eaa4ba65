/*
 * Static helpers that format byte arrays as hex text, parse a 17-character hex string into six
 * bytes, decode a little-endian float, check for decimal digits and show messages through
 * ToastHelper.
 */
package com.obvelia.app.radleybot;

import com.obvelia.utils.ToastHelper;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

/**
 * Byte formatting and parsing helpers.
 */
public final class ByteFormatter {
    static ByteBuffer hexBuffer = ByteBuffer.allocate(0x20);

    public static List logMessages = new ArrayList<String>();
    /**
     * Two uppercase hex digits per byte, space separated, with the trailing space trimmed: {0x05,
     * (byte) 0xAB} gives "05 AB".
     */
    public static String toHex(final byte[] array) {
        StringBuilder builder = new StringBuilder("");

        for (int i = 0; i < array.length; i++) {
            int v = array[i] & 0xff;
            String hex = Integer.toHexString(v);
            if (hex.length() == 1) {
                hex = '0' + hex;
            }
            builder.append(hex).append(" ");
        }
        return builder.toString().toUpperCase().trim();
    }

    /**
     * Reads six hex pairs at offsets 0, 3, 6, 9, 12 and 15 and stores them in reverse:
     * "01:02:03:04:05:06" puts 0x06 in bytes[0] and 0x01 in bytes[5]. Separator characters are not
     * checked, any other length leaves bytes unchanged, and bytes needs at least six elements.
     */
    public static void parseHexInto(String hex, byte[] bytes) {
        if (17 != hex.length()) {
            return;
        }

        byte[] hexBytes = hex.getBytes();

        for (int i = 0; i < hexBytes.length; i++) {
            if (hexBytes[i] >= 97) {
                hexBytes[i] = (byte) ((hexBytes[i] - 97) + 10);
            } else if (hexBytes[i] >= 65) {
                hexBytes[i] = (byte) ((hexBytes[i] - 65) + 10);
            } else if (hexBytes[i] >= 48) {
                hexBytes[i] -= 48;
            }
        }

        bytes[5] = (byte) ((hexBytes[0] << 4) | hexBytes[1]);
        bytes[4] = (byte) ((hexBytes[3] << 4) | hexBytes[4]);
        bytes[3] = (byte) ((hexBytes[6] << 4) | hexBytes[7]);
        bytes[2] = (byte) ((hexBytes[9] << 4) | hexBytes[10]);
        bytes[1] = (byte) ((hexBytes[12] << 4) | hexBytes[13]);
        bytes[0] = (byte) ((hexBytes[15] << 4) | hexBytes[16]);
    }

    /**
     * Only ASCII digits 0-9 match; the pattern is compiled on every call.
     */
    public static boolean isDigits(String str) {
        Pattern isNumPattern = Pattern.compile("[0-9]*");

        return isNumPattern.matcher(str).matches();
    }

    /**
     * Lowercase hex with a space after every byte, the last one included: {0x92, 0x01} gives "92
     * 01 "; null or empty input gives null.
     */
    public static String toSpacedHex(final byte[] array) {
        StringBuilder builder = new StringBuilder("");

        if (array == null || array.length <= 0) return null;

        for (int i = 0; i < array.length; i++) {
            int v = array[i] & 0xff;
            String hex = Integer.toHexString(v);
            if (hex.length() < 2) {
                builder.append(0);
            }
            builder.append(hex).append(" ");
        }

        return builder.toString();
    }

    public static void logMessage(String msg) {
        if (null != msg) {
            ToastHelper.builder.show(msg);
        }
    }

    /**
     * Reverses the four bytes before ByteBuffer's default big-endian read, so the input is
     * little-endian: {0x00, 0x00, (byte) 0x80, 0x3F} gives 1.0f. Any other length returns 0.
     */
    public static float bytesToFloat(byte[] bytes) {
        if (4 != bytes.length) {
            return 0;
        }

        byte[] temp = new byte[4];
        temp[0] = bytes[3];
        temp[1] = bytes[2];
        temp[2] = bytes[1];
        temp[3] = bytes[0];
        ByteBuffer buffer = ByteBuffer.wrap(temp);
        return buffer.getFloat();
    }
}
