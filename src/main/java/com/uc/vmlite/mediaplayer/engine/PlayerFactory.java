/*
 * Chooses between the system and Apollo playback engines and builds a VideoPlayer of the chosen
 * kind from one shared factory instance. selectMode records the choice and create reads it. The
 * direct create methods overwrite it, so getPlayerType reports the kind most recently selected or
 * built.
 */
package com.uc.vmlite.mediaplayer.engine;

import android.content.Context;

import com.uc.vmlite.mediaplayer.apollo.ApolloLoader;

public class PlayerFactory {

    // 0: system player, 2: Apollo player
    private int playerType = 0;

    private PlayerFactory() {
    }

    public static PlayerFactory getInstance() {
        return SingletonHolder.instance;
    }

    public int selectMode(boolean forceSysPlayer, Context context) {
        // Falls back to the system player when forced or when ApolloLoader reports Apollo
        // unavailable; forceSysPlayer false with Apollo available yields 2.
        if (forceSysPlayer || !ApolloLoader.isAvailable(context)) {
            playerType = 0;
        } else {
            playerType = 2;
        }
        return playerType;
    }

    //根据当前内核类型创建播放器
    public VideoPlayer create(Context context) {
        return playerType == 2 ? createApolloPlayer(context) : createSystemPlayer(context);
    }

    public VideoPlayer createSystemPlayer(Context context) {
        playerType = 0;
        return new SystemPlayer(context);
    }

    public VideoPlayer createApolloPlayer(Context context) {
        playerType = 2;
        return new ApolloPlayer(context.getApplicationContext());
    }

    public int getPlayerType() {
        return playerType;
    }

    private static class SingletonHolder {
        private static PlayerFactory instance = new PlayerFactory();
    }

}
