/*
 * Implements the transition and animation callbacks listed here as empty methods, so a subclass
 * overrides only the events it needs.
 */
package app.camera;

import androidx.transition.Transition;

public abstract class TransitionListenerAdapter implements TransitionCallback {
    @Override
    public void onAnimationStart() {
    }

    @Override
    public void onTransitionStart(Transition transition) {
    }

    @Override
    public void onTransitionEnd(Transition transition) {
    }

    @Override
    public void onTransitionPause(Transition transition) {
    }

    @Override
    public void onAnimationEnd() {
    }
}
