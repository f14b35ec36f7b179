package app.camera;

import com.bumptech.glide.load.Key;
import com.bumptech.glide.load.data.DataFetcher;
import com.bumptech.glide.util.Preconditions;

import java.util.Collections;
import java.util.List;

public final class RequestHolder {
    public final DataFetcher fetcher;
    public final List alternateKeys;
    public final Key key;

    public RequestHolder(Key key, DataFetcher fetcher) {
        // Alternate keys are always the empty list. Each value passes a not-null check before it
        // is stored.
        List emptyList = Collections.EMPTY_LIST;
        Preconditions.checkNotNull(key, "Argument must not be null");
        this.key = key;
        Preconditions.checkNotNull(emptyList, "Argument must not be null");
        this.alternateKeys = emptyList;
        Preconditions.checkNotNull(fetcher, "Argument must not be null");
        this.fetcher = fetcher;
    }
}
