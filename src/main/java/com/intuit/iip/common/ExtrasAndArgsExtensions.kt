package com.intuit.iip.common

import android.app.Activity
import androidx.fragment.app.Fragment
import com.google.gson.Gson

/**
 * Lazily reads a string extra from this activity's intent, or null if it is absent.
 */
fun Activity.stringExtra(key: String): Lazy<String?> = lazy {
  // Gives null both when the intent has no extras and when the key is absent.
  intent.extras?.getString(key)
}


/**
 * Lazily reads a serializable extra from this activity's intent and casts it to [T].
 * The intent must have extras.
 */
inline fun <reified T> Activity.requireSerializableExtra(key: String): Lazy<T> =
  lazy { intent.extras!!.getSerializable(key) as T }

/**
 * Lazily reads a string extra from this activity's intent, throwing an
 * [IllegalStateException] if it is missing.
 */
fun Activity.requireStringExtra(key: String): Lazy<String> = lazy {
  // Checked on the first read of the delegate, so the exception is thrown then, not at
  // declaration.
  intent.extras?.getString(key)
    ?: throw IllegalStateException("Missing string extra with key \"$key\"")
}

/**
 * Lazily reads a boolean extra from this activity's intent, falling back to [defaultValue].
 */
fun Activity.booleanExtra(key: String, defaultValue: Boolean): Lazy<Boolean> = lazy {
  // The default covers both a missing extras bundle and a missing key.
  intent.extras?.getBoolean(key, defaultValue) ?: defaultValue
}

/**
 * Lazily reads a serializable argument from this fragment and casts it to [T].
 * The fragment must have arguments.
 */
inline fun <reified T> Fragment.requireSerializableArg(key: String): Lazy<T> =
  lazy {
    // requireArguments throws IllegalStateException without arguments; a value of another type
    // fails the cast.
    requireArguments().getSerializable(key) as T
  }

/**
 * Lazily reads a serializable argument from this fragment, or null if it is absent
 * or not of type [T].
 */
inline fun <reified T> Fragment.serializableArg(key: String): Lazy<T?> =
  lazy {
    arguments?.getSerializable(key) as? T
  }

/**
 * Lazily parses a JSON string extra into T with Gson; both a missing extra and a parse failure
 * throw IllegalStateException.
 */
inline fun <reified T> Activity.requireJsonExtra(key: String): Lazy<T> = lazy {
    val json = intent.extras?.getString(key)
        ?: throw IllegalStateException("Missing extra with key \"$key\"")
    try {
        Gson().fromJson(json, T::class.java)
    } catch (ex: Exception) {
        throw IllegalStateException("Unable to parse extra into type ${T::class.java}")
    }
}

fun Fragment.booleanArg(key: String, defaultValue: Boolean): Lazy<Boolean> =
  lazy {
    arguments?.getBoolean(key, defaultValue) ?: defaultValue
  }
