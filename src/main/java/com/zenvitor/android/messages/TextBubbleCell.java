/*
 * Shows a phrasebook message as a ring of text cells that the user steps through: an optional
 * media cell, then the user's text, transcription or transliteration paired against the peer's
 * translation. On every call refreshCells chooses between a one-text-cell layout, used while the
 * room's active game started from this entry, and the full text layout. It rebuilds the ring
 * through buildMediaCells or buildTextCells when that choice changes. tailCell anchors the ring at
 * the first-built cell and headCell is the current position. getFileListener moves it, getMessage
 * saves its level as the entry's step, and openImage loads the current cell's image for the
 * current VideoController.
 */
package com.zenvitor.android.messages;

import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.util.Pair;

import com.zenvitor.android.common.R;
import com.zenvitor.android.common.help_classes.StringHelper;
import com.zenvitor.android.common.help_classes.spannable.StyleSpanCreator;
import com.zenvitor.android.common.help_classes.spannable.TextFormatter;
import com.zenvitor.android.common.media.EAudioState;
import com.zenvitor.android.common.serialization.models.Comments;
import com.zenvitor.android.common.serialization.models.EntriesText;
import com.zenvitor.android.common.serialization.models.JTitle;
import com.zenvitor.android.common.servers.central.FileImageListener;
import com.zenvitor.android.common.servers.central.remote_files.RemoteFileArgs;
import com.zenvitor.android.common.servers.central.remote_files.RemoteImageArgs;
import com.zenvitor.android.entities.EntityTypes.ChatCellLayout;
import com.zenvitor.android.help_classes.AppLogger;
import com.zenvitor.android.help_classes.MediaActionListener;
import com.zenvitor.android.help_classes.ProgramHelper;
import com.zenvitor.android.help_classes.smiles.FlagImageSpan;
import com.zenvitor.android.help_classes.smiles.SmileSpanCreator;
import com.zenvitor.android.servers.chat.MessageItem;
import com.zenvitor.android.servers.chat.ChatRoomSession;
import com.zenvitor.android.servers.chat.InputController;
import com.zenvitor.android.servers.dispatch.GameStateSource;
import com.zenvitor.chat.model.MediaInfo;
import com.zenvitor.chat.state.MessageFlags;
import com.zenvitor.chat.model.PhrasebookEntry;
import com.zenvitor.chat.model.TextFlags;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class TextBubbleCell extends AudioMessageCell<VideoController> implements AudioMessageHolder<VideoController>, NamedItem, KeyValueSource {

	public TextBubbleCell(boolean pIsMy, InputController pInputController) {
		super(pIsMy, pInputController);
	}

	@Override
	public int getPriority() {
		return getChatContent().getChatId();
	}
	
	@Override
	public ChatCellLayout getContent() {
		return isPinned() ? ChatCellLayout.CELL_ASSEMBLY_LEFT : ChatCellLayout.CELL_ASSEMBLY_RIGHT;
	}

	@Override
	public TextNode getAudioPath() {
		refreshCells();
		// tailCell is the first-built cell and headCell the current position, so playing audio
		// always reads from the first-built cell.
		return getAudioState() == EAudioState.PLAYING ? tailCell : headCell;
	}

	@Override
	public boolean getFileListener() {
		refreshCells();
		// The audio controller, when present, is told about the switch before the position moves
		// to the next cell.
		if (headCell.hasNext()) {
			MediaActionListener audioController = getAudioController();
			if (audioController != null)
				audioController.onMediaAction(getSession(), MediaActionListener.MediaAction.SWITCH);
			headCell = headCell.getNext();
			return true;
		} else {
			return false;
		}
	}
	
	@Override
	public List<TextNode> getCells() {
		refreshCells();
		// The list starts at the current position and wraps, stopping before it would revisit that
		// start.
		List<TextNode> items = new ArrayList<>();
		for(TextNode curCell = headCell; curCell != null; curCell = curCell.getNext()) {
			items.add(curCell);
			if (curCell.getNext() == headCell)
				break;
		}
		return items;
	}

	private TextNode selectedCell;
	@Override
	public void setSelectedCell(TextNode pCell) {
		this.selectedCell = pCell;
	}

	@Override
	public TextNode getSelectedCell() {
		return selectedCell;
	}
	private boolean isFlagSet() {
		return getSession().hasFlag(MessageFlags.FLAG_2048);
	}
	/**
	 * 1 for the layout from buildMediaCells and 0 for the one from buildTextCells; compared on
	 * each refresh to detect a change.
	 */
	private int cellState = 0;
	/**
	 * The wanted layout is recomputed on every call, so any accessor that calls this may rebuild
	 * the ring.
	 */
	private void refreshCells(){
		MessageItem item = getSession();
		InputController chatController = getChatServer();
		PhrasebookEntry osEntry = item.getLatestMessage();
		int newState = 0;
		if (chatController instanceof ChatRoomSession)
		{
			ChatRoomSession session = (ChatRoomSession)chatController;
			GameStateSource gameState = session.getGameStateSource();
			// The game layout applies only when the chat server is a ChatRoomSession whose game
			// state is active and has a start item whose id equals the entry's related game id.
			if (gameState.isActive() && gameState.hasStartItem() && gameState.getStartItemId() == osEntry.getRelGameId())
				newState = 1;
		}
		if (headCell == null || cellState != newState) {
			cellState = newState;
			// headCell is cleared first because both builders do nothing while it is set. The
			// builders then restore the saved step in the new ring.
			headCell = null;
			if (cellState == 1)
				buildMediaCells();
			else
				buildTextCells();
		}
	}
	
	/**
	 * Assigned only by builds that also set iconUrl, and formatText attaches an icon only when
	 * iconUrl is non-empty, so no icon span is made with this still unset.
	 */
	private FileImageListener botImageListener;
	private void buildMediaCells(){
		if (headCell == null) {
			PhrasebookEntry entry = getSession().getLatestMessage();
			// Bit FLAG_2 of the chat id asks for a media cell. If the media has no link the
			// request is dropped, so the text cell shows the flag icon instead.
			boolean isMediaLoading = (getChatContent().getChatId() & MessageFlags.FLAG_2) != 0;
			if (isMediaLoading) {
				MediaInfo mi = getMediaInfo(entry);
				if (!TextUtils.isEmpty(mi.getLink())) {
					TextNode node = new TextNode(formatDuration(mi.getDuration()), "");
					String text = resolveLocalizedText(entry.getMainLngs().getDefaultText());
					// The tag is set only for non-empty text; openImage treats an untagged cell by
					// calling onStart directly.
					if (!StringHelper.isEmpty(text))
						node.setTag(text);
					appendCell(node);
				} else {
					isMediaLoading = false;
				}
			}

			String iconUrl = null;
			if (!isMediaLoading) {
				botImageListener = new FileImageListener() {
					@Override
					public void onRemoteFile(RemoteFileArgs pRequest) {
						super.onRemoteFile(pRequest);
						VideoController controller = getCurrentItem();
						if (controller != null)
							controller.onVideoReady(pRequest);
					}
				};
				// iconUrl stays null when a media cell was added, so no flag icon is attached in
				// that case.
				iconUrl = resolveLocalizedText(entry.getMainLngs().getDefaultText());
				if (!TextUtils.isEmpty(iconUrl))
					iconUrl = getProfile().getUrls().getFlagUrl(iconUrl);
			}

			String userLangCode = getText(entry);
			// getText's result is used as the user language code. The peer code is this cell's
			// language code when the session has FLAG_2048, and otherwise the entry's value for
			// the local id.
			String peerLangCode = isFlagSet() ? getLanguageCode() : entry.getUrl(getLocalId());
			JTitle textUser = entry.getTitle(userLangCode);
			Spannable spanUserCaption = formatText(textUser.getText());

			// Only one text cell is built here: the user text when both codes match or no
			// transcription exists, and the transcription otherwise. formatText of an empty string
			// with an icon yields the icon prefix alone, so the subtext is just the flag.
			if (userLangCode.equalsIgnoreCase(peerLangCode))
				appendCell(new TextNode(spanUserCaption, formatText("", iconUrl)));
			else if (TextUtils.isEmpty(textUser.getTranscription())) {
				appendCell(new TextNode(spanUserCaption, formatText("", iconUrl)));
			} else {
				appendCell(new TextNode(formatText(textUser.getTranscription()), formatText("", iconUrl)));
			}
			// The seek starts from the first-built cell so that the level saved as the step
			// selects the same cell after a rebuild.
			headCell = seekCell(tailCell, entry.getStep());			
		}
	}
	private void buildTextCells() {
		if (headCell == null) {
			PhrasebookEntry entry = getSession().getLatestMessage();
			boolean isMediaLoading = (getChatContent().getChatId() & MessageFlags.FLAG_2) != 0;
			if (isMediaLoading) {
				MediaInfo mi = getMediaInfo(entry);
				if (!TextUtils.isEmpty(mi.getLink())) {
					TextNode node = new TextNode(formatDuration(mi.getDuration()), "");
					String text = resolveLocalizedText(entry.getMainLngs().getDefaultText());
					if (!StringHelper.isEmpty(text))
						node.setTag(text);
					appendCell(node);
				} else {
					isMediaLoading = false;
				}
			}

			String iconUrl = null;
			if (!isMediaLoading) {
				botImageListener = new FileImageListener() {
					@Override
					public void onRemoteFile(RemoteFileArgs pRequest) {
						super.onRemoteFile(pRequest);
						VideoController controller = getCurrentItem();
						if (controller != null)
							controller.onVideoReady(pRequest);
					}
				};
				iconUrl = resolveLocalizedText(entry.getMainLngs().getDefaultText());
				if (!TextUtils.isEmpty(iconUrl))
					iconUrl = getProfile().getUrls().getFlagUrl(iconUrl);
			}

			String userLangCode = getText(entry);
			String peerLangCode = isFlagSet() ? getLanguageCode() : entry.getUrl(getLocalId());
			// Unlike buildMediaCells, an empty peer code here falls back to this cell's language
			// code.
			if (TextUtils.isEmpty(peerLangCode))
				peerLangCode = getLanguageCode();
			JTitle textUser = entry.getTitle(userLangCode);
			Spannable spanUserCaption = formatText(textUser.getText());
			
			if (userLangCode.equalsIgnoreCase(peerLangCode))
				appendCell(new TextNode(spanUserCaption, formatText(textUser.getTranscription(), iconUrl)));
			else {
				// Otherwise the ring gets user text over peer text, preceded by transcription over
				// peer text when a transcription exists. It is followed by user text over the
				// transliteration into the peer language when one exists. For example, a media
				// cell, a transcription and a transliteration give four cells; only peer captions
				// carry the icon.
				JTitle textPeer = entry.getTitle(peerLangCode);
				String translit = textUser.getTransliteration(peerLangCode);
				boolean hasTranslit = !TextUtils.isEmpty(translit);
				Spannable spanPeerCaption = formatText(textPeer.getText(), iconUrl);
				if (TextUtils.isEmpty(textUser.getTranscription())) {
					appendCell(new TextNode(spanUserCaption, spanPeerCaption));
					if (hasTranslit)
						appendCell(new TextNode(spanUserCaption, formatText(translit)));
				} else {
					appendCell(new TextNode(formatText(textUser.getTranscription()), spanPeerCaption));
					appendCell(new TextNode(spanUserCaption, spanPeerCaption));
					if (hasTranslit)
						appendCell(new TextNode(spanUserCaption, formatText(translit)));
				}				
			}
			headCell = seekCell(tailCell, entry.getStep());
		}
	}

	/**
	 * Returns the first later cell whose level equals pReadIndex, or pHeadCell when the index is
	 * not positive, no cell matches before the ring wraps, or a next link is null.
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
	
	
	private Spannable formatText(String p) {
		return formatText(p, null);
	}
	
	/**
	 * Only the style-tag and smile passes run here, and an empty flag set enables both. The icon
	 * prefix is added whenever iconUrl is non-empty, even for empty text, which is how an
	 * icon-only subtext is made.
	 */
	private Spannable formatText(String p, final String iconUrl) {
		Spannable spanCaption;
		if (TextUtils.isEmpty(p))
			spanCaption = new SpannableStringBuilder("");
		else {
			TextFlags flags = getTextFormat();
			spanCaption = new SpannableStringBuilder(p);
			if (flags.isEmpty() || flags.hasAnyFlags(TextFlags.STYLE))
				spanCaption = TextFormatter.applySpans(
						spanCaption, StyleSpanCreator.tagPattern, new StyleSpanCreator());
			
			if (flags.isEmpty() || flags.hasAnyOfFlags(TextFlags.SMILES, TextFlags.EMOTICONS, TextFlags.EMOJI))
				TextFormatter.applySpans(spanCaption, SmileSpanCreator.SMILE_TAG_PATTERN, new SmileSpanCreator(
						ProgramHelper.getContext().getResources().getDimensionPixelSize(R.dimen.text_22)));
		}
		
		return StringHelper.isEmpty(iconUrl) ? spanCaption : attachBotIcon(spanCaption, iconUrl, botImageListener);
	}
	
	/**
	 * Puts a one-character placeholder carrying the flag span at index 0, then a space, then the
	 * caption.
	 */
	private Spannable attachBotIcon(Spannable pSpanCaption, final String iconUrl, final FileImageListener pFileImageListener) {
		SpannableStringBuilder spanCaptionBuilder = new SpannableStringBuilder();
		spanCaptionBuilder.append(" ");
		spanCaptionBuilder.setSpan(new FlagImageSpan(getProfile(), iconUrl, com.zenvitor.travel.android.R.drawable.ic_flag_bot_big, pFileImageListener), 0, 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		spanCaptionBuilder.append(" ");
		return spanCaptionBuilder.append(pSpanCaption);
	}
	
	private TextFlags formatFlags;
	/**
	 * Parsed once from the latest message's text attributes and reused for every later formatText
	 * call.
	 */
	private TextFlags getTextFormat() {
		if (formatFlags == null)
			formatFlags = new TextFlags(getSession().getLatestMessage().getTxtAttr());
		return formatFlags;
	}	

	/**
	 * The first cell becomes headCell and tailCell, links to itself and gets level 0. Each later
	 * cell goes after the node whose next is tailCell, a walk that relies on the ring closing back
	 * to tailCell.
	 */
	private void appendCell(TextNode pCell){
		if (headCell == null)
		{
			headCell = pCell;
			tailCell = headCell;
			
			tailCell.append(tailCell);
			tailCell.setLevel(0);
		}else{
			TextNode prevCell = tailCell;
			while(prevCell.getNext() != tailCell)
				prevCell = prevCell.getNext();
			prevCell.append(pCell);
		}			
	}

	private TextNode headCell;
	private TextNode tailCell;
	
	/**
	 * onStart, also called directly by openImage for an untagged cell, reports the video ended. A
	 * loaded file goes to the current controller's onVideoLoaded.
	 */
	private final FileImageListener imageListener = new FileImageListener(){
		@Override
		public void onRemoteFile(RemoteFileArgs pRequest) {
			super.onRemoteFile(pRequest);
			VideoController controller = getCurrentItem();
			if (controller != null)
				controller.onVideoLoaded(pRequest);
		}
		
		@Override
		public void onStart() {
			super.onStart();
			VideoController controller = getCurrentItem();
			if (controller != null)
				controller.onVideoEnded();
		}
	};
	
	@Override
	public void openImage(){
		refreshCells();
		TextNode cell = getAudioPath();
		// Without a tag onStart runs directly. Otherwise the tag becomes an image URL loaded
		// through the chat server, and any exception is logged.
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
			// When ready, the current level is stored as the entry's step for the next rebuild to
			// seek to. An exception here is ignored and the item is still returned.
			if (isReady()) {
				PhrasebookEntry entry = chatItem.getLatestMessage();
				entry.setStep(getAudioPath().getLevel());
			}
		} catch (Exception e) {}
		return chatItem;
	}
	@Override
	public boolean isPending(){
		return true;
	}
	@Override
	public boolean isFailed() {
		return true;
	}
	@Override
	public boolean isSingle() {
		refreshCells();
		// Checks the first-built cell: a one-cell ring links to itself.
		return !tailCell.hasNext() || tailCell.getNext() == tailCell;
	}
	@Override
	public boolean isEnabled() {
		return getSession().hasFlag(MessageFlags.FLAG_4096);
	}
	/**
	 * Falls back to the default text only when the profile-specific text is null; an empty string
	 * is kept.
	 */
	private String getText(PhrasebookEntry pOsEntry) {
		EntriesText textItem = pOsEntry.getMainLngs();
		String text = textItem.getText(getProfileName());
		if (text == null)
			text = textItem.getDefaultText();
		return text;
	}

	@Override
	public String getSubtitle() {
		// getCells starts at the current position. When bit FLAG_2 is set, index 1 is read on the
		// expectation that index 0 holds the media cell. Too few cells gives an empty string.
		List<TextNode> cells = getCells();
		boolean isMediaLoading = (getChatContent().getChatId() & MessageFlags.FLAG_2) != 0;
		if (isMediaLoading) {
			if (cells.size() > 1)
				return cells.get(1).getFormattedSubtext();
		} else {
			if (cells.size() > 0)
				return cells.get(0).getFormattedSubtext();
		}
		return "";
	}

	@Override
	public boolean isSelected() {
		return false;
	}

	@Override
	public String getTitle2() {
		// Same index choice as getSubtitle, returning the formatted text instead.
		List<TextNode> cells = getCells();
		boolean isMediaLoading = (getChatContent().getChatId() & MessageFlags.FLAG_2) != 0;
		if (isMediaLoading) {
			if (cells.size() > 1)
				return cells.get(1).getFormattedText();
		} else {
			if (cells.size() > 0)
				return cells.get(0).getFormattedText();
		}
		return "";
	}

	@Override
	public CharSequence getDisplayText() {
		// Same index choice as getSubtitle, returning the cell's spannable text.
		List<TextNode> cells = getCells();
		boolean isMediaLoading = (getChatContent().getChatId() & MessageFlags.FLAG_2) != 0;
		if (isMediaLoading) {
			if (cells.size() > 1)
				return cells.get(1).getText();
		} else {
			if (cells.size() > 0)
				return cells.get(0).getText();
		}
		return "";
	}

	@Override
	public boolean isVisible() {
		return false;
	}
	@Override
	public List<Pair<String, String>> getEntries() {
		// For each language's title, this adds the main text, then walks every title language
		// again and adds this title's comment for that language. A language key can therefore
		// appear several times, in the map's iteration order.
		List<Pair<String, String>> items = new ArrayList<>();
		PhrasebookEntry entry = getSession().getLatestMessage();
		Map<String, JTitle> titles = entry.getTitles().getEntries();
		for(Map.Entry<String, JTitle> pair : titles.entrySet())
		{
			JTitle jTitle = pair.getValue();
			if (jTitle != null) {
				String mainText = jTitle.getText();
				if (!TextUtils.isEmpty(mainText))
					items.add(new Pair<>(pair.getKey(), mainText));

				Comments comments = jTitle.getComments();
				if (comments != null) {
					Map<String, String> commentsMap = comments.getMap();
					if (commentsMap.size() > 0) {
						for(String langCode : titles.keySet()) {
							String comment = commentsMap.get(langCode);
							if (!TextUtils.isEmpty(comment))
								items.add(new Pair<>(langCode, comment));
						}
					}
				}
			}
		}
		return items;
	}
}
