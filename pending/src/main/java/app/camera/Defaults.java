package app.camera;

public abstract class Defaults {
    /**
     * Always holds IoDispatcher.INSTANCE and is set once when the class loads.
     */
    public static final TaskDispatcher defaultStyle;

    static {
        CoroutineContextHolder coroutineContextHolder = DispatcherRegistry.defaultContext;
        defaultStyle = IoDispatcher.INSTANCE;
    }
}
