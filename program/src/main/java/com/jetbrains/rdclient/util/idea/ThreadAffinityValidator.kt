package com.jetbrains.rdclient.util.idea

import kotlin.reflect.KProperty

/**
 * Some properties can be modify or read only in particular thread.
 *
 * Use this validator to check such property is changed in proper thread
 */
class ThreadAffinityValidator<TValue>(initialValue: TValue, private val thread: Thread) {
    /**
     * The initial value is stored without a thread check.
     */
    private var myValue: TValue = initialValue

    /**
     * Reads and writes fail on any thread other than the one given at construction.
     */
    operator fun getValue(thisRef: Any?, property: KProperty<*>): TValue {
        require(Thread.currentThread() == thread) { "Thread.currentThread() == thread" }
        return myValue
    }

    operator fun setValue(thisRef: Any?, property: KProperty<*>, value: TValue) {
        require(Thread.currentThread() == thread) { "Thread.currentThread() == thread" }
        myValue = value
    }
}
