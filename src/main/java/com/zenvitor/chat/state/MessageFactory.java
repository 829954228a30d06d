/*
 * Builds outgoing chat messages and service packets from item objects handed in by callers. Each
 * builder takes a fresh id from newMessageId and sets type flags and extras. Most also fill a
 * PhrasebookEntry attachment and store it with setDataObject. Date and local id are stamped
 * through applyDefaults. Most builders catch JSON errors, log them through ApiLogger and still
 * return the message. Packet builders share createPacket, and every id from newMessageId draws on
 * the static Random and AtomicInteger sequence.
 */
package com.zenvitor.chat.state;

import android.text.TextUtils;

import com.zenvitor.android.common.entities.phrasebook.PhraseTranslation;
import com.zenvitor.android.common.help_classes.StringHelper;
import com.zenvitor.android.common.serialization.models.EntriesText;
import com.zenvitor.chat.api_client.ApiLogger;
import com.zenvitor.chat.api_client.TextCipher;
import com.zenvitor.chat.service.ChatMember;
import com.zenvitor.chat.service.LocaleSettings;
import com.zenvitor.chat.service.items.ActionItem;
import com.zenvitor.chat.service.items.AttachmentItem;
import com.zenvitor.chat.service.items.FileItem;
import com.zenvitor.chat.content.drafts.LinkItem;
import com.zenvitor.chat.service.items.MediaDetails;
import com.zenvitor.chat.service.items.MediaItem;
import com.zenvitor.chat.service.items.SimpleItem;
import com.zenvitor.chat.content.drafts.StickerItem;
import com.zenvitor.chat.service.items.ContactItem;
import com.zenvitor.chat.service.items.PayloadItem;
import com.zenvitor.chat.service.items.TextItem;
import com.zenvitor.chat.service.items.TextMessageItem;
import com.zenvitor.chat.service.summary.ChatCounter;
import com.zenvitor.chat.service.summary.ChatSummary;
import com.zenvitor.chat.helpers.ChatFlagHelper;
import com.zenvitor.chat.data.ChatTime;
import com.zenvitor.chat.model.AudioMap;
import com.zenvitor.chat.model.ChatMessage;
import com.zenvitor.chat.model.DualText;
import com.zenvitor.chat.model.FileMap;
import com.zenvitor.chat.model.ImageInfo;
import com.zenvitor.chat.model.MediaInfo;
import com.zenvitor.chat.model.MessageEntry;
import com.zenvitor.chat.model.PhrasebookItem;
import com.zenvitor.chat.model.StickerRef;
import com.zenvitor.chat.model.TranslationInfo;
import com.zenvitor.chat.model.VideoMap;
import com.zenvitor.chat.model.CallLimits;
import com.zenvitor.chat.model.ChatEventType;
import com.zenvitor.chat.model.ChatRoomInfo;
import com.zenvitor.chat.model.TextFlags;
import com.zenvitor.chat.model.PhrasebookEntry;
import com.zenvitor.chat.state.entries.StickerData;

import java.io.File;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONException;

public class MessageFactory
{
	/**
	 * Shared by nextRandomNumber for both the sequence seed and the random part of each id; values
	 * fall in 0..9999.
	 */
	private static final Random random = new Random();

	private static int nextRandomNumber() {
		return random.nextInt(10000);
	}

	/**
	 * Seeded once with a random start in 0..9999, so the first id's sequence part is 1..10000;
	 * incrementAndGet keeps the count distinct across threads within one process.
	 */
	private static final AtomicInteger sequence = new AtomicInteger(nextRandomNumber());

	private static int nextSequence() {
		return sequence.incrementAndGet();
	}

	public static MessageEntry copyMessage(MessageEntry message)
	{
		// The copy gets its own id using the source body as originator; flags, server time, sender
		// and title move into extra A, extra B, data JSON and text.
		MessageEntry msg = new MessageEntry(message.getChatId(), newMessageId(message.getBody()));
		msg.setExtraA(message.getFlags());
		msg.setExtraB(message.getServerTime());
		msg.setDataJson(message.getSender());
		msg.setText(message.getTitle());
		applyDefaults(msg);
		return msg;
	}

	public static MessageEntry createFileMessage(TextItem item)
	{
		MessageEntry message = new MessageEntry(MessageType.FILE, newMessageId(item.getKey()));
		applyDefaults(message);
		// Extra A holds the item's duration, and extra B is set to 1 as in most builders here.
		message.setExtraA(item.getDuration());
		message.setExtraB(1);
		PhrasebookEntry info = message.getAttachment(false);
		try
		{
			info.setGuid(item.getUrl());
			// The item's height, byte size, thumb and width are packed into CallLimits as call
			// type, rest, device id and limit.
			CallLimits callLimits = new CallLimits();
			callLimits.setCallType(item.getHeight());
			callLimits.setRest(item.getSizeBytes());
			callLimits.setDevId(item.getThumb());
			callLimits.setLimit(item.getWidth());
			info.setCallLimits(callLimits);
			message.setDataObject(info);
		}
		catch (Exception e)
		{
			// Any exception is logged here, not just JSONException; since setDataObject is last in
			// the try, a failure returns the message without its attachment stored.
			ApiLogger.log(e);
		}
		return message;
	}

	public static MessageEntry createLocationMessage(ActionItem item)
	{
		MessageEntry message = new MessageEntry(MessageType.LOCATION, newMessageId(item.getKey()));
		applyDefaults(message);
		// Extra A carries the item's count.
		message.setExtraA(item.getCount());
		message.setExtraB(1);
		PhrasebookEntry info = message.getAttachment(false);
		try
		{
			info.setSrtp(item.getData().language);
			// The item writes its own options into the attachment before it is stored.
			item.setOptions(info);
			message.setDataObject(info);
		}
		catch (JSONException e)
		{
			ApiLogger.log(e);
		}
		return message;
	}

	public static MessageEntry createLinkMessage(LinkItem item)
	{
		// Link preview fields are copied one to one from the item; extra A is left unset here.
		MessageEntry message = new MessageEntry(MessageType.LINK, newMessageId(item.getKey()));
		applyDefaults(message);
		message.setExtraB(1);
		PhrasebookEntry info = message.getAttachment(false);
		try
		{
			info.setSrtp(item.getData().language);
			info.setText(item.getText());
			info.setGuid(item.getGuid());
			info.setMainLngs(item.getMainLngs());
			info.setTitles(item.getTitles());
			info.setLinkUrl(item.getLinkUrl());
			info.setDelState(item.getDelState());
			info.setUnls(item.getUnls());
			info.setLinkImage(item.getLinkImage());
			info.setLinkWidth(item.getLinkWidth());
			info.setLinkHeight(item.getLinkHeight());
			message.setDataObject(info);
		}
		catch (JSONException e)
		{
			ApiLogger.log(e);
		}
		return message;
	}

	/**
	 * The game invite for a phrasebook category: type and flags are the phrasebook and category
	 * ids, entries and translations their names, created-at the difficulty and version the
	 * question count.
	 */
	public static MessageEntry createPhraseBookMessage(TextMessageItem item)
	{
		MessageEntry message = new MessageEntry(MessageFlags.GAME_INVITE, newMessageId(item.getKey()));
		applyDefaults(message);
		message.setExtraB(1);
		PhrasebookEntry info = message.getAttachment(false);
		try
		{
			info.setSrtp(item.getData().language);
			info.setPbId(item.getType());
			info.setCatId(item.getFlags());
			info.setUserLang(item.getText());
			info.setPbName(item.getEntries());
			info.setCatName(item.getTranslations());
			info.setPbIcon(item.getLocale());
			info.setPbIcon2x(item.getRawText());
			info.setPbLocale(item.getSource());
			info.setPhraseStyle(item.getCreatedAt());
			info.setQueCount(item.getVersion());
			message.setDataObject(info);
		}
		catch (JSONException e)
		{
			ApiLogger.log(e);
		}
		return message;
	}

	/**
	 * Copies type, subtype, extra type, text and data JSON from the payload as they are. No attachment
	 * object is built.
	 */
	public static MessageEntry createTemplateMessage(PayloadItem item)
	{
		// The template is the state package's MessageEntry type, not the model type built below;
		// its type, subtype and extra type map onto version, extra A and extra B.
		com.zenvitor.chat.state.MessageEntry template = item.getPayload();
		MessageEntry message = new MessageEntry(newMessageId(item.getKey()));
		message.setVersion(template.getMsgType());
		message.setExtraA(template.getMsgSubType());
		message.setExtraB(template.getMsgExtraType());
		message.setText(template.getMessage());
		message.setDataJson(template.getData());
		applyDefaults(message);
		return message;
	}

	public static MessageEntry createStickerMessage(StickerItem item)
	{
		MessageEntry message = new MessageEntry(MessageType.STICKER, newMessageId(item.getKey()));
		applyDefaults(message);
		// Extra A is set to 1 only for the one provider value checked here and left unset for all
		// others.
		if (item.getProvider() == StickerData.Provider.StickerPipe)
			message.setExtraA(1);
		message.setExtraB(1);
		PhrasebookEntry info = message.getAttachment(false);
		try
		{
			// A non-null sticker id switches the version to the custom-sticker type and is stored
			// as the guid; the sticker reference below is built from the content either way.
			if (item.getStickerId() != null) {
				message.setVersion(MessageType.CUSTOM_STICKER);
				info.setGuid(item.getStickerId());
			}
			info.setSticker(new StickerRef().setStickerId(item.getContent()));
			message.setDataObject(info);
		}
		catch (JSONException e)
		{
			ApiLogger.log(e);
		}
		return message;
	}

	public static MessageEntry createTranslatedMessage(ContactItem item, MediaSource mediaSource)
	{
		// Read items become translated-audio attachments, e.g. isRead() true gives
		// TRANSLATED_AUDIO | ATTACHMENT and false gives TRANSLATED_TEXT; the audio block below
		// runs under the same condition.
		int flags = item.isRead() ? MessageType.TRANSLATED_AUDIO | MessageType.ATTACHMENT : MessageType.TRANSLATED_TEXT;
		MessageEntry message = new MessageEntry(flags, newMessageId(item.getKey()));
		applyDefaults(message);
		message.setText(item.getDisplayName());
		message.setExtraB(1);
		PhrasebookEntry info = message.getAttachment(false);
		try
		{
			TranslationInfo translationInfo = new TranslationInfo();
			translationInfo.setSource(item.getValue());
			translationInfo.setFromLang(item.getBody());
			translationInfo.setToLang(item.getSender());
			translationInfo.setTranslit(item.getSubject());
			info.setTranslation(translationInfo);
			info.setSrtp(item.getData().language);
			// Merges the flags of the source value and of the display name with bitwise OR, so a
			// flag found in either text is kept.
			info.setTxtAttr(ChatFlagHelper.toFlags(item.getValue()) | ChatFlagHelper.toFlags(item.getDisplayName()));

			// Only deleted items get the encrypted full text and preview; empty strings are
			// skipped, but the pair is stored even when both are empty.
			if (item.isDeleted()) {
				VideoMap videoMap = new VideoMap();
				DualText videoDualText = new DualText();
				if (!StringHelper.isEmpty(item.getFullText()))
					videoDualText.setX(TextCipher.encrypt(item.getFullText()));

				if (!StringHelper.isEmpty(item.getPreview()))
					videoDualText.setX2(TextCipher.encrypt(item.getPreview()));

				videoMap.putDefaultEntry(videoDualText);
				info.setSmallIcons(videoMap);
			}

			if (item.isRead()) {
				MediaItem media = item.getFileInfo();
				MediaInfo audioInfo = new MediaInfo();
				audioInfo.setDuration(media.getSize());
				// CHAT_AUDIO decrypts the file name and USER_MEDIA digests it; any other value,
				// which can only be null, throws IllegalArgumentException, and the JSONException
				// catch lets it reach the caller.
				if (mediaSource == MediaSource.CHAT_AUDIO) {
					audioInfo.setLink(TextCipher.decrypt(media.getFile().getName()));
				} else if (mediaSource == MediaSource.USER_MEDIA) {
					audioInfo.setLink(TextCipher.digest(media.getFile().getName()));
				} else {
					throw new IllegalArgumentException("createMessage => position is not supported");
				}

				AudioMap audioMap = new AudioMap();
				audioMap.putDefaultEntry(audioInfo);
				info.setAudios(audioMap);
			}
			message.setDataObject(info);
		}
		catch (JSONException e)
		{
			ApiLogger.log(e);
		}
		return message;
	}

	public static MessageEntry createDocumentMessage(FileItem item)
	{
		// Built as an image attachment with empty text; the full image name is the decrypted cache
		// file name.
		MessageEntry message = new MessageEntry(MessageType.IMAGE | MessageType.ATTACHMENT, newMessageId(item.getKey()));
		applyDefaults(message);
		message.setText("");
		message.setExtraB(1);
		PhrasebookEntry info = message.getAttachment(false);
		try
		{
			info.setSrtp(item.getData().language);
			ImageInfo imageInfo = new ImageInfo();
			imageInfo.setImageFull(TextCipher.decrypt(item.getCacheFile().getName()));
			imageInfo.setImageFullSize(item.getLabel());
			File thumb = item.getDataFile();
			// The thumbnail and its size are set only when a data file exists.
			if (thumb != null) {
				imageInfo.setImageThumbnail(TextCipher.decrypt(thumb.getName()));
				imageInfo.setImageThumbnailSize(item.getHint());
			}
			FileMap fileMap = new FileMap();
			fileMap.putDefaultEntry(imageInfo);
			info.setImages(fileMap);
			message.setDataObject(info);
		}
		catch (JSONException e)
		{
			ApiLogger.log(e);
		}
		return message;
	}

	public static MessageEntry createPhraseMessage(MediaDetails item, MediaSource mediaSource) {
		// Defaults to no video flag and no related game id.
		return createPhraseMessage(item, mediaSource, false, null);
	}

	public static MessageEntry createPhraseMessage(MediaDetails item, MediaSource mediaSource, boolean withVideo, Integer relGameId) {
		// Compressed items get PHRASE_AUDIO | ATTACHMENT, others PHRASE; withVideo adds VIDEO on
		// top, e.g. a compressed item with video gives PHRASE_AUDIO | ATTACHMENT | VIDEO.
		int flags = item.isCompressed() ? MessageType.PHRASE_AUDIO | MessageType.ATTACHMENT : MessageType.PHRASE;
		// Passing an int flags value selects the private overload rather than calling this boolean
		// one again.
		return createPhraseMessage(item, mediaSource, withVideo ? flags | MessageType.VIDEO : flags, relGameId);
	}

	private static MessageEntry createPhraseMessage(MediaDetails item, MediaSource mediaSource, int flags, Integer relGameId)
	{
		MessageEntry message = new MessageEntry(flags, newMessageId(item.getKey()));
		// Read outside the try, so getLocaleInfo itself is not covered by the catch; a null result
		// fails at getPhrases inside the try and is logged.
		LocaleSettings localeSettings = item.getLocaleInfo();
		PhrasebookEntry info = message.getAttachment(false);
		try
		{
			Map<String, String> extras = item.getExtras();
			if (extras != null)
				info.setUnls(extras);
			// Phrases are looked up with the FLAG_1_COPY value; the same map becomes the titles
			// and serves the caption lookup below.
			Map<String, PhraseTranslation> phrases = localeSettings.getPhrases(TextFlags.FLAG_1_COPY.getValue());
			// The max-retries value is kept and written later as the text attributes.
			int options = localeSettings.getMaxRetries();
			info.setTitles(phrases);

			EntriesText texts = new EntriesText();
			texts.setText(item.getCaption());
			info.setMainLngs(texts);

			// When the caption has no phrase entry, the message text stays unset.
			PhraseTranslation phraseTranslation = phrases.get(item.getCaption());
			if (phraseTranslation != null)
				message.setText(phraseTranslation.getMeaning());

			DualText videoDualText = new DualText();
			if (!TextUtils.isEmpty(item.getTitleText()))
				videoDualText.setX(TextCipher.encrypt(item.getTitleText()));

			if (!TextUtils.isEmpty(item.getSubtitle()))
				videoDualText.setX2(TextCipher.encrypt(item.getSubtitle()));

			VideoMap videoMap = new VideoMap();
			// Unlike the translated builder, an empty pair is not stored, yet the possibly empty
			// video map is still set as small icons.
			if (!videoDualText.isEmptyPair())
				videoMap.putDefaultEntry(videoDualText);

			info.setSmallIcons(videoMap);
			if (relGameId != null)
				info.setRelGameId(relGameId);

			if (item.isCompressed()) {
				MediaInfo audioInfo = new MediaInfo();
				audioInfo.setDuration(item.getSize());
				// Same source rule as the other builders, but the catch here takes Exception, so
				// an unsupported source is logged instead of thrown and setDataObject is skipped.
				if (mediaSource == MediaSource.CHAT_AUDIO) {
					audioInfo.setLink(TextCipher.decrypt(item.getFile().getName()));
				} else if (mediaSource == MediaSource.USER_MEDIA) {
					audioInfo.setLink(TextCipher.digest(item.getFile().getName()));
				} else {
					throw new IllegalArgumentException("createMessage => position is not supported");
				}

				AudioMap audioMap = new AudioMap();
				audioMap.putDefaultEntry(audioInfo);
				info.setAudios(audioMap);
			}
			info.setSrtp(item.getData().language);
			info.setTxtAttr(options);

			PhrasebookItem phrase = new PhrasebookItem();
			// The phrase reference takes source language, target language and poll interval as its
			// phrasebook, category and item ids.
			phrase.setPhrasebookId(localeSettings.getSourceLang());
			phrase.setCategoryId(localeSettings.getTargetLang());
			phrase.setItemId(localeSettings.getPollInterval());
			info.setPhrase(phrase);

			message.setDataObject(info);
		}
		catch (Exception e)
		{
			ApiLogger.log(e);
		}
		// Runs after the catch, so even when the try fails the message still gets a date, local id
		// 1 and extra B 1.
		applyDefaults(message);
		message.setExtraB(1);
		return message;
	}

	public static MessageEntry createAudioMessage(MediaItem item, MediaSource mediaSource)
	{
		int flags = MessageType.AUDIO | MessageType.ATTACHMENT;
		// Ready or local items also carry the TEXT flag, e.g. a ready item gets AUDIO | ATTACHMENT
		// | TEXT.
		if (item.isReady() || item.isLocal())
			flags |= MessageType.TEXT;
		MessageEntry message = new MessageEntry(flags, newMessageId(item.getKey()));
		PhrasebookEntry info = message.getAttachment(false);
		try
		{
			MediaInfo audioInfo = new MediaInfo();
			audioInfo.setDuration(item.getSize());
			// As in the translated builder, a source other than the two constants throws past the
			// JSONException catch to the caller.
			if (mediaSource == MediaSource.CHAT_AUDIO) {
				audioInfo.setLink(TextCipher.decrypt(item.getFile().getName()));
			} else if (mediaSource == MediaSource.USER_MEDIA) {
				audioInfo.setLink(TextCipher.digest(item.getFile().getName()));
			} else {
				throw new IllegalArgumentException("createMessage => position is not supported");
			}

			AudioMap audioMap = new AudioMap();
			audioMap.putDefaultEntry(audioInfo);
			info.setAudios(audioMap);

			info.setText("");
			info.setSrtp(item.getData().language);
			// The mime type goes into texts only for ready items and the path into comments only
			// for local ones; an item can have both.
			if (item.isReady()) {
				EntriesText mimeTypes = new EntriesText();
				mimeTypes.setText(item.getMimeType());
				info.setTexts(mimeTypes);
			}
			if (item.isLocal()) {
				EntriesText comments = new EntriesText();
				comments.setText(item.getPath());
				info.setComments(comments);
			}
			message.setDataObject(info);
		}
		catch (JSONException e)
		{
			ApiLogger.log(e);
		}
		message.setExtraB(1);
		applyDefaults(message);
		return message;
	}

	public static MessageEntry createTextMessage(int chatFlag, String text, ChatMember sender, String opt)
	{
		MessageEntry message = new MessageEntry(MessageType.SYSTEM, newMessageId(text));
		PhrasebookEntry info = message.getAttachment(false);
		// The attachment is stored before any field is set, so it goes out empty.
		message.setDataObject(info);
		message.setExtraA(chatFlag);
		message.setDataJson(opt);
		message.setAuthor(text);
		// Both the text and the sender's nickname go through Integer.parseInt outside any try, so
		// non-numeric values throw NumberFormatException to the caller, as does a null sender.
		message.setRetryCount(Integer.parseInt(text));
		message.setSendStatus(Integer.parseInt(sender.getNickname()));
		applyDefaults(message);
		return message;
	}

	public static IMessage createListMessage(int listType, int listMode, int listCount, List<String> listArgs, String data)
	{
        MessageEntry message = new MessageEntry(newMessageId(data));
        // The LIST type is carried in the version, with the list type in extra A.
        message.setVersion(MessageType.LIST);
        message.setExtraA(listType);
        message.setExtraB(1);
        applyDefaults(message);

        ChatRoomInfo messageInfo = new ChatRoomInfo();
        try
        {
            // Last time is fixed at 3; the message number is written only for list mode 1, so for
            // mode 2 the count is dropped.
            messageInfo.setLastTime(3);
            messageInfo.setUsers(listArgs);
            messageInfo.setType(listMode);

            if (listMode == 1)
                messageInfo.setMessageNumber(listCount);
        }
        catch (JSONException e)
        {
            ApiLogger.log(e);
        }
        // The data JSON is taken after the catch, so a failure keeps whichever fields were set
        // before it.
        message.setDataJson(messageInfo.toString());
		return message;
	}

	public static MessageEntry createSimpleMessage(SimpleItem item)
	{
		MessageEntry message = new MessageEntry(MessageType.TEXT, newMessageId(item.getKey()));
		applyDefaults(message);
		message.setText(item.getValue());
		message.setExtraB(1);
		PhrasebookEntry info = message.getAttachment(false);
		try
		{
			info.setSrtp(item.getData().language);
			// Flags are computed from the title read back after setText above.
			info.setTxtAttr(ChatFlagHelper.toFlags(message.getTitle()));
			message.setDataObject(info);
		}
		catch (JSONException e)
		{
			ApiLogger.log(e);
		}
		return message;
	}

	/**
	 * A text message whose per-language entries go into the attachment's main languages.
	 */
	public static MessageEntry createContactMessage(AttachmentItem item)
	{
		MessageEntry message = new MessageEntry(MessageType.TEXT, newMessageId(item.getKey()));
		applyDefaults(message);
		message.setText(item.getMessage());
		message.setExtraB(1);
		PhrasebookEntry info = message.getAttachment(false);
		try
		{
			info.setSrtp(item.getData().language);
			// Entries are copied only when present; otherwise main languages stay unset.
			if (item.getEntriesText() != null)
				info.setMainLngs(item.getEntriesText());
			info.setTxtAttr(ChatFlagHelper.toFlags(message.getTitle()));
			message.setDataObject(info);
		}
		catch (JSONException e)
		{
			ApiLogger.log(e);
		}
		return message;
	}

	public static MessageEntry createStatusMessage(int status, int jointCount, String data)
	{
		MessageEntry message = new MessageEntry(MessageType.SYSTEM, newMessageId(data));
		message.setExtraA(status);
		PhrasebookEntry info = message.getAttachment(false);
		try
		{
			// Uses the default event type's language rather than an item's.
			info.setSrtp(ChatEventType.DEFAULT.language);
			message.setDataObject(info);
		}
		catch (JSONException e)
		{
			ApiLogger.log(e);
		}
		// Extra B holds the joint count here, not the fixed 1 of other builders;
		// createSimpleMessage(int, String) passes 1.
		message.setExtraB(jointCount);
		applyDefaults(message);
		return message;
	}

	public static MessageEntry createSimpleMessage(int status, String data)
	{
		return createStatusMessage(status, 1, data);
	}

	private static void applyDefaults(IMessage message)
	{
		// Each builder reaches this, some before and some after filling fields, so every result
		// has the current chat time and local id 1.
		message.setDate(ChatTime.now());
		message.setLocalId(1);
	}

	private static ChatMessage createPacket(int flag, int localId, String data)
	{
		// Base for service packets: SERVICE in the version, the flag in extra K and the local id
		// in extra E, dated by applyDefaults.
		ChatMessage msg = new ChatMessage(newMessageId(data));
		msg.setVersion(MessageType.SERVICE);
		msg.setExtraK(flag);
		msg.setExtraE(localId);
		applyDefaults(msg);
		return msg;
	}

	public static ChatMessage createPacketWithTwoValues(int flag, int localId, int value1, int value2, String data)
	{
		ChatMessage msg = createPacket(flag, localId, data);
		try
		{
			// value1 is stored as emotype and value2 as pmnum.
			PhrasebookEntry info = new PhrasebookEntry().setEmotype(value1);
			info.setPmnum(value2);
			msg.setDataObject(info);
		}
		catch (JSONException e)
		{
			ApiLogger.log(e);
		}
		return msg;
	}

	public static ChatMessage createReadPacket(int localId, int value, String data)
	{
		// Read, forward, pin and reaction packets all use flag 4 and differ only in which
		// attachment field is set to 1: audio here, then delState, delStateUser and failedUpload.
		ChatMessage msg = createPacket(4, localId, data);
		try
		{
			PhrasebookEntry info = new PhrasebookEntry().setAudio(1);
			info.setPmnum(value);
			msg.setDataObject(info);
		}
		catch (JSONException e)
		{
			ApiLogger.log(e);
		}
		return msg;
	}

	public static ChatMessage createDeletePacket(int localId, int value, String data)
	{
		// Flag 64 with only pmnum in the attachment.
		ChatMessage msg = createPacket(64, localId, data);
		try
		{
			PhrasebookEntry info = new PhrasebookEntry();
			info.setPmnum(value);
			msg.setDataObject(info);
		}
		catch (JSONException e)
		{
			ApiLogger.log(e);
		}
		return msg;
	}

	public static ChatMessage createEditPacket(IMessage message, int value, String data)
	{
		// The edited message's code becomes the local id and its body the id originator; the data
		// argument ends up as the guid, not in the id.
		ChatMessage msg = createPacket(128, message.getCode(), message.getBody());
		try
		{
			PhrasebookEntry info = new PhrasebookEntry();
			info.setPmnum(message.getMediaSize());
			info.setType(value);
			info.setGuid(data);
			msg.setDataObject(info);
		}
		catch (JSONException e)
		{
			ApiLogger.log(e);
		}
		return msg;
	}

	public static ChatMessage createForwardPacket(int localId, int value, String data)
	{
		ChatMessage msg = createPacket(4, localId, data);
		try
		{
			PhrasebookEntry info = new PhrasebookEntry().setDelState(1);
			info.setPmnum(value);
			msg.setDataObject(info);
		}
		catch (JSONException e)
		{
			ApiLogger.log(e);
		}
		return msg;
	}

	public static ChatMessage createPinPacket(int localId, int value, String data)
	{
		ChatMessage msg = createPacket(4, localId, data);
		try
		{
			PhrasebookEntry info = new PhrasebookEntry().setDelStateUser(1);
			info.setPmnum(value);
			msg.setDataObject(info);
		}
		catch (JSONException e)
		{
			ApiLogger.log(e);
		}
		return msg;
	}

	public static ChatMessage createUpdatePacket(MessageEntry message)
	{
		ChatMessage msg = createPacket(8, message.getCode(), message.getBody());
		msg.setAuthor(message.getBody());
		msg.setHash(message.getMediaUrl());
		msg.setRetryCount(message.getRetryCount());
		msg.setSendStatus(message.getSendStatus());
		msg.setCode(-1);
		// A second fresh id from the same body becomes the sender, distinct from the packet's own
		// id, while code is forced to -1.
		msg.setSender(newMessageId(message.getBody()));
		try
		{
			PhrasebookEntry data = new PhrasebookEntry().setPmnum(message.getMediaSize());
			msg.setDataObject(data);
		}
		catch (JSONException e)
		{
			ApiLogger.log(e);
		}
		return msg;
	}

	public static ChatMessage createReactionPacket(MessageEntry message)
	{
		ChatMessage msg = createPacket(4, message.getCode(), message.getBody());
		try
		{
			PhrasebookEntry data = new PhrasebookEntry().setFailedUpload(1);
			data.setPmnum(message.getMediaSize());
			msg.setDataObject(data);
		}
		catch (JSONException e)
		{
			ApiLogger.log(e);
		}
		return msg;
	}

	public static ChatMessage createSummaryPacket(ChatSummary summary) {
		// Bypasses createPacket and uses the two-argument constructor with 16; the count goes to
		// extra E, flags to decId and unread to pmnum.
		ChatMessage msg = new ChatMessage(16, newMessageId(summary.getTitle()));
		msg.setExtraE(summary.getCount());
		applyDefaults(msg);
		try {
			PhrasebookEntry entry = new PhrasebookEntry();
			entry.setDecId(summary.getFlags());
			entry.setPmnum(summary.getUnread());
			msg.setDataObject(entry);
		} catch (JSONException e) {
			ApiLogger.log(e);
		}
		return msg;
	}

	public static ChatMessage createAudioPacket(MediaItem item, ChatCounter counter)
	{
		ChatMessage msg = new ChatMessage(MessageType.ATTACHMENT, 34, newMessageId(item.getKey()));
		PhrasebookEntry info = msg.getAttachment(false);
		try
		{
			MediaInfo audioInfo = new MediaInfo();
			audioInfo.setDuration(item.getSize());
			// Always decrypts the file name, with no media source choice; the counter's limit
			// becomes pmnum and its offset extra E.
			audioInfo.setLink(TextCipher.decrypt(item.getFile().getName()));
			AudioMap audioMap = new AudioMap();
			audioMap.putDefaultEntry(audioInfo);

			info.setAudios(audioMap);
			info.setText("");
			info.setSrtp(item.getData().language);
			info.setPmnum(counter.getLimit());
			msg.setDataObject(info);
		}
		catch (JSONException e)
		{
			ApiLogger.log(e);
		}
		msg.setExtraE(counter.getOffset());
		applyDefaults(msg);
		return msg;
	}

	public static ChatMessage createStickerPacket(SimpleItem item, ChatCounter counter)
	{
		ChatMessage msg = new ChatMessage(2, newMessageId(item.getKey()));
		applyDefaults(msg);
		// As in the audio packet, the counter offset goes to extra E and its limit to pmnum; the
		// item's value becomes the texts entry.
		msg.setExtraE(counter.getOffset());
		EntriesText langs = new EntriesText();
		langs.setText(item.getValue());
		PhrasebookEntry info = msg.getAttachment(false);
		try
		{
			info.setSrtp(item.getData().language);
			info.setTexts(langs);
			info.setPmnum(counter.getLimit());
			msg.setDataObject(info);
		}
		catch (JSONException e)
		{
			ApiLogger.log(e);
		}
		return msg;
	}
	
    /**
     * Builds a unique message id from a sequence number, a random number and a UUID,
     * prefixed with the originator when one is given.
     */
    public static String newMessageId(String originator) 
    {
    	// Example: originator "abc", sequence 5001 and random 42 give "2-abc-500142-" followed by
    	// the 32 hex digits of a dashless UUID; an empty originator drops the "abc-" part.
    	if (StringHelper.isEmpty((CharSequence) originator))
    		return String.format("2-%s%s-%s", nextSequence(), nextRandomNumber(), UUID.randomUUID().toString().replace("-", ""));
    	else
    		return String.format("2-%s-%s%s-%s", originator, nextSequence(), nextRandomNumber(), UUID.randomUUID().toString().replace("-", ""));
    }

	public static String newGuid() {
		// Unlike newMessageId, returns the UUID in its standard dashed 36-character form.
		return UUID.randomUUID().toString();
	}

	/**
	 * Chooses how a media file name becomes the audio link: CHAT_AUDIO decrypts it, USER_MEDIA
	 * digests it.
	 */
	public enum MediaSource {
		CHAT_AUDIO, USER_MEDIA
	}
}
