package com.example

import android.content.Context
import android.os.Looper
import androidx.lifecycle.ViewModelProvider
import androidx.test.core.app.ApplicationProvider
import com.example.data.local.AppDatabase
import java.time.Duration
import org.junit.rules.ExternalResource
import org.robolectric.Shadows.shadowOf

/**
 * Each test starts from a freshly created and seeded database: AppDatabase keeps its instance in
 * a static field that outlives a test in Robolectric's sandbox, so the rule closes it, forgets it
 * and deletes the file. lifecycle's AndroidViewModelFactory keeps the previous test's Application
 * in a static too: forgotten as well, or MainViewModel would open the previous test's database.
 * Declare the rule with a lower order than an activity rule.
 */
class FreshDatabaseRule : ExternalResource() {
    override fun before() {
        ViewModelProvider.AndroidViewModelFactory::class.java.getDeclaredField("_instance")
            .apply { isAccessible = true }.set(null, null)
        val field = AppDatabase::class.java.getDeclaredField("INSTANCE").apply { isAccessible = true }
        (field.get(null) as AppDatabase?)?.close()
        field.set(null, null)
        ApplicationProvider.getApplicationContext<Context>().deleteDatabase("sl_ludo_database.db")
    }
}

/** Runs the main looper's tasks for [millis] of simulated time, in 100 ms rounds that also let
 * Room's background threads land their results. */
fun runMainLooperFor(millis: Long) {
    repeat((millis / 100).toInt().coerceAtLeast(1)) {
        Thread.sleep(5)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
    }
}

/** Runs the main looper until [condition] holds, failing after [timeoutMillis] of simulated time. */
fun runMainLooperUntil(timeoutMillis: Long = 10_000, condition: () -> Boolean) {
    var waited = 0L
    while (!condition()) {
        check(waited < timeoutMillis) { "condition not met within $timeoutMillis ms" }
        runMainLooperFor(100)
        waited += 100
    }
}
