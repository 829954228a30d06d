/*
 * Implements ChatService for one profile, as the object the chat module asks for each host service
 * it needs. Collaborators that need the profile are created once in the constructor: the server
 * controller, sync manager, ChatApiClient, ProfileChat, local chat database and sync host. Others,
 * such as the repository, settings, request tracker and room handler, are looked up on the profile
 * context at each call. Small anonymous adapters supply URL building, message keys and bit values,
 * localization, environment flags, status handling and text analysis. Background work goes to the
 * shared ThreadPools executor.
 */
package com.zenvitor.android.entities.chat;

import android.widget.Toast;

import com.zenvitor.android.controller.ProfileHolder;
import com.zenvitor.android.controller.ServerController;
import com.zenvitor.android.entities.profile.ProfileContext;
import com.zenvitor.android.entities.profilechat.ProfileChat;
import com.zenvitor.android.help_classes.AppLogger;
import com.zenvitor.android.help_classes.OTFMessageHandler;
import com.zenvitor.android.help_classes.ProgramHelper;
import com.zenvitor.android.help_classes.TextFeatureDetector;
import com.zenvitor.android.help_classes.UuidHelper;
import com.zenvitor.android.help_classes.config.AppConfig;
import com.zenvitor.android.help_classes.config.PayloadUrls;
import com.zenvitor.android.servers.ThreadPools;
import com.zenvitor.android.servers.api_client.TaskScheduler;
import com.zenvitor.android.servers.chat.AboutTexts;
import com.zenvitor.android.servers.chat.LocalChatDatabase;
import com.zenvitor.android.servers.chat.sync.ChatSyncManager;
import com.zenvitor.chat.api_client.ApiClient;
import com.zenvitor.chat.messaging.ChatSyncService;
import com.zenvitor.chat.messaging.SyncHost;
import com.zenvitor.chat.service.ChatApi;
import com.zenvitor.chat.service.ChatController;
import com.zenvitor.chat.service.ChatDatabase;
import com.zenvitor.chat.service.ChatEventListener;
import com.zenvitor.chat.service.ChatLocalization;
import com.zenvitor.chat.service.ChatLogWriter;
import com.zenvitor.chat.service.ChatMember;
import com.zenvitor.chat.service.ChatModuleListener;
import com.zenvitor.chat.service.ChatPreferences;
import com.zenvitor.chat.service.ChatRepository;
import com.zenvitor.chat.service.ChatService;
import com.zenvitor.chat.service.EnvironmentFlags;
import com.zenvitor.chat.service.MessageKeys;
import com.zenvitor.chat.service.RequestTracker;
import com.zenvitor.chat.service.RoomHandler;
import com.zenvitor.chat.service.StatusListener;
import com.zenvitor.chat.service.UrlResolver;
import com.zenvitor.chat.service.text.TextAnalyzer;
import com.zenvitor.travel.android.R;

import java.util.concurrent.ExecutorService;

import org.json.JSONArray;

public class ChatEnvironment extends ProfileHolder implements ChatService {
	
	/**
	 * Returned by getApiClient. It is created with the instance and never replaced.
	 */
	private final TaskScheduler serverApi = new TaskScheduler();
	/**
	 * URL resolver over PayloadUrls. encrypt, decrypt and digest reuse the encoded, chat-media and
	 * user-media builders respectively.
	 */
	private final UrlResolver urlHelper = new UrlResolver() {
		@Override
		public String getUserMediaUrl(String filename) {
			return PayloadUrls.userMediaUrl(filename);
		}
		@Override
		public String getChatMediaUrl(String filename) {
			return PayloadUrls.chatMediaUrl(filename);
		}
		@Override
		public String getEncodedUrl(String filename) {
			return PayloadUrls.encodedUrl(filename);
		}
		@Override
		public String encrypt(String value) {
			return getEncodedUrl(value);
		}
		@Override
		public String decrypt(String value) {
			return getChatMediaUrl(value);
		}
		@Override
		public String digest(String value) {
			return getUserMediaUrl(value);
		}
	};
	/**
	 * Key names and bit values used for chat payloads. Many getters alias others: the type, flags
	 * and count keys are all "What", types is "ChatType", ids is "MessageUpdates", name is
	 * "ChatId", index is "Event", selection is "State" and option is "Tag".
	 */
	private final MessageKeys messageKeys = new MessageKeys() {
		@Override
		public String getChatTypeKey() {
			return "ChatType";
		}
		@Override
		public String getWhatKey() {
			return "What";
		}
		@Override
		public String getMessageUpdatesKey() {
			return "MessageUpdates";
		}
		@Override
		public String getChatIdKey() {
			return "ChatId";
		}
		@Override
		public String getTagKey() {
			return "Tag";
		}
		@Override
		public String getStateKey() {
			return "State";
		}
		@Override
		public String getEventKey() {
			return "Event";
		}

		@Override
		public int getNewMessageFlag() {
			// Message and chat flags reuse the same bits, for example 0x01 for both a new message
			// and a created chat. A bit value alone does not tell the two sets apart.
			return 0x01;
		}
		@Override
		public int getEditedMessageFlag() {
			return 0x02;
		}
		@Override
		public int getDeletedMessageFlag() {
			return 0x04;
		}
		@Override
		public int getReadMessageFlag() {
			return 0x40;
		}
		@Override
		public int getChatCreatedFlag() {
			return 0x01;
		}
		@Override
		public int getChatDeletedFlag() {
			return 0x10;
		}
		@Override
		public int getChatUpdatedFlag() {
			return 0x08;
		}
		@Override
		public int getChatStateFlag() {
			return 0x100;
		}

		@Override
		public String getTypeKey() {
			return getWhatKey();
		}
		@Override
		public String getFlagsKey() {
			return getWhatKey();
		}
		@Override
		public String getCountKey() {
			return getWhatKey();
		}
		@Override
		public String getTypesKey() {
			return getChatTypeKey();
		}
		@Override
		public String getIdsKey() {
			return getMessageUpdatesKey();
		}
		@Override
		public String getNameKey() {
			return getChatIdKey();
		}
		@Override
		public String getIndexKey() {
			return getEventKey();
		}
		@Override
		public String getSelectionKey() {
			return getStateKey();
		}
		@Override
		public String getOptionKey() {
			return getTagKey();
		}

		// The "What" bits the app's receivers test: 1 reloads the chat, 2 its message list, 4 the
		// messages under "MessageUpdates" (with "Tag" 1 also the chat lists), 8 passes "Event", 16
		// passes "State", 64 reloads the chat lists and 256 shows the next pending notice.
		@Override
		public int getCount() {
			// These repeat earlier values: getCount and getUpdateType are both 0x01, and
			// getIdsFlag and getIdsType are both 0x04.
			return 0x01;
		}
		@Override
		public int getUpdateType() {
			return 0x01;
		}
		@Override
		public int getNewItemsFlag() {
			return 0x02;
		}
		@Override
		public int getIdsFlag() {
			return 0x04;
		}
		@Override
		public int getIdsType() {
			return 0x04;
		}
		@Override
		public int getOptionValue() {
			return 1;
		}
		@Override
		public int getTitleType() {
			return 0x08;
		}
		@Override
		public int getSelectionType() {
			return 0x10;
		}
		@Override
		public int getStateChangedType() {
			return 0x40;
		}
		@Override
		public int getResetType() {
			return 0x100;
		}
	};
	/**
	 * The default language is fixed at "en", and the current one comes from the profile's
	 * dispatcher. getDeviceId returns the default language and getGuid returns the current one.
	 */
	private final ChatLocalization localization = new ChatLocalization() {
		@Override
		public String getDefaultLanguage() {
			return "en";
		}
		@Override
		public String getCurrentLanguage() {
			return getProfile2().getDispatcher().getLanguageCode();
		}
		@Override
		public String getReportSendingText() {
			return ProgramHelper.getContextString(R.string.report_sending);
		}
		@Override
		public String getDeviceId() {
			return getDefaultLanguage();
		}
		@Override
		public String getGuid() {
			return getCurrentLanguage();
		}
	};
	/**
	 * All three flags read the same developer-mode switch, so debug, test and enabled always
	 * agree.
	 */
	private final EnvironmentFlags environment = new EnvironmentFlags() {
		@Override
		public boolean isDebugEnabled() {
			return AppConfig.instance.getNetworkConfig().isDeveloperMode();
		}
		@Override
		public boolean isTestEnvironment() {
			return AppConfig.instance.getNetworkConfig().isDeveloperMode();
		}
		@Override
		public boolean isEnabled() {
			return isTestEnvironment();
		}
	};
	/**
	 * A member's status notice (BundleReceiver.markReceived: the chat, its sender, the notice's
	 * code) refreshes that user's entry in the user status cache.
	 */
	private final StatusListener statusListener = new StatusListener() {
		@Override
		public void onStatus(String tag, String text, int duration) {
			getProfile2().getStatusCache().refresh(text, duration);
		}
	};
	/**
	 * Feature detection in text is delegated to TextFeatureDetector.
	 */
	private final TextAnalyzer textDetector = new TextAnalyzer() { 
		@Override
		public int detectFlags(String text) {
			return TextFeatureDetector.detectFlags(text);
		}
	};
	private final ServerController serverController;
	private final ChatSyncManager chatSyncManager;
	private final ChatApiClient chatApiClient;
	private final ProfileChat profileChat;
	private final LocalChatDatabase chatTasks;
	private final SyncHost syncHost;
	
	public ChatEnvironment(ProfileContext profileContext) {
		super(profileContext);
		// Each collaborator gets the same profile context that this holder was built with.
		serverController = new ServerController(getProfile2());
		chatSyncManager = new ChatSyncManager(getProfile2());
		chatApiClient = new ChatApiClient(getProfile2());
		profileChat = new ProfileChat(getProfile2());
		chatTasks = new LocalChatDatabase(getProfile2());
		// The sync host is created last and given this, so the other fields it may reach through
		// the ChatService getters are already set. During that constructor call, getSyncHost still
		// returns null.
		syncHost  = new ChatSyncService(ProgramHelper.getContext(), this);
	}
	
	public SyncHost getSyncHost() {
		return syncHost;
	}

	
	/*ChatService*/
	
	@Override
	public ApiClient getApiClient() {
		// Getters that return a field hand back the same instance on every call. Getters that go
		// through getProfile2() fetch the object from the profile context each time.
		return serverApi;
	}

	@Override
	public ChatMember getMember() {
		// The profile's details object serves as the chat member.
		return getProfile2().getDetails();
	}
	@Override
	public ChatController getController() {
		return serverController;
	}
	public ServerController getServerController() {
		return serverController;
	}
	
	@Override
	public ChatRepository getRepository() {
		return getProfile2().getPlatform();
	}
	
	@Override
	public RequestTracker getRequestTracker() {
		return getProfile2().getFileCache();
	}
	
	@Override
	public ChatPreferences getSettings() {
		return getProfile2().getLocation();
	}
	
	@Override
	public ChatLogWriter getLogger() {
		return AppLogger.instance;
	}
	@Override
	public ChatApi getApi() {
		return chatApiClient;
	}
	
	@Override
	public ChatEventListener getListener() {
		// The sync manager acts as the chat event listener and is also reachable through
		// getSyncManager.
		return getSyncManager();
	}

	public ChatSyncManager getSyncManager() {
		return chatSyncManager;
	}
	
	@Override
	public ChatModuleListener getCache() {
		return getProfile2().getMomentsModule();
	}
	
	@Override
	public com.zenvitor.chat.service.db.ChatDatabase getStorage() {
		return profileChat;
	}
	
	@Override
	public UrlResolver getHelper() {
		return urlHelper;
	}
	@Override
	public RoomHandler getRoomHandler() {
		return getProfile2().getIoHelper().getChatNotifier();
	}
	@Override
	public MessageKeys getHandler() {
		return messageKeys;
	}
	@Override
	public ChatDatabase getDatabase() {
		return chatTasks;
	}
	@Override
	public ChatLocalization getProfile() {
		return localization;
	}
	
	@Override
	public EnvironmentFlags getEnvironment() {
		return environment;
	}
	
	@Override
	public StatusListener getStatus() {
		return statusListener;
	}
	
	@Override
	public TextAnalyzer getNotifier() {
		return textDetector;
	}
	
	@Override
	public void post(Runnable runnable) {
		// post and getExecutor share ThreadPools.executor, so posted work queues with anything
		// else submitted there.
		ThreadPools.executor.execute(runnable);
	}
	@Override
	public ExecutorService getExecutor() {
		return ThreadPools.executor;
	}
	@Override
	public long getTimeout() {
		// 60 * 1000 = 60000.
		return 60 * 1000;
	}
	
	@Override
	public void handleResponse(JSONArray message) {
		// Incoming JSON messages are queued on the OTFMessageHandler singleton together with this
		// profile.
		OTFMessageHandler.instance.enqueueMessages(getProfile2(), message);
	}
	
	@Override
	public void showToast(String text, int length) {
		// Uses the context from ProgramHelper and passes length straight through as the Toast
		// duration.
		Toast.makeText(ProgramHelper.getContext(), text, length).show();
	}

	@Override
	public boolean isAllowed(String name) {
		// Only ids that AboutTexts treats as special are allowed.
		return AboutTexts.isSpecialId(name);
	}
	
	@Override
	public void removeChat(String owner) {
		// Removing a chat records the owner id through UuidHelper.storePrevUuid; this method
		// clears nothing else.
		UuidHelper.storePrevUuid(owner);
	}

}
