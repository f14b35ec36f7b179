package app.camera;

import java.util.concurrent.CancellationException;

/**
 * Hands results and failures to a ResultHandler.
 */
public final class CallHandler extends BaseCoroutine {
    public final ResultHandler handler;

    public CallHandler(ExecutionContext parentContext, ResultHandler resultHandler) {
        super(parentContext, false, true);
        this.handler = resultHandler;
    }

    @Override
    public final void handleException(Throwable error, boolean z) {
        ResultHandler resultHandler = this.handler;
        boolean handled = false;
        try {
            Boolean result = Boolean.valueOf(resultHandler.handleFailure(error));
            if (result != null) {
                handled = result.booleanValue();
            }
        } catch (Throwable e) {
            // An exception thrown by the handler is attached to the original error, which is then
            // treated as unhandled.
            ThrowableUtils.addSuppressed(error, e);
        }
        // A cancellation is never propagated, even when the handler declines it.
        if (handled || (error instanceof CancellationException)) {
            return;
        }
        try {
            ErrorPropagation.propagate(error);
        } catch (Throwable e) {
            // If propagation itself fails, the error goes to the context's uncaught handler.
            ThrowableUtils.addSuppressed(error, e);
            UncaughtErrorHandler.handle(this.context, error);
        }
    }

    @Override
    public final void handleResult(Object value) {
        try {
            this.handler.onResult(value);
        } catch (Throwable error) {
            if (error instanceof CancellationException) {
                return;
            }
            try {
                ErrorPropagation.propagate(error);
            } catch (Throwable e) {
                ThrowableUtils.addSuppressed(error, e);
                UncaughtErrorHandler.handle(this.context, error);
            }
        }
    }
}
