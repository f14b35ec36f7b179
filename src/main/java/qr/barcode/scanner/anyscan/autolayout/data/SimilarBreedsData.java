/*
 * Wraps a list of BreedItem as a renderable component. The serializer decodes it through the mask
 * constructor, which requires the list. It encodes it with writeSelf, using the list serializer
 * created on first use. render passes the instance to ComponentViews. summarize turns each breed
 * into text and joins them into one line. Equality and hashing depend only on the list.
 */
package qr.barcode.scanner.anyscan.autolayout.data;

import android.view.ViewGroup;

import kotlin.Lazy;
import app.camera.SimilarBreedsDataSerializer;
import app.camera.SimilarBreedsDataCompanion;
import app.camera.BreedTextMapper;
import app.camera.ComponentActionHandler;
import kotlinx.serialization.descriptors.SerialDescriptor;
import kotlinx.serialization.internal.PluginExceptionsKt;
import kotlinx.serialization.encoding.CompositeEncoder;
import kotlinx.serialization.Serializable;
import app.camera.LazySerializers;
import kotlinx.serialization.KSerializer;
import app.camera.BreedItem;
import app.camera.ComponentViews;

import java.util.List;

import kotlin.LazyThreadSafetyMode;
import kotlin.LazyKt;
import kotlin.jvm.internal.Intrinsics;

@Serializable
public final class SimilarBreedsData implements ComponentData {
    public static final SimilarBreedsDataCompanion Companion = new SimilarBreedsDataCompanion();
    // Serializer for the breed list, created on first use.
    public static final Lazy[] childSerializers = {LazyKt.lazy(LazyThreadSafetyMode.PUBLICATION, new LazySerializers(18))};
    private final List<BreedItem> breeds;

    /**
     * Bit 0 of mask marks breeds as decoded. The field has no default, so decoding fails without
     * it.
     */
    public SimilarBreedsData(int mask, List breeds) {
        if (1 != (mask & 1)) {
            PluginExceptionsKt.throwMissingFieldException(mask, 1, SimilarBreedsDataSerializer.INSTANCE.getDescriptor());
            // Never runs, because the call above always throws.
            throw null;
        }
        this.breeds = breeds;
    }

    public static final void writeSelf(SimilarBreedsData similarBreedsData, CompositeEncoder writer, SerialDescriptor descriptor) {
        // Always writes element 0, even an empty list, because the field has no default to omit.
        writer.encodeSerializableElement(descriptor, 0, (KSerializer) childSerializers[0].getValue(), similarBreedsData.breeds);
    }

    public final List<BreedItem> getBreeds() {
        return this.breeds;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof SimilarBreedsData)) {
            return false;
        }
        if (!Intrinsics.areEqual(this.breeds, ((SimilarBreedsData) obj).breeds)) {
            return false;
        }
        return true;
    }

    @Override
    public final void render(ViewGroup viewGroup, boolean isLast, ComponentActionHandler callback) {
        ComponentViews.render(this, viewGroup, isLast, callback);
    }

    @Override
    public final int hashCode() {
        return this.breeds.hashCode();
    }

    @Override
    public final String summarize() {
        // Maps each breed through BreedTextMapper and joins the results with ", ", with no limit.
        // An empty list gives an empty string.
        return kotlin.collections.CollectionsKt.joinToString(this.breeds, ", ", "", "", -1, "...", new BreedTextMapper(9));
    }

    @Override
    public final String toString() {
        return "SimilarBreedsData(breeds=" + this.breeds + ")";
    }
}
