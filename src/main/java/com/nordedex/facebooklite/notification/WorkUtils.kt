/*
 * Schedules Work to run periodically through WorkManager and cancels it again, using the tag "1"
 * so that stopListen removes every request that listen enqueued.
 */
package com.nordedex.facebooklite.notification

import androidx.work.PeriodicWorkRequest
import androidx.work.WorkManager

import java.util.concurrent.TimeUnit

enum class WorkUtils {
    GET;
    fun listen(timeInMilis: Int) {
        val   work = PeriodicWorkRequest.Builder(Work::class.java, timeInMilis.toLong(), TimeUnit.MILLISECONDS)
        work.addTag("1")
        WorkManager.getInstance().enqueue(work.build())
    }

    fun stopListen() {
        WorkManager.getInstance().cancelAllWorkByTag("1")
    }
}
