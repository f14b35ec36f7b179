/*
 * Holds a question-and-answer component: an optional title, an optional icon and a list of items.
 * Every field is optional. The mask constructor fills null or an empty list for absent fields, and
 * writeSelf leaves out values equal to those defaults, so decoding restores what was skipped.
 * render hands the instance to ComponentViews, and summarize puts the title in front of the items'
 * joined text.
 */
package qr.barcode.scanner.anyscan.autolayout.data;

import android.view.ViewGroup;

import kotlin.Lazy;
import app.camera.ComponentActionHandler;
import kotlinx.serialization.descriptors.SerialDescriptor;
import kotlinx.serialization.encoding.CompositeEncoder;
import app.camera.QATextMapper;
import kotlinx.serialization.Serializable;
import app.camera.QADataCompanion;
import app.camera.QAItem;
import app.camera.LazySerializers;
import kotlinx.serialization.internal.StringSerializer;
import kotlinx.serialization.KSerializer;
import app.camera.ComponentViews;

import java.util.List;

import kotlin.LazyThreadSafetyMode;
import kotlin.LazyKt;
import kotlin.collections.EmptyList;
import kotlin.jvm.internal.Intrinsics;

@Serializable
public final class QAData implements ComponentData {
    public static final QADataCompanion Companion = new QADataCompanion();
    // Serializer for the item list, created on first use.
    public static final Lazy[] childSerializers = {null, null, LazyKt.lazy(LazyThreadSafetyMode.PUBLICATION, new LazySerializers(4))};
    private final String icon;
    private final List<QAItem> items;
    private final String title;

    /**
     * Mask bits: 1 title, 2 icon, 4 items. No field is required, so mask 0 decodes to a null
     * title, a null icon and an empty item list.
     */
    public QAData(int mask, String title, String icon, List items) {
        if ((mask & 1) == 0) {
            this.title = null;
        } else {
            this.title = title;
        }
        if ((mask & 2) == 0) {
            this.icon = null;
        } else {
            this.icon = icon;
        }
        if ((mask & 4) == 0) {
            this.items = EmptyList.INSTANCE;
        } else {
            this.items = items;
        }
    }

    public static final void writeSelf(QAData data, CompositeEncoder writer, SerialDescriptor descriptor) {
        // Default values are only written when the format asks for them.
        if (writer.shouldEncodeElementDefault(descriptor, 0) || data.title != null) {
            writer.encodeNullableSerializableElement(descriptor, 0, StringSerializer.INSTANCE, data.title);
        }
        if (writer.shouldEncodeElementDefault(descriptor, 1) || data.icon != null) {
            writer.encodeNullableSerializableElement(descriptor, 1, StringSerializer.INSTANCE, data.icon);
        }
        // areEqual compares lists by their elements, so any empty item list counts as the default
        // and is left out unless the format asks for defaults.
        if (writer.shouldEncodeElementDefault(descriptor, 2) || !Intrinsics.areEqual(data.items, EmptyList.INSTANCE)) {
            writer.encodeSerializableElement(descriptor, 2, (KSerializer) childSerializers[2].getValue(), data.items);
        }
    }

    public final String getIcon() {
        return this.icon;
    }

    public final List<QAItem> getItems() {
        return this.items;
    }

    public final String getTitle() {
        return this.title;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof QAData)) {
            return false;
        }
        QAData data = (QAData) obj;
        if (!Intrinsics.areEqual(this.title, data.title)) {
            return false;
        }
        if (!Intrinsics.areEqual(this.icon, data.icon)) {
            return false;
        }
        if (!Intrinsics.areEqual(this.items, data.items)) {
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
        // Combines title, icon and items in that order with factor 31. A null title or icon adds
        // 0.
        int hash = (this.title == null ? 0 : this.title.hashCode()) * 31;
        return this.items.hashCode() + ((hash + (this.icon != null ? this.icon.hashCode() : 0)) * 31);
    }

    @Override
    public final String summarize() {
        // Puts one space between the title and the joined items, and the space stays even when the
        // title is null. For example, items mapped to "A" and "B" give " A, B", or "Care A, B"
        // with title "Care".
        return (this.title == null ? "" : this.title) + " " + kotlin.collections.CollectionsKt.joinToString(this.items, ", ", "", "", -1, "...", new QATextMapper(0));
    }

    @Override
    public final String toString() {
        return new StringBuilder("QAData(title=").append(this.title).append(", icon=").append(this.icon).append(", items=").append(this.items).append(")").toString();
    }
}
