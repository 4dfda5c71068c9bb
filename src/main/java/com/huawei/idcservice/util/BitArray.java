package com.huawei.idcservice.util;

/**
 * A simple 1-bit array implementation backed by a byte array.
 * This array use 8-bit notation.
 */

public class BitArray {
    /**
     * Offset 0 maps to the most significant bit, so index 0 is bit 0x80 of byte 0.
     */
    private final static byte[] MASKS = new byte[] {(byte) 0x80, 0x40, 0x20, 0x10, 8, 4, 2, 1};
    private byte[] bits;
    private int length;

    /**
     * Bit array with a default length of 256 bits.
     */
    public BitArray() {
        this(256);
    }

    /**
     * Initializes a bit array with the desired length.
     *
     * @param length internal storage length in bits. Must be greater than 0 or an
     *               IllegalArgument Exception is thrown
     */
    public BitArray(int length) {
        // Only positive lengths are accepted; zero also throws.
        if (length <= 0) {
            throw new IllegalArgumentException(String.format("The parameter 'length' must be " +
                            "greater than or equal to zero. length = %1$d",
                    length));
        }
        this.length = length;
        this.allocateBits();
    }

    public boolean getBit(int index) {
        return this.getBitValue(index);
    }

    /**
     * Sets the bit at the specified index in the array.
     *
     * @param index index at which to set the value. Zero based index.
     * @param value value to set (true or false)
     */
    public void setBit(int index, boolean value) {
        this.setBitValue(index, value);
    }

    /**
     * Allocates the private array used to store the bits. This method should not be
     * called if you are re-sizing the array because values in the array will be lost.
     */
    private void allocateBits() {
        // Rounds up to whole bytes, e.g. 10 bits need 2 bytes and 256 bits need 32.
        int[] retInt = this.divideAndRemainder(this.length, 8);
        int retSplit = retInt[0];
        int retRemainder = retInt[1];
        int intLength = retSplit;
        if (retRemainder != 0) {
            intLength += 1;
        }
        // Bits past length in the last byte are never reachable, because checkIndex bounds every
        // access.
        this.bits = new byte[intLength];
    }

    /**
     * Sets the value a a particular index.
     * <p>
     * The operator used to set the value differ depending on the value.
     *
     * @param index index at which to change the value. Zero based index
     * @param value value to set (true or false).
     */
    private void setBitValue(int index, boolean value) {
        int[] retInt = this.locate(index);
        int retIndex = retInt[0];
        int retOffsets = retInt[1];
        if (value) {
            // OR sets only the masked bit.
            this.bits[retIndex] |= MASKS[retOffsets];
        } else {
            // The cast is needed because ~ promotes to int; for offset 2 this ANDs with 0xDF and
            // clears one bit.
            this.bits[retIndex] &= (byte) ~(MASKS[retOffsets]);
        }
    }

    /**
     * Verifies the index and throws an index out of bound exception if it is invalid
     *
     * @param index integer to verify
     */
    private void checkIndex(int index) {
        if (index < 0) {
            throw new IndexOutOfBoundsException(String.format("The 'index' must be greater " +
                            "than or equal to zero. index = %1$d ",
                    index));
        }
        if (index >= this.length) {
            throw new IndexOutOfBoundsException(String.format("The 'index' must be smaller " +
                            "than this array' length. index = %1$d, length = %2$d",
                    index, this.length));
        }
    }

    /**
     * Returns the relative position of a normalized index inside the bit array at a
     * specific position.
     *
     * @param index Index to convert.
     * @return The method returns an array where [0] is the array of byte the normalized
     * index is and [1] is the relative offset inside the byte at the index position.
     */
    private int[] locate(int index) {
        this.checkIndex(index);
        // e.g. index 13 gives byte 1 and offset 5, which selects mask 0x04.
        int[] retInt = this.divideAndRemainder(index, 8);
        return retInt;
    }

    private int[] divideAndRemainder(int index, int num) {
        // Both operands are non-negative at every call site, so the remainder is always 0 to 7.
        return new int[] {index / num, index % num};
    }

    private boolean getBitValue(int index) {
        int[] retInt = this.locate(index);
        int retIndex = retInt[0];
        int retOffsets = retInt[1];
        byte mask = MASKS[retOffsets];
        // Both sides are promoted alike, so the sign-extended 0x80 mask still compares equal.
        return (this.bits[retIndex] & mask) == mask;
    }

    @Override
    public String toString() {
        StringBuilder string = new StringBuilder();
        string.append("{");
        for (int i = 0; i < this.length; i++) {
            // Prints '+' for a set bit and '-' for a clear one, index 0 first.
            string.append(this.getBitValue(i) ? "+" : "-");
        }
        string.append("}");
        return string.toString();
    }
}
