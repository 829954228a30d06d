/*
 * Exposes a notification's text and optional link to the display code.
 */
package com.zenvitor.android.servers.push;

public interface ITextNotification {
    public String getDlink();
    public String getText();
}
