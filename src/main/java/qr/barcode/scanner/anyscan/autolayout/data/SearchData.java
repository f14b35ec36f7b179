/*
 * Holds a search-box component whose only data is its hint text. The serializer needs the hint and
 * passes it through the mask constructor, then writes it with writeSelf. Code can also build the
 * component directly with the one-argument constructor. render hands it to ComponentViews.
 * summarize contributes no text to summaries.
 */
package qr.barcode.scanner.anyscan.autolayout.data;

import android.view.ViewGroup;

import app.camera.ComponentActionHandler;
import kotlinx.serialization.descriptors.SerialDescriptor;
import kotlinx.serialization.internal.PluginExceptionsKt;
import kotlinx.serialization.encoding.CompositeEncoder;
import app.camera.SearchDataSerializer;
import app.camera.SearchDataCompanion;
import kotlinx.serialization.Serializable;
import app.camera.ComponentViews;
import kotlin.jvm.internal.Intrinsics;

@Serializable
public final class SearchData implements ComponentData {
    public static final SearchDataCompanion Companion = new SearchDataCompanion();
    private final String searchHint;

    /**
     * Bit 0 of mask marks searchHint as decoded. It has no default, so decoding fails without it.
     */
    public SearchData(int mask, String searchHint) {
        if (1 != (mask & 1)) {
            PluginExceptionsKt.throwMissingFieldException(mask, 1, SearchDataSerializer.INSTANCE.getDescriptor());
            // Never runs, because the call above always throws.
            throw null;
        }
        this.searchHint = searchHint;
    }

    public static final void writeSelf(SearchData searchData, CompositeEncoder writer, SerialDescriptor descriptor) {
        // The hint is always written, because the field has no default value to omit.
        writer.encodeStringElement(descriptor, 0, searchData.searchHint);
    }

    public final String getSearchHint() {
        return this.searchHint;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof SearchData)) {
            return false;
        }
        if (!Intrinsics.areEqual(this.searchHint, ((SearchData) obj).searchHint)) {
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
        return this.searchHint.hashCode();
    }

    @Override
    public final String summarize() {
        // Always empty, so this component adds nothing to summary text even though it has a hint.
        return "";
    }

    @Override
    public final String toString() {
        return "SearchData(searchHint=" + this.searchHint + ")";
    }

    /**
     * Rejects a null hint, just as decoding requires the field to be present.
     */
    public SearchData(String searchHint) {
        Intrinsics.checkNotNullParameter(searchHint, "searchHint");
        this.searchHint = searchHint;
    }
}
