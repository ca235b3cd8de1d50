/*
 * reobserve drops the owner's old observers before observing again, so repeat calls don't stack,
 * and it skips null values.
 */
@file:JvmName("LiveDataHelperKt")

package com.intuit.spc.authorization.ui.async

import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LiveData
import androidx.lifecycle.Observer

fun <T>LiveData<T>.reobserve(owner: LifecycleOwner, onChange: (T) -> Unit) {
    removeObservers(owner)
    observe(owner, Observer { if (it != null) {
        onChange(it)
    } })
}
