package com.google.example.games.basegameutils;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;

import java.io.FileDescriptor;
import java.io.PrintWriter;
import java.util.concurrent.TimeUnit;

/**
 * Sign-in stand-in, not Play Games' helper (sign-in services are not rebuilt here). The player
 * signs in with the device's Google account (AccountManager, type "com.google"); with none,
 * sign-in fails. The client is connected while a player is signed in.
 */
public class GameHelper {

    public static final int CLIENT_GAMES = 0x01;

    public interface GameHelperListener {
        void onSignInFailed();

        void onSignInSucceeded();
    }

    private final Context mContext;
    private final PlayerClient mClient = new PlayerClient();
    private GameHelperListener mListener;
    private int mMaxAutoSignInAttempts = Integer.MAX_VALUE;
    private int mAutoSignInAttempts;

    /**
     * clientsToUse is ignored, where the real helper builds its API client from these flags.
     */
    public GameHelper(Context context, int clientsToUse) {
        mContext = context;
    }

    public void setup(GameHelperListener listener) {
        mListener = listener;
    }

    public void setMaxAutoSignInAttempts(int max) {
        mMaxAutoSignInAttempts = max;
    }

    public GoogleApiClient getApiClient() {
        return mClient;
    }

    public boolean isSignedIn() {
        return mClient.isConnected();
    }

    /** Signs in automatically, no more often than the maximum set. */
    public void onStart() {
        if (mAutoSignInAttempts < mMaxAutoSignInAttempts) {
            mAutoSignInAttempts++;
            signIn();
        }
    }

    public void beginUserInitiatedSignIn() {
        signIn();
    }

    public void signOut() {
        mClient.disconnect();
    }

    /**
     * Signs in at once with the first Google account and calls the listener before returning,
     * where the real helper connects asynchronously and may show a resolution screen.
     */
    private void signIn() {
        Account[] accounts = AccountManager.get(mContext).getAccountsByType("com.google");
        if (accounts.length == 0) {
            mListener.onSignInFailed();
            return;
        }
        mClient.account = accounts[0];
        mListener.onSignInSucceeded();
    }

    /** The client of the signed-in player's account. */
    public static class PlayerClient extends GoogleApiClient {

        public Account account;

        @Override public boolean isConnected() { return account != null; }
        @Override public boolean isConnecting() { return false; }
        /**
         * connect does nothing here; only signIn connects, by setting account, whereas
         * GoogleApiClient's connect starts a connection.
         */
        @Override public void connect() { }
        @Override public void reconnect() { }
        @Override public void disconnect() { account = null; }
        @Override public ConnectionResult blockingConnect() { return connectionResult(); }
        @Override public ConnectionResult blockingConnect(long timeout, TimeUnit unit) { return connectionResult(); }
        @Override public ConnectionResult getConnectionResult(Api<?> api) { return connectionResult(); }
        @Override public boolean hasConnectedApi(Api<?> api) { return isConnected(); }
        @Override public PendingResult<Status> clearDefaultAccountAndReconnect() { return null; }
        @Override public void dump(String prefix, FileDescriptor fd, PrintWriter writer, String[] args) { }
        @Override public void stopAutoManage(androidx.fragment.app.FragmentActivity activity) { }
        @Override public void registerConnectionCallbacks(ConnectionCallbacks callbacks) { }
        @Override public void unregisterConnectionCallbacks(ConnectionCallbacks callbacks) { }
        @Override public boolean isConnectionCallbacksRegistered(ConnectionCallbacks callbacks) { return false; }
        @Override public void registerConnectionFailedListener(OnConnectionFailedListener listener) { }
        @Override public void unregisterConnectionFailedListener(OnConnectionFailedListener listener) { }
        @Override public boolean isConnectionFailedListenerRegistered(OnConnectionFailedListener listener) { return false; }

        private ConnectionResult connectionResult() {
            return new ConnectionResult(isConnected() ? ConnectionResult.SUCCESS : ConnectionResult.SIGN_IN_REQUIRED);
        }
    }
}
