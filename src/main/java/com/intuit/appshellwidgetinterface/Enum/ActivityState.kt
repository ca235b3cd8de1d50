/*
 * Holds one nullable State, null until a caller assigns it; each isOn check compares it with a
 * single constant, so every check returns false while the state is unset.
 */
package com.intuit.appshellwidgetinterface.Enum

/**
 * The lifecycle state an activity was last seen in.
 */
class ActivityState {
    enum class State { ON_CREATE, ON_START, ON_RESUME, ON_PAUSE, ON_STOP, ON_DESTROY, ON_RESTART }

    var state: State? = null

    fun isOnCreate() = state == State.ON_CREATE
    fun isOnStart() = state == State.ON_START
    fun isOnResume() = state == State.ON_RESUME
    fun isOnPause() = state == State.ON_PAUSE
    fun isOnStop() = state == State.ON_STOP
    fun isOnDestroy() = state == State.ON_DESTROY
    fun isOnRestart() = state == State.ON_RESTART
}
