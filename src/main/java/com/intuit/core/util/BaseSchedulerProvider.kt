package com.intuit.core.util

import io.reactivex.Scheduler

/**
 * Base interface for all test and production Schedule Providers.
 * Useful for injecting specific Schedulers into streams via dependency injection
 */
interface BaseSchedulerProvider {
    fun computation(): Scheduler
    fun io(): Scheduler
    /**
     * Each method returns the Scheduler a stream should use for that kind of work.
     */
    fun ui(): Scheduler
}
