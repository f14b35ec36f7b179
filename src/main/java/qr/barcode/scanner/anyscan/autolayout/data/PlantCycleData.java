/*
 * Holds a plant-cycle component made of two parallel lists, titles and dates, plus a fallback
 * string for dates that are null. The serializer builds it through the mask constructor and writes
 * it back through writeSelf, using the list serializers that childSerializers creates on first
 * use. render hands the instance to ComponentViews to build its views. summarize pairs each title
 * with its date to make one line of text. Equality and hashing cover all three fields.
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
import kotlin.collections.CollectionsKt;
import app.camera.PlantCycleDataSerializer;
import app.camera.PlantCycleDataCompanion;
import kotlinx.serialization.KSerializer;
import app.camera.ComponentViews;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import kotlin.LazyThreadSafetyMode;
import kotlin.LazyKt;
import kotlin.jvm.internal.Intrinsics;

@Serializable
public final class PlantCycleData implements ComponentData {
    public static final PlantCycleDataCompanion Companion = new PlantCycleDataCompanion();
    /**
     * Serializers for the list fields, created on first use. Slot i serves element i. Slot 2 is
     * null because none is written with encodeStringElement.
     */
    public static final Lazy[] childSerializers = {LazyKt.lazy(LazyThreadSafetyMode.PUBLICATION, new LazySerializers(0)), LazyKt.lazy(LazyThreadSafetyMode.PUBLICATION, new LazySerializers(1)), null};
    private final List<String> dates;
    private final String none;
    /**
     * Element 0; summarize pairs each entry by position with the entry at the same position in
     * dates.
     */
    private final List<String> titles;

    /**
     * Deserialization constructor: bit 0 of mask marks titles as read, bit 1 dates and bit 2 none.
     * For example, mask 5 lacks bit 1, so 5 & 7 = 5, which is not 7, and decoding fails.
     */
    public PlantCycleData(int mask, List titles, List dates, String none) {
        // Every field must have been present when decoding.
        if (7 != (mask & 7)) {
            PluginExceptionsKt.throwMissingFieldException(mask, 7, PlantCycleDataSerializer.INSTANCE.getDescriptor());
            // Never runs, because the call above always throws.
            throw null;
        }
        this.titles = titles;
        this.dates = dates;
        this.none = none;
    }

    /**
     * Writes elements 0, 1 and 2 in index order to match the descriptor. No element is skipped, so
     * all three fields are encoded every time.
     */
    public static final void writeSelf(PlantCycleData plantCycleData, CompositeEncoder writer, SerialDescriptor descriptor) {
        writer.encodeSerializableElement(descriptor, 0, (KSerializer) childSerializers[0].getValue(), plantCycleData.titles);
        writer.encodeSerializableElement(descriptor, 1, (KSerializer) childSerializers[1].getValue(), plantCycleData.dates);
        writer.encodeStringElement(descriptor, 2, plantCycleData.none);
    }

    public final List<String> getDates() {
        return this.dates;
    }

    public final String getNone() {
        return this.none;
    }

    public final List<String> getTitles() {
        return this.titles;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof PlantCycleData)) {
            return false;
        }
        PlantCycleData plantCycleData = (PlantCycleData) obj;
        if (!Intrinsics.areEqual(this.titles, plantCycleData.titles)) {
            return false;
        }
        if (!Intrinsics.areEqual(this.dates, plantCycleData.dates)) {
            return false;
        }
        if (!Intrinsics.areEqual(this.none, plantCycleData.none)) {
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
        // Folds titles, dates and none in that order, multiplying by 31 between steps: (titles *
        // 31 + dates) * 31 + none.
        return this.none.hashCode() + ((this.dates.hashCode() + (this.titles.hashCode() * 31)) * 31);
    }

    @Override
    public final String summarize() {
        List titleList = this.titles;
        List dateList = this.dates;
        Iterator titleIterator = titleList.iterator();
        Iterator dateIterator = dateList.iterator();
        // The capacity is the smaller of the two list sizes, because pairing stops at the shorter
        // list. An iterable that is not a collection counts as 10.
        ArrayList parts = new ArrayList(Math.min(CollectionsKt.collectionSizeOrDefault(titleList, 10), CollectionsKt.collectionSizeOrDefault(dateList, 10)));
        // Stops as soon as either list runs out, so any extra titles or dates are left out of the
        // summary.
        while (titleIterator.hasNext() && dateIterator.hasNext()) {
            String title = (String) titleIterator.next();
            String date = (String) dateIterator.next();
            // Fills a null date with none. For example, with none "N/A", title "Harvest" and a
            // null date become "Harvest N/A".
            if (date == null) {
                date = this.none;
            }
            // Each part is the title and its date. For example, title "Sow" and date "May" give
            // "Sow May".
            parts.add(title + " " + date);
        }
        // Joins the parts with ", " and no limit (-1), so the "..." marker never appears. If
        // either list is empty, the result is an empty string.
        return CollectionsKt.joinToString(parts, ", ", "", "", -1, "...", null);
    }

    @Override
    public final String toString() {
        return new StringBuilder("PlantCycleData(titles=").append(this.titles).append(", dates=").append(this.dates).append(", none=").append(this.none).append(")").toString();
    }
}
