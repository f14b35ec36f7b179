package app.camera;

import kotlinx.coroutines.CoroutineDispatcher;
import kotlinx.coroutines.Dispatchers;

public abstract class Defaults {
    /**
     * Always holds IoDispatcher.INSTANCE and is set once when the class loads.
     */
    public static final CoroutineDispatcher defaultStyle;

    static {
        Dispatchers coroutineContextHolder = Dispatchers.INSTANCE;
        defaultStyle = Dispatchers.getIO();
    }
}
