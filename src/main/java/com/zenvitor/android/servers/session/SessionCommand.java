/*
 * Plain mutable ICommand in which every interface getter returns one field. The id and sequence
 * use interface setters, and the other fields are written by the public setters mapped below.
 * Strings start as "" and the sequence at 0, so a fresh command returns "" rather than null from
 * getData, getMemberA and getMemberB.
 */
package com.zenvitor.android.servers.session;

import com.zenvitor.android.common.servers.session.ICommand;

public class SessionCommand implements ICommand {
    private int commandId;
    private int serverId;
    private String payload = "";
    private int dataType;
    private int version;
    private int channel;
    private int command;
    private String memberA = "";
    private String memberB = "";
    private int translationId;
    private int sequenceValue = 0;

    @Override
    public int getId() {
        return commandId;
    }

    @Override
    public void setId(int id) {
        this.commandId = id;
    }

    @Override
    public int getServerId() {
        return serverId;
    }

    /**
     * Sets the value getServerId returns.
     */
    public void setRetryCount(int count) {
        this.serverId = count;
    }

    @Override
    public String getData() {
        return payload;
    }

    public void setPayload(String payload) {
        this.payload = payload;
    }

    @Override
    public int getDataType() {
        return dataType;
    }

    /**
     * Sets the value getDataType returns.
     */
    public void setStatus(int status) {
        this.dataType = status;
    }

    @Override
    public int getVersion() {
        return version;
    }

    /**
     * Sets the value getVersion returns.
     */
    public void setPriority(int priority) {
        this.version = priority;
    }

    @Override
    public int getChannel() {
        return channel;
    }

    /**
     * Sets the value getChannel returns.
     */
    public void setTimeout(int timeout) {
        this.channel = timeout;
    }

    @Override
    public int getCommand() {
        return command;
    }

    /**
     * Sets the value getCommand returns.
     */
    public void setFlags(int flags) {
        this.command = flags;
    }

    @Override
    public String getMemberA() {
        return memberA;
    }

    /**
     * Sets the value getMemberA returns.
     */
    public void setLabel(String label) {
        this.memberA = label;
    }

    @Override
    public String getMemberB() {
        return memberB;
    }

    /**
     * Sets the value getMemberB returns.
     */
    public void setExtra(String extra) {
        this.memberB = extra;
    }

    @Override
    public int getTranslationId() {
        return translationId;
    }

    /**
     * Sets the value getTranslationId returns.
     */
    public void setCount(int count) {
        this.translationId = count;
    }

    @Override
    public int getSequence() {
        return sequenceValue;
    }

    @Override
    public void setSequence(int sequence) {
        this.sequenceValue = sequence;
    }
}
