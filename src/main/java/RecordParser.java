/*
 * Parses a binary resource into per-record int arrays and keeps the header counts, tile size,
 * tileset values and per-record names and types for the getters. parseRecords moves one read
 * position through the header and the record table, and sizes each record's output array from its
 * type. A second pass then decodes each record from its own absolute offset in the same buffer.
 * The getters read fields set by that parse, so parseRecords must run first, and its finally block
 * clears the scratch buffers afterwards.
 */
import java.io.UnsupportedEncodingException;

public final class RecordParser
{
  private byte[] header = new byte[4];
  private byte[] lengthBytes = new byte[2];
  private byte[] dataBytes;
  private byte[] countBytes1 = new byte[2];
  private byte[] countBytes2 = new byte[2];
  private byte[] checksumBytes = new byte[4];
  private byte[] countBytes3 = new byte[2];
  private byte[][] valueRows;
  private byte[][] keyRows;
  private byte[][] pairRows;
  /**
   * Per record, where its data starts in the parsed buffer, counted from the start of that buffer.
   */
  private int[] offsets;
  /**
   * Per record, its data length in bytes, which sets the size of its output array.
   */
  private int[] sizes;
  private String encoding = "UTF-8";
  private byte[][] nameRows;
  private byte[][] typeRows;
  private byte[][] sizeRows;
  private byte[][] subtypeRows;
  private byte tilesetCount;
  private byte tileWidth;
  private byte tileHeight;
  private int firstCount;
  private int secondCount;
  private int recordCount;
  /**
   * Low 24 bits of each tileset value, read through getValueAt.
   */
  private int[] valueOffsets;
  private String[] stringNames;

  /**
   * The header holds a 4-byte tag and a length-prefixed block, both read and dropped. Then come
   * two 2-byte counts, 4 uninterpreted bytes, a 2-byte record count, tile width, tile height, 8 skipped
   * bytes and tilesetCount 4-byte values. Each record then has a 1-byte name, type, element size and
   * subtype, plus a 2-byte offset and a 2-byte byte size.
   */
  public final int[][] parseRecords(byte[] data)
  {
    try
    {
      // pos covers only the header and the record table; record payloads are later read at
      // absolute offsets, so pos is not used after the table.
      int pos = 0;
      System.arraycopy(data, 0, this.header, 0, this.header.length);
      // The decoded tag is discarded; only its four bytes are stepped over.
      new String(this.header, this.encoding);
      pos += this.header.length;
      System.arraycopy(data, pos, this.lengthBytes, 0, this.lengthBytes.length);
      // The 2-byte length sets how many bytes the next block takes; that block is also decoded and
      // discarded.
      this.dataBytes = new byte[GameUtil.readShortLE(this.lengthBytes)];
      pos += this.lengthBytes.length;
      System.arraycopy(data, pos, this.dataBytes, 0, this.dataBytes.length);
      new String(this.dataBytes);
      pos += this.dataBytes.length;
      System.arraycopy(data, pos, this.countBytes1, 0, this.countBytes1.length);
      this.firstCount = GameUtil.readShortLE(this.countBytes1);
      pos += this.countBytes1.length;
      System.arraycopy(data, pos, this.countBytes2, 0, this.countBytes2.length);
      this.secondCount = GameUtil.readShortLE(this.countBytes2);
      pos += this.countBytes2.length;
      System.arraycopy(data, pos, this.checksumBytes, 0, this.checksumBytes.length);
      pos += this.checksumBytes.length;
      System.arraycopy(data, pos, this.countBytes3, 0, this.countBytes3.length);
      this.recordCount = GameUtil.readShortLE(this.countBytes3);
      pos += this.countBytes3.length;
      this.tileWidth = data[pos];
      pos++;
      this.tileHeight = data[(pos++)];
      // skip 8 unused bytes
      pos += 8;
      this.tilesetCount = data[(pos++)];
      this.valueRows = new byte[this.tilesetCount][4];
      this.valueOffsets = new int[this.tilesetCount];
      for (int i = 0; i < this.valueRows.length; i++) {
	System.arraycopy(data, pos, this.valueRows[i], 0, this.valueRows[i].length);
	pos += 4;
	this.valueOffsets[i] = GameUtil.readIntLE(this.valueRows[i]);
	// Masking keeps the low three bytes, so 0x12345678 becomes 0x345678.
	this.valueOffsets[i] &= 0xFFFFFF;
      }
      this.nameRows = new byte[this.recordCount][1];
      this.typeRows = new byte[this.recordCount][1];
      this.sizeRows = new byte[this.recordCount][1];
      this.subtypeRows = new byte[this.recordCount][1];
      this.keyRows = new byte[this.recordCount][2];
      this.pairRows = new byte[this.recordCount][2];
      this.stringNames = new String[this.recordCount];
      this.offsets = new int[this.recordCount];
      this.sizes = new int[this.recordCount];
      int[][] recordData = new int[this.recordCount][];
      // Each record-table entry takes 8 bytes: four single bytes, then two 2-byte little-endian
      // fields.
      for (int i = 0; i < this.recordCount; i++) {
	this.nameRows[i][0] = data[pos];
	pos += this.nameRows[i].length;
	// Each name is a single byte, so for bytes below 0x80 it decodes to a one-character string.
	this.stringNames[i] = new String(this.nameRows[i], this.encoding);
	this.typeRows[i][0] = data[pos];
	pos += this.typeRows[i].length;
	this.sizeRows[i][0] = data[pos];
	pos += this.sizeRows[i].length;
	this.subtypeRows[i][0] = data[pos];
	pos += this.subtypeRows[i].length;
	System.arraycopy(data, pos, this.keyRows[i], 0, this.keyRows[i].length);
	pos += this.keyRows[i].length;
	// This offset counts from the start of data, not from the end of the record table.
	this.offsets[i] = GameUtil.readShortLE(this.keyRows[i]);
	System.arraycopy(data, pos, this.pairRows[i], 0, this.pairRows[i].length);
	pos += this.pairRows[i].length;
	this.sizes[i] = GameUtil.readShortLE(this.pairRows[i]);
	// Type 0 holds one int per element, so 12 bytes of 4-byte elements give 3 ints. Type 1 holds
	// triples: two coordinates of subtype bytes each, then one value of element-size bytes. With
	// element size 2, subtype 1 and 40 bytes, that is 40 / 4 = 10 triples, or 30 ints.
	switch (this.typeRows[i][0])
	{
	case 0:
	  recordData[i] = new int[this.sizes[i] / this.sizeRows[i][0]];
	  break;
	case 1:
	  recordData[i] = new int[(this.sizes[i] / (this.sizeRows[i][0] + 2 * this.subtypeRows[i][0])) * 3];
	  break;
	default:
	  // Any other type throws NegativeArraySizeException, which the catch does not handle, so it
	  // leaves the method after the finally block runs.
	  recordData[i] = new int[-1];
	}
      }
      int cPos;
      for (int j = 0; j < this.recordCount; j++) {
	// cPos is the byte cursor within record j and restarts at zero for each record.
	cPos = 0;
	for (int k = 0; k < recordData[j].length; k++)
	{
	  if (this.typeRows[j][0] == 0)
	  {
	    // Element sizes other than 1, 2 or 4 leave the slot at 0.
	    switch (this.sizeRows[j][0])
	    {
	    case 1:
	      // With one byte per element, k already equals the byte cursor, which is why this case
	      // does not move cPos.
	      recordData[j][k] = data[(this.offsets[j] + k)];
	      break;
	    case 4:
	      byte[] t1 = new byte[4];
	      System.arraycopy(data, this.offsets[j] + cPos, t1, 0, t1.length);
	      recordData[j][k] = GameUtil.readIntLE(t1);
	      cPos += t1.length;
	      break;
	    case 2:
	      byte[] t2 = new byte[2];
	      System.arraycopy(data, this.offsets[j] + cPos, t2, 0, t2.length);
	      recordData[j][k] = GameUtil.readShortLE(t2);
	      cPos += t2.length;
	      break;
	    }
	    // Adding 256 maps a negative byte into 0..255, so -1 becomes 255. 2-byte values come
	    // unsigned from readShortLE, and 4-byte values keep the sign readIntLE gives them.
	    if (this.sizeRows[j][0] == 1 && recordData[j][k] < 0) recordData[j][k] += 256;
	  }
	  else if (this.typeRows[j][0] == 1)
	  {
	    // Each pass of the outer loop fills a whole triple: the two coordinates here and the value
	    // below. k is advanced inside, so the loop's own k++ lands on the next triple.
	    switch (this.subtypeRows[j][0])
	    {
	    case 1:
	      recordData[j][k] = data[(this.offsets[j] + cPos)];
	      if (recordData[j][k] < 0) recordData[j][k] += 256;
	      cPos++;

	      k++;
	      recordData[j][k] = data[(this.offsets[j] + cPos)];
	      if (recordData[j][k] < 0) recordData[j][k] += 256;
	      cPos++;
	      break;
	    case 2:
	      byte[] t1 = new byte[2];
	      System.arraycopy(data, this.offsets[j] + cPos, t1, 0, t1.length);
	      recordData[j][k] = GameUtil.readShortLE(t1);
	      if (recordData[j][k] < 0) recordData[j][k] += 256;
	      cPos += t1.length;
	      byte[] t2 = new byte[2];
	      System.arraycopy(data, this.offsets[j] + cPos, t2, 0, t2.length);

	      k++;
	      recordData[j][k] = GameUtil.readShortLE(t2);
	      if (recordData[j][k] < 0) recordData[j][k] += 256;
	      cPos += t2.length;

	      break;
	    }

	    // cPos keeps running, so the next triple starts right after this value. For subtype 1 and
	    // element size 2, each triple takes 1 + 1 + 2 = 4 bytes.
	    switch (this.sizeRows[j][0])
	    {
	    case 1:
	      k++;
	      recordData[j][k] = data[(this.offsets[j] + cPos)];
	      if (recordData[j][k] < 0) recordData[j][k] += 256;
	      cPos++;
	      break;
	    case 2:
	      byte[] t2 = new byte[2];
	      System.arraycopy(data, this.offsets[j] + cPos, t2, 0, t2.length);
	      k++;
	      recordData[j][k] = GameUtil.readShortLE(t2);
	      if (recordData[j][k] < 0) recordData[j][k] += 256;
	      cPos += t2.length;
	      break;
	    case 4:
	      byte[] t4 = new byte[4];
	      System.arraycopy(data, this.offsets[j] + cPos, t4, 0, t4.length);
	      k++;
	      recordData[j][k] = GameUtil.readIntLE(t4);
	      if (recordData[j][k] < 0) recordData[j][k] += 256;
	      cPos += t4.length;
	    }
	  }
	}
      }
      return recordData;
    }
    catch (UnsupportedEncodingException e)
    {
      e.printStackTrace(); } finally {
      releaseBuffers();
    }
    return null;
  }

  public final int getFirstCount()
  {
    return this.firstCount;
  }

  public final int getSecondCount() {
    return this.secondCount;
  }

  public final int getTileWidth() {
    // The stored byte widens with its sign, so values above 127 come back negative.
    return this.tileWidth;
  }

  public final int getTileHeight() {
    return this.tileHeight;
  }

  public final int getTilesetCount() {
    return this.tilesetCount;
  }

  public final int getValueAt(int index)
  {
    // An index outside the tileset range gives -11011 instead of throwing. valueOffsets survives
    // releaseBuffers, so this still works after parsing.
    if ((index >= 0) && (index <= this.valueOffsets.length - 1)) {
      return this.valueOffsets[index];
    }
    return -11011;
  }

  public final String getStringAt(int index)
  {
    if ((index >= 0) && (index <= this.stringNames.length - 1)) {
      return this.stringNames[index];
    }
    return null;
  }

  public final byte getTypeAt(int index)
  {
    // typeRows is not cleared by releaseBuffers, so types stay readable after the parse.
    if ((index >= 0) && (index <= this.typeRows.length - 1)) {
      return this.typeRows[index][0];
    }
    return -1;
  }

  /**
   * Nulls the header scratch arrays, the row buffers and the encoding. It keeps typeRows,
   * stringNames, valueOffsets and the counts that the getters read. With the header buffers gone,
   * parsing again needs a new instance.
   */
  private void releaseBuffers()
  {
    if (this.header != null) this.header = null;
    if (this.lengthBytes != null) this.lengthBytes = null;
    if (this.dataBytes != null) this.dataBytes = null;
    if (this.countBytes1 != null) this.countBytes1 = null;
    if (this.countBytes2 != null) this.countBytes2 = null;
    if (this.checksumBytes != null) this.checksumBytes = null;
    if (this.countBytes3 != null) this.countBytes3 = null;
    if (this.nameRows != null) this.nameRows = null;
    if (this.keyRows != null) this.keyRows = null;
    if (this.pairRows != null) this.pairRows = null;
    if (this.valueRows != null) this.valueRows = null;
    if (this.encoding != null) this.encoding = null;
  }
}
