/*
 * Decodes groups, each with an id and a list of typed entries, into rows of strings. Text entries
 * keep their trimmed text, and every other entry becomes the decimal form of its 4-byte value.
 * parseStrings moves one offset through a 4-byte tag, a 2-byte group count and the groups, and
 * fills ids, which getIds returns afterwards.
 */
import java.io.UnsupportedEncodingException;

public final class StringTableParser
{
  private String encoding = "UTF-8";
  private byte[] header = new byte[4];
  private byte[] countBytes = new byte[2];
  private int[] ids;
  private int[] counts;
  private int[][] typeRows;
  private int[][] sizeRows;
  private String[][] results;
  private String name;
  private int groupCount;

  public final String[][] parseStrings(byte[] data)
  {
    try
    {
      int offset = 0;
      System.arraycopy(data, 0, this.header, 0, this.header.length);
      // Unlike the other parsers, the tag is kept in name, though nothing here reads it again.
      this.name = new String(this.header, this.encoding);
      offset += this.header.length;
      System.arraycopy(data, offset, this.countBytes, 0, this.countBytes.length);
      this.groupCount = GameUtil.readShortLE(this.countBytes);
      offset += this.countBytes.length;
      this.ids = new int[this.groupCount];
      this.counts = new int[this.groupCount];
      this.typeRows = new int[this.groupCount][];
      this.sizeRows = new int[this.groupCount][];
      this.results = new String[this.groupCount][];
      for (int i = 0; i < this.groupCount; i++) {
	byte[] temp = new byte[2];
	System.arraycopy(data, offset, temp, 0, temp.length);
	this.ids[i] = GameUtil.readShortLE(temp);
	offset += temp.length;
	// Each group holds a 2-byte id and a one-byte entry count, and each entry is one type byte
	// plus a 4-byte value. A count of zero gives the group an empty row.
	this.counts[i] = data[offset];
	this.typeRows[i] = new int[this.counts[i]];
	this.sizeRows[i] = new int[this.counts[i]];
	this.results[i] = new String[this.counts[i]];
	offset++;
	for (int j = 0; j < this.counts[i]; j++) {
	  this.typeRows[i][j] = data[offset];
	  offset++;
	  byte[] t = new byte[4];
	  System.arraycopy(data, offset, t, 0, t.length);
	  this.sizeRows[i][j] = GameUtil.readIntLE(t);
	  offset += t.length;
	  // type 16 is a string of the given length, otherwise the value itself
	  if (this.typeRows[i][j] == 16) {
	    byte[] s = new byte[this.sizeRows[i][j]];
	    System.arraycopy(data, offset, s, 0, s.length);
	    // The 4-byte value doubles as the text length, so type 16 with value 5 takes the next 5
	    // bytes; any other type adds nothing after the value, and value 42 becomes "42".
	    this.results[i][j] = new String(s, this.encoding).trim();
	    offset += s.length;
	  } else {
	    this.results[i][j] = new StringBuffer().append(this.sizeRows[i][j]).toString();
	  }
	}
      }
      return this.results;
    }
    catch (UnsupportedEncodingException e)
    {
      e.printStackTrace();
    }
    return null;
  }

  public final int[] getIds()
  {
    return this.ids;
  }

  /**
   * Call this after reading getIds if needed, since ids is kept. The results field is nulled, but
   * the array parseStrings already returned stays usable by the caller.
   */
  public final void release()
  {
    if (this.header != null) this.header = null;
    if (this.countBytes != null) this.countBytes = null;
    if (this.counts != null) this.counts = null;
    if (this.typeRows != null) this.typeRows = null;
    if (this.sizeRows != null) this.sizeRows = null;
    if (this.results != null) this.results = null;
    if (this.name != null) this.name = null;
  }
}
