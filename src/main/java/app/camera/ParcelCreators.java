/*
 * Rebuilds PropertyData and RecognizeObject from a Parcel, choosing by kind: 12 reads a
 * PropertyData, and any other kind reads a RecognizeObject. Fields are read in exactly the order
 * they were written. A RecognizeObject's tags are read through PropertyData.CREATOR, so nested
 * tags follow the same layout as standalone PropertyData.
 */
package app.camera;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

import qr.barcode.scanner.anyscan.autolayout.data.PropertyData;
import qr.barcode.scanner.anyscan.autolayout.data.RecognizeObject;

/**
 * Parcel readers picked by kind: 12 reads a PropertyData, 14 a RecognizeObject, each in the order
 * its writeToParcel writes.
 */
public final class ParcelCreators implements Parcelable.Creator {
    public final int kind;

    public ParcelCreators(int kind) {
        this.kind = kind;
    }

    @Override
    public Object createFromParcel(Parcel parcel) {
        if (this.kind == 12) {
            String name = parcel.readString();
            String title = parcel.readString();
            String content = parcel.readString();
            // The constructor's argument order differs from the order in the parcel, hence the
            // locals. Java evaluates arguments left to right, so style is read before the second
            // int.
            int style = parcel.readInt();
            return new PropertyData(style, parcel.readInt(), name, title, content);
        }
        String category = parcel.readString();
        String entity = parcel.readString();
        String subtitle = parcel.readString();
        String imageUrl = parcel.readString();
        String iconUrl = parcel.readString();
        String description = parcel.readString();
        // The list is prefixed with its count. A count of 0 reads nothing and leaves tags empty,
        // while a wrong count shifts every later read.
        int tagCount = parcel.readInt();
        List<PropertyData> tags = new ArrayList<>(tagCount);
        for (int i = 0; i < tagCount; i++) {
            tags.add(PropertyData.CREATOR.createFromParcel(parcel));
        }
        // createStringArrayList reads its own length prefix and returns null when a null list was
        // written.
        List<String> qaItems = parcel.createStringArrayList();
        long timestamp = parcel.readLong();
        // The final string is read inside the argument list, after the timestamp.
        return new RecognizeObject(category, entity, subtitle, imageUrl, iconUrl, description, tags, qaItems, timestamp, parcel.readString());
    }

    @Override
    public Object[] newArray(int size) {
        // The array's element type follows the kind, so it can hold the objects this creator
        // makes.
        return this.kind == 12 ? new PropertyData[size] : new RecognizeObject[size];
    }
}
