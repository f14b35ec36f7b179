/*
 * Exposes one eagerly created instance through the static INSTANCE field.
 */
package app.camera;

public final class SharedInstance extends BaseInstance {
    public static final SharedInstance INSTANCE = new SharedInstance();
}
