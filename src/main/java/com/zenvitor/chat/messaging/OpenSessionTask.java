/*
 * Logs the member in to the chat server and applies the session data the server returns.
 * openSession calls requestSession with the pending request and turns a missing or failed response
 * into an ApiException. On success it stores the server URL, clears the listed rooms, sets the
 * nickname, refreshes the message queue and rooms, and saves the time offset and device id before
 * returning the token. setPendingRequest must be called first, since openSession reads that field.
 */
package com.zenvitor.chat.messaging;

import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.Toast;

import com.zenvitor.android.common.authorize.EnvironmentException;
import com.zenvitor.android.common.log.LogWriter;
import com.zenvitor.chat.api_client.ApiException;
import com.zenvitor.chat.data.ChatTime;
import com.zenvitor.chat.state.IntHolder;
import com.zenvitor.chat.responses.ServerDataResponse;
import com.zenvitor.chat.service.ChatMember;
import com.zenvitor.chat.service.ChatService;
import com.zenvitor.chat.service.ChatSettings;
import com.zenvitor.chat.sync.ChatProcessor;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;

public class OpenSessionTask extends SyncTask {
    /**
     * Handler on the main looper, shared by all instances, so the debug toast runs on the main
     * thread.
     */
    private static final Handler MAIN_HANDLER = new Handler(Looper.getMainLooper());
    private IntHolder pendingRequest;

    @Override
    protected Object getRequest() {
        return getPendingRequest();
    }

    @Override
    protected Object execute(Object o) throws ApiException {
        return openSession((IntHolder) o);
    }

    OpenSessionTask(ChatSyncService owner) {
        super("open", owner);
    }

    protected IntHolder getPendingRequest() {
        return this.pendingRequest;
    }

    protected void setPendingRequest(IntHolder bundle) {
        this.pendingRequest = bundle;
    }

    protected String openSession(IntHolder client) throws ApiException {
        ServerDataResponse serverDataResponse;
        try {
            // Any exception from the login request is logged and treated as no response, which
            // then becomes an auth error.
            serverDataResponse = this.requestSession(this.pendingRequest);
        } catch (Exception e) {
            LogWriter.logException(e);
            serverDataResponse = null;
        }
        if (serverDataResponse == null || !serverDataResponse.hasBody()) {
            throw ApiException.authError();
        }
        // A nonzero error code becomes an ApiException chosen by that code and carrying the
        // server's text.
        int n = serverDataResponse.getErrorCode();
        if (n != 0 || !serverDataResponse.hasBody()) {
            throw ApiException.fromCode(n).setMessage(serverDataResponse.getText());
        }
        this.setServerUrl(serverDataResponse.getServerAddress());
        String token = serverDataResponse.getToken();
        // Unlike the contact step below, failures in these calls are not caught. They leave the
        // time offset and device id unset.
        getComponents().removeChats(serverDataResponse.getRoomMembers());
        getComponents().getStore().setNickname(((ChatSyncService) this.getOwner()).getMember().getNickname());
        getMessageStore().refreshQueue();
        ChatProcessor sessionData = null;
        try {
            // Errors while processing contacts or refreshing rooms are only logged, so the login
            // still completes and sessionData may stay null.
            sessionData = notifyMessages(serverDataResponse.getContacts());
            getSession().getRoomHandler().refresh();
        } catch (Exception e) {
            LogWriter.logException(e);
        }
        // The server id goes to both the stored settings and the global ChatTime offset.
        final int serverId = serverDataResponse.getTimeOffset();
        final ChatSettings settings = getSession().getSettings();
        settings.setServerId(serverId);
        ChatTime.setOffset(serverId);
        final String deviceId = serverDataResponse.getDeviceId();
        // An empty device id keeps the one already stored.
        if (!TextUtils.isEmpty(deviceId)) {
            settings.setDeviceId(deviceId);
        }
        // The rate-limit error is thrown after every setting above is stored, so the session state
        // is kept even though the caller gets an exception.
        if (sessionData != null && sessionData.isDirty()) {
            throw ApiException.rateLimitError();
        }
        return token;
    }

    /**
     * Stores the URL only when it is non-empty and differs from the saved one. For example, saved
     * "a" and new "a" leaves both the settings and the toast untouched.
     */
    private void setServerUrl(final String serverUrl) {
        if (!TextUtils.isEmpty(serverUrl)) {
            final ChatSettings settings = getSession().getSettings();
            final String srv = settings.getServerUrl();
            if (TextUtils.isEmpty(srv) || srv.compareTo(serverUrl) != 0) {
                settings.setServerUrl(serverUrl);
                if (getSession().getEnvironment().isDebugEnabled()) {
                    OpenSessionTask.MAIN_HANDLER.post(new Runnable(){
                        @Override
                        public void run() {
                            getSession().showToast(String.format("Chat Server changed to: %s", serverUrl), Toast.LENGTH_SHORT);
                        }
                    });
                }
            }
        }
    }

    private ServerDataResponse requestSession(final IntHolder info) throws PackageManager.NameNotFoundException, EnvironmentException, IOException {
        final ChatMember member = ((ChatSyncService) this.getOwner()).getMember();
        // The login note is the status text; otherwise the profile's device id; otherwise the
        // profile guid, if reading the device id throws.
        String notes = member.getStatusText();
        if (notes == null) {
            try {
                notes = getSession().getProfile().getDeviceId();
            }
            catch (Exception e) {
                LogWriter.logException(e);
                notes = getSession().getProfile().getGuid();
            }
        }
        return getSession().getApi().login(info, member.getNickname(), notes, getRecentIds(), OpenSessionTask.isSubscribed(getSession()));
    }

    /**
     * Returns 1 when the environment is enabled and 0 otherwise, because the login call takes an
     * int.
     */
    public static int isSubscribed(final ChatService service) {
        return service.getEnvironment().isEnabled() ? 1 : 0;
    }

    // Only the last 10 recent ids are sent
    private Collection<String> getRecentIds() {
        Collection<String> result = getSession().getSettings().getRecentIds();
        // Example: 15 stored ids send the last 10 (positions 5 to 14), while 10 or fewer are sent
        // as they are.
        if (result.size() > 10) {
            // The ids are copied into a new list first, because the stored Collection offers no
            // index access.
            return new ArrayList<String>(result).subList(result.size()-10, result.size());
        }
        return result;
    }
}
