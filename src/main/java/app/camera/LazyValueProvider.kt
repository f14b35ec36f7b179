package app.camera

/**
 * Computes a lazily held value, chosen by kind. Kind 15 is the application itself.
 */
class LazyValueProvider(private val kind: Int) : () -> Any? {
    override fun invoke(): Any? = AppHolder.get()
}
