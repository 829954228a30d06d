/*
 * Callback contract for pushing call state changes, Initializing or Ringing, to a listener.
 */
package com.zenvitor.android.agora;

public interface CallStateListener {
    enum CallState {
        Initializing, Ringing
    }

    void onStateChanged(CallState state);
}
