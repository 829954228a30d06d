/*
 * States SmartPlayer records for its MediaPlayer instead of querying the player itself.
 */
package com.zenvitor.android.common.media;

public enum EPlayerState {
    Idle,
    Prepared,
    Started,
    Paused,
    Stopped
}
