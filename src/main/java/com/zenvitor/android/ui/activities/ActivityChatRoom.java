/*
 * Hosts one visible chat fragment at a time and feeds it local broadcasts. Each intent, from
 * onCreate or onNewIntent, goes through handleIntent to showChatFragment. That method reuses a
 * fragment found by its chat id tag, either in the FragmentManager or in the soft references
 * collected in onAttachFragment. If none is found, it creates a game or room fragment by chat
 * type, hides the previous one and stores the new one as currentChatFragment. While resumed, three
 * receivers (chat state, "TIME_ACTION" ticks and profile changes) forward to currentChatFragment.
 * The back key and fragment events end in exitChat.
 */
package com.zenvitor.android.ui.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;

import com.zenvitor.android.common.help_classes.IEventListener;
import com.zenvitor.android.common.ui.custom.IFullScreenProgress;
import com.zenvitor.android.common.ui.dialogs.DialogExtended;
import com.zenvitor.android.common.ui.interfaces.IFragmentBase;
import com.zenvitor.android.entities.profile.ProfileView;
import com.zenvitor.android.help_classes.AppLogger;
import com.zenvitor.android.help_classes.ProgramHelper;
import com.zenvitor.android.intents.ChatRoomIntent;
import com.zenvitor.android.loaders.messages.ChatStateReceiver;
import com.zenvitor.android.loaders.messages.MessageDirection;
import com.zenvitor.android.servers.callbacks.ChatStateListener;
import com.zenvitor.android.servers.hosting.ProfileTimer;
import com.zenvitor.android.servers.hosting.SessionTimer;
import com.zenvitor.android.servers.hosting.TimedAction;
import com.zenvitor.android.servers.hosting.TimedGroup;
import com.zenvitor.android.servers.receivers.ReceiverProfile;
import com.zenvitor.android.ui.custom.FullScreenProgress;
import com.zenvitor.android.ui.custom.connection.ControlConnectionState;
import com.zenvitor.android.ui.fragments.FragmentChat;
import com.zenvitor.android.ui.fragments.FragmentChatGame;
import com.zenvitor.android.ui.fragments.FragmentChatRoom;
import com.zenvitor.travel.android.R;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * Chat room Activity class
 */
public class ActivityChatRoom extends HPActivityBase implements IEventListener, ChatStateListener {

    /**
     * handleIntent assigns a new receiver, even when the intent is null. onResume registers it and
     * onPause unregisters it.
     */
    private ChatStateReceiver chatStateReceiver;
    /**
     * Set only by showChatFragment, which also moves the event listener from the old fragment to
     * the new one.
     */
    private FragmentChat currentChatFragment;  //Общий интерфейс для всех разновидносей чатов: FragmentChatRoom, FragmentChatGame
    private FullScreenProgress fullScreenProgress;
    private Handler handler;
    private View contentFrame;  //Content
    /**
     * Maps state codes to text: 1 gives typing, 2 recording, 3 online and 0 an empty string.
     * Filled in onCreate and read by getStateText.
     */
    private Map<Integer, String> stateTexts = new HashMap<>();

    /**
     * Appended in onAttachFragment and searched by findChatByTag. References the garbage collector
     * has cleared stay in the list and are skipped during the search.
     */
    private List<SoftReference<FragmentChat>> chatFragmentRefs = new ArrayList<>();

    /**
     * Время
     */
    private BroadcastReceiver timeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Ticks that arrive before any chat fragment is shown are dropped.
            if(currentChatFragment != null) {
                currentChatFragment.onTimeTick();
            }
        }
    };

    /**
     * Получатель событий
     */
    private ReceiverProfile profileReceiver = new ReceiverProfile() {
        @Override
        public void onProfilesChanged(List<ProfileView> profiles) {
            // Profile updates that arrive before any chat fragment is shown are dropped.
            if(currentChatFragment != null) {
                currentChatFragment.onProfilesUpdated(profiles);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Skips all setup when the base class is already finishing, so no layout, state texts or
        // fragment are created.
        if(!isFinishing()) {
            setContentView(R.layout.activity_chat_room);

            initContentFrame();
            initFullScreenProgress();

            // Code 3 is read through ProgramHelper, while codes 1 and 2 use this activity's
            // getString.
            stateTexts.put(1, getString(R.string.typing));
            stateTexts.put(2, getString(R.string.recording));
            stateTexts.put(3, ProgramHelper.getString(R.string.online));
            stateTexts.put(0, "");

            // Shows the chat named by the launch intent. Later intents for this instance arrive
            // through onNewIntent.
            handleIntent(getIntent());
        }
    }

    /**
     * Parses the current launch intent. Any exception is logged and null is returned, and the
     * default branch of showChatFragment passes that result on to bindIntent.
     */
    public ChatRoomIntent createChatRoomIntent() {
        ChatRoomIntent chatRoomIntent = null;
        try {
            chatRoomIntent = new ChatRoomIntent(getIntent());
        } catch (Exception e) {
            AppLogger.logUntaggedError(e);
        }

        return chatRoomIntent;
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        // Switches this instance to the chat in the new intent. getIntent is not replaced here, so
        // currentFragment, createChatRoomIntent and exitChat keep reading the original launch
        // intent.
        handleIntent(intent);
    }

    @Override
    public void startServerClient() {
        super.startServerClient();
    }

    private void handleIntent(Intent intent) {
        if(intent != null) {
            ChatRoomIntent chatRoomIntent = new ChatRoomIntent(intent);
            // Opening from a notification resets all connection state controls before the chat is
            // shown.
            if(chatRoomIntent.isLaunchFromNotify()) {
                ControlConnectionState.resetAll();
            }
            showChatFragment(chatRoomIntent.getChatId(), chatRoomIntent.getChatType(), chatRoomIntent.getExtras());
        }

        // A fresh receiver is made for each handled intent. onCreate runs this before the first
        // onResume registers it.
        chatStateReceiver = new ChatStateReceiver(this);
    }

    private Fragment currentFragment() {
        // The launch intent's chat id is the tag used when the fragment was added. An empty id
        // yields null, so the back key then goes straight to exitChat.
        String tag = (new ChatRoomIntent(getIntent())).getChatId();
        return !TextUtils.isEmpty(tag) ? getSupportFragmentManager().findFragmentByTag(tag) : null;
    }

    @Override
    protected TimedAction createServerClient() {
        // Groups a session timer and a profile timer, both built for the current profile.
        return new TimedGroup(getProfile(),
                new SessionTimer(getProfile()),
                new ProfileTimer(getProfile()));
    }

    @Override
    protected void onResume() {
        super.onResume();
        LocalBroadcastManager lbm = LocalBroadcastManager.getInstance(this);

        // Each registration is paired with an unregistration in onPause, so fragments get these
        // broadcasts only while the activity is in the foreground.
        lbm.registerReceiver(chatStateReceiver, chatStateReceiver.getFilter());

        //Событие времени
        lbm.registerReceiver(timeReceiver, new IntentFilter("TIME_ACTION"));

        lbm.registerReceiver(profileReceiver, ReceiverProfile.getIntentFilter());
    }

    @Override
    protected void onPause() {
        super.onPause();
        LocalBroadcastManager lbm = LocalBroadcastManager.getInstance(this);
        lbm.unregisterReceiver(this.chatStateReceiver);
        lbm.unregisterReceiver(this.timeReceiver);
        lbm.unregisterReceiver(this.profileReceiver);
    }

    private void initContentFrame() {
        contentFrame = findViewById(R.id.content_frame);
    }

    private void initFullScreenProgress() {
        this.fullScreenProgress = new FullScreenProgress(this, new DialogExtended.IOnKeyDownListener() {
            @Override
            public boolean onKeyDown(int keyCode, KeyEvent event) {
                // The back key is consumed only after the progress has been showing for at least
                // 3000 ms. An earlier press, or any other key, returns false and is left to the
                // dialog.
                boolean isHandled = true;
                //Выходим по кнопке "Назад", если прошло не менее 3000 мс
                if (keyCode == KeyEvent.KEYCODE_BACK && fullScreenProgress.getElapsedTime() >= 3000L) {
                    exitChat(true);
                } else
                    isHandled = false;

                return isHandled;
            }
        });
    }

    /**
     * Перехватываем нажатие кнопки "Назад" и выходим из чата, если оно не обработано дочерним Фрагментом
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean isHandled;
        // Back is always consumed. The fragment first gets a chance through
        // IFragmentBase.onKeyEvent, and if it returns false, exitChat(true) finishes without any
        // redirect. Other keys go to the base class.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            Fragment fragment = currentFragment();
            IFragmentBase interactionFragment = fragment != null && fragment instanceof IFragmentBase ? (IFragmentBase) fragment : null;
            isHandled = interactionFragment != null && interactionFragment.onKeyEvent(keyCode, event);
            if(!isHandled) {
                exitChat(true);
            }
            isHandled = true;
        } else
            isHandled = super.onKeyDown(keyCode, event);
        return isHandled;
    }

    /**
     * Загрузка интерфейса чата в зависимости от режима, переключатель фрагментов
     */
    private void showChatFragment(String tag, int mode, Bundle extras) {
        FragmentManager fm = getSupportFragmentManager();

        FragmentChat f = null;
        // An empty tag skips both lookups, so a new fragment is always created and later added
        // under a random UUID tag.
        if(!TextUtils.isEmpty(tag)) {
            //Получаем фрагмент 1) прямо с FragmentManager, и 2) сохраненую ссылку в нашем массиве
            f = (FragmentChat)fm.findFragmentByTag(tag);
            if(f == null) {
                // Falls back to the soft references gathered in onAttachFragment, matched by
                // getChatId().
                f = findChatByTag(tag);
            }
        }

        if(f == null) {
            // Mode 1 creates a game fragment. Any other value creates a room fragment bound to the
            // launch intent.
            switch (mode) {
                case 1: {
                    f = FragmentChatGame.newInstance(extras);
                    break;
                }
                default: {
                    f = FragmentChatRoom.newInstance(extras);
                    ((FragmentChatRoom) f).bindIntent(createChatRoomIntent());
                    break;
                }
            }
        }

        // The session is set on every call, including for a reused fragment.
        f.setSession(getAccount());
        FragmentTransaction ft = fm.beginTransaction();

        // The old fragment stops receiving events before the switch. It is hidden only when it is
        // a different fragment that is not detached, so reselecting the same chat just shows it
        // again.
        if (this.currentChatFragment != null) {
            currentChatFragment.setEventListener(null);
            if(!this.currentChatFragment.equals(f) && !this.currentChatFragment.isDetached()) {
                ft.hide(this.currentChatFragment);
            }
        }

        // A fragment that is already added is not added twice. Using the chat id as the tag lets
        // findFragmentByTag locate it later.
        if(!f.isAdded()) {
            ft.add(R.id.content_frame, f, TextUtils.isEmpty(tag) ? UUID.randomUUID().toString() : tag);
        }

        f.setEventListener(ActivityChatRoom.this);
        ft.show(f);
        // commit only schedules the transaction, so showPage below runs before the fragment is
        // actually shown.
        ft.commit();

        // Opens the page stored in the profile's chat settings.
        f.showPage(getProfile().getChatSettings().getChatPage());
        this.currentChatFragment = f;
    }

    @Override
    public void onAttachFragment(Fragment fragment) {
        super.onAttachFragment(fragment);

        // Запоминаем фрагменты чатов для поиска по тегу
        if(fragment instanceof FragmentChat) {
            FragmentChat chatFragment = (FragmentChat)fragment;
            // Each attach adds a new reference, so the same fragment can appear more than once.
            // findChatByTag returns the first live match.
            chatFragmentRefs.add(new SoftReference<>(chatFragment));
        }
    }

    private FragmentChat findChatByTag(String tag) {
        FragmentChat result = null;
        if(!TextUtils.isEmpty(tag)) {
            // Returns the first reference that is still alive and whose getChatId equals tag. An
            // empty tag or no match gives null.
            for (SoftReference<FragmentChat> reference : chatFragmentRefs) {
                result = reference.get();
                if (result != null && tag.equals(result.getChatId())) {
                    return result;
                }
            }
            result = null;
        }
        return result;
    }

    @Override
    public void onEvent(Object obj, int event, Object data) {
        // Compares exact classes, so subclasses of either fragment are ignored. Event 0 from
        // either fragment exits without error, and other codes do nothing.
        if(obj.getClass() == FragmentChatRoom.class){
            switch (event){
                case 0:
                    exitChat(false);
                    break;
            }

        } else if(obj.getClass() == FragmentChatGame.class) {
            switch (event) {
                case 0:
                    exitChat(false);
                    break;
            }
        }
    }

    /**
     * With isError true the activity just finishes. Otherwise it first relaunches ActivityNavigationChat
     * with a cleared task when opened from a notification, or when the top activity is unknown,
     * this one, ActivityNavigationPlay or ActivitySplash, and only if the mode is not 1.
     */
    public void exitChat(boolean isError) {
        if(!isError) {
            // A null launch intent counts as not opened from a notification. For example, from a
            // notification with chat type 0, the navigation chat is launched and then this
            // activity finishes; with chat type 1 it only finishes.
            boolean fromNotify = getIntent() != null ? new ChatRoomIntent(getIntent()).isLaunchFromNotify() : false;
            String topActivityName = ProgramHelper.getProgramController().getTopActivityName();
            ChatRoomIntent chatRoomIntent = new ChatRoomIntent(getIntent());
            if((fromNotify || TextUtils.isEmpty(topActivityName) || topActivityName.equals(ActivityChatRoom.class.getSimpleName()) //вызвали ActivityChatRoom из ActivityChatRoom
                    || topActivityName.equals(ActivityNavigationPlay.class.getSimpleName())
                    || topActivityName.equals(ActivitySplash.class.getSimpleName()))
                    && chatRoomIntent.getChatType() != 1) {
                Intent i = new Intent(this, ActivityNavigationChat.class);
                // NEW_TASK with CLEAR_TASK removes the existing task's activities, so the
                // navigation chat starts as the root of a fresh task.
                i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                        | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(i);
            }
        }
        // Runs on both paths, after any redirect has been started.
        finish();
    }

    public String getStateText(int state) {
        // Unknown state codes give an empty string, the same as code 0.
        String text = stateTexts.get(state);
        return text == null ? "" : text;
    }

    /*
        Support
     */

    @Override
    protected IFullScreenProgress createFullScreenProgress() {
        // Hands the base class the progress built in onCreate by initFullScreenProgress.
        return fullScreenProgress;
    }

    /**
     * The handler is created on first use and bound to the looper of the thread making that call.
     * The delay is in milliseconds.
     */
    public void postDelayedTask(Runnable task, int delay) {
        if(handler == null) {
            handler = new Handler();
        }
        handler.postDelayed(task, delay);
    }

    private boolean isCurrentChat(String chatTag) {
        // A null or empty tag never matches.
        return !TextUtils.isEmpty(chatTag) &&
                currentChatFragment != null &&
                chatTag.equals(currentChatFragment.getChatId());
    }

    @Override
    public void onChatChange(String chatTag, Bundle eventData) {
        if(currentChatFragment != null && chatTag != null && chatTag.equals(currentChatFragment.getChatId())) {
            // The event code defaults to 0 when the bundle has no "Event" key.
            int eventType = eventData.getInt("Event", 0);
            currentChatFragment.handleEvent(eventType);
        }
    }

    @Override
    public void onChatUpdate(String chatTag, Bundle requestData) {
        if(isCurrentChat(chatTag)) {
            // Writes the forward direction into the caller's bundle, then passes that same bundle
            // to the fragment.
            requestData.putInt("Direction", MessageDirection.FORWARD.ordinal());
            currentChatFragment.loadMessages(requestData);
        }
    }

    @Override
    public void onGlobalChange(Bundle stateData) {
        // This is a global state, so no chat id filter applies. "State" defaults to 0 when the key
        // is absent.
        int state = stateData.getInt("State");
        currentChatFragment.updateHeaderState(state);
    }
}
