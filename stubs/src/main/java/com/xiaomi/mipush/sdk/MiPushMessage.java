package com.xiaomi.mipush.sdk;

/**
 * Stand-in for the outside Xiaomi MiPush SDK (not served by Maven Central): a message from the push service.
 */
public class MiPushMessage {
    private String content;
    private String topic;
    private String alias;

    public String getContent() {
        return content;
    }

    public String getTopic() {
        return topic;
    }

    public String getAlias() {
        return alias;
    }
}

