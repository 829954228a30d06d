/*
 * Shows a chat message as a ring of text cells that the user can step through. The ring is built
 * lazily from the session's latest phrasebook entry: an optional media cell carrying a duration
 * and an image tag, then a title cell paired with the translation source, then a translit cell
 * when one exists. refreshCells builds the ring once through appendCell and seekCell and restores
 * the position saved as the entry's step. getFileListener moves that position and getMessage
 * writes it back. openImage loads the current cell's image through the chat server and reports to
 * the current VideoController.
 */
package com.zenvitor.android.messages;

import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.util.Pair;
import android.util.Patterns;

import com.zenvitor.android.common.R;
import com.zenvitor.android.common.help_classes.StringHelper;
import com.zenvitor.android.common.help_classes.spannable.StyleSpanCreator;
import com.zenvitor.android.common.help_classes.spannable.TextFormatter;
import com.zenvitor.android.common.media.EAudioState;
import com.zenvitor.android.common.servers.central.FileImageListener;
import com.zenvitor.android.common.servers.central.remote_files.RemoteFileArgs;
import com.zenvitor.android.common.servers.central.remote_files.RemoteImageArgs;
import com.zenvitor.android.entities.EntityTypes.ChatCellLayout;
import com.zenvitor.android.help_classes.AppLogger;
import com.zenvitor.android.help_classes.ProgramHelper;
import com.zenvitor.android.help_classes.smiles.EmailReplacer;
import com.zenvitor.android.help_classes.smiles.FlagImageSpan;
import com.zenvitor.android.help_classes.smiles.SmileSpanCreator;
import com.zenvitor.android.help_classes.smiles.UriSpanReplacer;
import com.zenvitor.android.servers.chat.MessageItem;
import com.zenvitor.android.servers.chat.InputController;
import com.zenvitor.chat.model.MediaInfo;
import com.zenvitor.chat.model.TranslationInfo;
import com.zenvitor.chat.state.IMessage;
import com.zenvitor.chat.state.MessageFlags;
import com.zenvitor.chat.model.PhrasebookEntry;
import com.zenvitor.chat.model.TextFlags;

import java.util.ArrayList;
import java.util.List;

public class MediaBubbleCell extends AudioMessageCell<VideoController> implements AudioMessageHolder<VideoController>, NamedItem, NamedItemWithState, KeyValueSource {
	public MediaBubbleCell(boolean pIsMy, InputController pInputController) {
		super(pIsMy, pInputController);
	}

	@Override
	public int getPriority() {
		// The reported priority is the content's chat id as it is.
		return getChatContent().getChatId();
	}
	
	@Override
	public ChatCellLayout getContent() {
		return isPinned() ? ChatCellLayout.CELL_ASSEMBLY_LEFT : ChatCellLayout.CELL_ASSEMBLY_RIGHT;
	}
	
	@Override
	public TextNode getAudioPath() {
		refreshCells();
		// While audio is playing this returns the first-built cell, and otherwise the current
		// position.
		return getAudioState() == EAudioState.PLAYING ? headCell : firstCell;
	}
	
	@Override
	public boolean getFileListener() {
		// Advances the current position to the next cell and reports whether there was one.
		refreshCells();
		if (firstCell.hasNext()) {
			firstCell = firstCell.getNext();
			return true;
		} else {
			return false;
		}
	}
	
	@Override
	public List<TextNode> getCells() {
		refreshCells();
		// The list starts at the current position, not at headCell, and stops before it would
		// revisit that start. For example, with cells A, B, C and the position at B, the result is
		// B, C, A.
		List<TextNode> items = new ArrayList<>();
		for(TextNode curCell = firstCell; curCell != null; curCell = curCell.getNext()) {
			items.add(curCell);
			if (curCell.getNext() == firstCell)
				break;
		}
		return items;
	}

	/**
	 * Returns the title cell, building the ring first when needed. refreshCells sets
	 * selectedCellCache every time it builds.
	 */
	private TextNode getSelectedCellOrInit() {
		if (selectedCellCache == null)
			refreshCells();
		return selectedCellCache;
	}

	/**
	 * Set by callers and independent of selectedCellCache, which refreshCells points at the title
	 * cell.
	 */
	private TextNode selectedCell;
	@Override
	public void setSelectedCell(TextNode pCell) {
		this.selectedCell = pCell;
	}

	@Override
	public TextNode getSelectedCell() {
		return selectedCell;
	}
	
	/**
	 * Flag image URL for the translation's source language, read by formatText for the icon
	 * prefix.
	 */
	private String imageUrl;
	private void refreshCells(){
		// The ring is built only while firstCell is null, so later calls return at once and do not
		// pick up later changes to the entry.
		if (firstCell == null){
			PhrasebookEntry entry = getSession().getLatestMessage();
			IMessage content = getChatContent();
			TranslationInfo translation = entry.getTranslation();
			String itemIcon = resolveLocalizedText(translation.getFromLang());
			// imageUrl must be assigned before any formatText call below, because the icon span
			// reads it.
			imageUrl = getProfile().getUrls().getFlagUrl(itemIcon);
			// The media cell goes first, and only when bit FLAG_2 of the chat id is set and the
			// media has a link. Its tag holds itemIcon, which openImage turns into an image URL.
			if ((content.getChatId() & MessageFlags.FLAG_2) != 0) {
				MediaInfo mi = getMediaInfo(entry);
				if (!TextUtils.isEmpty(mi.getLink())) {
					TextNode node = new TextNode(formatDuration(mi.getDuration()), "");
					node.setTag(itemIcon);
					appendCell(node);
				}
			}

			String itemTitle = translation.getSource();
			// The title gets the icon prefix while its subtext, the source text, does not. This
			// cell is also cached for getSubtitle, getTitle2 and getDisplayText.
			appendCell(selectedCellCache = new TextNode(formatText(content.getTitle(), true), formatText(itemTitle, false)));
			String itemTranscription = translation.getTranslit();
			if (!TextUtils.isEmpty(itemTranscription))
				appendCell(new TextNode(formatText(itemTranscription, true), formatText(itemTitle, false)));

			// appendCell left firstCell on the first cell; seekCell then moves it to the cell
			// whose level matches the saved step.
			firstCell = seekCell(headCell, entry.getStep());
		}
	}

	@Override
	public List<Pair<String, String>> getEntries() {
		List<Pair<String, String>> items = new ArrayList<>();
		PhrasebookEntry entry = getSession().getLatestMessage();
		String title = getChatContent().getTitle();
		if (!TextUtils.isEmpty(title))
			items.add(new Pair<>("", title));

		TranslationInfo translationInfo = entry.getTranslation();
		String caption = translationInfo.getSource();
		if (!TextUtils.isEmpty(caption))
			items.add(new Pair<>(TextUtils.isEmpty(translationInfo.getFromLang()) ? "" : translationInfo.getFromLang(), caption));
		return items;
	}

	/**
	 * Walks forward from pHeadCell to the first later cell whose level equals pReadIndex. It falls
	 * back to pHeadCell when the index is zero or negative, when no cell matches before the walk
	 * would return to the start, or when a next link is null. For example, with levels 0, 1, 2, an
	 * index of 2 returns the third cell and an index of 5 returns pHeadCell.
	 */
	private static TextNode seekCell(TextNode pHeadCell, int pReadIndex){
		TextNode itemHead = pHeadCell;
		if (pReadIndex > 0) {
			TextNode item = itemHead;
			while (true) {
				if (item == null)
					break;
				if (item.getNext() == pHeadCell) //closed loop
					break;
				item = item.getNext();
				if (pReadIndex == item.getLevel()) {
					itemHead = item;
					break;
				}
			}
		}		
		return itemHead;
	}
	
	/**
	 * Receives the result of openImage. onStart, which openImage also calls directly for an
	 * untagged cell, tells the current controller the video ended. A loaded file goes to
	 * onVideoLoaded.
	 */
	private FileImageListener imageListener = new FileImageListener(){
		@Override
		public void onStart() {
			super.onStart();
			VideoController controller = getCurrentItem();
			if (controller != null)
				controller.onVideoEnded();
		}
		@Override
		public void onRemoteFile(RemoteFileArgs pRequest) {
			super.onRemoteFile(pRequest);
			VideoController controller = getCurrentItem();
			if (controller != null)
				controller.onVideoLoaded(pRequest);
		}
	};
	
	private TextFlags formatFlags;
	/**
	 * Passes run in order: style tags, web URLs, e-mail addresses, then smiles. An empty flag set
	 * enables every pass; otherwise each pass runs only when its flags are present. With
	 * enabledBotIcon, the result is prefixed by a one-character placeholder carrying the flag
	 * span, then a space.
	 */
	private Spannable formatText(CharSequence pCaption, boolean enabledBotIcon){
		SpannableStringBuilder spanCaption;
		if (StringHelper.isEmpty(pCaption))
			spanCaption = new SpannableStringBuilder("");
		else{
			TextFlags flags = getTextFormat();
			spanCaption = new SpannableStringBuilder(pCaption);
			if (flags.isEmpty() || flags.hasAnyFlags(TextFlags.STYLE))
				spanCaption = TextFormatter.applySpans(
						spanCaption, StyleSpanCreator.tagPattern, new StyleSpanCreator());
			if (flags.isEmpty() || flags.hasAnyFlags(TextFlags.LINKS))
				spanCaption = TextFormatter.replaceWithSpans(
						spanCaption, Patterns.WEB_URL, new UriSpanReplacer());
			if (flags.isEmpty() || flags.hasAnyFlags(TextFlags.EMAILS))
				spanCaption = TextFormatter.replaceWithSpans(
						spanCaption, Patterns.EMAIL_ADDRESS, new EmailReplacer());
			if (flags.isEmpty() || flags.hasAnyOfFlags(TextFlags.SMILES, TextFlags.EMOTICONS, TextFlags.EMOJI))
				TextFormatter.applySpans(spanCaption, SmileSpanCreator.SMILE_TAG_PATTERN, new SmileSpanCreator(
						ProgramHelper.getContext().getResources().getDimensionPixelSize(R.dimen.text_22)));
			if (enabledBotIcon) {
				SpannableStringBuilder spanCaptionBuilder = new SpannableStringBuilder();
				spanCaptionBuilder.append(" ");
				// The span covers index 0 only and has a transparent fallback drawable.
				// botImageListener forwards the loaded flag to the current controller.
				spanCaptionBuilder.setSpan(new FlagImageSpan(getProfile(), imageUrl, com.zenvitor.travel.android.R.drawable.ic_flag_bot_big, botImageListener).setFallbackResId(com.zenvitor.travel.android.R.drawable.ic_chat_translation_transparent), 0, 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				spanCaptionBuilder.append(" ");
				spanCaption = spanCaptionBuilder.append(spanCaption);
			}
		}
		
		return spanCaption;
	}
	
	/**
	 * The first cell becomes both firstCell and headCell, links to itself and gets level 0. Each
	 * later cell is appended after the node whose next is headCell. That walk takes one step per
	 * existing cell and relies on the ring closing back to headCell.
	 */
	private void appendCell(TextNode pCell){
		if (firstCell == null){
			firstCell = pCell;
			headCell = firstCell;
			
			headCell.append(headCell);
			headCell.setLevel(0);
		}else{
			TextNode prevCell = headCell;
			while(prevCell.getNext() != headCell)
				prevCell = prevCell.getNext();
			prevCell.append(pCell);
		}			
	}
	
	/**
	 * Parsed once from the latest message's text attributes and reused by every later formatText
	 * call on this cell.
	 */
	private TextFlags getTextFormat() {
		if (formatFlags == null)
			formatFlags = new TextFlags(getSession().getLatestMessage().getTxtAttr());
		return formatFlags;
	}

	/**
	 * Current position in the ring, moved by seekCell and getFileListener.
	 */
	private TextNode firstCell;
	/**
	 * First-built cell, which anchors the ring.
	 */
	private TextNode headCell;
	/**
	 * The title cell.
	 */
	private TextNode selectedCellCache;

	@Override
	public void openImage(){
		refreshCells();
		TextNode cell = getAudioPath();
		// Without a tag there is nothing to load, so onStart runs directly. Otherwise the tag is
		// mapped to an image URL and loaded, and any exception is logged rather than thrown.
		if (!cell.hasTag())
			imageListener.onStart();
		else{
			try{
				getChatServer().loadImage(imageListener, new RemoteImageArgs(getProfile().getUrls().getImageUrl(cell.getTag())));				
			}catch(Exception e){
				AppLogger.logUntaggedError(e);
			}
		}
	}

	@Override
	public boolean isReady() {
		// Also true when the position has moved away from the step saved in the entry.
		return isReadChanged() || super.isReady();
	}	
	private boolean isReadChanged(){
		PhrasebookEntry entry = getSession().getLatestMessage();
		return entry.getStep() != getAudioPath().getLevel();
	}
	@Override
	public MessageItem getMessage() {
		MessageItem chatItem = super.getMessage();
		try {
			// When ready, the current level is stored as the entry's step, which refreshCells
			// later reads back through seekCell. An exception here is ignored and the item is
			// still returned.
			if (isReady()) {
				PhrasebookEntry entry = chatItem.getLatestMessage();
				entry.setStep(getAudioPath().getLevel());
			}
		} catch (Exception e) {}
		return chatItem;
	}

	@Override
	public boolean isSingle() {
		refreshCells();
		// A one-cell ring links to itself, as set up by appendCell.
		return !headCell.hasNext() || headCell.getNext() == headCell;
	}

	@Override
	public boolean isPending(){
		return true;
	}
	@Override
	public boolean isFailed() {
		return getSession().hasFlag(MessageFlags.FLAG_4096);
	}
	@Override
	public boolean isEnabled() {
		return true;
	}
	@Override
	public String getSubtitle() {
		TextNode cell = getSelectedCellOrInit();
		// Empty only when no title cell exists.
		return cell != null ? cell.getFormattedSubtext() : "";
	}
	@Override
	public boolean isSelected() {
		return false;
	}

	@Override
	public String getTitle2() {
		TextNode cell = getSelectedCellOrInit();
		return cell != null ? cell.getFormattedText() : "";
	}
	@Override
	public CharSequence getDisplayText() {
		TextNode cell = getSelectedCellOrInit();
		if (cell == null)
			return "";
		else {
			// The title text starts with the icon placeholder from formatText. Deleting index 0
			// drops it and leaves the following space; an empty text is left as it is.
			SpannableStringBuilder builder = new SpannableStringBuilder(cell.getText());
			if (builder.length() > 0)
				builder.delete(0, 1);
			return builder;
		}
	}

	@Override
	public boolean isVisible() {
		return false;
	}

	/**
	 * Handed to the FlagImageSpan in formatText; a loaded flag image goes to the current
	 * controller's onVideoReady.
	 */
	private FileImageListener botImageListener = new FileImageListener() {
		@Override
		public void onRemoteFile(RemoteFileArgs pRequest) {
			super.onRemoteFile(pRequest);
			VideoController controller = getCurrentItem();
			if (controller != null)
				controller.onVideoReady(pRequest);
		}
	};}
