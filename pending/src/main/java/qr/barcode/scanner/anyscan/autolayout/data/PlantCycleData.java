package qr.barcode.scanner.anyscan.autolayout.data;

import android.view.ViewGroup;

import app.camera.AppFragment;
import app.camera.StringBuilders;
import app.camera.SuspendFunction2;
import app.camera.TypeDescriptor;
import app.camera.FieldMaskChecks;
import app.camera.StructureWriter;
import app.camera.Checks;
import app.camera.SerialModel;
import app.camera.LazySerializers;
import app.camera.CollectionIndexUtils;
import app.camera.PlantCycleDataSerializer;
import app.camera.PlantCycleDataCompanion;
import app.camera.ValueSerializer;
import app.camera.ComponentViews;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import kotlin.LazyThreadSafetyMode;
import kotlin.a;

/**
 * Layout component that pairs each title with the date at the same index. A null date is replaced
 * by none in summarize.
 */
@SerialModel
public final class PlantCycleData implements ComponentData {
    public static final PlantCycleDataCompanion Companion = new PlantCycleDataCompanion();
    // Serializers for the list fields, created on first use.
    public static final AppFragment[] childSerializers = {a.b(LazyThreadSafetyMode.PUBLICATION, new LazySerializers(0)), a.b(LazyThreadSafetyMode.PUBLICATION, new LazySerializers(1)), null};
    /**
     * Slot i of childSerializers serves element i. Slot 2 is null because none is written with
     * writeString.
     */
    private final List<String> dates;
    private final String none;
    private final List<String> titles;

    /**
     * Decoding constructor. Mask 7 means bits 1, 2 and 4 (titles, dates, none) were all read. Any
     * missing bit is reported with the serializer's descriptor before any field is assigned.
     */
    public PlantCycleData(int mask, List titles, List dates, String none) {
        // Every field must have been present when decoding.
        if (7 != (mask & 7)) {
            FieldMaskChecks.throwMissing(mask, 7, PlantCycleDataSerializer.INSTANCE.getDescriptor());
            throw null;
        }
        this.titles = titles;
        this.dates = dates;
        this.none = none;
    }

    /**
     * Element indices 0, 1 and 2 must match both the descriptor order and the childSerializers
     * slots.
     */
    public static final void writeSelf(PlantCycleData plantCycleData, StructureWriter writer, TypeDescriptor descriptor) {
        AppFragment[] serializers = childSerializers;
        writer.writeElement(descriptor, 0, (ValueSerializer) serializers[0].getValue(), plantCycleData.titles);
        writer.writeElement(descriptor, 1, (ValueSerializer) serializers[1].getValue(), plantCycleData.dates);
        writer.writeString(descriptor, 2, plantCycleData.none);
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
        if (!Checks.areEqual(this.titles, plantCycleData.titles)) {
            return false;
        }
        if (!Checks.areEqual(this.dates, plantCycleData.dates)) {
            return false;
        }
        if (!Checks.areEqual(this.none, plantCycleData.none)) {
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
        // This is the 31-multiplier combination, and it wraps on int overflow. For example, hashes
        // 1, 2 and 3 for titles, dates and none give (1*31+2)*31+3 = 1026. All three fields must
        // be non-null here.
        return this.none.hashCode() + ((this.dates.hashCode() + (this.titles.hashCode() * 31)) * 31);
    }

    @Override
    public final String summarize() {
        List titleList = this.titles;
        List dateList = this.dates;
        Iterator titleIterator = titleList.iterator();
        Iterator dateIterator = dateList.iterator();
        // Only as many pairs as the shorter list holds are built, so the capacity is the smaller
        // size. Extra titles or dates are dropped.
        ArrayList parts = new ArrayList(Math.min(CollectionIndexUtils.sizeOrDefault(titleList, 10), CollectionIndexUtils.sizeOrDefault(dateList, 10)));
        while (titleIterator.hasNext() && dateIterator.hasNext()) {
            String title = (String) titleIterator.next();
            String date = (String) dateIterator.next();
            // A null date becomes none, but a null title is concatenated as the text "null".
            if (date == null) {
                date = this.none;
            }
            // Each part carries its own trailing comma. For example, title "Sow" and date "May"
            // give "SowMay,".
            parts.add(title + date + ",");
        }
        return kotlin.collections.a.w(parts, ", ", null, null, null, 62);
    }

    @Override
    public final String toString() {
        List titleList = this.titles;
        List dateList = this.dates;
        return StringBuilders.appendAndBuild(new StringBuilder("PlantCycleData(titles=").append(titleList).append(", dates=").append(dateList).append(", none="), this.none, ")");
    }
}
