package app.camera;

import com.bumptech.glide.load.Key;
import com.bumptech.glide.load.data.DataFetcher;
import com.bumptech.glide.util.Preconditions;

import java.util.Collections;
import java.util.List;

public final class RequestHolder {
    public final DataFetcher options;
    public final List transformations;
    public final Key key;

    public RequestHolder(Key glideKey, DataFetcher options2) {
        // Transformations are always the empty list. Each value passes a not-null check before it
        // is stored.
        List emptyList = Collections.EMPTY_LIST;
        Preconditions.checkNotNull(glideKey, "Argument must not be null");
        this.key = glideKey;
        Preconditions.checkNotNull(emptyList, "Argument must not be null");
        this.transformations = emptyList;
        Preconditions.checkNotNull(options2, "Argument must not be null");
        this.options = options2;
    }
}
