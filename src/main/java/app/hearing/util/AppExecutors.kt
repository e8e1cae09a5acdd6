/*
 * The single instance is built on first access by a lazy delegate, which synchronizes by default,
 * so concurrent first callers get the same instance.
 */
package app.hearing.util

import android.os.Handler
import android.os.Looper
import java.util.concurrent.Executor
import java.util.concurrent.Executors

/**
 * The app's shared executors: one thread for database work, one for network calls (so requests
 * run in the order they are handed over), and the main thread for UI updates. Java reads it
 * through getInstance(), Kotlin through instance.
 */
class AppExecutors private constructor(
    @JvmField val diskIO: Executor,
    @JvmField val networkIO: Executor,
    @JvmField val mainThread: Executor
) {

    companion object {
        @JvmStatic
        val instance: AppExecutors by lazy {
            // mainThread posts to the main Looper even when called on the main thread, so the
            // command always runs later, never inline.
            val mainHandler = Handler(Looper.getMainLooper())
            AppExecutors(
                Executors.newSingleThreadExecutor(),
                Executors.newSingleThreadExecutor(),
                Executor { command -> mainHandler.post(command) }
            )
        }
    }
}
