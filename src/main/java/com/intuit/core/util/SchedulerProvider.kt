/*
 * Supplies the production RxJava schedulers: the shared computation and io pools, and the Android
 * main thread for ui. instance is created on first access.
 */
package com.intuit.core.util

import io.reactivex.Scheduler
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

class SchedulerProvider : BaseSchedulerProvider {

    companion object {
        @JvmStatic
        val instance by lazy { SchedulerProvider() }
    }

    override fun computation(): Scheduler = Schedulers.computation()
    override fun io(): Scheduler = Schedulers.io()

    override fun ui(): Scheduler = AndroidSchedulers.mainThread()

}
