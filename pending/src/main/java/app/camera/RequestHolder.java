package app.camera;

import java.util.Collections;
import java.util.List;

public final class RequestHolder {
    public final ResourceFetcher options;
    public final List transformations;
    public final CacheKey key;

    public RequestHolder(CacheKey glideKey, ResourceFetcher options2) {
        // Transformations are always the empty list. Each value passes a not-null check before it
        // is stored.
        List emptyList = Collections.EMPTY_LIST;
        ArgumentChecks.checkNotNull(glideKey, "Argument must not be null");
        this.key = glideKey;
        ArgumentChecks.checkNotNull(emptyList, "Argument must not be null");
        this.transformations = emptyList;
        ArgumentChecks.checkNotNull(options2, "Argument must not be null");
        this.options = options2;
    }
}
