/*
 * Exposes a do-nothing account authenticator to the Android account system through a bound
 * service. onCreate builds the Authenticator once, and onBind hands its binder to each client.
 */
package com.intuit.qbes.mobilescanner.networking;

import android.accounts.AbstractAccountAuthenticator;
import android.accounts.Account;
import android.accounts.AccountAuthenticatorResponse;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

/**
 * The authenticator of the local account the sync runs under: the account holds no credentials
 * (the warehouse server knows the device by its pairing), so it has nothing to add, confirm or
 * refresh.
 */
public class AuthenticatorService extends Service {

    private Authenticator authenticator;

    @Override
    public void onCreate() {
        // Built in onCreate, which runs before any onBind, so onBind never sees this field as
        // null.
        authenticator = new Authenticator(this);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return authenticator.getIBinder();
    }

    /**
     * Extends the framework base class, which turns AccountManager calls arriving through
     * getIBinder into calls to these methods.
     */
    static class Authenticator extends AbstractAccountAuthenticator {

        Authenticator(Context context) {
            super(context);
        }

        /**
         * This method and every other throwing method below reject the request outright with
         * UnsupportedOperationException instead of returning an empty result.
         */
        @Override
        public Bundle editProperties(AccountAuthenticatorResponse response, String accountType) {
            throw new UnsupportedOperationException();
        }

        /**
         * Returns null, so no account is added and no result bundle is given back;
         * confirmCredentials does the same.
         */
        @Override
        public Bundle addAccount(AccountAuthenticatorResponse response, String accountType, String authTokenType, String[] requiredFeatures, Bundle options) {
            return null;
        }

        @Override
        public Bundle confirmCredentials(AccountAuthenticatorResponse response, Account account, Bundle options) {
            return null;
        }

        @Override
        public Bundle getAuthToken(AccountAuthenticatorResponse response, Account account, String authTokenType, Bundle options) {
            throw new UnsupportedOperationException();
        }

        @Override
        public String getAuthTokenLabel(String authTokenType) {
            throw new UnsupportedOperationException();
        }

        @Override
        public Bundle updateCredentials(AccountAuthenticatorResponse response, Account account, String authTokenType, Bundle options) {
            throw new UnsupportedOperationException();
        }

        @Override
        public Bundle hasFeatures(AccountAuthenticatorResponse response, Account account, String[] features) {
            throw new UnsupportedOperationException();
        }
    }
}
