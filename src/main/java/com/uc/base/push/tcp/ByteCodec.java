/*
 * Converts between ints, byte arrays and lowercase hex strings, which are used to build the
 * hex-framed TCP messages, and tests single bits of a byte. Every function is static and keeps no
 * state.
 */
package com.uc.base.push.tcp;

import java.nio.charset.Charset;

public class ByteCodec {
    //将整数值进行有符号byte[]编码，用于组包发送网络数据
    public static byte[] intToBytes(int n, int byteNum) {
        // Big-endian, keeping the low byteNum bytes of n. Example: n 0x01020304 with byteNum 4
        // gives 01 02 03 04, and 0xFE with byteNum 1 gives the single byte 0xFE. Callers in this
        // package use 1 or 4.
        byte[] byteArr = new byte[byteNum];
        for (int i = 0; i < byteArr.length; i++) {
            byteArr[byteArr.length - i - 1] = (byte) (n >> (8 * i) & 0xFF);
        }
        return byteArr;
    }

    //解析A-B的无符号byte[]为整数
    public static int bytesToInt(byte[] byteContent, int start, int byteNum) {
        // Reads byteNum bytes from start as a big-endian unsigned value. Example: 00 00 01 02
        // gives 258. Four bytes whose top bit is set come out as a negative int.
        int n = 0, offset = start + byteNum;
        for (int i = start; i < offset; i++) {
            byteNum--;
            n += (byteContent[i] & 0xff) << (8 * byteNum);
        }
        return n;
    }

    //将字节数组转换为16进制字串（容错）
    public static String bytesToHex(byte[] b) {
        // A null or empty input returns null, not "".
        if (b != null && b.length > 0) {
            StringBuilder buf = new StringBuilder("");
            for (int i = 0; i < b.length; i++) {
                int value = b[i] & 0xFF;
                String hexStr = Integer.toHexString(value);
                // Pads single-digit values, so 0x0A becomes "0a" and every byte takes exactly two
                // characters.
                if (hexStr.length() < 2) {
                    buf.append(0);
                }
                buf.append(hexStr);
            }
            return buf.toString();
        }
        return null;
    }

    /**
     * 将16进制10进制bytes字串转换为bytes数组
     *
     * @param HexString 需要转换为byte数组的16进制字串
     * @return 转换后的byte数组
     */
    public static byte[] hexToBytes(String HexString) {
        if (HexString != null && !HexString.equals("")) {
            // An odd trailing character is ignored. Only lowercase digits are accepted, so any
            // uppercase or non-hex character makes the whole call return null. Example: "fe01"
            // gives {0xFE, 0x01}.
            int byteLe = HexString.length() / 2;
            char[] strChar = HexString.toCharArray();
            String hexlist = "0123456789abcdef";
            byte[] byteArr = new byte[byteLe];
            for (int i = 0; i < byteLe; i++) {
                int initemp16 = hexlist.indexOf(strChar[i * 2]);
                int initemp = hexlist.indexOf(strChar[i * 2 + 1]);
                if (initemp16 == -1 || initemp == -1) {
                    return null;
                } else {
                    byteArr[i] = (byte) ((initemp16 << 4) | initemp);
                }
            }
            return byteArr;
        }
        return null;
    }


    public static String stringToHex(String content) {
        String str = "";
        // Each UTF-8 byte becomes two lowercase hex characters; for example, "A" gives "41". An
        // empty string gives "".
        byte[] bytes = content.getBytes(Charset.forName("UTF-8"));
        for (int i = 0; i < bytes.length; i++) {
            String hexStr = Integer.toHexString(bytes[i] & 0xFF);
            if (hexStr.length() < 2) {
                str += "0";
            }
            str += hexStr;
        }
        return str;
    }

    //取字节的高1位
    public static int bitFlag7(byte b) {
        // Example: 0xA0 gives 1 here, 0 from bitFlag6 and 1 from bitFlag5.
        return ((b & 0x80) == 0) ? 0 : 1;
    }

    //取字节的高2位
    public static int bitFlag6(byte b) {
        return ((b & 0x40) == 0) ? 0 : 1;
    }

    //取字节的高3位
    public static int bitFlag5(byte b) {
        return ((b & 0x20) == 0) ? 0 : 1;
    }
}
