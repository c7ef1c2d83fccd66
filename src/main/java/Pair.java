/**
 * Holds two SpriteHolder references and a counter that starts at zero.
 */
public class Pair
{
  public SpriteHolder first;
  public SpriteHolder second;
  public int count = 0;
}
