/*
 * Flow settings are kept in a Bundle and exposed as delegated properties. Each delegate class
 * pairs one Bundle key with a getter and a setter that read and write that key, so a subclass
 * declares a property with `by` and its value lives only in [bundle].
 */
package com.intuit.spc.authorization.ui

import android.os.Bundle
import android.os.Parcelable
import java.io.Serializable
import java.util.ArrayList
import kotlin.reflect.KProperty

/**
 * Configuration for the different flows.
 *
 * Values are stored in [bundle] and exposed through the delegated properties declared below.
 */
abstract class BaseFlowConfiguration (val bundle : Bundle = Bundle()) {
    enum class FlowType {
        SIGN_IN,
        SIGN_UP,
        RECAPTCHA,
        STEP_UP,
        BIOMETRIC_REGISTRATION,
        FINGERPRINT,
        SCREEN_LOCK,
        FINGERPRINT_REGISTRATION,
        FORCE_FINGERPRINT_REGISTRATION
    }

    /**
     * Each subclass names the flow it configures.
     */
    internal abstract val flowType : FlowType

    /**
     * Plain fields, not stored in [bundle], so they are not carried along when only the Bundle is
     * passed on.
     */
    var licenseAgreementUrl : String? = null
    var privacyStatementUrl : String? = null

    /**
     * Inner so the getter and setter lambdas can reach the outer [bundle].
     */
    open inner class PropDelegate<T>(val key: String, private val getter:() -> T, val setter: (T)->Unit) {
        operator fun getValue(thisRef: Any?, property: KProperty<*>) = getter()
        operator fun setValue(thisRef: Any?, property: KProperty<*>, value: T) {
            setter(value)
        }

        // a null value removes the key from the bundle instead of storing it
        fun deletable() : PropDelegate<T?> {
            // For example, setting a deletable string property to null removes its key, and the
            // next read returns null again.
            return PropDelegate(key, getter, { value -> if (value == null) bundle.remove(key) else setter(value) })
        }
    }
    inner class BooleanPropDelegate(key: String, defaultValue: Boolean = false) : PropDelegate<Boolean>(key,
        { bundle.getBoolean(key, defaultValue) }, { bundle.putBoolean(key, it) })
    inner class StringPropDelegate(key: String) : PropDelegate<String?>(key,
        { bundle.getString(key) }, { bundle.putString(key, it) })
    /**
     * Bundle.getInt returns 0 when the key is absent.
     */
    inner class IntPropDelegate(key: String) : PropDelegate<Int>(key,
        { bundle.getInt(key) }, { bundle.putInt(key, it) })
    inner class StringArrayListPropDelegate(key: String) : PropDelegate<ArrayList<String>?>(key,
        { bundle.getStringArrayList(key) }, { bundle.putStringArrayList(key, it) })
    inner class ParcelablePropDelegate<T : Parcelable>(key: String) : PropDelegate<T?>(key,
        { bundle.getParcelable(key) }, { bundle.putParcelable(key, it) })
    /**
     * When the key is missing, reads return [default].
     */
    inner class SerializablePropDelegate<T : Serializable>(key: String, default:T) : PropDelegate<T>(key,
        { (bundle.getSerializable(key) as? T) ?: default }, { bundle.putSerializable(key, it) })
}
