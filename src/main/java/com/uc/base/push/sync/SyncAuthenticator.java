/*
 * Gives the Android account framework the authenticator it needs so the account created in
 * SyncScheduler can carry a sync adapter. The account is made with addAccountExplicitly, which
 * does not call addAccount here, and nothing in the shown code asks for tokens, credentials or
 * features.
 */
package com.uc.base.push.sync;

import android.accounts.AbstractAccountAuthenticator;
import android.accounts.Account;
import android.accounts.AccountAuthenticatorResponse;
import android.content.Context;
import android.os.Bundle;

/**
 * Stub authenticator needed by the sync adapter framework; every operation returns null.
 */
public class SyncAuthenticator extends AbstractAccountAuthenticator {

	/**
	 * Keeps no state; the context is only passed on to the superclass.
	 */
	public SyncAuthenticator(Context context) {
		super(context);
	}

    /**
     * {@inheritDoc}
     */
    @Override
    public Bundle editProperties(AccountAuthenticatorResponse response, String accountType) {
        return null;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Bundle addAccount(AccountAuthenticatorResponse response, String accountType, String authTokenType, String[] requiredFeatures, Bundle bundle) {
        // Because null is returned, an account of this type cannot be added through the system
        // account screens; only addAccountExplicitly creates one.
        return null;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Bundle confirmCredentials(AccountAuthenticatorResponse response, Account account, Bundle bundle) {
        return null;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Bundle getAuthToken(AccountAuthenticatorResponse response, Account account, String authTokenType, Bundle bundle) {
        // No token is ever issued, so the sync account carries no credentials.
        return null;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String getAuthTokenLabel(String authTokenType) {
        return null;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Bundle updateCredentials(AccountAuthenticatorResponse response, Account account, String authTokenType, Bundle bundle) {
        return null;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Bundle hasFeatures(AccountAuthenticatorResponse response, Account account, String[] features) {
        return null;
    }
}
