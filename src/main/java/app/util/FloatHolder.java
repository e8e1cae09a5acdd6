/*
 * One public field that is read and written directly, with no locking.
 */
package app.util;

/**
 * A mutable float shared between the caller and a volume ramp task.
 */
public final class FloatHolder {
    public float value;
}
