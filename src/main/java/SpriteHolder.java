/**
 * Wraps a single Vector2 payload, created along with each holder.
 */
public final class SpriteHolder {
    public Vector2 payload = new Vector2();
}
