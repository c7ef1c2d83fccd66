/**
 * Payload of a SpriteHolder. No member of it is read anywhere.
 */
public final class Vector2 {
}
