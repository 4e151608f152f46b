package com.dalleria.mvaccine.crypto;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public final class IoUtils {
    // 将 UTF-8 字节解码为以 0 结尾的字符数组
    public static char[] decodeUtf8(byte[] bytes, int count) {
        char[] chars = new char[count * 2 + 2];
        int out = 0;
        int i;
        for(i = 0; i < count; ++i) {
            if((bytes[i] & 0x80) == 0) {
                chars[out] = ((char)bytes[i]);
                ++out;
            }
            else if((bytes[i] & 0xE0) == 0xC0) {
                ++i;
                chars[out] = ((char)((bytes[i - 1] & 31) << 6 | bytes[i] & 63));
                ++out;
            }
            else if((bytes[i] & 0xF0) == 0xE0) {
                char high = (char)(((bytes[i] & 15) << 12) + ((bytes[i + 1] & 63) << 6));
                i += 2;
                chars[out] = ((char)(high + (bytes[i] & 63)));
                ++out;
            }
            else {
                int next = out + 1;
                chars[out] = 63;
                out = next;
            }
        }

        int last = out + 1;
        chars[out] = 0;
        chars[last] = 0;
        char[] result = new char[out + 1];
        System.arraycopy(chars, 0, result, 0, out + 1);
        return result;
    }

    public static boolean equalBytes(byte[] left, byte[] right) {
        boolean equal = false;
        if(left.length == right.length) {
            equal = true;
            int i;
            for(i = 0; i < left.length; ++i) {
                if(left[i] != right[i]) {
                    return false;
                }
            }
        }

        return equal;
    }

    // 关闭指定流
    public static void closeOutput(FileOutputStream stream) {
        if(stream != null) {
            try {
                stream.close();
            }
            catch(IOException e) {
                e.printStackTrace();
            }
        }
    }

    // 将指定数据添加到指定文件, 使用输出流, 保留源数据
    public static void appendToFile(String path, byte[] data, int offset, int length) {
        FileOutputStream stream = null;
        try {
            stream = new FileOutputStream(path, true);
            stream.write(data, offset, length);
        }
        catch(FileNotFoundException e) {
            e.printStackTrace();
        }
        catch(IOException e) {
            e.printStackTrace();
        }
        finally {
            closeOutput(stream);
        }
    }

    // 将 YYMMDD 形式的日期转换为天数
    public static int toDayCount(byte[] date) {
        int[] monthOffsets = new int[12];
        monthOffsets[1] = 31;
        monthOffsets[2] = 59;
        monthOffsets[3] = 90;
        monthOffsets[4] = 120;
        monthOffsets[5] = 151;
        monthOffsets[6] = 181;
        monthOffsets[7] = 212;
        monthOffsets[8] = 243;
        monthOffsets[9] = 273;
        monthOffsets[10] = 304;
        monthOffsets[11] = 334;
        int tens = date[0] - 48;
        int year = tens * 10 + date[1] + -48;
        tens = date[2] + -48;
        int month = tens * 10 + date[3] + -48;
        tens = date[4] + -48;
        int day = date[5] + -48 + tens * 10;
        int days = monthOffsets[month - 1] + (year * 365) + day;
        if(month <= 2) {
            days += (year + 3) / 4;
        }
        else {
            days += year / 4 + 1;
        }

        return days;
    }

    // 将指定数据添加到指定路径文件, 使用输出流, 保留源数据
    public static void appendToFile(String path, byte[] data) {
        FileOutputStream stream = null;
        try {
            stream = new FileOutputStream(path, true);
            stream.write(data);
        }
        catch(FileNotFoundException e) {
            e.printStackTrace();
        }
        catch(IOException e) {
            e.printStackTrace();
        }
        finally {
            closeOutput(stream);
        }
    }

    //  输入流读取指定文件转换为字节数组
    public static byte[] readFile(String path) {
        byte[] buffer = new byte[((int)new File(path).length())];
        FileInputStream stream = null;
        try {
            stream = new FileInputStream(path);
            stream.read(buffer);
        }
        catch(FileNotFoundException e) {
            e.printStackTrace();
        }
        catch(IOException e) {
            e.printStackTrace();
        }
        finally {
            closeInput(stream);
        }

        return buffer;
    }

    public static void closeInput(FileInputStream stream) {
        if(stream != null) {
            try {
                stream.close();
            }
            catch(IOException e) {
                e.printStackTrace();
            }
        }
    }

    // 将指定数据写入指定文件, 使用输出流
    public static void writeFile(String path, byte[] data, boolean append) {
        FileOutputStream stream = null;
        try {
            stream = new FileOutputStream(path, append);
            stream.write(data);
        }
        catch(FileNotFoundException e) {
            e.printStackTrace();
        }
        catch(IOException e) {
            e.printStackTrace();
        }
        finally {
            closeOutput(stream);
        }
    }

    public static byte[] emptyBytes(int size) {
        return new byte[0];
    }

    public static int dayDifference(byte[] from, byte[] to) {
        return IoUtils.toDayCount(to) - IoUtils.toDayCount(from);
    }

    public static char digitChar(int v, int radix) {
        if(v < radix && v >= 0) {
            if(radix >= 2 && radix <= 36) {
                if(v < 10) {
                    v += 48;
                }
                else {
                    v += 87;
                }

                return ((char)v);
            }

            return '\u0000';
        }

        return '\u0000';
    }

    public static boolean isControlChar(char ch) {
        boolean result = true;
        if(ch > 159) {
            result = false;
        }
        else if(ch > 31 && (ch < 127)) {
            result = false;
        }

        return result;
    }

    // 4-byte big-endian form of an int
    public static byte[] toBytes(int value) {
        return new byte[]{(byte)(value >>> 24), (byte)(value >>> 16), (byte)(value >>> 8), (byte)value};
    }
}
