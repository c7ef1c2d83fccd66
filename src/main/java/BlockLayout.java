/**
 * Public lookup tables with eight entries per row: sizes of 3, 6 and 9 across three rows, eight
 * width-height pairs, and bytes rising from 0 to 3 every two entries.
 */
public final class BlockLayout {
    public byte level;
    public int[][] levelSizes = {
            {3, 3, 3, 3, 3, 3, 3, 3},
            {6, 6, 6, 6, 6, 6, 6, 6},
            {9, 9, 9, 9, 9, 9, 9, 9}
    };
    public int[][] tileSizes = {
            {10, 12},
            {10, 16},
            {12, 10},
            {16, 10},
            {18, 12},
            {18, 16},
            {12, 18},
            {16, 18}
    };
    public byte[] extraBits = {
            0,
            0,
            1,
            1,
            2,
            2,
            3,
            3
    };
}
