/*
 * Mutable holder for one Float value, which may be null.
 */
package app.camera;

public final class OptionalSize {
    public Float value;
}
