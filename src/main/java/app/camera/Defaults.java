package app.camera;

import kotlinx.coroutines.CoroutineDispatcher;
import kotlinx.coroutines.Dispatchers;

public abstract class Defaults {
    /**
     * Always holds Dispatchers.IO and is set once when the class loads.
     */
    public static final CoroutineDispatcher ioDispatcher;

    static {
        ioDispatcher = Dispatchers.getIO();
    }
}
