package androidx.datastore.preferences.core

import app.camera.z04

/**
 * MutablePreferences under its lost name, keyed by z04: a(false) starts empty and changes through d,
 * a(map, true) is a frozen copy. preferences is the real DataStore Preferences it holds.
 */
class a(map: Map<z04, Any>, frozen: Boolean) {
    constructor(frozen: Boolean) : this(emptyMap(), frozen)

    private val mutable = mutablePreferencesOf()

    var preferences: Preferences = mutable
        private set

    init {
        map.forEach { (key, value) -> d(key, value) }
        if (frozen) preferences = mutable.toPreferences()
    }

    /** Fails once frozen. */
    fun b() = check(preferences === mutable) { "Preferences are frozen" }

    fun d(key: z04, value: Any) {
        b()
        mutable[key.key] = value
    }

    fun a(): Map<z04, Any> = preferences.asMap().mapKeys { z04(it.key.name) }
}
