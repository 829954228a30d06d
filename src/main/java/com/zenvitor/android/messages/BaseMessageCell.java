/*
 * Base for chat message cells that holds the side flag and the InputController they were created
 * with. createCell reads flags derived from the message's chat id, picks the concrete cell type
 * and binds the message to it before returning. Helpers reach the user's profile through the chat
 * server to derive the profile code, language code, link cache, local id and localized icon URLs.
 * Subclasses supply the message binding, layout and priority.
 */
package com.zenvitor.android.messages;

import com.zenvitor.android.common.help_classes.My;
import com.zenvitor.android.common.help_classes.StringHelper;
import com.zenvitor.android.entities.EntityTypes.ChatCellLayout;
import com.zenvitor.android.entities.profile.ProfileContext;
import com.zenvitor.android.entities.profile.ProfileView;
import com.zenvitor.android.help_classes.MediaActionListener;
import com.zenvitor.android.help_classes.MomentFilter;
import com.zenvitor.android.help_classes.loading.ListManager;
import com.zenvitor.android.servers.chat.ChatRoom;
import com.zenvitor.android.servers.chat.InputController;
import com.zenvitor.android.servers.chat.MessageItem;
import com.zenvitor.android.servers.web.geo.LanguageEntry;
import com.zenvitor.chat.state.IMessage;
import com.zenvitor.chat.state.MessageFlags;

/**
 * Базовая ячейка сообщений
 */
public abstract class BaseMessageCell extends BaseChatItem {

    /**
     * Returned by isPinned; subclasses use it to choose left or right layouts.
     */
    private boolean outgoing;
    private final InputController chatServer;
    /**
     * Null until the first isNetworkChat call, which caches whether the server is a ChatRoom.
     */
    private Boolean cachedIsNetwork;

    protected BaseMessageCell(boolean outgoing, InputController server) {
        this.outgoing = outgoing;
        this.chatServer = server;
    }

    @Override
    public boolean isPinned() {
        return outgoing;
    }

    public boolean isNetworkChat() {
        if (cachedIsNetwork == null) {
            cachedIsNetwork = chatServer instanceof ChatRoom;
        }
        return cachedIsNetwork;
    }

    public ChatRoom getNetworkChat() {
        // Unchecked cast; callers check isNetworkChat first, as getAudioController does.
        return (ChatRoom) chatServer;
    }

    /**
     * Вернуть сервер чата
     *
     * @return сервер чата
     */
    protected InputController getChatServer() {
        return chatServer;
    }

    /**
     * Создать ячейку
     *
     * @param dm - данные
     * @return ячейка сообщения
     */
    public static BaseMessageCell createCell(MessageItem dm, InputController chatServer) {
        IMessage messageData = dm.getChat();
        BaseMessageCell item;

        // Flags are derived from the chat id. When they are not below the limit, the message gets
        // an UndisplayableMessage cell.
        MessageFlags flags = new MessageFlags(messageData.getChatId());
        if (flags.isBelowLimit()) {
            // Masks are tested in order and the first one fully present wins, so reordering
            // changes which cell type a message with overlapping bits receives.
            if(flags.hasAll(MessageFlags.MEDIA_BUBBLE) || flags.hasAll(MessageFlags.MEDIA_BUBBLE_VARIANT)) {
                item = new MediaBubbleCell(messageData.isEncrypted(), chatServer);
            }
            else if(flags.hasAll(MessageFlags.TEXT_BUBBLE) || flags.hasAll(MessageFlags.TEXT_BUBBLE_VARIANT)) {
                item = new TextBubbleCell(messageData.isEncrypted(), chatServer);
            }
            else if (flags.hasAll(MessageFlags.TRANSLATABLE_TEXT)) {
                item = new TranslatableTextCell(messageData.isEncrypted(), chatServer);
            } else if (flags.hasAll(MessageFlags.AUDIO)) {
                item = new AudioMessageCell<>(messageData.isEncrypted(), chatServer);
            } else if (flags.hasAll(MessageFlags.PICTURE)) {
                item = new PictureMessage(messageData.isEncrypted(), chatServer);
            } else if (flags.hasAll(MessageFlags.ADVERTISEMENT)) {
                item = new AdvertisementItem(messageData.isEncrypted(), chatServer);
            } else if (flags.hasAll(MessageFlags.GAME_INVITE)) {
                item = new GameInviteMessage(messageData.isEncrypted(), chatServer);
            } else if (flags.hasAll(MessageFlags.GAME_PROGRESS)) {
                item = new GameProgressMessage(messageData.isEncrypted(), chatServer);
            } else if (flags.hasAll(MessageFlags.SYSTEM)) {
                item = new SystemMessageCell(messageData.isEncrypted(), chatServer);
            } else if (flags.hasAll(MessageFlags.STICKER)) {
                item = new StickerMessage(messageData.isEncrypted(), chatServer);
            } else if (flags.hasAll(MessageFlags.CALL)) {
                item = new CallMessageCell(messageData.isEncrypted(), chatServer);
            } else {
                // A message matching none of the masks falls back to a plain TextMessage.
                item = new TextMessage(messageData.isEncrypted(), chatServer);
            }
        }
        else {
            item = new UndisplayableMessage(messageData.isEncrypted(), chatServer);
        }

        // Every created cell is bound to its message data before being returned.
        item.bindMessage(dm);
        return item;
    }

    /**
     * Создать ячейку-заглушку
     *
     * @param msgId идентификатор сообщения
     * @return RemovedMessageItem
     */
    public static RemovedMessageItem createPlaceholder(int msgId) {
        return new RemovedMessageItem(msgId);
    }

    @Override
    public boolean isMessageCell() {
        return true;
    }

    /**
     * Вернуть ссылку на иконку локализованного текста
     *
     * @param lang код локали языка
     * @return ссылка
     */
    protected String resolveLocalizedText(String lang) {
        LanguageEntry link = getLinkCache().getPrimaryItem(lang);
        String iconUrl = "";
        // With no primary entry for the language, the result is an empty string.
        if (link != null) {
            iconUrl = link.getIconUrl2x();
            // The 2x icon is kept on high-resolution devices. The plain icon replaces it when the
            // 2x URL is empty or the device is not high-resolution, but only if the plain URL is
            // non-empty. For example, a low-resolution device with both URLs set gets the plain
            // one, and with only the 2x URL set it still gets the 2x one.
            if (StringHelper.isEmpty((CharSequence) iconUrl) || !My.Device.isHighResolution()) {
                if (!StringHelper.isEmpty((CharSequence) link.getIconUrl())) {
                    iconUrl = link.getIconUrl();
                }
            }
        }
        return iconUrl;
    }

    /**
     * Профиль пользователя.
     *
     * @return ProfileContext
     */
    protected ProfileContext getProfile() {
        return getChatServer().getProfile();
    }

    /**
     * Имя профиля пользователя.
     *
     * @return имя профиля
     */
    protected String getProfileName() {
        return getProfile().getDispatcher().getCode();
    }

    /**
     * Кэш ссылок.
     *
     * @return ListManager
     */
    protected ListManager getLinkCache() {
        return getProfile().getCacheHelper();
    }

    /**
     * Получить код языка пользователя, по умолчанию "en"
     *
     * @return language code
     */
    protected String getLanguageCode() {
        // Falls back to "en" when the profile has no details or no moment filter; otherwise the
        // filter's locale is returned as is.
        String locale = "en";
        ProfileView details = getProfile().getDetails();
        if (details != null) {
            MomentFilter mf = details.getMomentFilter();
            if (mf != null) {
                locale = mf.getLocale();
            }
        }

        return locale;
    }

    protected MediaActionListener getAudioController() {
        // Returns null outside network chats, so callers must null-check.
        return isNetworkChat() ? getNetworkChat().getSendListener() : null;
    }

    protected String getLocalId() {
        // Reads details without a null check, so the profile must already have details.
        return getProfile().getDetails().getGuid();
    }

    /**
     * @return данные сообщения
     */
    public abstract MessageItem getMessage();

    /**
     * Установить данные сообщения
     */
    public abstract void bindMessage(MessageItem dm);

    @Override
    public abstract ChatCellLayout getContent();

    @Override
    public abstract int getPriority();

}
