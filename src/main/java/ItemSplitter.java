/**
 * Splits a packed buffer into items and passes each through GzipInflater.inflate, returning the
 * results in order, or null if any step throws. The layout is a 4-byte tag, a 4-byte little-endian
 * item count, one 4-byte offset per item, then the item bytes back to back. The finally block
 * nulls the header buffers and the encoding, so each instance parses only once.
 */
public final class ItemSplitter
{
  private byte[] sizeBytes = new byte[4];
  private byte[] countBytes = new byte[4];
  private int[] offsets;
  private String encoding = "utf-8";
  private int itemCount;

  public final byte[][] splitItems(byte[] data)
  {
    try
    {
      byte[][] decompressedItems;
      int offset = 0;
      System.arraycopy(data, 0, this.sizeBytes, 0, this.sizeBytes.length);
      new String(this.sizeBytes, this.encoding);
      offset += this.sizeBytes.length;
      System.arraycopy(data, offset, this.countBytes, 0, this.countBytes.length);
      this.itemCount = GameUtil.readIntLE(this.countBytes);
      offset += this.countBytes.length;
      this.offsets = new int[this.itemCount];
      byte[][] items = new byte[this.itemCount][];
      decompressedItems = new byte[this.itemCount][];
      for (int i = 0; i < this.itemCount; i++) {
	byte[] t = new byte[4];
	System.arraycopy(data, offset, t, 0, t.length);
	this.offsets[i] = GameUtil.readIntLE(t);
	offset += t.length;
      }
      for (int i = 0; i < this.itemCount - 1; i++) {
	items[i] = new byte[this.offsets[(i + 1)] - this.offsets[i]];
      }
      // Item lengths are differences of consecutive offsets, and the last item runs to the end of
      // data. With offsets 16 and 40 in a 100-byte buffer, the items are 24 and 60 bytes. A count
      // of zero makes this index -1, which lands in the catch and gives null.
      items[(this.itemCount - 1)] = new byte[data.length - this.offsets[(this.itemCount - 1)]];
      for (int i = 0; i < this.itemCount; i++) {
	// Copying follows the running cursor, not the stored offsets, so items must lie back to back
	// right after the offset table.
	System.arraycopy(data, offset, items[i], 0, items[i].length);
	offset += items[i].length;
	decompressedItems[i] = GzipInflater.inflate(items[i]);
      }
      return decompressedItems;
    }
    catch (Exception e)
    {
      e.printStackTrace(); } finally {
      releaseBuffers();
    }
    return null;
  }

  private void releaseBuffers()
  {
    if (this.sizeBytes != null) this.sizeBytes = null;
    if (this.countBytes != null) this.countBytes = null;
    if (this.offsets != null) this.offsets = null;
    if (this.encoding != null) this.encoding = null;
  }
}
