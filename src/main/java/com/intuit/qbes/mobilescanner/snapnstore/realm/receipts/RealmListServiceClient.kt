/*
 * Builds a Retrofit client for the realm lookup service once, in the companion object, and exposes
 * one call that fetches all realms. Its OkHttp client adds an AuthInterceptor as a network
 * interceptor, so each request passes through it. A system property may redirect the base URL. The
 * request runs on the IO scheduler and results arrive on the Android main thread.
 */
package com.intuit.qbes.mobilescanner.snapnstore.realm.receipts

import com.intuit.qbes.mobilescanner.snapnstore.realm.RealmList

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import okhttp3.OkHttpClient

import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory

class RealmListServiceClient {

    companion object {

        private const val TAG = "RealmListServiceClient"

        val okhttpClient = OkHttpClient()
                .newBuilder()
                .addNetworkInterceptor(AuthInterceptor())
                .build()

        private const val REALM_SERVICE_URL = "https://accounts.platform.example/v1/users/me"

        /**
         * The setting "standin.<host>" (a system property holding a base URL, as for the other
         * hosts the app names) points the host at another server, such as a local stand-in.
         */
        private fun getRealmListServiceBaseUrl(): String {
            val url = java.net.URI(REALM_SERVICE_URL)
            return System.getProperty("standin." + url.host)?.plus(url.path) ?: REALM_SERVICE_URL
        }

        /**
         * Retrofit needs a base URL ending in "/" to resolve relative paths such as
         * bulk_lookup_realms, and the URL is read only when the companion initializes, so later
         * changes to the property are ignored.
         */
        private val realmListRetrofit = Retrofit.Builder()
                .baseUrl(getRealmListServiceBaseUrl() + "/")
                .client(okhttpClient)
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .addConverterFactory(GsonConverterFactory.create())
                .build()

        private val realmApi = realmListRetrofit.create(RealmApi::class.java)

        fun getAllRealms(callSeqNumber: Number): Observable<RealmList> {
            // subscribeOn puts the network call on the IO pool wherever it sits in the chain, and
            // observeOn delivers results to the main thread; nothing is sent until a subscriber
            // attaches.
            return realmApi.getAllRealmsRx(callSeqNumber)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribeOn(Schedulers.io())
        }

    }

}
