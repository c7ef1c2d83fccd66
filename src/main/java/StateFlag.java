/**
 * Mutable flag and counter pair that starts as false and zero.
 */
public final class StateFlag {
    public boolean active = false;
    public int count = 0;
}
