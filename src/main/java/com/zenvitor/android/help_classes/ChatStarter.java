/*
 * Opens a translation dialog over the text of a given TextView and writes the chosen translation
 * back into it, and offers static helpers that open a chat room with a user after profile and
 * restriction checks. Each constructor builds a TranslateController at once, feeds it the text
 * with smiley matches turned into registry ids, and shows it in a dialog whose listener callbacks
 * dismiss it and update the TextView. The activity and TextView are static, so the most recently
 * constructed instance decides which view every listener writes into. startChat finds the user
 * locally or on a pool thread, then canStartChat decides.
 */
package com.zenvitor.android.help_classes;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Handler;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.util.Log;
import android.util.SparseArray;
import android.view.Gravity;
import android.widget.EditText;
import android.widget.TextView;

import com.zenvitor.android.chat.db.UserRepository;
import com.zenvitor.android.common.help_classes.spannable.ITextMapper;
import com.zenvitor.android.common.help_classes.spannable.TextFormatter;
import com.zenvitor.android.common.ui.dialogs.DialogContainer;
import com.zenvitor.android.common.ui.dialogs.DialogView;
import com.zenvitor.android.common.ui.dialogs.Dialogs;
import com.zenvitor.android.controllers.TranslateController;
import com.zenvitor.android.entities.profile.ProfileAccessor;
import com.zenvitor.android.entities.profile.FlagChecker;
import com.zenvitor.android.entities.profile.Profile;
import com.zenvitor.android.entities.profile.ProfileContext;
import com.zenvitor.android.entities.profile.ProfileDetails;
import com.zenvitor.android.entities.profile.ProfileHelper;
import com.zenvitor.android.entities.profile.ProfileUpdate;
import com.zenvitor.android.entities.profile.ProfileView;
import com.zenvitor.android.entities.profile.SessionManager;
import com.zenvitor.android.entities.profile.PublicBaseProfile;
import com.zenvitor.android.help_classes.smiles.SmileSpanCreator;
import com.zenvitor.android.help_classes.smiles.SmileyRegistry;
import com.zenvitor.android.intents.ChatRoomIntent;
import com.zenvitor.android.rest.request.ChunksRequest;
import com.zenvitor.android.rest.response.UsersResponse;
import com.zenvitor.android.servers.ThreadPools;
import com.zenvitor.android.servers.chat.AboutTexts;
import com.zenvitor.android.services.AnalyticsTracker;
import com.zenvitor.android.util.DisplayFormatter;
import com.zenvitor.chat.state.ChatParticipant;
import com.zenvitor.chat.state.ChatRoom;
import com.zenvitor.travel.android.R;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ChatStarter {

    /**
     * Shared by all instances: each constructor overwrites these, and listeners of older instances
     * read the current values, not the ones they were created with.
     */
    static Activity activity;
    static TextView textView;
    /**
     * Created when the class is initialised; startChat posts pool-thread results through it so the
     * chat check and activity start run on the looper thread it was bound to.
     */
    static Handler handler = new Handler();
    private final ProfileContext profile;
    /**
     * Created lazily by getChatController and kept for the life of the instance.
     */
    private TranslateController chatController;
    /**
     * Set while the dialog is showing; the dismiss listener nulls it, so callbacks arriving after
     * a close skip the dismiss call.
     */
    private DialogContainer dialogContainer;
    private DialogView dialogView;

    /**
     * Shows the dialog at once with the view's current text and passes true as the partners flag.
     */
    public ChatStarter(Activity activity, ProfileContext profile, TextView textView) {
        ChatStarter.activity = activity;
        ChatStarter.textView = textView;
        this.profile = profile;
        showChatDialog(ChatStarter.textView.getText().toString(), profile, true);
    }

    public ChatStarter(Activity activity, ProfileContext profile, TextView textView, boolean partners) {
        ChatStarter.activity = activity;
        ChatStarter.textView = textView;
        this.profile = profile;
        showChatDialog(ChatStarter.textView.getText().toString(), profile, partners);
    }

    /**
     * Shows overrideText instead of the view's text; the view still receives the translation on
     * insert or paste.
     */
    public ChatStarter(Activity activity, ProfileContext profile, TextView textView, String overrideText, boolean partners) {
        ChatStarter.activity = activity;
        ChatStarter.textView = textView;
        this.profile = profile;
        showChatDialog(overrideText, profile, partners);
    }

    /**
     * Returns this instance's single controller, creating and wiring it on the first call; profile
     * and isPartner only take effect on that first call, and later calls return the existing
     * controller unchanged.
     */
    public TranslateController getChatController(ProfileContext profile, boolean isPartner) {
        if (chatController == null) {
            chatController = new TranslateController(activity, profile, isPartner);
            chatController.setListener(new TranslateController.TranslateListener() {

                @Override
                public void onWritingEvent(int state) {
                }

                @Override
                public void onInsert(String text, String translation, String translationLocale, String origin) {
                    if (dialogContainer != null)
                        dialogContainer.dismiss();

                    // Appends the translation to whatever the view already holds, then re-applies
                    // smiley spans over the whole combined text so tags from both parts get spans.
                    SpannableStringBuilder spannable = new SpannableStringBuilder(String.format("%s%s", ChatStarter.textView.getText().toString(), translation));
                    TextFormatter.applySpans(spannable, SmileSpanCreator.SMILE_TAG_PATTERN, new SmileSpanCreator());
                    ChatStarter.textView.setText(spannable);
                    // For an editable view the cursor moves to the end, after the inserted text.
                    if (ChatStarter.textView instanceof EditText) {
                        EditText editText = (EditText) ChatStarter.textView;
                        editText.setSelection(ChatStarter.textView.getText().toString().length());
                    }

                }

                @Override
                public void onClose() {
                    if (dialogContainer != null)
                        dialogContainer.dismiss();
                }

                @Override
                public void onChangeInput(ChatItem inputItem) {
                    if (dialogContainer != null)
                        dialogContainer.dismiss();
                }

                @Override
                public void onSend(String outputText, String outputTextHtml, String outputLocale, String inputText, String inputTextHtml, String inputLocale, String selectedTranslation) {
                    if (dialogContainer != null)
                        dialogContainer.dismiss();

                    TextFormatter.mapText(SmileSpanCreator.getSmilePattern(), outputTextHtml, textMapper);
                    TextFormatter.mapText(SmileSpanCreator.getSmilePattern(), outputText, textMapper);
                }

                @Override
                public void onPaste(String text, String translation, String translationLocale, String originText, String originHtml, String inputLocale, String selectedTranslation) {
                    if (dialogContainer != null)
                        dialogContainer.dismiss();

                    // Unlike onInsert, paste replaces the view's text with the translation instead
                    // of appending.
                    SpannableStringBuilder spannable = new SpannableStringBuilder(translation);
                    TextFormatter.applySpans(spannable, SmileSpanCreator.SMILE_TAG_PATTERN, new SmileSpanCreator());
                    ChatStarter.textView.setText(spannable);
                    if (ChatStarter.textView instanceof EditText) {
                        EditText editText = (EditText) ChatStarter.textView;
                        editText.setSelection(ChatStarter.textView.getText().toString().length());
                    }
                }
            });
            chatController.getView();
        }

        return chatController;
    }

    /**
     * Maps each smiley-pattern match to its id in SmileyRegistry; used when text is handed to the
     * controller.
     */
    private final ITextMapper textMapper = new ITextMapper() {

        @Override
        public String map(String text) {
            return SmileyRegistry.INSTANCE.getSmileyId(text);
        }
    };

    /**
     * Converts smiley matches in the text to registry ids, shows it in the controller with the
     * locale from resolveLanguage, then wraps the controller view in a transparent, horizontally
     * centred dialog.
     */
    private void showChatDialog(String textToShow, ProfileContext profile, boolean partnersLang) {

        TranslateController controller = getChatController(profile, partnersLang);
        ChatItem translation = null;
        if (translation == null) {
            controller.showText(TextFormatter.mapText(SmileSpanCreator.getSmilePattern(), textToShow, textMapper), "", resolveLanguage(profile));
        } else {
            controller.showTranslationTab(translation);
        }

        dialogView = new DialogView(activity);
        dialogView.setGravity(Gravity.CENTER_HORIZONTAL);
        dialogView.setContent(controller.getView());

        dialogView.setColorScheme(DialogView.EColorScheme.Transparent);
        dialogContainer = Dialogs.showView(activity, dialogView);
        // On dismiss the container reference is dropped and the dialog view released once, so
        // later callbacks do not dismiss again and the view is not released twice.
        dialogContainer.setOnDismissListener(new DialogInterface.OnDismissListener() {

            @Override
            public void onDismiss(DialogInterface dialog) {
                dialogContainer = null;
                if (dialogView != null) {
                    dialogView.release();
                    dialogView = null;
                }
            }
        });
    }

    /**
     * Picks the translator locale from the signed-in user's stored profile JSON. If its language
     * filter names a locale AppLanguageHelper has a translation for, that locale is returned with
     * no side effects. Otherwise it takes the profile's own language, falls back to the app
     * default when that has none, stores it as a new filter of type 4 on the parsed profile and
     * sends a profile update. With no session profile, empty JSON, or fromJson giving null, it
     * returns "en" and changes nothing.
     */
    static String resolveLanguage(ProfileContext profile) {
        String lang = "en";
        ProfileDetails user = SessionManager.getApi().getProfileDetails();
        if (user != null && user.getProfileJson() != null && !"".equals(user.getProfileJson())) {
            PublicBaseProfile publicBaseProfile = PublicBaseProfile.fromJson(user.getProfileJson());
            if (publicBaseProfile != null) {
                MomentFilter defaultFilter = publicBaseProfile.getLangsPb();
                if (defaultFilter != null && AppLanguageHelper.hasTranslation(defaultFilter.getLocale(), profile))
                    return defaultFilter.getLocale();

                lang = getProfileLanguage(profile);
                if (!AppLanguageHelper.hasTranslation(lang, profile))
                    lang = AppLanguageHelper.getDefaultLanguage();

                MomentFilter replacementFilter = new MomentFilter();
                replacementFilter.setLocale(lang);
                replacementFilter.setType(4);

                publicBaseProfile.setLangsPb(replacementFilter);
                // The update is built from the current details and only sent when
                // createProfileUpdate gives one; the parsed profile's filter is replaced either
                // way.
                ProfileUpdate item = SessionManager.createProfileUpdate(profile.getDetails());
                if (item != null) {
                    item.setMomentFilter(replacementFilter);
                    SessionManager.sendItem(item);
                }
            }
        }
        return lang;
    }

    /**
     * Returns the locale of the profile's moment filter, or "en" when the profile has no details
     * or no filter.
     */
    static String getProfileLanguage(ProfileContext profile) {
        String lang = "en";
        ProfileView profileView = profile.getDetails();
        if (profileView != null) {
            MomentFilter filter = profileView.getMomentFilter();
            if (filter != null) {
                lang = filter.getLocale();
            }
        }
        return lang;
    }

    /**
     * Non-null while a restriction dialog is showing; shared by all callers, so a second blocked
     * attempt shows no second dialog and canStartChat returns false until it is dismissed.
     */
    private static DialogContainer restrictionDialog;

    /**
     * Drops null, empty and "(null)" ids and writes the rest back into the caller's collection, so
     * the argument must be mutable and is changed. The remaining ids go out in one ChunksRequest
     * with two flags added; a null response or any exception gives an empty list, and the
     * exception is logged.
     */
    private static List<Profile> fetchProfiles(Collection<String> ids) {
        try {
            Collection<String> cleanedList = new ArrayList<>();
            for (String id : ids) {
                if (id != null && !"".equals(id) && !"(null)".equals(id)) {
                    cleanedList.add(id);
                }
            }
            ids.clear();
            ids.addAll(cleanedList);
            UsersResponse usersResponse = (UsersResponse) new ChunksRequest(SessionManager.getCurrentAccount().getLanguageTools())
                    .setUsers(ids)
                    .addFlagOne().addFlagFour().execute();
            if (usersResponse != null) {
                return usersResponse.getUsers();
            }
        } catch (Exception e) {
            AppLogger.logUntaggedError(e);
        }
        return new ArrayList<>();
    }

    /**
     * Returns false only for an empty id, the user's own id, or a Throwable thrown before
     * returning. True does not mean a chat opened: the profile-completion prompt, a restriction,
     * or a background fetch still pending all return true. A user found in UserRepository is
     * checked and opened at once; otherwise it is fetched on ThreadPools.executor.
     */
    public static boolean startChat(final Activity activity, final String _profileId, final ProfileContext profile) {
        boolean success = true;
        if (TextUtils.isEmpty(_profileId) || _profileId.equals(DisplayFormatter.getUserId(profile))) {
            success = false;
        } else {
            try {
                // A true result means the completion prompt took over and no chat is started.
                if (!ProfileCompletionDialogs.promptCompleteProfile(activity, profile, 1)) {
                    Map<String, String> params = new HashMap<>();
                    params.put("Action", "Start Chat");
                    AnalyticsTracker.logEventWithParams("Action Preview Profile", params);

                    final ProfileView view = new UserRepository(profile).getUser(_profileId);
                    if (view == null) {
                        final String _id = _profileId;
                        // Runs on the pool; errors here are only logged and never reach the
                        // caller's result.
                        Runnable task = new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    List<String> ids = new ArrayList<>();
                                    ids.add(_id);
                                    List<Profile> profiles = fetchProfiles(ids);
                                    if (profiles != null && profiles.size() > 0) {
                                        // Only the first fetched profile is used; the break ends
                                        // the loop after posting it.
                                        for (Profile item : profiles) {
                                            final Profile fetchedProfile = item;
                                            // The check may show a dialog and then start an
                                            // activity, so both are posted to the handler instead
                                            // of running on the pool thread.
                                            handler.post(new Runnable() {
                                                @Override
                                                public void run() {
                                                    if (canStartChat(fetchedProfile, 0, activity, profile)) {
                                                        ChatRoomIntent chatIntent = new ChatRoomIntent(activity);
                                                        chatIntent.setUser(fetchedProfile);
                                                        activity.startActivity(chatIntent.getIntent());
                                                    }
                                                }
                                            });
                                            break;
                                        }
                                    }
                                } catch (Throwable e) {
                                    Log.e("Chat", "Start chat to " + _id + " failed", e);
                                }
                            }
                        };

                        ThreadPools.executor.execute(task);
                    } else {
                        if (canStartChat(view, 0, activity, profile)) {
                            ChatRoomIntent chatIntent = new ChatRoomIntent(activity);
                            chatIntent.setUser(view);
                            activity.startActivity(chatIntent.getIntent());
                        }
                    }
                }
            } catch (Throwable e) {
                Log.d("Chat", "Start chat to " + (_profileId == null ? "" : _profileId) + "failed");
                success = false;
            }
        }

        return success;
    }

    /**
     * System ids are always allowed. Otherwise it returns false without checking while a
     * restriction dialog is showing or with no activity. Restriction flag 2 blocks outright; flag
     * 4, or five or more counted chats of this type, blocks unless the user passes the
     * verification check chosen by version flag 64. A block is lifted if the target view carries
     * flag 64 or the user already has a room with the target of this type; a block that remains
     * shows the restriction dialog.
     */
    private static boolean canStartChat(ProfileView view, int chatType, Activity activity, ProfileContext profileContext) {
        boolean canChat = false;
        if (AboutTexts.isSystemId(view.getUserId())) {
            return true;
        }
        if (restrictionDialog == null && activity != null) {
            String restrictionMessage = "";
            // Allowed unless a restriction applies; an error before a restriction is found leaves it allowed
            canChat = true;
            try {
                ProfileView activeUserView = profileContext.getDetails();
                if (activeUserView != null) {
                    FlagChecker flagChecker = activeUserView.getRestrictions();
                    if (flagChecker.check(2)) {
                        canChat = false;
                        restrictionMessage = ProgramHelper.getString(R.string.action_restricted);
                    } else if (flagChecker.check(4) || countRestrictedChats(activeUserView.getUserId(), chatType, profileContext) >= 5) {
                        if (VersionInfoHandler.instance.hasFlag(64)) {
                            if (!ProfileHelper.isAboveThreshold(activeUserView)) {
                                canChat = false;
                                restrictionMessage = ProgramHelper.getString(R.string.action_restricted_verify_hide_chat);
                            }
                        } else {
                            if (!ProfileHelper.hasCounter(activeUserView)) {
                                canChat = false;
                                restrictionMessage = ProgramHelper.getString(R.string.action_restricted_ts_verify_hide_chat);
                            }
                        }
                    }
                }
                if (!canChat && ProfileHelper.hasFlags((ProfileAccessor) view, 64)) {
                    canChat = true;
                }
                if (!canChat) {
                    if (profileContext.getSettings().getChatStore().findRoomsByUserAndState(view.getUserId(), chatType).size() > 0) {
                        canChat = true;
                    }
                }
            } catch (Exception e) {
                AppLogger.logUntaggedError(e);
            }

            if (!canChat) {
                restrictionDialog = Dialogs.showMessage(activity, ProgramHelper.getString(R.string.action_restricted), restrictionMessage, ProgramHelper.getString(R.string.ok), null, null, null, null, null);
                // Clearing the field on dismiss lets the next attempt run the checks again.
                restrictionDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        restrictionDialog = null;
                    }
                });
            }
        }
        return canChat;
    }

    /**
     * Counts rooms of talkerId with the given type that hold more than one item and none labelled
     * with a system id. Example: three rooms of this type with 3, 1 and 4 items, the last holding
     * a system-labelled item, give a count of 1.
     */
    private static int countRestrictedChats(String talkerId, int type, ProfileContext profileContext) {
        int restrictedChats = 0;
        for (ChatRoom currentRoom : profileContext.getSettings().getChatStore().listChats(talkerId)) {
            if (currentRoom.getType() == type) {
                SparseArray<com.zenvitor.chat.state.ChatItem> items = currentRoom.getItemMap();
                if (items != null && items.size() > 1) {
                    boolean isAssistantRoom = false;
                    for (int i = 0; i < items.size(); i++) {
                        if (AboutTexts.isSystemId(items.valueAt(i).label)) {
                            isAssistantRoom = true;
                            break;
                        }
                    }
                    if (!isAssistantRoom) {
                        restrictedChats++;
                    }
                }
            }
        }
        return restrictedChats;
    }
}
