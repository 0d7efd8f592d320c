package com.ixtetec.framework.utils;

/**
 * 按Bit位读写字节数组的工具
 */
public class BitUtil {
    public static final String TAG = "b";

    /**
     * 写一个布尔值
     *
     * @param buffer 目的数据的Buffer
     * @param index  在Buffer中写入的Bit位索引
     * @param b      要写入的布尔值
     */
    public static int writeBoolean(byte[] buffer, int index, boolean b) {
        // Bit 0 is the most significant bit of a byte, so index 10 selects byte 1 with mask 0x20.
        // Returns the next bit index so calls can be chained.
        byte mask = (byte) (((1 << (8 - (index % 8) - 1))) & 0xFF);
        if (b) {
            buffer[index / 8] |= mask;
        } else {
            // XOR with 0xff turns the mask into one that clears only the target bit; the other
            // seven bits of the byte are kept.
            buffer[index / 8] &= (mask ^ 0xff);
        }
        return index + 1;
    }

    /**
     * The writeIntN helpers keep only the low n bits of value; higher bits are dropped in
     * writeBits.
     */
    public static int writeInt2(byte[] buffer, int index, int value) {
        return writeBits(buffer, index, value, 2);
    }

    public static int writeInt3(byte[] buffer, int index, int value) {
        return writeBits(buffer, index, value, 3);
    }

    public static int writeInt4(byte[] buffer, int index, int value) {
        return writeBits(buffer, index, value, 4);
    }

    public static int writeInt5(byte[] buffer, int index, int value) {
        return writeBits(buffer, index, value, 5);
    }

    public static int writeInt6(byte[] buffer, int index, int value) {
        return writeBits(buffer, index, value, 6);
    }

    public static int writeInt7(byte[] buffer, int index, int value) {
        return writeBits(buffer, index, value, 7);
    }

    public static int writeInt8(byte[] buffer, int index, int value) {
        return writeBits(buffer, index, value, 8);
    }

    public static int writeInt9(byte[] buffer, int index, int value) {
        return writeBits(buffer, index, value, 9);
    }

    public static int writeInt10(byte[] buffer, int index, int value) {
        return writeBits(buffer, index, value, 10);
    }

    public static int writeInt11(byte[] buffer, int index, int value) {
        return writeBits(buffer, index, value, 11);
    }

    public static int writeInt12(byte[] buffer, int index, int value) {
        return writeBits(buffer, index, value, 12);
    }

    public static int writeInt13(byte[] buffer, int index, int value) {
        return writeBits(buffer, index, value, 13);
    }

    public static int writeInt14(byte[] buffer, int index, int value) {
        return writeBits(buffer, index, value, 14);
    }

    public static int writeInt15(byte[] buffer, int index, int value) {
        return writeBits(buffer, index, value, 15);
    }

    public static int writeInt16(byte[] buffer, int index, int value) {
        return writeBits(buffer, index, value, 16);
    }

    public static int writeInt17(byte[] buffer, int index, int value) {
        return writeBits(buffer, index, value, 17);
    }

    public static int writeInt18(byte[] buffer, int index, int value) {
        return writeBits(buffer, index, value, 18);
    }

    public static int writeInt19(byte[] buffer, int index, int value) {
        return writeBits(buffer, index, value, 19);
    }

    public static int writeInt20(byte[] buffer, int index, int value) {
        return writeBits(buffer, index, value, 20);
    }

    public static int writeInt24(byte[] buffer, int index, int value) {
        return writeBits(buffer, index, value, 24);
    }

    /**
     * 写入特定位数的整数
     *
     * @param buffer 目的数据的Buffer
     * @param index  在Buffer中写入的Bit位索引
     * @param value  要写入的整形值
     * @param bits   要写入的bit数量
     */
    public static int writeBits(byte[] buffer, int index, int value, int bits) {

        // Left-aligning value in an int puts its low bits first, MSB-first. E.g. bits 12, value
        // 0xABC: shifted to 0xABC00000, bytes {0xAB, 0xC0}, and only the first 12 bits are
        // written.
        int byteCount = (int) Math.ceil(bits / 8f);
        byte[] numberBuffer = new byte[byteCount];
        int shift = 32 - bits;
        int lValue = value;

        lValue = (lValue << shift);

        for (int i = 0; i < byteCount; i++) {
            // Byte 0 takes bits 31..24 of the shifted value, byte 1 bits 23..16, and so on.
            int current = 3 - i;
            numberBuffer[i] = (byte) ((lValue >>> (current * 8)) & 0xff);
        }

        // Bits of buffer outside index..index + bits - 1 are left unchanged.
        index = writeBit(buffer, index, numberBuffer, bits);


        return index;
    }

    /**
     * 写一个字节
     *
     * @param i 写入的整形值
     */
    public static byte intToByte(int i) {

        // Keeps the low 8 bits; 0x1FF gives (byte) 0xFF, i.e. -1.
        return (byte) (i & 0xFF);
    }

    /**
     * With 32 bits the shift is 0 and the whole int, sign bit included, is written.
     */
    public static int writeInt32(byte[] buffer, int index, int value) {
        return writeBits(buffer, index, value, 32);
    }

    /**
     * 写入32字节的数据
     *
     * @param buffer   目的数据的Buffer
     * @param index    在Buffer中写入的Bit位索引
     * @param byte32   32字节的数据
     */
    public static int writeByte32(byte[] buffer, int index, byte[] byte32) {
        int bits = 32 * 8;
        // Copies whole bytes from index / 8, so a bit offset inside the byte is dropped, yet the
        // returned index is still index + 256. byte32 must hold at least 32 bytes.
        System.arraycopy(byte32,0,buffer,index / 8,32);

        return index + bits;
    }

    /**
     * 写入指定长度(length)的数据
     *
     * @param buffer   目的数据的Buffer
     * @param index    在Buffer中写入的Bit位索引
     * @param source   原始数据
     * @param length   长度
     */
    public static int writeByte(byte[] buffer, int index, byte[] source, int length) {
        // length is capped at source.length, and the returned index advances by the bytes actually
        // copied.
        length = Math.min(length,source.length);
        System.arraycopy(source,0,buffer,index / 8,length);
        return index + length * 8;
    }

    /**
     * 将原始数据写入目的数组
     *
     * @param buffer    用来写入的目的数据的Buffer
     * @param startBit  在Buffer中写入的Bit位的索引（Byte中的Bit位位置为从左向右，下标是从0开始）
     * @param source    原始数据
     */
    public static int writeBit7(byte[] buffer, int startBit, byte[] source) {
        // Passes a bit count of 7, so at most the first seven bits of source are written.
        return writeBit(buffer, startBit, source, 7);
    }

    /**
     * Copies bitCount bits from the start of source, MSB-first, into buffer from startBit; only
     * the target bits of each byte are rewritten. Returns the bit index after the last one
     * written.
     */
    public static int writeBit(byte[] buffer, int startBit, byte[] source, int bitCount) {
        // A count above the bits in source is capped; an empty source writes nothing.
        bitCount = Math.min(bitCount, source.length * 8);

        for (int index = 0; bitCount > index; ) {
            int wIndex = startBit % 8;
            int rIndex = index % 8;
            int wMax = 8 - wIndex;
            int rMax = 8 - rIndex;
            // Each pass moves one run that stays inside a single source byte and a single
            // destination byte. E.g. startBit 5, bitCount 8: runs of 3 and then 5 bits.
            int length = Math.min(wMax, rMax);
            // 需要写入的bit位数不一定是byte的整数倍
            if (bitCount < index + length) {
                length = bitCount - index;
            }

            int difference = rMax - length;
            // 通过掩码保留需要的位
            short mask = (short) (0xff << rIndex >>> rIndex + difference << difference);
            short dByte = (short) (source[index / 8] & mask);
            // A positive shift moves the bits right to a later place in the destination byte, a
            // negative one left; bits pushed past bit 7 are dropped by the byte cast.
            int shift = wIndex - rIndex;
            if (shift > 0) {
                dByte = (short) ((dByte & 0xffff) >>> shift);
                mask =  (short) ((mask & 0x00ff) >>> shift);
            } else if (shift < 0) {
                dByte = (short) (dByte << (-shift));
                mask = (short) (mask << (-shift));
            }

            //写入buffer
            buffer[startBit / 8] = (byte) ((buffer[startBit / 8] & (mask ^ 0xff)) | dByte);

            index += length;
            startBit += length;
        }

        return startBit;
    }

    /**
     * 读一个布尔值
     *
     * @param buffer 缓冲区
     * @param index  Bit位的位置
     */
    public static boolean readBoolean(byte[] buffer, int index) {
        // True exactly when the bit at index is set.
        return readBits(buffer, index, 1) == 1;
    }

    /**
     * 读取一个2位的Uint
     *
     * @param buffer 缓冲区
     * @param index  Bit位的位置
     */
    public static int readInt2(byte[] buffer, int index) {
        // The readIntN helpers return the bits right-aligned and zero-extended, so results under
        // 32 bits are never negative.
        return readBits(buffer, index, 2);
    }

    /**
     * 读取一个3位的Uint
     *
     * @param buffer 缓冲区
     * @param index  Bit位的位置
     */
    public static int readInt3(byte[] buffer, int index) {
        return readBits(buffer, index, 3);
    }

    /**
     * 读取一个4位的Uint
     *
     * @param buffer 缓冲区
     * @param index  Bit位的位置
     */
    public static int readInt4(byte[] buffer, int index) {
        return readBits(buffer, index, 4);
    }

    /**
     * 读取一个5位的Uint
     *
     * @param buffer 缓冲区
     * @param index  Bit位的位置
     */
    public static int readInt5(byte[] buffer, int index) {
        return readBits(buffer, index, 5);
    }

    /**
     * 读取一个6位的Uint
     *
     * @param buffer 缓冲区
     * @param index  Bit位的位置
     */
    public static int readInt6(byte[] buffer, int index) {
        return readBits(buffer, index, 6);
    }

    /**
     * 读取一个7位的Uint
     *
     * @param buffer 缓冲区
     * @param index  Bit位的位置
     */
    public static int readInt7(byte[] buffer, int index) {
        return readBits(buffer, index, 7);
    }

    /**
     * 读取一个8位的Uint
     *
     * @param buffer 缓冲区
     * @param index  Bit位的位置
     */
    public static int readInt8(byte[] buffer, int index) {
        return readBits(buffer, index, 8);
    }

    /**
     * 读取一个9位的Uint
     *
     * @param buffer 缓冲区
     * @param index  Bit位的位置
     */
    public static int readInt9(byte[] buffer, int index) {
        return readBits(buffer, index, 9);
    }

    /**
     * 读取一个10位的Uint
     *
     * @param buffer 缓冲区
     * @param index  Bit位的位置
     */
    public static int readInt10(byte[] buffer, int index) {
        return readBits(buffer, index, 10);
    }

    /**
     * 读取一个11位的Uint
     *
     * @param buffer 缓冲区
     * @param index  Bit位的位置
     */
    public static int readInt11(byte[] buffer, int index) {
        return readBits(buffer, index, 11);
    }

    /**
     * 读取一个12位的Uint
     *
     * @param buffer 缓冲区
     * @param index  Bit位的位置
     */
    public static int readInt12(byte[] buffer, int index) {
        return readBits(buffer, index, 12);
    }

    /**
     * 读取一个13位的Uint
     *
     * @param buffer 缓冲区
     * @param index  Bit位的位置
     */
    public static int readInt13(byte[] buffer, int index) {
        return readBits(buffer, index, 13);
    }

    /**
     * 读取一个14位的Uint
     *
     * @param buffer 缓冲区
     * @param index  Bit位的位置
     */
    public static int readInt14(byte[] buffer, int index) {
        return readBits(buffer, index, 14);
    }

    /**
     * 读取一个15位的Uint
     *
     * @param buffer 缓冲区
     * @param index  Bit位的位置
     */
    public static int readInt15(byte[] buffer, int index) {
        return readBits(buffer, index, 15);
    }

    /**
     * 读取一个16位的Uint
     *
     * @param buffer 缓冲区
     * @param index  Bit位的位置
     */
    public static int readInt16(byte[] buffer, int index) {
        return readBits(buffer, index, 16);
    }

    /**
     * 读取一个17位的Uint
     *
     * @param buffer 缓冲区
     * @param index  Bit位的位置
     */
    public static int readInt17(byte[] buffer, int index) {
        return readBits(buffer, index, 17);
    }

    /**
     * 读取一个18位的Uint
     *
     * @param buffer 缓冲区
     * @param index  Bit位的位置
     */
    public static int readInt18(byte[] buffer, int index) {
        return readBits(buffer, index, 18);
    }

    /**
     * 读取一个19位的Uint
     *
     * @param buffer 缓冲区
     * @param index  Bit位的位置
     */
    public static int readInt19(byte[] buffer, int index) {
        return readBits(buffer, index, 19);
    }

    /**
     * 读取一个20位的Uint
     *
     * @param buffer 缓冲区
     * @param index  Bit位的位置
     */
    public static int readInt20(byte[] buffer, int index) {
        return readBits(buffer, index, 20);
    }

    /**
     * 读取一个24位的Uint
     *
     * @param buffer 缓冲区
     * @param index  Bit位的位置
     */
    public static int readInt24(byte[] buffer, int index) {
        return readBits(buffer, index, 24);
    }

    /**
     * 读取多个Bit位的整数
     *
     * @param buffer 缓冲区
     * @param index  Bit位的位置
     * @param count  读取的Bit位数
     */
    public static int readBits(byte[] buffer, int index, int count) {
        // numberBuffer holds the count bits left-aligned in ceil(count / 8) bytes; count over 32
        // does not fit the int result.
        byte[] numberBuffer = readBit(buffer, index, count);

        int result = 0;

        for (int i = 0; i < numberBuffer.length; i++) {
            int shift = 0;
            int newInt=0;
            byte singleByte = numberBuffer[i];
            // Bytes are joined big-endian: the first byte ends up highest.
            int localShift = (numberBuffer.length - i - 1) * 8;

            // 由于Java基本类型都是有符号的，最好处理一下负数的情况
            // Byte范围是-128~127，所以最小值是1000 0000=-128，最大值是0111 1111=127
            // 负数时先清除最高位，再在对应位置补回该位，按无符号值拼接
            if (singleByte < 0) {
                singleByte =(byte)(singleByte & 0x7f);
                // In a 4-byte read this restored bit is the int sign bit.
                shift = 1 << (localShift+7);
            }

            newInt |= (((int)singleByte & 0xff) << localShift);
            newInt += shift;
            result |= newInt;
        }

        // Right-aligns the value; e.g. count 12 gives bytes {0xAB, 0xC0}, joined as 0xABC0 and
        // shifted by 4 to 0xABC.
        int rBits = (count % 8);
        if (rBits > 0) {
            // 舍弃剩余的在其中的位
            result >>>= (8 - rBits);
        }

        return result;
    }

    /**
     * 读取32Bit整型
     *
     * @param buffer 缓冲区
     * @param index  Bit位的位置
     */
    public static int readInt32(byte[] buffer, int index) {
        // The result carries the 32 bits as an int, negative when the top bit is set.
        return readBits(buffer, index, 32);
    }

    /**
     * 读取32字节的数据
     *
     * @param buffer 缓冲区
     * @param index  Bit位的位置
     */
    public static byte[] readByte32(byte[] buffer, int index){
        byte[] byte32 = new byte[32];
        // Reads whole bytes from index / 8, ignoring any bit offset; throws when fewer than 32
        // bytes remain.
        System.arraycopy(buffer,index / 8,byte32,0,32);

        return byte32;
    }

    /**
     * 读取指定长度(length)的数据
     *
     * @param buffer 缓冲区
     * @param index  Bit位的位置
     * @param length 长度
     */
    public static byte[] readByte(byte[] buffer, int index,int length){
        byte[] bytes = new byte[length];
        // Same byte alignment as readByte32; throws when fewer than length bytes remain.
        System.arraycopy(buffer,index/8,bytes,0,length);

        return bytes;
    }

    /**
     * 指定位置的位数据
     *
     * @param buffer  缓冲区
     * @param index   Bit位的位置
     */
    public static byte[] readBit7(byte[] buffer, int index) {
        // Reads 7 bits, returned in one byte.
        return readBit(buffer, index, 7);
    }

    /**
     * 读取Bit位
     *
     * @param buffer 缓冲区
     * @param index  Bit位的位置
     * @param count  要读取的bit位数
     */
    public static byte[] readBit(byte[] buffer, int index, int count) {
        // The result is ceil(count / 8) bytes with the bits packed from the top of byte 0; unused
        // low bits of the last byte stay 0.
        byte[] newBuffer =new byte[(int)Math.ceil(count / 8f)];
        for(int r=0; count > r;){
            int rBits = index % 8;
            int rMaxBits = 8 - rBits;
            int wIndex = r%8;
            int wMaxBits = 8 - wIndex;

            int length = Math.min(rMaxBits,wMaxBits);
            // 需要写入的bit位数不一定是byte的整数倍
            if (count < r + length) {
                length = count - r;
            }

            // The mask keeps length bits starting rBits from the top of the source byte. E.g.
            // rBits 3, length 2, difference 3: 0xF8 >>> 6 << 3 = 0x18.
            int difference = rMaxBits - length;

            // 通过掩码保留所有指定的位置
            short mask = (short) ((0xff << rBits & 0xff) >>> rBits + difference << difference);
            short dByte = (short) (buffer[index / 8] & mask);
            int shift = wIndex - rBits;
            if (shift > 0) {
                dByte = (short) ((dByte & 0xffff) >>> shift);
                mask =  (short) ((mask & 0x00ff) >>> shift);
            } else if (shift < 0) {
                dByte = (short) (dByte << (-shift));
                mask = (short) (mask << (-shift));
            }
            //写入buffer
            newBuffer[r / 8] = (byte) ((newBuffer[r / 8] & (mask ^ 0xff)) | dByte);

            r += length;
            index += length;
        }
        return newBuffer;
    }

    /**
     * 16进制数字字符串转换为short数组
     * “0102030405”转换为[1,2,3,4,5]
     *
     * @param str 16进制数字字符串
     */
    public static short[] hexStringToBytes(String str){
        // An odd-length string gets a leading 0, so "102" yields [1, 2]; an empty string yields an
        // empty array.
        if(str.length()%2 != 0){
            // 如果是奇数就补充个0
            str = "0" + str;
        }

        int sign = str.length()/2;
        short[] shorts = new short[sign];

        for (int i = 0; i < sign; i++) {
            // Each pair gives 0..255; non-hex characters throw NumberFormatException.
            shorts[i] = Short.parseShort(str.substring(i * 2, i * 2 + 2), 16);
        }

        return shorts;
    }

    /**
     * 16进制数字字符串（前8位）转换为int
     * “00003039”转换为12345
     *
     * @param str 16进制数字字符串
     */
    public static int hexStringToInt(String str) {
        // Reads only the first 8 characters, big-endian; a shorter string throws
        // StringIndexOutOfBoundsException. "FFFFFFFF" gives -1, as the first byte lands in the
        // sign bit.
        int needCount = 4;

        int result = 0;
        for(int i=0; i<needCount; i++){
            int shift = (needCount-1-i) * 8;
            result |= Integer.parseInt(str.substring(i * 2, i * 2 + 2), 16) << shift;
        }
        LogUtil.d(TAG, "HexStringToInt" + str + "\tint:" + result);
        return result;
    }

    /**
     * Always 8 upper-case characters, big-endian, the form hexStringToInt reads; -1 gives "FFFFFFFF".
     */
    public static String intToHexString(int engineHouse) {
        StringBuilder res = new StringBuilder();
        for (int i=0; i<4; i++) {
            int shift = (4-1-i) * 8;
            byte b = (byte) ((engineHouse >> shift) & 0xff);
            // %X on a Byte prints a negative value as its unsigned byte, so each part is exactly
            // two digits.
            res.append(String.format("%02X", b));
        }
        LogUtil.d(TAG, "IntToHexString" + engineHouse + "\tString:" + res);
        return res.toString();
    }
}
