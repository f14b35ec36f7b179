/*
 * Adds no behavior: the constructor hands its argument to ProtoBuilder.
 */
package app.camera;

public final class ResultWrapper extends ProtoBuilder implements MessageView {
    public ResultWrapper(com.google.android.gms.internal.mlkit_vision_barcode_bundled.l value) {
        super(value);
    }
}
