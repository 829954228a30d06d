/*
 * Backs a RecyclerView chat list with a list of MessageData. When a header provider is given, one
 * loading row sits at adapter position 0, and every later position maps to items at position minus
 * getHeaderRowCount(). Loaded pages enter through applyLoadResult, which merges keyed updates and
 * then appends forward pages or prepends backward ones. addMessage appends a locally sent message,
 * and insertSeparator places a new-messages line. Appends and merges call bubbleUp, which moves a
 * new item ahead of trailing placeholders of priority -30. The adapter also listens to its own
 * cells: it handles events 200 and 201 itself and passes every other event on.
 */
package com.zenvitor.android.adapters;

import android.support.v7.widget.RecyclerView;
import android.view.ContextMenu;
import android.view.View;
import android.view.ViewGroup;

import com.zenvitor.android.common.help_classes.IEventListener;
import com.zenvitor.android.controllers.ChatCell;
import com.zenvitor.android.controllers.ChatCellFactory;
import com.zenvitor.android.entities.EntityTypes;
import com.zenvitor.android.help_classes.ProgramHelper;
import com.zenvitor.android.help_classes.config.AppConfig;
import com.zenvitor.android.loaders.messages.LoadResult;
import com.zenvitor.android.loaders.messages.MessageDirection;
import com.zenvitor.android.messages.BaseMessageCell;
import com.zenvitor.android.messages.ChatMessageBase;
import com.zenvitor.android.messages.FileSource;
import com.zenvitor.android.messages.ImageFileSource;
import com.zenvitor.android.messages.LoadingItem;
import com.zenvitor.android.messages.MessageData;
import com.zenvitor.android.messages.NewMessagesLine;
import com.zenvitor.android.messages.PlaceholderMessage;
import com.zenvitor.android.servers.chat.MessageItem;
import com.zenvitor.android.servers.chat.ChatRoom;
import com.zenvitor.android.servers.chat.ChatRoomSession;
import com.zenvitor.chat.model.MessageEntry;
import com.zenvitor.chat.state.MessageFactory;
import com.zenvitor.chat.state.MessageFlags;
import com.zenvitor.chat.model.ChatEventType;

import java.util.ArrayList;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;

public class MessageListAdapter extends RecyclerView.Adapter implements IEventListener {
	/**
	 * Holds data rows only, because the loading row is not stored here, so adapter positions are
	 * one higher than item indexes whenever headerProvider is set.
	 */
	private List<MessageData> items;
	/**
	 * Outer listener, which gets event 100 after appends and scrolled refreshes, event 102 from
	 * context menus, and every event this adapter does not handle itself.
	 */
	private IEventListener listener;
	private ChatRoomSession chatController;
	/**
	 * These placeholders are appended once, after a load into a list that was empty.
	 */
	private List<PlaceholderMessage> extraItems;
	private LoadingItem headerProvider;
	private ChatCellFactory viewFactory;
	/**
	 * Counts the extra placeholders with priority -30, not the loading row; the loading row is
	 * reported by getHeaderRowCount.
	 */
	private int headerCount;

	public MessageListAdapter(IEventListener listener, LoadingItem pHeaderProvider) {
		this.listener = listener;
		headerProvider = pHeaderProvider;
		items = new ArrayList<MessageData>();
	}


	/**
	 * Only stores the placeholders, which reach items in applyLoadResult when the list is empty at
	 * that call.
	 */
	public void setItems(List<PlaceholderMessage> extra) {
		headerCount = 0;
		extraItems = extra;
		if (extraItems != null)
			for (PlaceholderMessage m : extraItems)
				if (m.getPriority() == -30)
					headerCount++;
	}

	public int getHeaderCount(){
		return headerCount;
	}

	public int getHeaderRowCount(){
		return headerProvider != null ? 1 : 0;
	}

	public MessageListAdapter setViewFactory(ChatCellFactory factory){
		viewFactory = factory;
		return this;
	}

	public List<MessageData> getItems() {
		// Returns a copy, so callers can't change the adapter's own list.
		return new ArrayList<MessageData>(items);
	}

	public void setChatController(ChatRoomSession controller){
		chatController = controller;
	}

	public int getDataCount(){
		return items.size();
	}

	public int getTotalCount() {
		return items.size() + (headerProvider != null ? 1 : 0);
	}

	@Override
	public int getItemCount() {
		return getTotalCount();
	}

	/**
	 * An out-of-range position falls back to the last item, and null comes only from an empty
	 * list; for example, with 3 items, position 5 or -1 gives the item at index 2.
	 */
	public MessageData getItem(int position) {
		return items.size() > position && position >= 0 ?
				items.get(position) : (items.size() > 0 ? items.get(items.size()-1) : null);
	}
	
	public MessageData getItemOrNull(int position) {
		return items.size() > position && position >= 0 ?
				items.get(position) : null;
	}

	/**
	 * The copy is appended and shown first through addMessage, and then the returned item is sent
	 * through the session.
	 */
	private void dispatchEvent(MessageEntry message, ChatRoom cm) {
		MessageItem item = addMessage(MessageFactory.copyMessage(message), cm);
		chatController.dispatchAction(ChatEventType.SEND_MESSAGE, item);
	}
	
	// Scans from the end: the second visible timed message gets sendTimed(0), unless a finished step is met first.
	public void markLastStep() {
		// Scanning only runs for chats with bit 0x10 set in their flags.
		if((chatController.getChat().getFlags() & 0x10) != 16) {
			return;
		}
		boolean startScan = false;
		for(int i = items.size() - 1; i >= 0; --i) {
			MessageData md = items.get(i);
			// Items with negative priority, such as the -30 placeholders, are skipped entirely.
			if(md.getPriority() >= 0) {
				if((md.getPriority() & MessageFlags.TIMED_MESSAGE) == MessageFlags.TIMED_MESSAGE) {
					// The first timed message found from the end is passed over whether hidden or
					// not, and so are hidden ones before it; the next visible timed message gets
					// sendTimed(0).
					if(!startScan || md.isHidden()) {
						startScan = true;
						continue;
					}
					
					ChatMessageBase cm = (ChatMessageBase) md;
					cm.sendTimed(0);
					break;
				}
				// A finished game step met before that point ends the scan without touching any
				// timed message.
				if((md.getPriority() & MessageFlags.GAME_STEP) == MessageFlags.GAME_STEP) {
					ChatMessageBase cm = (ChatMessageBase) md;
					if(cm.getChatContent().getFlags() == EntityTypes.GameStepType.FINISH_STEP_STATUS.getValue()) {
						break;
					}
				}
			}
		}
	}

	/**
	 * Returns the wrapper so that the caller can send it.
	 */
	public MessageItem addMessage(MessageEntry entry, ChatRoom cm) {
		MessageItem message = new MessageItem(entry);
		
		List<MessageData> nitems = new ArrayList<MessageData>(2);
		// The room creates its own item for the message only when it has none yet, and that item
		// is placed before the cell.
		if(cm.getItem(message) == null){
			MessageData bottomline = cm.createItem(message);
			nitems.add(bottomline);
		}
		MessageData cellmessage = BaseMessageCell.createCell(message, cm);
		nitems.add(cellmessage);
		
		// appendItems may still drop either item, when it awaits an answer or when its body is
		// already listed.
		items = appendItems(items, nitems);
		notifyDataSetChanged();
		// Event 100 carries the total count minus 2; for example, with a loading row and 10 items
		// it carries 9.
		listener.onEvent(this, 100, getTotalCount() - 2);
		return message;
	}

	public void refresh(boolean isScroll) {
		notifyDataSetChanged();
		if(isScroll)
			listener.onEvent(this, 100, getTotalCount() - 2);
	}

	/**
	 * Each map entry whose body key matches an existing item becomes that item's parent and is
	 * removed from the map, so matched entries are gone from the caller's map afterwards. The walk
	 * goes from the end and stops once the map is empty. Returns true whenever the map had
	 * entries, matched or not.
	 */
	private static boolean mergeItems(List<MessageData> olditems, Map<String, MessageData> nitems) {
		if(nitems == null || nitems.isEmpty())
			return false;

		ListIterator<MessageData> iterator = olditems.listIterator(olditems.size());
		int i = olditems.size() -1;
		while(iterator.hasPrevious() && !nitems.isEmpty()) {
			MessageData m = iterator.previous();
			MessageData i_m = nitems.remove(m.getBody());
			if(i_m != null){
				m.setParent(i_m);
				// i follows the iterator's index, so the matched item is bubbled from its own
				// slot.
				bubbleUp(olditems,i);
			}
			i--;
		}
		// items not matched above are appended only when they fall within the already loaded range
		if(nitems.size() > 0) {
			// max is -1 when no locked item has a positive kind, and then nothing is appended.
			int max = getLastSortValue(olditems);
			if (max > 0)
				for (MessageData m : nitems.values())
					if (m.isLocked() && m.getKind() > 0 && max >= m.getKind() && !isAwaitingAnswer(m)) {
						olditems.add(m);
						bubbleUp(olditems, olditems.size() - 1);
					}
		}
		return true;
	}
    
    /**
     * Returns the kind of the last locked item with a positive kind, searched from the end, or -1
     * if there is none.
     */
    private static int getLastSortValue(List<MessageData> source){
    	if(source.size() > 0) {
			for (int i = source.size() - 1; i >= 0; --i) {
				MessageData item = source.get(i);
				if (item.isLocked() && item.getKind() > 0)
					return item.getKind();
			}
		}
    	return -1;
    }
    
    /**
     * Appends in place and returns the same list. Game steps still awaiting an answer are dropped,
     * as is an item whose body is already listed (a forward load takes the last message again),
     * and each added item is moved ahead of trailing placeholders.
     */
    private static List<MessageData> appendItems(List<MessageData> source, List<MessageData> items) {
    	for(MessageData item : items) {
    		if(!isAwaitingAnswer(item) && !ChatListAdapter.isListed(source, item.getBody())) {
    			source.add(item);
    			bubbleUp(source, source.size() - 1);
    		}
    	}
    	return source;
    }
    
    /**
     * Builds a new list rather than changing source: new items not awaiting an answer come first,
     * then the old items.
     */
    private static List<MessageData> prependItems(List<MessageData> source, List<MessageData> items, ChatRoom cm) {
		List<MessageData> result = new ArrayList<MessageData>(source.size() + items.size());
		for(MessageData item : items){
			if(!isAwaitingAnswer(item))
				result.add(item);
		}
		if(!source.isEmpty()) {
			MessageData last = source.get(0);
			// A leading unlocked placeholder with priority -30 is looked past. When it is the only
			// old item, it is kept after the new items and the time check is skipped.
			if(!last.isLocked() && last.getPriority() == -30) {
				if(source.size() <= 1){
					result.add(last);
					return result;
				}
				last = source.get(1);
			}
			// If the room's item for that time equals the compared item, all old items are kept;
			// otherwise the first old item is dropped. For example, old [P, A, B] with P a
			// placeholder and no match on A gives the new items followed by [A, B].
			MessageData line = cm.getItemByTime(last);
			if(last.equals(line))
				result.addAll(source);
			else if(source.size() > 1)
				result.addAll(source.subList(1, source.size()));
		}
		return result;
    }
	
	public void applyLoadResult(LoadResult loadResult, ChatRoom cm) {
		boolean isDataChanged = true;
		boolean wasEmpty = items.isEmpty();
		// The non-short-circuit | makes mergeItems run even when the result carries a chat.
		boolean isMerged = loadResult.getChat() != null | mergeItems(items, loadResult.getMessageMap());

		List<MessageData> list = loadResult.getMessageList();
		// A non-empty page always counts as a change, even for a direction not handled here;
		// otherwise only a merge or a chat does.
		if(list != null && !list.isEmpty()) {
			if(loadResult.getDirection() == MessageDirection.FORWARD)
				items = appendItems(items, list);
			else if(loadResult.getDirection() == MessageDirection.BACKWARD)
				items = prependItems(items, list, cm);
		} else
			isDataChanged = isMerged;
		// wasEmpty is taken before loading, so the placeholders land after the first page's items.
		if(wasEmpty && extraItems != null)
			items.addAll(extraItems);

		if(isDataChanged) {
			// markLastStep runs before the notify, so its changes show in the same refresh.
			markLastStep();
			notifyDataSetChanged();
		}
	}
	
	/**
	 * Returns true for game steps with non-negative priority in START or ANSWER_STEP status,
	 * outside developer mode. Such items are kept out by appendItems, prependItems and mergeItems;
	 * developer mode turns this filter off.
	 */
	private static boolean isAwaitingAnswer(MessageData item) {
		if ((item.getPriority() >= 0) && (item.getPriority() & MessageFlags.GAME_STEP) == MessageFlags.GAME_STEP && !AppConfig.instance.getNetworkConfig().isDeveloperMode()) {
			ChatMessageBase cmb = (ChatMessageBase) item;
			int st = cmb.getChatContent().getFlags();
			if (st == EntityTypes.GameStepType.START_STATUS.getValue() || st == EntityTypes.GameStepType.ANSWER_STEP_STATUS.getValue()) {
				return true;
			}
		}
		
		return false;
	}

	/**
	 * Swaps the item toward the front past preceding unlocked -30 placeholders and past locked
	 * items it matches, and stops at any other item. For example, [A, P, P, X] with X at index 3
	 * and both P placeholders becomes [A, X, P, P].
	 */
	private static void bubbleUp(List<MessageData> source, int position) {
		MessageData item = source.get(position);
		for(int i = position; i > 0;--i) {
			MessageData last = source.get(i-1);
			if(last.isLocked()) {
				if(item.matches(last)) {
					source.set(i-1, item);
					source.set(i, last);
					continue;
				}
				break;
			}
			if(last.getPriority() == -30){
				source.set(i-1, item);
				source.set(i, last);
				continue;
			}
			break;
		}
	}
	
	/**
	 * Returns the inserted line, or null when no locked item follows the cut point; the list is
	 * refreshed either way.
	 */
	public NewMessagesLine insertSeparator(int lastId) {
		// Index 0 is never tested here, so when nothing matches, the scan ends at 0 and the line
		// goes before the first locked item.
		int startScan = items.size() - 1;
		while(startScan > 0){
			MessageData bv = items.get(startScan);
			if(bv.isLocked() && (bv.isCountAbove(lastId) ||	bv.getOrder() <= lastId)) {
				startScan++;
				break;
			}
			startScan--;
		}
		// the separator goes right before the first message found from this point on
		MessageData above = null;
		// Math.max keeps an empty list, whose start is -1, at 0.
		int position = Math.max(startScan, 0);
		for(; position < items.size();++position){
			MessageData bv = items.get(position);
			if(bv.isLocked()){
				above = bv;
				break;
			}
		}
		
		NewMessagesLine separator = null;
		if(above != null){
			separator = new NewMessagesLine(above);
			items.add(position, separator);
		}
		notifyDataSetChanged();
		return separator;
	}
	
	@Override
	public long getItemId(int position) {
		// Indexes items directly and returns that item's count, or 0 past the end.
		return items.size() > position ? items.get(position).getCount() : 0;
	}
	
	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		MessageViewHolder holder;
		// The loading row reuses the header provider's view.
		if (viewType == EntityTypes.ChatCellLayout.HEADER_LINE_LOADING.ordinal()) {
			holder = new MessageViewHolder(headerProvider.getView());
		} else {
			// The view type is a ChatCellLayout ordinal, as produced by getItemViewType.
			EntityTypes.ChatCellLayout chatViewType = EntityTypes.ChatCellLayout.fromOrdinal(viewType);
			View v = viewFactory.createCell(chatViewType, chatController).getContainer();
			v.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT));
			v.setOnCreateContextMenuListener(new View.OnCreateContextMenuListener() {
				@Override
				public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo contextMenuInfo) {

				}
			});
			holder = new MessageViewHolder(v);
		}
		return holder;
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
		// The loading row has no data to bind; item index is position minus the header rows.
		if (position == 0 && headerProvider != null) {
			return;
		}
		// Holder views must carry their ChatCell as tag, and locked items are cast to
		// ChatMessageBase.
		MessageData md = items.get(position - getHeaderRowCount());
		ChatCell ccell = (ChatCell) holder.itemView.getTag();
		View cContainer = ccell.getContainer();
		// Only locked messages whose session has SELECTABLE are made clickable and long-clickable
		// here.
		if(md.isLocked() && ((ChatMessageBase)md).getSession().hasFlag(MessageFlags.SELECTABLE)){
			cContainer.setLongClickable(true);
			cContainer.setClickable(true);
		}
		ccell.setMessage(md);
	}

	public class MessageViewHolder extends RecyclerView.ViewHolder implements View.OnCreateContextMenuListener {
		MessageViewHolder(View itemView) {
			super(itemView);
			itemView.setOnCreateContextMenuListener(this);
		}

		@Override
		public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
			if (listener != null)
				listener.onEvent(MessageListAdapter.this, 102, this);
		}
	}


	@Override
	public int getItemViewType(int position) {
		// Positions past the total fall back to the default type, and the rest map to items
		// through the header offset.
		return getTotalCount() > position ? (
				position == 0 && headerProvider != null
						? EntityTypes.ChatCellLayout.HEADER_LINE_LOADING.ordinal()
						: items.get(position - getHeaderRowCount()).getContent().ordinal())
				: super.getItemViewType(position);
	}

	@Override
	public void onEvent(Object sender, int eventtype, Object data) {
		switch (eventtype) {
		// 200 removes the message, resets it and sends a copy as a new message. 201 only removes
		// and resets it. Both are skipped while the app is restricted.
		case 200:
			if (!ProgramHelper.getProgramController().checkRestricted(true)) {
				ChatMessageBase message  = (ChatMessageBase)data;
				chatController.cancelMessage(message.getChatContent());
				message.sendDefault();
				// The copy is taken after cancelMessage and sendDefault have run on the message.
				dispatchEvent((MessageEntry) message.getChatContent(), chatController);
			}
			break;
		case 201:
			if (!ProgramHelper.getProgramController().checkRestricted(true)) {
				ChatMessageBase message  = (ChatMessageBase)data;
				chatController.cancelMessage(message.getChatContent());
				message.sendDefault();
				notifyDataSetChanged();
			}
			break;
		default:
			// Other events go on unchanged, with the original sender kept.
			if (listener != null) {
				listener.onEvent(sender, eventtype, data);
			}
		}
	}

	/**
	 * Collects only items whose priority equals IMAGE exactly, and each is cast to
	 * ImageFileSource.
	 */
	public List<FileSource> getImageItems() {
		List<FileSource> result = new ArrayList<FileSource>();
		for (MessageData m : items)
			if (m.getPriority() == MessageFlags.IMAGE)
				result.add((ImageFileSource) m);
		return result;
	}

	/**
	 * Matches by getOrder, searching from the end. The result is an index into items without the
	 * loading-row offset, or -1.
	 */
	public int indexOf(MessageData item) {
		ListIterator<MessageData> iterator = items.listIterator(items.size());
		int pos = items.size() - 1;
		while (iterator.hasPrevious())
			if (iterator.previous().getOrder() == item.getOrder())
				return pos;
			else
				pos--;
		return -1;
	}

	private int findFirstIndexAtLeast(int kind) {
		for(int i = 0; i < items.size();++i) {
			if(items.get(i).getKind() >= kind)
				return i;
		}
		return -1;
	}

	/**
	 * Gives the adapter position of the first item whose kind is at least the given one, counting
	 * the loading row, or -1 when there is none. For example, kind 50 over kinds [10, 60] gives 1,
	 * or 2 with a loading row.
	 */
	public int findPosition(int kind) {
		int pos = findFirstIndexAtLeast(kind);
		if(pos >= 0)
			pos += (headerProvider != null ? 1 : 0);
		return pos;
	}

	/**
	 * Does not notify the view of the change.
	 */
	public void clearItems() {
		items.clear();
	}
}
