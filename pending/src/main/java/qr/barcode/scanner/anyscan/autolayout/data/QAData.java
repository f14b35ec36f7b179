package qr.barcode.scanner.anyscan.autolayout.data;

import android.view.ViewGroup;

import app.camera.AppFragment;
import app.camera.StringBuilders;
import app.camera.SuspendFunction2;
import app.camera.TypeDescriptor;
import app.camera.StructureWriter;
import app.camera.Checks;
import app.camera.HashStrings;
import app.camera.QATextMapper;
import app.camera.SerialModel;
import app.camera.QADataCompanion;
import app.camera.QAItem;
import app.camera.LazySerializers;
import app.camera.StringValueSerializer;
import app.camera.ValueSerializer;
import app.camera.ComponentViews;

import java.util.List;

import kotlin.LazyThreadSafetyMode;
import kotlin.a;
import kotlin.collections.EmptyList;

/**
 * Question-and-answer component whose fields are all optional.
 */
@SerialModel
public final class QAData implements ComponentData {
    public static final QADataCompanion Companion = new QADataCompanion();
    // Serializer for the item list, created on first use.
    public static final AppFragment[] childSerializers = {null, null, a.b(LazyThreadSafetyMode.PUBLICATION, new LazySerializers(4))};
    private final String icon;
    private final List<QAItem> items;
    private final String title;

    /**
     * No bit is required. Bit 1 is title and bit 2 is icon, both defaulting to null. Bit 4 is
     * items, defaulting to the empty list. Mask 0 gives an empty component.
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

    /**
     * A field equal to its default is skipped. The defaults compared here (null, null, empty list)
     * must stay in step with the decoding constructor, or a skipped field would decode
     * differently.
     */
    public static final void writeSelf(QAData data, StructureWriter writer, TypeDescriptor descriptor) {
        // Default values are only written when the format asks for them.
        if (writer.shouldWriteDefaults(descriptor) || data.title != null) {
            writer.writeNullableElement(descriptor, 0, StringValueSerializer.INSTANCE, data.title);
        }
        if (writer.shouldWriteDefaults(descriptor) || data.icon != null) {
            writer.writeNullableElement(descriptor, 1, StringValueSerializer.INSTANCE, data.icon);
        }
        if (writer.shouldWriteDefaults(descriptor) || !Checks.areEqual(data.items, EmptyList.INSTANCE)) {
            writer.writeElement(descriptor, 2, (ValueSerializer) childSerializers[2].getValue(), data.items);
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
        if (!Checks.areEqual(this.title, data.title)) {
            return false;
        }
        if (!Checks.areEqual(this.icon, data.icon)) {
            return false;
        }
        if (!Checks.areEqual(this.items, data.items)) {
            return false;
        }
        return true;
    }

    @Override
    public final void render(ViewGroup viewGroup, boolean attach, SuspendFunction2 callback) {
        ComponentViews.render(this, viewGroup, attach, callback);
    }

    @Override
    public final int hashCode() {
        String title = this.title;
        // A null title or icon adds 0.
        int hash = (title == null ? 0 : title.hashCode()) * 31;
        String icon = this.icon;
        return this.items.hashCode() + ((hash + (icon != null ? icon.hashCode() : 0)) * 31);
    }

    @Override
    public final String summarize() {
        String text;
        String title = this.title;
        // A null title becomes an empty prefix before the items text.
        if (title == null) {
            text = "";
        } else {
            text = title;
        }
        return HashStrings.concat(text, " ", kotlin.collections.a.w(this.items, null, null, null, new QATextMapper(0), 31));
    }

    @Override
    public final String toString() {
        String title = this.title;
        String icon = this.icon;
        List<QAItem> items = this.items;
        return StringBuilders.builderOf("QAData(title=", title, ", icon=", icon, ", items=").append(items).append(")").toString();
    }
}
