/*
 * Returns one shared TestScheduler for every role, so tests drive all virtual time together.
 */
package com.intuit.core.util

import io.reactivex.schedulers.TestScheduler

class TestScheduleProvider : BaseSchedulerProvider {

    private val scheduler = TestScheduler()

    override fun computation() = scheduler
    override fun io() = scheduler
    override fun ui() = scheduler
}
