/*
 * Header names used by the document-service interceptor, plus a log tag.
 */
@file:JvmName("DocServiceInterceptorKt")

package com.intuit.qbes.mobilescanner.snapnstore.realm.receipts

const val HEADER_OFFERINGID = "intuit_offeringid"

const val HEADER_REALMID = "intuit_realmid"

const val TAG = "DocServiceInterceptor"
