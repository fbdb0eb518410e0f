package com.google.example.games.basegameutils;

import android.app.Activity;
import android.os.Bundle;

import com.google.android.gms.common.api.GoogleApiClient;

/**
 * Sign-in stand-in, not the Play Games sample's base activity (served by no registry here): an
 * Activity whose GameHelper tries to sign the player in at start and reports the outcome to
 * onSignInFailed or onSignInSucceeded.
 */
public abstract class BaseGameActivity extends Activity implements GameHelper.GameHelperListener {

    public static final int CLIENT_GAMES = GameHelper.CLIENT_GAMES;

    protected GameHelper mHelper;
    protected int mRequestedClients;

    protected BaseGameActivity(int requestedClients) {
        mRequestedClients = requestedClients;
    }

    public GameHelper getGameHelper() {
        if (mHelper == null)
            mHelper = new GameHelper(this, mRequestedClients);
        return mHelper;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getGameHelper().setup(this);
    }

    @Override
    protected void onStart() {
        super.onStart();
        mHelper.onStart();
    }

    protected GoogleApiClient getApiClient() {
        return mHelper.getApiClient();
    }

    protected boolean isSignedIn() {
        return mHelper.isSignedIn();
    }

    protected void beginUserInitiatedSignIn() {
        mHelper.beginUserInitiatedSignIn();
    }

    protected void signOut() {
        mHelper.signOut();
    }
}
