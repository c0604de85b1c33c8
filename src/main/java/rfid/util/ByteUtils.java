/*
 * Converts byte or char arrays to uppercase hex strings with two digits per element, and converts
 * hex text back to chars; it also checks character sequences for null or empty.
 */
package rfid.util;

public class ByteUtils {
    public static boolean enabled = false;
    public static String tagPrefix = "DeviceAPI_";

    /**
     * byte to 16进制 string
     */
    public static String bytesToHex(byte[] src, int length) {
        // Returns null rather than reading past the array when fewer than length bytes exist.
        if ((src == null) || (src.length == 0) || (src.length < length)) {
            return null;
        }
        StringBuilder stringBuilder = new StringBuilder();
        try {
            for (int i = 0; i < length; i++) {
                // Masking with 0xFF turns a signed byte into 0 to 255, so -1 gives "FF" and 10
                // gives "a", which is padded below to "0A".
                String hv = Integer.toHexString(src[i] & 0xFF);
                if (hv.length() == 1) {//length==1，补齐
                    hv = '0' + hv;
                }
                stringBuilder.append(hv.toUpperCase());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return stringBuilder.toString();
    }

    /**
     * chars to 16进制 string
     */
    public static String charsToHex(char[] src, int bytesCount) {
        StringBuffer sb = new StringBuffer();
        try {
            // Reading past the array, or from a null one, throws inside the try and is caught, so
            // the digits built so far are returned.
            for (int i = 0; i < bytesCount; i++) {
                String hex = Integer.toHexString(src[i]);
                if (hex.length() == 1) {
                    hex = '0' + hex;
                }
                sb.append(hex.toUpperCase());//无空格
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return sb.toString();
    }

    /**
     * char to byte[]
     */
    public static byte[] charsToBytes(char[] src, int length) {
        if ((src == null) || (src.length == 0)) {
            return null;
        }
        byte[] bytes = new byte[length];
        try {
            for (int i = 0; i < length; i++) {
                // The cast keeps only the low eight bits of each char.
                bytes[i] = (byte) src[i];
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return bytes;
    }

    /**
     * String to char
     */
    public static char[] hexToChars(String hexString) {
        hexString = hexString.replace(" ", "");
        int len = hexString.length();
        // An odd trailing digit is dropped: "0A1" has length 3, which gives one char with value
        // 10.
        int bytesCount = len / 2;
        char[] chars = new char[bytesCount];
        for (int i = 0; i < bytesCount; i++) {
            // Non-hex pairs throw NumberFormatException, which is not caught here.
            chars[i] = (char) Integer.parseInt(hexString.substring(i * 2, i * 2 + 2), 16);
        }

        return chars;
    }

    public static boolean isEmpty(CharSequence str) {
        return str == null || str.length() == 0;
    }

}
