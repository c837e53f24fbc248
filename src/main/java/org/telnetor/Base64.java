package org.telnetor;

/**
 * Base64：标准字母表，'=' 补齐，不换行
 */
public class Base64 extends BaseNCoder {
    private static final byte[] ENCODE_TABLE =
            "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/".getBytes();
    private static final byte[] DECODE_TABLE = new byte[128];

    static {
        java.util.Arrays.fill(DECODE_TABLE, (byte) -1);
        for (int i = 0; i < ENCODE_TABLE.length; i++) {
            DECODE_TABLE[ENCODE_TABLE[i]] = (byte) i;
        }
    }

    private static final int MASK_6BITS = 0x3f;
    private static final int MASK_8BITS = 0xff;

    public Base64() {
        super(3, 4, 0, 0);
    }

    public static byte[] encodeBase64(byte[] data) {
        return new Base64().encode(data);
    }

    public static byte[] decodeBase64(byte[] data) {
        return new Base64().decode(data);
    }

    @Override
    void encodeBlock(byte[] input, int inPos, int inAvail, CodecContext context) {
        if (context.eof) {
            return;
        }
        if (inAvail < 0) {
            // 输入结束：把剩下的 8 或 16 位写出并补齐
            context.eof = true;
            byte[] buffer = ensureCapacity(4, context);
            int bits = context.ibitWorkArea;
            if (context.modulus == 1) {
                buffer[context.pos++] = ENCODE_TABLE[(bits >> 2) & MASK_6BITS];
                buffer[context.pos++] = ENCODE_TABLE[(bits << 4) & MASK_6BITS];
                buffer[context.pos++] = pad;
                buffer[context.pos++] = pad;
            } else if (context.modulus == 2) {
                buffer[context.pos++] = ENCODE_TABLE[(bits >> 10) & MASK_6BITS];
                buffer[context.pos++] = ENCODE_TABLE[(bits >> 4) & MASK_6BITS];
                buffer[context.pos++] = ENCODE_TABLE[(bits << 2) & MASK_6BITS];
                buffer[context.pos++] = pad;
            }
            return;
        }
        for (int i = 0; i < inAvail; i++) {
            byte[] buffer = ensureCapacity(4, context);
            context.modulus = (context.modulus + 1) % 3;
            context.ibitWorkArea = (context.ibitWorkArea << 8) | (input[inPos++] & MASK_8BITS);
            if (context.modulus == 0) {
                int bits = context.ibitWorkArea;
                buffer[context.pos++] = ENCODE_TABLE[(bits >> 18) & MASK_6BITS];
                buffer[context.pos++] = ENCODE_TABLE[(bits >> 12) & MASK_6BITS];
                buffer[context.pos++] = ENCODE_TABLE[(bits >> 6) & MASK_6BITS];
                buffer[context.pos++] = ENCODE_TABLE[bits & MASK_6BITS];
            }
        }
    }

    @Override
    void decodeBlock(byte[] input, int inPos, int inAvail, CodecContext context) {
        if (context.eof) {
            return;
        }
        if (inAvail < 0) {
            context.eof = true;
        }
        for (int i = 0; i < inAvail; i++) {
            byte[] buffer = ensureCapacity(3, context);
            byte b = input[inPos++];
            if (b == pad) {
                context.eof = true;
                break;
            }
            // 字母表以外的字符（如换行）跳过
            if (isInAlphabet(b)) {
                context.modulus = (context.modulus + 1) % 4;
                context.ibitWorkArea = (context.ibitWorkArea << 6) | DECODE_TABLE[b];
                if (context.modulus == 0) {
                    buffer[context.pos++] = (byte) ((context.ibitWorkArea >> 16) & MASK_8BITS);
                    buffer[context.pos++] = (byte) ((context.ibitWorkArea >> 8) & MASK_8BITS);
                    buffer[context.pos++] = (byte) (context.ibitWorkArea & MASK_8BITS);
                }
            }
        }
        if (context.eof && context.modulus != 0) {
            // 剩下的 12 或 18 位还有 1 或 2 个字节
            byte[] buffer = ensureCapacity(3, context);
            if (context.modulus == 2) {
                buffer[context.pos++] = (byte) ((context.ibitWorkArea >> 4) & MASK_8BITS);
            } else if (context.modulus == 3) {
                buffer[context.pos++] = (byte) ((context.ibitWorkArea >> 10) & MASK_8BITS);
                buffer[context.pos++] = (byte) ((context.ibitWorkArea >> 2) & MASK_8BITS);
            }
        }
    }

    @Override
    protected boolean isInAlphabet(byte octet) {
        return octet >= 0 && octet < DECODE_TABLE.length && DECODE_TABLE[octet] != -1;
    }
}
