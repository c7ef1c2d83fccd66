/*
 * Decompresses a whole gzip file held in a byte array into a new array sized from the gzip
 * trailer. inflate checks the header, skips optional header fields, then decodes deflate blocks
 * until one is marked last. readBits and decodeSymbol share the static cursor inPos, the current
 * byte bitBuf and the bit offset bitCount, so calls must not overlap across threads and each
 * inflate starts by resetting them. Huffman tables come from buildHuffman, fed fixed lengths or
 * lengths decoded by readCodeLengths.
 */
import java.io.IOException;

public final class GzipInflater {
    /**
     * Indexed by length symbol minus 257, giving extra-bit counts and base lengths; symbol 265 is
     * index 8, base 11 with one extra bit, so 11 or 12.
     */
    private static final int[] lengthExtraBits = {0, 0, 0, 0, 0, 0, 0, 0, 1, 1, 1, 1, 2, 2, 2, 2, 3, 3, 3, 3, 4,
            4, 4, 4, 5, 5, 5, 5, 0, 99, 99};
    private static final int[] lengthBase = {3, 4, 5, 6, 7, 8, 9, 10, 11, 13, 15, 17, 19, 23, 27, 31, 35, 43, 51, 59, 67, 83,
            99, 115, 131, 163, 195, 227, 258, 0, 0};
    private static final int[] distExtraBits = {0, 0, 0, 0, 1, 1, 2, 2, 3, 3, 4, 4, 5, 5, 6, 6, 7, 7, 8, 8, 9, 9,
            10, 10, 11, 11, 12, 12, 13, 13};
    private static final int[] distBase = {1, 2, 3, 4, 5, 7, 9, 13, 17, 25, 33, 49, 65, 97, 129, 193, 257, 385, 513, 769,
            1025, 1537, 2049, 3073, 4097, 6145, 8193, 12289, 16385, 24577};
    /**
     * Deflate sends code-length code lengths in this permuted order, so the i-th 3-bit value read
     * belongs to symbol codeLengthOrder[i].
     */
    private static final int[] codeLengthOrder = {16, 17, 18, 0, 8, 7, 9, 6, 10, 5, 11, 4, 12, 3, 13, 2,
            14, 1, 15};
    private static int inPos;
    private static int bitBuf;
    private static int bitCount;

    public static byte[] inflate(byte[] data) throws IOException {
        bitCount = 0;
        bitBuf = 0;
        inPos = 0;
        // Two bytes read least significant first must form the gzip magic, followed by the deflate
        // method byte; anything else throws IOException.
        if (readBits(data, 16) == 35615 && readBits(data, 8) == 8) {
            int flags = readBits(data, 8);
            // Skips the four-byte modification time and the extra-flags and OS bytes; moving inPos
            // directly works because bitCount is 0 after whole-byte reads.
            inPos += 6;
            if ((flags & 4) != 0) {
                inPos += readBits(data, 16);
            }

            if ((flags & 8) != 0) {
                while (data[inPos++] != 0) {
                    ;
                }
            }

            if ((flags & 16) != 0) {
                while (data[inPos++] != 0) {
                    ;
                }
            }

            if ((flags & 2) != 0) {
                inPos += 2;
            }

            int dataStart = inPos;

            // the uncompressed size is stored in the last four bytes
            inPos = data.length - 4;
            // Two 16-bit reads rebuild the little-endian size, so bytes 10 27 00 00 give 10000
            // output bytes; the output array is never grown.
            byte[] output = new byte[readBits(data, 16) | readBits(data, 16) << 16];
            int outPos = 0;
            inPos = dataStart;

            int lastBlock;
            do {
                // Each block starts with a last-block bit and a two-bit type: 0 is stored, 2
                // builds dynamic tables, and any other value uses the fixed tables.
                lastBlock = readBits(data, 1);
                int blockType = readBits(data, 2);
                if (blockType == 0) {
                    // Zeroing bitCount drops the rest of the current byte, aligning to the byte
                    // boundary where the stored length begins; the following 16-bit complement is
                    // read and ignored.
                    bitCount = 0;
                    int storedLength = readBits(data, 16);
                    readBits(data, 16);
                    System.arraycopy(data, inPos, output, outPos, storedLength);
                    inPos += storedLength;
                    outPos += storedLength;
                } else {
                    int[] literalTree;
                    int[] distTree;
                    if (blockType == 2) {
                        int literalCount = readBits(data, 5) + 257;
                        int distCount = readBits(data, 5) + 1;
                        int codeLengthCount = readBits(data, 4) + 4;
                        byte[] codeLengths = new byte[19];

                        for (int i = 0; i < codeLengthCount; ++i) {
                            codeLengths[codeLengthOrder[i]] = (byte) readBits(data, 3);
                        }

                        int[] codeLengthTree = buildHuffman(codeLengths, 18);
                        literalTree = buildHuffman(readCodeLengths(data, codeLengthTree, literalCount), literalCount - 1);
                        distTree = buildHuffman(readCodeLengths(data, codeLengthTree, distCount), distCount - 1);
                    } else {
                        // Fixed-block code lengths from the deflate standard: literals 0-143 use 8
                        // bits, 144-255 use 9, 256-279 use 7 and 280-287 use 8; every distance
                        // code uses 5.
                        byte[] literalLengths = new byte[288];

                        int i;
                        for (i = 0; i < 144; ++i) {
                            literalLengths[i] = 8;
                        }
                        for (i = 144; i < 256; ++i) {
                            literalLengths[i] = 9;
                        }
                        for (i = 256; i < 280; ++i) {
                            literalLengths[i] = 7;
                        }
                        for (i = 280; i < 288; ++i) {
                            literalLengths[i] = 8;
                        }

                        literalTree = buildHuffman(literalLengths, 287);
                        byte[] distLengths = new byte[32];

                        for (int j = 0; j < distLengths.length; ++j) {
                            distLengths[j] = 5;
                        }

                        distTree = buildHuffman(distLengths, 31);
                    }

                    try {
                        int symbol;
                        // Symbol 256 ends the block; below it a literal byte is written, above it
                        // a length/distance pair copies earlier output.
                        while ((symbol = decodeSymbol(data, literalTree)) != 256) {
                            if (symbol > 256) {
                                symbol -= 257;
                                int length = lengthBase[symbol];
                                int extra;
                                if ((extra = lengthExtraBits[symbol]) > 0) {
                                    length += readBits(data, extra);
                                }

                                int distCode = decodeSymbol(data, distTree);
                                int distance = distBase[distCode];
                                if ((extra = distExtraBits[distCode]) > 0) {
                                    distance += readBits(data, extra);
                                }

                                // Example, distance 1, length 5, outPos 10: chunk copies of 1 and
                                // 2 bytes from 9 leave length 2 and outPos 13, then the final copy
                                // adds 2. One overlapping arraycopy would not do, since it copies
                                // as if through a temporary array and so cannot repeat bytes it
                                // writes.
                                int from = outPos - distance;

                                // overlapping copies are done in doubling chunks
                                for (int chunk = distance; chunk < length; chunk <<= 1) {
                                    System.arraycopy(output, from, output, outPos, chunk);
                                    outPos += chunk;
                                    length -= chunk;
                                }

                                System.arraycopy(output, from, output, outPos, length);
                                outPos += length;
                            } else {
                                output[outPos++] = (byte) symbol;
                            }
                        }
                    } catch (Exception e) {
                    }
                }
            } while (lastBlock == 0);

            return output;
        } else {
            throw new IOException("Invalid GZIP format");
        }
    }

    // Reads count bits, least significant bit first
    private static int readBits(byte[] data, int count) {
        // With bitCount 5 and count 6, three bits come from the old byte and the next byte fills
        // in from shift 3; bitCount becomes 11 & 7 = 3 and the result is masked to 6 bits.
        int value = bitCount == 0 ? (bitBuf = data[inPos++] & 255) : bitBuf >> bitCount;

        for (int shift = 8 - bitCount; shift < count; shift += 8) {
            bitBuf = data[inPos++] & 255;
            value |= bitBuf << shift;
        }

        bitCount = bitCount + count & 7;
        return value & (1 << count) - 1;
    }

    // Walks the tree: the upper 16 bits of a node point to the 0 branch, the lower 16 bits to the 1 branch,
    // and leaves are negative with the symbol in the lower 16 bits
    private static int decodeSymbol(byte[] data, int[] tree) {
        // Bits are taken one at a time in stream order, loading a byte whenever bitCount wraps to
        // 0; node 0 is the root.
        int node = tree[0];

        while (node >= 0) {
            if (bitCount == 0) {
                bitBuf = data[inPos++] & 255;
            }

            if ((bitBuf & 1 << bitCount) == 0) {
                node = tree[node >> 16];
            } else {
                node = tree[node & '\uffff'];
            }

            bitCount = bitCount + 1 & 7;
        }

        return node & '\uffff';
    }

    private static byte[] readCodeLengths(byte[] data, int[] tree, int count) {
        byte[] lengths = new byte[count];
        int previous = 0;
        int pos = 0;

        while (pos < count) {
            int symbol = decodeSymbol(data, tree);
            // 16 repeats the previous length 3 to 6 times, 17 writes 3 to 10 zeros and 18 writes
            // 11 to 138 zeros; after 17 or 18 previous becomes 0.
            if (symbol >= 16) {
                int repeat;
                if (symbol == 16) {
                    repeat = readBits(data, 2) + 3;
                    symbol = previous;
                } else {
                    if (symbol == 17) {
                        repeat = readBits(data, 3) + 3;
                    } else {
                        repeat = readBits(data, 7) + 11;
                    }

                    symbol = 0;
                }

                while (repeat-- > 0) {
                    lengths[pos++] = (byte) symbol;
                }
            } else {
                lengths[pos++] = (byte) symbol;
            }
            previous = symbol;
        }

        return lengths;
    }

    /**
     * Builds canonical Huffman codes and stores them as a binary tree of packed int nodes for
     * decodeSymbol; length 0 marks an unused symbol and is left out of code assignment.
     */
    private static int[] buildHuffman(byte[] lengths, int maxSymbol) {
        int[] lengthCounts = new int[17];

        int i;
        for (i = 0; i < lengths.length; ++i) {
            ++lengthCounts[lengths[i]];
        }

        lengthCounts[0] = 0;
        int[] nextCode = new int[17];
        int code = 0;

        for (i = 1; i <= 16; ++i) {
            // Example, lengths {2, 1, 3, 3}: nextCode becomes 0, 2 and 6 for lengths 1, 2 and 3,
            // so symbol 1 gets 0, symbol 0 gets 10, and symbols 2 and 3 get 110 and 111.
            code = code + lengthCounts[i - 1] << 1;
            nextCode[i] = code;
        }

        int[] tree = new int[(maxSymbol << 1) + 16];
        int nextNode = 1;

        for (i = 0; i <= maxSymbol; ++i) {
            int length = lengths[i];
            if (length != 0) {
                int symbolCode = nextCode[length]++;
                int node = 0;

                // Code bits are walked from the most significant end, matching the order
                // decodeSymbol reads them; a child field of 0 means no child yet, which works
                // because the root, node 0, is never a child.
                for (int bit = lengths[i] - 1; bit >= 0; --bit) {
                    int child;
                    if ((symbolCode & 1 << bit) == 0) {
                        if ((child = tree[node] >> 16) == 0) {
                            tree[node] |= nextNode << 16;
                            node = nextNode++;
                        } else {
                            node = child;
                        }
                    } else if ((child = tree[node] & '\uffff') == 0) {
                        tree[node] |= nextNode;
                        node = nextNode++;
                    } else {
                        node = child;
                    }
                }

                // Setting the sign bit marks a leaf, which stops the loop in decodeSymbol and
                // leaves the symbol in the low 16 bits.
                tree[node] = 1 << 31 | i;
            }
        }

        return tree;
    }
}
