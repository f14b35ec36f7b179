/*
 * Holds one labelled property: a name, a title, optional content and two integer attributes. It
 * can be serialized and can also pass through an Android Parcel. Deserialization goes through the
 * mask constructor, which fills defaults for absent fields. Code builds instances with the
 * five-argument constructor. writeToParcel writes the fields in declaration order, so the reading
 * side must take them back in that same order.
 */
package qr.barcode.scanner.anyscan.autolayout.data;

import android.os.Parcel;
import android.os.Parcelable;

import kotlinx.serialization.internal.PluginExceptionsKt;
import kotlinx.serialization.Serializable;
import app.camera.ParcelCreators;
import app.camera.PropertyDataSerializer;
import app.camera.PropertyDataCompanion;
import kotlin.jvm.internal.Intrinsics;

@Serializable
public final class PropertyData implements Parcelable {
    public static final PropertyDataCompanion Companion = new PropertyDataCompanion();
    public static final Parcelable.Creator<PropertyData> CREATOR = new ParcelCreators(12);
    public final String content;
    public final String name;
    public final int style;
    public final String title;
    public final int value;

    /**
     * Mask bits: 1 name, 2 title, 4 content, 8 style, 16 value. For example, mask 2 gives name "",
     * content null, style 0 and value 0.
     */
    public PropertyData(int mask, String name, String title, String content, int style, int value) {
        // Only the title is required; the other fields fall back to defaults.
        if (2 != (mask & 2)) {
            PluginExceptionsKt.throwMissingFieldException(mask, 2, PropertyDataSerializer.INSTANCE.getDescriptor());
            // Never runs, because the call above always throws.
            throw null;
        }
        if ((mask & 1) == 0) {
            this.name = "";
        } else {
            this.name = name;
        }
        this.title = title;
        if ((mask & 4) == 0) {
            this.content = null;
        } else {
            this.content = content;
        }
        if ((mask & 8) == 0) {
            this.style = 0;
        } else {
            this.style = style;
        }
        if ((mask & 16) == 0) {
            this.value = 0;
        } else {
            this.value = value;
        }
    }

    @Override
    public final int describeContents() {
        return 0;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof PropertyData)) {
            return false;
        }
        PropertyData propertyData = (PropertyData) obj;
        if (!Intrinsics.areEqual(this.name, propertyData.name)) {
            return false;
        }
        if (!Intrinsics.areEqual(this.title, propertyData.title)) {
            return false;
        }
        if (!Intrinsics.areEqual(this.content, propertyData.content)) {
            return false;
        }
        // The two ints are compared by value after the three strings. A null content equals only
        // another null content.
        return this.style == propertyData.style && this.value == propertyData.value;
    }

    @Override
    public final int hashCode() {
        // Starts the 31-based fold with name and title. Content, style and value are folded in
        // next, in that order.
        int hash = ((this.name.hashCode() * 31) + this.title.hashCode()) * 31;
        // A null content adds 0 before the style step, so it shares that step with any content
        // whose hash is 0.
        return Integer.hashCode(this.value) + (((hash + (this.content == null ? 0 : this.content.hashCode())) * 31) + Integer.hashCode(this.style)) * 31;
    }

    @Override
    public final String toString() {
        StringBuilder builder = new StringBuilder("PropertyData(name=").append(this.name).append(", title=").append(this.title).append(", content=");
        builder.append(this.content);
        builder.append(", style=");
        builder.append(this.style);
        builder.append(", value=");
        builder.append(this.value);
        builder.append(")");
        return builder.toString();
    }

    @Override
    public final void writeToParcel(Parcel parcel, int flags) {
        // Writes name, title, content, style, value in that order, and the reader must consume
        // them in exactly that order. Content may be null here.
        Intrinsics.checkNotNullParameter(parcel, "dest");
        parcel.writeString(this.name);
        parcel.writeString(this.title);
        parcel.writeString(this.content);
        parcel.writeInt(this.style);
        parcel.writeInt(this.value);
    }

    /**
     * The argument order differs from the field order, because the two ints come first. Name and
     * title must not be null; content may be null.
     */
    public PropertyData(int style, int value, String name, String title, String content) {
        Intrinsics.checkNotNullParameter(name, "name");
        Intrinsics.checkNotNullParameter(title, "title");
        this.name = name;
        this.title = title;
        this.content = content;
        this.style = style;
        this.value = value;
    }
}
