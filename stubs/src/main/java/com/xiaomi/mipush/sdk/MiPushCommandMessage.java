package com.xiaomi.mipush.sdk;

import java.util.List;

/**
 * Stand-in for the outside Xiaomi MiPush SDK (not served by Maven Central): the result of a command sent to the push service.
 */
public class MiPushCommandMessage {
    private String command;
    private List<String> commandArguments;
    private long resultCode;
    private String reason;

    public String getCommand() {
        return command;
    }

    public List<String> getCommandArguments() {
        return commandArguments;
    }

    public long getResultCode() {
        return resultCode;
    }

    public String getReason() {
        return reason;
    }
}

