package com.velmevio.mobile.ui.organize

import java.util.concurrent.atomic.AtomicBoolean

/** Admits at most one operation at a time. */
class OperationGate {
    private val active = AtomicBoolean(false)

    val isActive: Boolean
        get() = active.get()

    /** False when another operation already holds the gate. */
    fun tryEnter(): Boolean = active.compareAndSet(false, true)

    fun exit() {
        active.set(false)
    }
}
