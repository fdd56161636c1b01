package com.google.mlkit.md

import java.util.concurrent.Executor
import java.util.concurrent.atomic.AtomicBoolean

/**
 * Executor wrapper that stops running tasks once [shutdown] has been called, including
 * tasks that were already handed to the underlying executor.
 */
class ScopedExecutor(private val executor: Executor) : Executor {

    private val shutdown = AtomicBoolean()

    override fun execute(command: Runnable) {
        // Return early if we're in the process of shutting down
        if (shutdown.get()) {
            return
        }
        // Tasks queued before shutdown but not yet started are dropped here. A task already
        // running is not interrupted.
        executor.execute {
            // Check again in case we've begun shutting down
            if (shutdown.get()) {
                return@execute
            }
            command.run()
        }
    }

    /**
     * Shutdown is one-way, and nothing resets the flag.
     */
    fun shutdown() {
        shutdown.set(true)
    }
}
