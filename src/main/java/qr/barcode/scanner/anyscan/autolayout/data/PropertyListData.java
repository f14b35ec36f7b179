/*
 * Wraps a list of PropertyData as a renderable component. The serializer decodes it through the
 * mask constructor, which requires the list. It encodes it with writeSelf, using the list
 * serializer built on first use. render passes the instance to ComponentViews. summarize joins
 * each property's text into one comma-separated line. Equality and hashing depend only on the
 * list.
 */
package qr.barcode.scanner.anyscan.autolayout.data;

import android.view.ViewGroup;

import kotlin.Lazy;
import app.camera.ComponentActionHandler;
import kotlinx.serialization.descriptors.SerialDescriptor;
import kotlinx.serialization.internal.PluginExceptionsKt;
import kotlinx.serialization.encoding.CompositeEncoder;
import kotlinx.serialization.Serializable;
import app.camera.LazySerializers;
import kotlinx.serialization.KSerializer;
import app.camera.PropertyTextMapper;
import app.camera.PropertyListDataSerializer;
import app.camera.PropertyListDataCompanion;
import app.camera.ComponentViews;

import java.util.List;

import kotlin.LazyThreadSafetyMode;
import kotlin.LazyKt;
import kotlin.jvm.internal.Intrinsics;

@Serializable
public final class PropertyListData implements ComponentData {
    public static final PropertyListDataCompanion Companion = new PropertyListDataCompanion();
    // Serializer for the property list, created on first use.
    public static final Lazy[] childSerializers = {LazyKt.lazy(LazyThreadSafetyMode.PUBLICATION, new LazySerializers(3))};
    private final List<PropertyData> properties;

    /**
     * Bit 0 of mask marks properties as decoded. The field has no default, so decoding fails
     * without it.
     */
    public PropertyListData(int mask, List properties) {
        if (1 != (mask & 1)) {
            PluginExceptionsKt.throwMissingFieldException(mask, 1, PropertyListDataSerializer.INSTANCE.getDescriptor());
            // Never runs, because the call above always throws.
            throw null;
        }
        this.properties = properties;
    }

    public static final void writeSelf(PropertyListData propertyListData, CompositeEncoder writer, SerialDescriptor descriptor) {
        // Always writes element 0, even when the list is empty, since there is no default to fall
        // back on.
        writer.encodeSerializableElement(descriptor, 0, (KSerializer) childSerializers[0].getValue(), propertyListData.properties);
    }

    public final List<PropertyData> getProperties() {
        return this.properties;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof PropertyListData)) {
            return false;
        }
        // Two instances are equal when their lists hold equal properties in the same order.
        if (!Intrinsics.areEqual(this.properties, ((PropertyListData) obj).properties)) {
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
        return this.properties.hashCode();
    }

    @Override
    public final String summarize() {
        // Turns each property into text through PropertyTextMapper and joins the results with ",
        // ", with no limit. An empty list gives an empty string.
        return kotlin.collections.CollectionsKt.joinToString(this.properties, ", ", "", "", -1, "...", new PropertyTextMapper(29));
    }

    @Override
    public final String toString() {
        return "PropertyListData(properties=" + this.properties + ")";
    }
}
