/*
 * Byte helpers for the device frames: slicing and joining arrays, hex text, one- and two-byte
 * numbers, and the dotted IPv4 check the config screens use before writing an address.
 */
package com.example.administrator.bluetoothconfigtool.bluetooth.Utils;

public class DataUtil {

    /**
     * count bytes of src from begin (the third argument is a count, not an end index)
     */
    public static byte[] subByte(byte[] src, int begin, int count) {
        byte[] bs = new byte[count];
        System.arraycopy(src, begin, bs, 0, count);
        return bs;
    }

    /**
     * a followed by b
     */
    public static byte[] byteMerger(byte[] a, byte[] b) {
        byte[] bs = new byte[a.length + b.length];
        System.arraycopy(a, 0, bs, 0, a.length);
        System.arraycopy(b, 0, bs, a.length, b.length);
        return bs;
    }

    /**
     * upper-case hex, two digits a byte, no separator: {0x10,0x0C} gives "100C"
     */
    public static String bytesToHex(byte[] b) {
        StringBuilder sb = new StringBuilder();
        for (byte x : b) {
            sb.append(String.format("%02X", x & 0xff));
        }
        return sb.toString();
    }

    /**
     * unsigned value of a one-byte array
     */
    public static int byteInt(byte[] b) {
        return b[0] & 0xff;
    }

    /**
     * two bytes, high byte first, as the block length {2..3} is stored
     */
    public static int Byteint2(byte[] two) {
        return ((two[0] & 0xff) << 8) | (two[1] & 0xff);
    }

    /**
     * two bytes, low byte first, as offsets, addresses and the custom data length are sent
     */
    public static byte[] intByte2(int v) {
        return new byte[]{(byte) (v & 0xff), (byte) ((v >> 8) & 0xff)};
    }

    /**
     * 检查IP地址的格式是否正确
     * @return 第一个字节为1时IP地址正确，否则为0；其后四个字节为各段的值
     */
    public static byte[] checkIpForm(String ip) {
        byte[] result = new byte[5];
        try {
            String[] parts = ip.split("\\.", -1);
            if (parts.length != 4) {
                return result;
            }
            for (int i = 0; i < 4; i++) {
                int v = Integer.parseInt(parts[i]);
                if (v < 0 || v > 255) {
                    return result;
                }
                result[i + 1] = (byte) v;
            }
            result[0] = 1;
        } catch (Exception e) {
            // null or a part that is not a number: the flag stays 0
        }
        return result;
    }
}
