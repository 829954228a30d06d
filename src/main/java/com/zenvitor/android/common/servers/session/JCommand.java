/*
 * Backs a session command with a JSON object whose fields are read and written under short keys.
 * The local id and the sequence number live only in Java fields and never enter the JSON. The
 * setters return the same object so they chain, and they pass on JSONException from the underlying
 * put.
 */
package com.zenvitor.android.common.servers.session;

import com.zenvitor.android.common.serialization.JsonEntry;

import org.json.JSONException;
import org.json.JSONObject;

public class JCommand extends JsonEntry implements ICommand {
    public JCommand(JSONObject value) {
        super(value);
    }

    public JCommand() {
        super();
    }

    private int commandId;
    @Override
    public int getId() {
        // A positive "locid" wins over the local id, and an absent "locid" defaults to -1, which
        // selects commandId. For example, locid 5 gives 5, while no locid after setId(12) gives
        // 12.
        int locationId = getLocationId();
        return locationId <= 0 ? commandId : locationId;
    }

    @Override
    public void setId(int id) {
        commandId = id;
    }

    @Override
    public int getServerId(){
        // Reads the "id" key with getInt, unlike the optional keys below that fall back to
        // defaults.
        return getInt("id");
    }

    @Override
    public int getDataType() {
        return getInt("dtp");
    }

    public JCommand setDataType(int value) throws JSONException {
        putInt("dtp", value);
        return this;
    }

    @Override
    public int getCommand(){
        return getInt("cmd");
    }

    public JCommand setCommand(int value) throws JSONException {
        putInt("cmd", value);
        return this;
    }

    @Override
    public int getChannel(){
        return optInt("channel", 0);
    }

    @Override
    public String getMemberA(){
        return optString("memA", "");
    }

    public JCommand setMemberA(String value) throws JSONException {
        put("memA", value);
        return this;
    }

    @Override
    public String getMemberB(){
        return optString("memB", "");
    }

    @Override
    public String getData(){
        return optString("data", "");
    }

    public JCommand setData(String value) throws JSONException {
        put("data", value);
        return this;
    }

    @Override
    public int getVersion(){
        // An absent "ver" counts as version 1.
        return optInt("ver", 1);
    }

    public JCommand setVersion(int value) throws JSONException {
        putInt("ver", value);
        return this;
    }

    public int getLocationId(){
        return optInt("locid", -1);
    }

    public JCommand setLocationId(int value) throws JSONException {
        putInt("locid", value);
        return this;
    }

    @Override
    public int getTranslationId(){
        return optInt("tnid", -1);
    }

    private int sequence;
    @Override
    public int getSequence(){
        return sequence;
    }

    @Override
    public void setSequence(int value){
        sequence = value;
    }
}
