/*
 * Blocks a caller until set is called, rerunning a callback on each round. It gives up with
 * ProcessCanceledException once the lifetime ends. On the dispatch thread it pumps UI events
 * between rounds, and elsewhere it waits on a monitor that set notifies.
 */
package com.jetbrains.rdclient.util.idea

import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.progress.ProcessCanceledException
import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rd.util.lifetime.isAlive
import java.time.Duration
import java.util.concurrent.atomic.AtomicBoolean

//If waitFor func run on background, waiting happens with monitor
//With foreground check for isDispatchedThread performing "pump"
class SyncEventWithInterrupt {
    private val isSet = AtomicBoolean(false)
    private val lock = java.lang.Object()

    fun set() {
        // compareAndSet makes only the first call notify; later calls do nothing, and the event
        // never resets.
        if (isSet.compareAndSet(false, true))
            synchronized(lock) {
                lock.notifyAll()
            }
    }

    fun waitFor(lifetime: Lifetime, pump: Boolean = true, funcRun: () -> Unit) {
        val pumpFor = Duration.ofMillis(20)
        require(pumpFor > minimalIntervalToSleepBetweenPumping){
            "the pumping time is less than minimal threshold to do sleep between flushing the awt queue. " +
                    "UI thread will be always busy, which might hurt the performance in tests. " +
                    "PumpingTime: ${pumpFor.toMillis()}ms. " +
                    "MinimalThreshold to sleep: ${minimalIntervalToSleepBetweenPumping.toMillis()}ms"
        }
        // Off the dispatch thread, or with pumping off, each round waits up to 10 ms on the
        // monitor, which releases it so set can notify. On the dispatch thread each round pumps
        // events for 20 ms.
        val waiter: () -> Unit = if (!ApplicationManager.getApplication().isDispatchThread || !pump) { { lock.wait(10) } } else { { pumpMessages(pumpFor) } }

        synchronized(lock) {
            funcRun()

            while (!isSet.get()) {
                // Checked before every further round, so a terminated lifetime ends the wait even
                // if set never arrives.
                if (!lifetime.isAlive) throw ProcessCanceledException()

                funcRun()
                waiter()
            }
        }
    }
}
