package com.zenvitor.android.servers.web.chat;

/**
 * Moment message with text fixed to "moment". It keeps a second flags value of its own next to the
 * bit flags held by NotificationAction.
 */
class MomentMessage extends NotificationAction {

    private final int flags;
    private final String label;

    /**
     * aFlags goes to the base class for hasFlag(). aFlags2 is kept separately and returned by
     * getFlags().
     */
    MomentMessage(int aFlags, int aFlags2, String aLabel) {
        super(aFlags, "moment");
        this.flags = aFlags2;
        this.label = aLabel;
    }

    @Override
    public String describe() {
        return null;
    }

    public int getFlags() {
        return flags;
    }

    public String getLabel() {
        return label;
    }
}
