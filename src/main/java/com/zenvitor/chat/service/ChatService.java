/*
 * Central access point the tasks use for the API, storage, settings, current member and
 * environment, plus UI helpers such as showToast and post.
 */
package com.zenvitor.chat.service;

import com.zenvitor.chat.api_client.ApiClient;
import com.zenvitor.chat.service.text.TextAnalyzer;

import java.util.concurrent.ExecutorService;

import org.json.JSONArray;

public interface ChatService {
    ChatModuleListener getCache();

    ChatEventListener getListener();

    ApiClient getApiClient();

    ChatLocalization getProfile();

    /**
     * Same simple name as the getStorage type but a different class. This one is in this package,
     * and the other is in the db package.
     */
    ChatDatabase getDatabase();

    EnvironmentFlags getEnvironment();

    TextAnalyzer getNotifier();

    StatusListener getStatus();

    ExecutorService getExecutor();

    /**
     * A true result for any invited nickname makes CreateChatTask expect chat type 1.
     */
    boolean isAllowed(String nickname);

    com.zenvitor.chat.service.db.ChatDatabase getStorage();

    RoomHandler getRoomHandler();

    ChatMember getMember();

    ChatSettings getSettings();

    ChatApi getApi();

    UrlResolver getHelper();

    ChatController getController();

    ChatRepository getRepository();

    void removeChat(String chatId);

    void handleResponse(JSONArray array);

    long getTimeout();

    void showToast(String message, int duration);

    void post(Runnable runnable);

    ChatHandler getHandler();

    ChatLogWriter getLogger();

    RequestTracker getRequestTracker();
}
