/*
 * True only when both are non-null and differ ignoring case.
 */
package com.intuit.iip.common.util

fun String?.didChange(other: String?) = this != null && other != null && !this.equals(other, true)
