/*
 * The player id here is the account name and unlocks live only in memory, unlike Play Games' own
 * ids and server.
 */
package com.google.android.gms.games;

import android.content.Intent;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.example.games.basegameutils.GameHelper;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Games stand-in, not Play Games (served by no registry here): the player is the signed-in
 * account, and each player's unlocked achievements are kept in memory.
 */
public final class Games {

    public static final class Players {
        public static String getCurrentPlayerId(GoogleApiClient client) {
            return ((GameHelper.PlayerClient) client).account.name;
        }
    }

    public static final class Achievements {
        private static final HashMap<String, ArrayList<String>> unlocked = new HashMap<>();

        public static void unlock(GoogleApiClient client, String id) {
            ArrayList<String> ids = unlocked(client);
            if (!ids.contains(id))
                ids.add(id);
        }

        public static Intent getAchievementsIntent(GoogleApiClient client) {
            return new Intent("com.google.android.gms.games.VIEW_ACHIEVEMENTS")
                    .putStringArrayListExtra("unlocked", unlocked(client));
        }

        private static ArrayList<String> unlocked(GoogleApiClient client) {
            return unlocked.computeIfAbsent(Players.getCurrentPlayerId(client), player -> new ArrayList<>());
        }
    }
}
