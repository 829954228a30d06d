package com.zenvitor.android.common.media;

/**
 * Told when a player has loaded its source, or failed to.
 */
public interface IPlayerListener {
    void onPlayerLoaded(IPlayer player, boolean loaded);

    default void a(IPlayer player, boolean loaded) {
        onPlayerLoaded(player, loaded);
    }
}
