package com.qualanex.yibeike.utils;

import android.content.Context;
import android.media.MediaPlayer;

import com.qualanex.toolslibrary.utils.PreferenceUtil;

public class Utils {

    /** The saved login token, "" when there is none. */
    public static String getToken() {
        String token = PreferenceUtil.getString("token", "");
        return token == null ? "" : token;
    }

    /** Plays a raw sound once and frees the player when it ends. */
    public static void playSound(Context context, int rawId) {
        MediaPlayer player = MediaPlayer.create(context, rawId);
        if (player == null) {
            return;
        }
        player.setOnCompletionListener(MediaPlayer::release);
        player.start();
    }
}
