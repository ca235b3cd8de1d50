/*
 * Declares the Retrofit endpoint that looks up the user's realms using filters fixed in the path's
 * query string, adds a call sequence number and returns the parsed RealmList as an RxJava
 * Observable.
 */
package com.intuit.qbes.mobilescanner.snapnstore.realm.receipts

import com.intuit.qbes.mobilescanner.snapnstore.realm.RealmList

import io.reactivex.Observable

import retrofit2.http.GET
import retrofit2.http.Query

interface RealmApi {

    @GET("bulk_lookup_realms?realmIdRealmFilter=ALL&roleTypeRoleFilter=OFFERING&businessRoleRealmFilter=ALL&realmTypesRealmFilter=QBNCompany&offeringIdGrantFilter=Intuit.sbg.quickbooks-win-us")
    fun getAllRealmsRx(@Query("callSeqNumber") callSeqNumber: Number): Observable<RealmList>

}
