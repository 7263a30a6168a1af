/*
 * Reads single bits from a byte array it keeps without copying, numbering them most significant
 * first within each byte.
 */
package de.drasabex.radio;

/**
 * The bits of a byte buffer in order, each byte's most significant bit first.
 */
public class BitSet {

    private final byte[] bytes;

    private BitSet(byte[] bytes) {
        this.bytes = bytes;
    }

    public static BitSet fromBytes(byte[] bytes) {
        return new BitSet(bytes);
    }

    public int length() {
        return bytes.length * 8;
    }

    public boolean get(int index) {
        // Index 10 gives byte 1 and mask 0x80 >> 2 = 0x20.
        return (bytes[index / 8] & (0x80 >> (index % 8))) != 0;
    }
}
