/**
 * Decodes a table into a rows-by-columns grid of strings, where the caller's types array gives
 * each column's kind. Kind 0 is a text reference into the same buffer, and kind 1 is a
 * little-endian int written out in decimal. A 4-byte title, a 4-byte row count and a 4-byte column
 * count come first, then 4 bytes per cell, row by row. The finally block clears the header
 * buffers, so each instance parses once, and any exception gives null.
 */
public final class TableParser
{
  private byte[] header = new byte[4];
  private byte[] rowCountBytes = new byte[4];
  private byte[] colCountBytes = new byte[4];
  private String title;
  private int rowCount;
  private int colCount;
  private String encoding = "UTF-8";
	
  public final String[][] parseTable(byte[] data, byte[] types)
  {
    try
    {
      int pos = 0;
      System.arraycopy(data, 0, this.header, 0, this.header.length);
      this.title = new String(this.header, this.encoding).trim();
      pos += this.header.length;
      System.arraycopy(data, pos, this.rowCountBytes, 0, this.rowCountBytes.length);
      this.rowCount = GameUtil.readIntLE(this.rowCountBytes);
      pos += this.rowCountBytes.length;
      System.arraycopy(data, pos, this.colCountBytes, 0, this.colCountBytes.length);
      this.colCount = GameUtil.readIntLE(this.colCountBytes);
      pos += this.colCountBytes.length;
      String[][] tableData = new String[this.rowCount][this.colCount];
      for (int i = 0; i < this.rowCount; i++) {
	for (int j = 0; j < this.colCount; j++) {
	  // types needs at least colCount entries. Any other kind leaves the cell null and reads no
	  // bytes.
	  switch (types[j]) {
	  case 0:
	    byte[] tempBuff = new byte[4];
	    System.arraycopy(data, pos, tempBuff, 0, tempBuff.length);
	    int loopInfo = GameUtil.readIntLE(tempBuff);
	    pos += tempBuff.length;
	    // low 16 bits: absolute offset of the string, high 16 bits: its length
	    int offset = loopInfo & 0xFFFF;
	    // For example, a value of 0x00050020 gives offset 32 and length 5.
	    int length = loopInfo >> 16 & 0xFFFF;
	    if (length > 0) {
	      byte[] strBytes = new byte[length];
	      System.arraycopy(data, offset, strBytes, 0, strBytes.length);
	      tableData[i][j] = new String(strBytes, this.encoding).trim();
	    } else {
	      tableData[i][j] = "";
	    }
	    break;
	  case 1:
	    byte[] tempDec = new byte[4];
	    System.arraycopy(data, pos, tempDec, 0, tempDec.length);
	    tableData[i][j] = new StringBuffer().append(GameUtil.readIntLE(tempDec)).toString();
	    pos += tempDec.length;
	  }
	}
      }
      return tableData;
    }
    catch (Exception e)
    {
      e.printStackTrace(); } finally {
      release();
    }
    return null;
  }

  public final int getRowCount()
  {
    return this.rowCount;
  }

  public final int getColumnCount() {
    return this.colCount;
  }

  public final void release()
  {
    if (this.header != null) this.header = null;
    if (this.rowCountBytes != null) this.rowCountBytes = null;
    if (this.colCountBytes != null) this.colCountBytes = null;
    if (this.title != null) this.title = null;
    if (this.encoding != null) this.encoding = null;
  }
}
