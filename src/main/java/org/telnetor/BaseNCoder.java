package org.telnetor;

import java.util.Arrays;

/**
 * Abstract superclass for Base-N encoders and decoders.
 * <p/>
 * This class is thread-safe.
 */
public abstract class BaseNCoder {

    /**
     * Holds thread context so classes can be thread-safe.
     * <p/>
     * This class is not itself thread-safe; each thread must allocate its own copy.
     */
    static class CodecContext {

        /**
         * Place holder for the bytes we're dealing with for our based logic. Bitwise operations store and extract the encoding or decoding from this variable.
         */
        int ibitWorkArea;

        /**
         * Place holder for the bytes we're dealing with for our based logic. Bitwise operations store and extract the encoding or decoding from this variable.
         */
        long lbitWorkArea;

        /**
         * Buffer for streaming.
         */
        byte[] buffer;

        /**
         * Position where next character should be written in the buffer.
         */
        int pos;

        /**
         * Position where next character should be read from the buffer.
         */
        int readPos;

        /**
         * Boolean flag to indicate the EOF has been reached.
         */
        boolean eof;

        /**
         * Tracks how many characters have been written to the current line.
         */
        int currentLinePos;

        /**
         * Writes to the modulus position in a byte.
         */
        int modulus;

        @Override
        public String toString() {
            // The buffer is printed element by element through Arrays.toString.
            return String.format("%s[buffer=%s, currentLinePos=%s, eof=%s, ibitWorkArea=%s, lbitWorkArea=%s, modulus=%s, pos=%s, readPos=%s]", this.getClass().getSimpleName(),
                    Arrays.toString(buffer), currentLinePos, eof, ibitWorkArea, lbitWorkArea, modulus, pos,
                    readPos);
        }
    }

    /**
     * Default buffer size.
     */
    private static final int DEFAULT_BUFFER_SIZE = 8192;

    /**
     * Byte used to pad output.
     */
    protected static final byte PAD_DEFAULT = '='; // Allow static access to default

    /**
     * Always set to PAD_DEFAULT, whatever padding is passed in. The configured pad byte lives in
     * pad.
     */
    @Deprecated
    protected final byte defaultPad;

    /**
     * Number of bytes in each full block of unencoded data.
     */
    private final int unitSize;

    /**
     * The number of bytes used to represent one encoded unit.
     */
    private final int encodedUnitSize;

    /**
     * The line length for encoded data. Zero means no chunking.
     */
    protected final int lineLength;

    /**
     * Size of chunk separator. Not used unless {@link #lineLength} &gt; 0.
     */
    private final int lineSeparatorLength;

    /**
     * Byte used as padding byte.
     */
    protected final byte pad;

    /**
     * Note {@code lineLength} is rounded down to the nearest multiple of the encoded block size. If {@code lineLength} or {@code lineSeparatorLength} is not
     * positive, then chunking is disabled.
     *
     * @param unitSize number of bytes in each full block of unencoded data
     * @param encodedUnitSize number of bytes used to represent one encoded unit
     * @param lineLength line length for encoded data
     * @param lineSeparatorLength size of the chunk separator
     * @param padding byte used as padding byte.
     */
    protected BaseNCoder(final int unitSize, final int encodedUnitSize, final int lineLength, final int lineSeparatorLength, final byte padding) {
        this.defaultPad = PAD_DEFAULT;
        this.unitSize = unitSize;
        this.encodedUnitSize = encodedUnitSize;
        // Chunking needs both a positive line length and a positive separator length. If either is
        // zero or negative, lineLength becomes 0, and 0 means no line breaks.
        final boolean useChunking = lineLength > 0 && lineSeparatorLength > 0;
        // Rounds down to whole encoded units. For example, with encodedUnitSize 4, a lineLength of
        // 77 becomes 76, and a lineLength of 3 becomes 0, which also disables chunking.
        this.lineLength = useChunking ? lineLength / encodedUnitSize * encodedUnitSize : 0;
        // This is kept even when chunking is off. getEncodedLength only reads it when lineLength >
        // 0.
        this.lineSeparatorLength = lineSeparatorLength;
        this.pad = padding;
    }

    /**
     * Same as the five-argument constructor, padding with {@link #PAD_DEFAULT}.
     */
    protected BaseNCoder(final int unitSize, final int encodedUnitSize, final int lineLength, final int lineSeparatorLength) {
        this(unitSize, encodedUnitSize, lineLength, lineSeparatorLength, PAD_DEFAULT);
    }

    /**
     * Returns the amount of buffered data available for reading.
     *
     * @param context the context to be used
     * @return The amount of buffered data available for reading.
     */
    int available(final CodecContext context) { // package protected for access from I/O streams
        // With no buffer there is nothing pending, so this returns 0 instead of failing on a null
        // buffer.
        return context.buffer != null ? context.pos - context.readPos : 0;
    }

    /**
     * Get the default buffer size. Can be overridden.
     *
     * @return the default buffer size.
     */
    protected int getDefaultBufferSize() {
        return DEFAULT_BUFFER_SIZE;
    }

    /**
     * Allocates the buffer with {@link #getDefaultBufferSize()} bytes, or doubles it if it already exists.
     *
     * @param context the context to be used
     * @return the newly enlarged buffer
     */
    private byte[] growBuffer(final CodecContext context) {
        // The first allocation also resets both positions, so a fresh buffer is always read and
        // written from index 0.
        if (context.buffer == null) {
            context.buffer = new byte[getDefaultBufferSize()];
            context.pos = 0;
            context.readPos = 0;
        } else {
            // Doubling copies the whole old buffer, so pos and readPos stay valid indexes into the
            // new array.
            final byte[] b = new byte[context.buffer.length * 2];
            System.arraycopy(context.buffer, 0, b, 0, context.buffer.length);
            context.buffer = b;
        }
        return context.buffer;
    }

    /**
     * Checks the buffer for sufficient space to fit spaceNeeded elements.
     *
     * @param spaceNeeded Amount of free space needed in the buffer.
     * @param context the context to be used
     * @return The buffer.
     */
    protected byte[] ensureCapacity(final int spaceNeeded, final CodecContext context) {
        // Reuses the buffer only if pos + spaceNeeded fits. Otherwise the buffer grows once,
        // either by first allocation or by doubling.
        return context.buffer != null && context.buffer.length >= context.pos + spaceNeeded ? context.buffer : growBuffer(context);
    }

    /**
     * Reads bytes from an encoded buffer into the provided buffer.
     *
     * @param destination The destination buffer.
     * @param off Offset to begin writing.
     * @param len Maximum number of bytes to write.
     * @param context the context to be used
     * @return The number of bytes successfully transferred.
     */
    int drain(final byte[] destination, final int off, final int len, final CodecContext context) {
        if (context.buffer != null) {
            final int available = available(context);
            // Copies no more than the caller asked for. Any remainder stays buffered for the next
            // call.
            final int bytesRead = Math.min(available, len);
            System.arraycopy(context.buffer, context.readPos, destination, off, bytesRead);
            context.readPos += bytesRead;
            if (context.readPos >= context.pos) {
                // Dropping the buffer once everything has been read makes the next call return -1
                // when eof is set, or 0 otherwise.
                context.buffer = null; // so this method can return -1 once EOF is reached
            }
            return bytesRead;
        }
        return context.eof ? -1 : 0;
    }

    /**
     * Decodes a byte[] containing characters in the Base-N alphabet.
     *
     * @param pArray A byte array containing Base-N character data
     * @return a byte array containing binary data
     */
    public byte[] decode(final byte[] pArray) {
        // A null or empty array is returned as the same reference; no copy is made.
        if (pArray == null || pArray.length == 0) {
            return pArray;
        }
        // A new context per call keeps this method free of shared mutable state.
        final CodecContext context = new CodecContext();
        decodeBlock(pArray, 0, pArray.length, context);
        // The second call, with length -1, flushes any partial unit left from the first pass.
        // Without it, trailing data would be lost.
        decodeBlock(pArray, 0, -1, context); // Notify decoder of EOF.
        // The context is fresh and has not been drained yet, so pos equals the number of decoded
        // bytes.
        final byte[] result = new byte[context.pos];
        drain(result, 0, result.length, context);
        return result;
    }

    /**
     * See {@link #encodeRange}.
     *
     * @param pArray a byte array containing binary data
     * @return A byte[] containing only Base-N character data
     */
    public byte[] encode(final byte[] pArray) {
        if (pArray == null || pArray.length == 0) {
            return pArray;
        }
        return encodeRange(pArray, 0, pArray.length);
    }

    /**
     * Encodes a byte[] containing binary data, into a byte[] containing characters in the alphabet.
     *
     * @param pArray a byte array containing binary data
     * @param offset initial offset of the subarray.
     * @param length length of the subarray.
     * @return A byte[] containing only Base-N character data
     *
     *         This method is thread-safe.
     */
    public byte[] encodeRange(final byte[] pArray, final int offset, final int length) {
        // Only the array's own length is checked here. A zero length argument with a non-empty
        // array still goes through the encoder.
        if (pArray == null || pArray.length == 0) {
            return pArray;
        }
        final CodecContext context = new CodecContext();
        encodeBlock(pArray, offset, length, context);
        // The -1 call writes the final partial unit and any padding. Leaving it out would truncate
        // the output.
        encodeBlock(pArray, offset, -1, context); // Notify encoder of EOF.
        // Just need to allocate the required space:
        final byte[] result = new byte[context.pos - context.readPos];
        drain(result, 0, result.length, context);
        return result;
    }

    /**
     * Decodes Base-N data into octets. An {@code inAvail} of -1 signals EOF.
     *
     * @param input Byte array containing Base-N data
     * @param context the context to be used
     */
    abstract void decodeBlock(byte[] input, int inPos, int inAvail, CodecContext context);

    /**
     * Encodes binary data. A {@code length} of -1 signals EOF.
     *
     * @param pArray byte[] array of binary data to Base-N encode.
     * @param inPos initial offset of the subarray.
     * @param length length of the subarray.
     * @param context the context to be used
     */
    abstract void encodeBlock(byte[] pArray, int inPos, int length, CodecContext context);

    /**
     * Returns an indicator if byte is a valid alphabet character.
     *
     * @param octet The value to test
     * @return {@code true} if the octet is in the alphabet.
     */
    protected abstract boolean isInAlphabet(byte octet);

    /**
     * Tests a given byte[] to see if it contains any pad byte or character within the alphabet.
     *
     * @param arrayOctet byte array to test
     * @return {@code true} if any byte is the pad byte or a valid character in the alphabet; {@code false} otherwise
     */
    protected boolean containsBaseNData(final byte[] arrayOctet) {
        // A null array contains no data, so this returns false rather than throwing.
        if (arrayOctet == null) {
            return false;
        }
        for (final byte element : arrayOctet) {
            // A pad byte alone is enough to return true, even if no alphabet characters are
            // present.
            if (pad == element || isInAlphabet(element)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Calculates the amount of space needed to Base-N encode the supplied array.
     *
     * @param pArray byte[] array which will later be encoded
     *
     * @return amount of space needed to encode the supplied array.
     */
    public long getEncodedLength(final byte[] pArray) {
        // Calculate non-chunked size - rounded up to unitSize:
        long len = ((pArray.length + unitSize - 1) / unitSize) * (long) encodedUnitSize;
        // For example, with unitSize 3 and encodedUnitSize 4, 10 input bytes give (10+2)/3 = 4
        // units, or 16 bytes. With lineLength 76 and a 2-byte separator, one separator is added
        // for ceil(16/76) = 1 line, giving 18.
        if (lineLength > 0) {
            len += (len + lineLength - 1) / lineLength * lineSeparatorLength;
        }
        return len;
    }
}
