/*
 * Read access to a session command's server id, type, channel, version, members, data and
 * translation id, plus a settable sequence number and local id.
 */
package com.zenvitor.android.common.servers.session;

import com.zenvitor.android.common.data_access_layer.providers.IEntry;

public interface ICommand extends IEntry {
    int getServerId();
    int getDataType();
    int getCommand();
    int getChannel();
    int getVersion();
    int getTranslationId();

    String getMemberA();
    String getMemberB();
    String getData();
    int getSequence();
    void setSequence(int sequence);

    void setId(int id);
}
