package com.tencent.tauth;

/**
 * Stand-in for the outside Tencent QQ sign-in SDK (not served by Maven Central): receives the
 * outcome of a sign-in.
 */
public interface IUiListener {
    void onComplete(Object response);

    void onError(UiError error);

    void onCancel();
}
