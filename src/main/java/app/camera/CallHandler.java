package app.camera;

import io.reactivex.SingleEmitter;
import io.reactivex.plugins.RxJavaPlugins;

import java.util.concurrent.CancellationException;

import kotlin.coroutines.CoroutineContext;
import kotlinx.coroutines.AbstractCoroutine;
import kotlinx.coroutines.CoroutineExceptionHandlerKt;

/**
 * Hands results and failures to a SingleEmitter.
 */
public final class CallHandler extends AbstractCoroutine<Object> {
    public final SingleEmitter emitter;

    public CallHandler(CoroutineContext parentContext, SingleEmitter emitter) {
        super(parentContext, false, true);
        this.emitter = emitter;
    }

    @Override
    public final void onCancelled(Throwable error, boolean handled) {
        boolean delivered = false;
        try {
            delivered = this.emitter.tryOnError(error);
        } catch (Throwable e) {
            // An exception thrown by the emitter is attached to the original error, which is then
            // treated as unhandled.
            error.addSuppressed(e);
        }
        // A cancellation is never propagated, even when the emitter declines it.
        if (delivered || (error instanceof CancellationException)) {
            return;
        }
        try {
            RxJavaPlugins.onError(error);
        } catch (Throwable e) {
            // If propagation itself fails, the error goes to the context's uncaught handler.
            error.addSuppressed(e);
            CoroutineExceptionHandlerKt.handleCoroutineException(getContext(), error);
        }
    }

    @Override
    public final void onCompleted(Object value) {
        try {
            this.emitter.onSuccess(value);
        } catch (Throwable error) {
            if (error instanceof CancellationException) {
                return;
            }
            try {
                RxJavaPlugins.onError(error);
            } catch (Throwable e) {
                error.addSuppressed(e);
                CoroutineExceptionHandlerKt.handleCoroutineException(getContext(), error);
            }
        }
    }
}
