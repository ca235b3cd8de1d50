/*
 * Holds the fragment's last recorded State in a nullable var, null until assigned; each of the
 * eleven isOn checks compares it with one constant, so at most one check is true at a time and all
 * are false while the state is unset.
 */
package com.intuit.appshellwidgetinterface.Enum

/**
 * The lifecycle state a fragment was last seen in.
 */
class FragmentState {
    enum class State {
        ON_ATTACH, ON_CREATE, ON_CREATE_VIEW, ON_ACTIVITY_CREATED, ON_START, ON_RESUME, ON_PAUSE,
        ON_STOP, ON_DESTROY_VIEW, ON_DESTROY, ON_DETACH
    }

    var state: State? = null

    fun isOnAttach() = state == State.ON_ATTACH
    fun isOnCreate() = state == State.ON_CREATE
    fun isOnCreateView() = state == State.ON_CREATE_VIEW
    fun isOnActivityCreated() = state == State.ON_ACTIVITY_CREATED
    fun isOnStart() = state == State.ON_START
    fun isOnResume() = state == State.ON_RESUME
    fun isOnPause() = state == State.ON_PAUSE
    fun isOnStop() = state == State.ON_STOP
    fun isOnDestroyView() = state == State.ON_DESTROY_VIEW
    fun isOnDestroy() = state == State.ON_DESTROY
    fun isOnDetach() = state == State.ON_DETACH
}
