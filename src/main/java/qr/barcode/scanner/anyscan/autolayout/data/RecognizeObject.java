/*
 * Holds one recognition result: category and entity names, an optional subtitle and image links, a
 * description, tag properties, question items, a timestamp and a plan id. It is serializable
 * through the mask constructor and Parcelable through writeToParcel and CREATOR. toString returns
 * its JSON form rather than a field listing. copy builds a changed instance with new question
 * items, timestamp or plan id. matchesFeatureCategory checks category against the FeatureCategory
 * keys. getContent flattens the readable fields into one multi-line string.
 */
package qr.barcode.scanner.anyscan.autolayout.data;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import kotlin.Lazy;
import kotlinx.serialization.internal.PluginExceptionsKt;
import kotlinx.serialization.Serializable;
import app.camera.FeatureCategories;
import app.camera.LazySerializers;
import app.camera.ParcelCreators;
import app.camera.RecognizeObjectSerializer;
import app.camera.RecognizeObjectCompanion;

import java.util.Iterator;
import java.util.List;

import kotlin.LazyThreadSafetyMode;
import kotlin.LazyKt;
import kotlin.collections.EmptyList;
import kotlin.enums.EnumEntries;
import kotlin.jvm.internal.Intrinsics;
import kotlinx.serialization.json.Json;

import qr.barcode.scanner.camerax.feature.FeatureCategory;

@Serializable
public final class RecognizeObject implements Parcelable {
    public static final RecognizeObjectCompanion Companion = new RecognizeObjectCompanion();
    public static final Parcelable.Creator<RecognizeObject> CREATOR = new ParcelCreators(14);
    // Serializers for the two list fields, created on first use.
    public static final Lazy[] childSerializers = {null, null, null, null, null, null, LazyKt.lazy(LazyThreadSafetyMode.PUBLICATION, new LazySerializers(5)), LazyKt.lazy(LazyThreadSafetyMode.PUBLICATION, new LazySerializers(6)), null, null};
    public final String category;
    public final String description;
    public final String entity;
    public final String iconUrl;
    public final String imageUrl;
    /**
     * This is a raw list; writeToParcel writes it as a list of strings.
     */
    public final List qaItems;
    public final String subtitle;
    public final String planId;
    public final List<PropertyData> tags;
    /**
     * When decoded without this field, it holds the moment of decoding in epoch milliseconds.
     */
    public final long timestamp;

    /**
     * Mask bits follow the parameter order: 1 category, 2 entity, 4 subtitle, 8 imageUrl, 16
     * iconUrl, 32 description, 64 tags, 128 qaItems, 256 timestamp, 512 planId. Absent subtitle
     * and links become null, absent description and planId become "", and absent lists become
     * empty.
     */
    public RecognizeObject(int mask, String category, String entity, String subtitle, String imageUrl, String iconUrl, String description, List tags, List qaItems, long timestamp, String planId) {
        // Category and entity are required; the other fields fall back to defaults.
        if (3 != (mask & 3)) {
            PluginExceptionsKt.throwMissingFieldException(mask, 3, RecognizeObjectSerializer.INSTANCE.getDescriptor());
            // Never runs, because the call above always throws.
            throw null;
        }
        this.category = category;
        this.entity = entity;
        if ((mask & 4) == 0) {
            this.subtitle = null;
        } else {
            this.subtitle = subtitle;
        }
        if ((mask & 8) == 0) {
            this.imageUrl = null;
        } else {
            this.imageUrl = imageUrl;
        }
        if ((mask & 16) == 0) {
            this.iconUrl = null;
        } else {
            this.iconUrl = iconUrl;
        }
        if ((mask & 32) == 0) {
            this.description = "";
        } else {
            this.description = description;
        }
        if ((mask & 64) == 0) {
            this.tags = EmptyList.INSTANCE;
        } else {
            this.tags = tags;
        }
        if ((mask & 128) == 0) {
            this.qaItems = EmptyList.INSTANCE;
        } else {
            this.qaItems = qaItems;
        }
        // A missing timestamp takes the current clock. Decoding the same text twice can therefore
        // give objects that are not equal.
        if ((mask & 256) == 0) {
            this.timestamp = System.currentTimeMillis();
        } else {
            this.timestamp = timestamp;
        }
        if ((mask & 512) == 0) {
            this.planId = "";
        } else {
            this.planId = planId;
        }
    }

    /**
     * Only qaItems, timestamp and planId can change; every other field comes from source. For
     * example, mask 768 (256 | 512) with a new list replaces qaItems only and keeps source's
     * timestamp and plan id.
     */
    public static RecognizeObject copy(RecognizeObject source, List qaItems, long timestamp, String planId, int mask) {
        String category = source.category;
        String entity = source.entity;
        String subtitle = source.subtitle;
        String imageUrl = source.imageUrl;
        String iconUrl = source.iconUrl;
        String description = source.description;
        List tags = source.tags;
        // A set bit in the mask keeps the source's value instead of the argument.
        if ((mask & 128) != 0) {
            qaItems = source.qaItems;
        }
        if ((mask & 256) != 0) {
            timestamp = source.timestamp;
        }
        if ((mask & 512) != 0) {
            planId = source.planId;
        }
        // These checks run after the mask has chosen each value. A null qaItems or planId argument
        // fails here unless its mask bit swaps in source's value.
        Intrinsics.checkNotNullParameter(category, "category");
        Intrinsics.checkNotNullParameter(entity, "entity");
        Intrinsics.checkNotNullParameter(description, "description");
        Intrinsics.checkNotNullParameter(tags, "tags");
        Intrinsics.checkNotNullParameter(qaItems, "qaItems");
        Intrinsics.checkNotNullParameter(planId, "planId");
        return new RecognizeObject(category, entity, subtitle, imageUrl, iconUrl, description, tags, qaItems, timestamp, planId);
    }

    /**
     * Returns true when any FeatureCategory key equals category by equals. Returns false when
     * there are no entries or nothing matches.
     */
    public final boolean matchesFeatureCategory() {
        EnumEntries<FeatureCategory> entries = FeatureCategory.getEntries();
        if (entries.isEmpty()) {
            return false;
        }
        Iterator<FeatureCategory> iterator = entries.iterator();
        while (iterator.hasNext()) {
            if (FeatureCategories.keyOf(iterator.next()).equals(this.category)) {
                return true;
            }
        }
        return false;
    }

    /**
     * The object as the AI chat reads it: its entity, subtitle, description and tags, one a line.
     */
    public final String getContent(Context context) {
        // Adds each part on a new line after entity: subtitle when it is non-null, description
        // when it is non-empty, then one line per tag. For example, "Rose" with description
        // "Shrub" and tags Height "2 m" and Color with no content gives "Rose\nShrub\nHeight: 2
        // m\nColor".
        StringBuilder text = new StringBuilder(this.entity);
        if (this.subtitle != null) {
            text.append('\n').append(this.subtitle);
        }
        if (!this.description.isEmpty()) {
            text.append('\n').append(this.description);
        }
        for (PropertyData tag : this.tags) {
            // A tag without content shows only its title, with no colon after it.
            text.append('\n').append(tag.title).append(tag.content == null ? "" : ": " + tag.content);
        }
        return text.toString();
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
        if (!(obj instanceof RecognizeObject)) {
            return false;
        }
        RecognizeObject recognizeObject = (RecognizeObject) obj;
        if (!Intrinsics.areEqual(this.category, recognizeObject.category)) {
            return false;
        }
        if (!Intrinsics.areEqual(this.entity, recognizeObject.entity)) {
            return false;
        }
        if (!Intrinsics.areEqual(this.subtitle, recognizeObject.subtitle)) {
            return false;
        }
        if (!Intrinsics.areEqual(this.imageUrl, recognizeObject.imageUrl)) {
            return false;
        }
        if (!Intrinsics.areEqual(this.iconUrl, recognizeObject.iconUrl)) {
            return false;
        }
        if (!Intrinsics.areEqual(this.description, recognizeObject.description)) {
            return false;
        }
        if (!Intrinsics.areEqual(this.tags, recognizeObject.tags)) {
            return false;
        }
        if (!Intrinsics.areEqual(this.qaItems, recognizeObject.qaItems)) {
            return false;
        }
        // Timestamps are compared exactly, so copies that differ only in timestamp are not equal.
        if (this.timestamp != recognizeObject.timestamp) {
            return false;
        }
        if (!Intrinsics.areEqual(this.planId, recognizeObject.planId)) {
            return false;
        }
        return true;
    }

    @Override
    public final int hashCode() {
        int hash = ((this.category.hashCode() * 31) + this.entity.hashCode()) * 31;
        hash = (hash + (this.subtitle == null ? 0 : this.subtitle.hashCode())) * 31;
        hash = (hash + (this.imageUrl == null ? 0 : this.imageUrl.hashCode())) * 31;
        // Folds all ten fields in declaration order with factor 31, where each null string adds 0
        // and timestamp goes through Long.hashCode.
        return this.planId.hashCode() + (((this.qaItems.hashCode() + ((this.tags.hashCode() + ((((hash + (this.iconUrl != null ? this.iconUrl.hashCode() : 0)) * 31) + this.description.hashCode()) * 31)) * 31)) * 31) + Long.hashCode(this.timestamp)) * 31;
    }

    @Override
    public final String toString() {
        // Encodes through Companion.serializer() with Json.Default, so the text holds whatever
        // fields that serializer writes.
        return Json.Default.encodeToString(Companion.serializer(), this);
    }

    @Override
    public final void writeToParcel(Parcel parcel, int flags) {
        // Writes in this order: category, entity, subtitle, imageUrl, iconUrl, description, tag
        // count, each tag, qaItems, timestamp, planId. Reading must follow the same order.
        Intrinsics.checkNotNullParameter(parcel, "dest");
        parcel.writeString(this.category);
        parcel.writeString(this.entity);
        parcel.writeString(this.subtitle);
        parcel.writeString(this.imageUrl);
        parcel.writeString(this.iconUrl);
        parcel.writeString(this.description);
        // The count goes first so the reader knows how many tags follow. Each tag writes its own
        // fields in PropertyData's parcel order.
        parcel.writeInt(this.tags.size());
        for (PropertyData tag : this.tags) {
            tag.writeToParcel(parcel, flags);
        }
        parcel.writeStringList(this.qaItems);
        parcel.writeLong(this.timestamp);
        parcel.writeString(this.planId);
    }

    /**
     * Takes every field explicitly, with no defaults. Category, entity, description, qaItems and
     * planId must not be null; subtitle, imageUrl and iconUrl may be null.
     */
    public RecognizeObject(String category, String entity, String subtitle, String imageUrl, String iconUrl, String description, List tags, List qaItems, long timestamp, String planId) {
        Intrinsics.checkNotNullParameter(category, "category");
        Intrinsics.checkNotNullParameter(entity, "entity");
        Intrinsics.checkNotNullParameter(description, "description");
        Intrinsics.checkNotNullParameter(qaItems, "qaItems");
        Intrinsics.checkNotNullParameter(planId, "planId");
        this.category = category;
        this.entity = entity;
        this.subtitle = subtitle;
        this.imageUrl = imageUrl;
        this.iconUrl = iconUrl;
        this.description = description;
        this.tags = tags;
        this.qaItems = qaItems;
        this.timestamp = timestamp;
        this.planId = planId;
    }
}
