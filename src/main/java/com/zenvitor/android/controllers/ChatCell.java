/*
 * Base for chat-list rows. The constructor inflates the layout named by the row type, wraps it in
 * a vertical LinearLayout with subclass gravity and padding, and tags the wrapper with the cell.
 * setMessage runs shouldUpdate, stores the message, decides whether the row collapses, sets the
 * visible flag for rows that stay shown, and finally calls bindMessage. Subclasses raise events on
 * the listener with ids 100 and 102.
 */
package com.zenvitor.android.controllers;

import android.content.Context;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.zenvitor.android.common.help_classes.IEventListener;
import com.zenvitor.android.common.help_classes.IKeyboardHolder;
import com.zenvitor.android.common.ui.controls.HudRootView;
import com.zenvitor.android.entities.EntityTypes;
import com.zenvitor.android.entities.EntityTypes.ChatCellLayout;
import com.zenvitor.android.help_classes.config.AppConfig;
import com.zenvitor.android.messages.MessageData;
import com.zenvitor.android.messages.MessageStatus;
import com.zenvitor.android.messages.StatusCode;
import com.zenvitor.android.servers.chat.ChatRoom;
import com.zenvitor.android.servers.chat.ChatRoomSession;
import com.zenvitor.android.servers.dispatch.GameStateSource;
import com.zenvitor.chat.data.ChatTime;
import com.zenvitor.travel.android.R;

public abstract class ChatCell<T extends MessageData> implements
		View.OnLongClickListener {

	private Context context;
	private final ChatRoom sessionService;
	private final IKeyboardHolder keyboardHolder;
	private View containerView;
	/**
	 * Static, so it is resolved from the first cell's context and shared by every cell afterward.
	 */
	private static Integer indentPx;
	protected EntityTypes.ChatCellLayout type;
	private View inflatedView;
	private T message;
	protected IEventListener listener;
	/**
	 * Returns false, so the long press is not consumed.
	 */
	public static final View.OnLongClickListener noOpLongClickListener = new View.OnLongClickListener() {
		@Override
		public boolean onLongClick(View view) {
			return false;
		}
	};
	protected HudRootView hudView;
	/**
	 * Changes only through setVisible, which calls onVisibilityChanged on each change.
	 */
	private boolean visible;
	private boolean collapsed;

	protected ChatCell(Context context, EntityTypes.ChatCellLayout type, HudRootView hudView, IEventListener listener,
					   IKeyboardHolder keyboardHolder, ChatRoom sessionService) {
		// context must be set before wrapInLayout, since subclass getPadding overrides read it
		// through getContext.
		this.context = context;
		this.hudView = hudView;
		this.keyboardHolder = keyboardHolder;
		this.sessionService = sessionService;
		this.type = type;
		this.listener = listener;
		// Inflated with no parent; wrapInLayout then adds it to the container with WRAP_CONTENT
		// size. getGravity and getPadding run inside this constructor, before subclass fields
		// exist.
		this.inflatedView = LayoutInflater.from(context).inflate(type.layoutId, null);
		wrapInLayout(inflatedView, type);
		containerView.setOnLongClickListener(this);
	}

	protected IKeyboardHolder getKeyboardHolder() {
		return keyboardHolder;
	}

	protected ChatRoom getSessionService() {
		return sessionService;
	}

	protected Context getContext() {
		return context;
	}

	protected abstract int getGravity(ChatCellLayout type);

	protected abstract Pair<Integer, Integer> getPadding(ChatCellLayout type,
			int indent);

	private int getIndent() {
		if(indentPx == null)
			indentPx = getContext().getResources().getDimensionPixelSize(R.dimen.indent_4);
		return indentPx;
	}

	protected abstract void bindMessage(T message);

	public T getMessage() {
		return message;
	}

	public void setMessage(T value) {
		// The message is assigned before bindMessage, so subclasses can call getMessage during
		// binding. Collapsed rows skip applyMessageState, which leaves visible unchanged for them.
		if (this.shouldUpdate(this.message, value)) {
			this.message = value;
			boolean visibility = updateVisibility(this.message);
			if(!visibility)
				applyMessageState(this.message);
			bindMessage(value);
		}
	}

	protected boolean isCollapsed(){
		return collapsed;
	}

	// Decides whether the cell is collapsed and hides or shows it accordingly
	protected boolean updateVisibility(T message) {
		boolean collapsed = false;
		// A null message or developer mode returns false and leaves the stored collapsed state
		// untouched.
		if(message != null && !AppConfig.instance.getNetworkConfig().isDeveloperMode()){
			collapsed = isContentAvailable(message);
			if(!collapsed && sessionService instanceof ChatRoomSession){
				GameStateSource gameState = ((ChatRoomSession)sessionService).getGameStateSource();
				// Example: order 5 with start item id 8 collapses because 8 > 5, while a start
				// item id of 0 keeps it shown. A priority equal to NOT_FOUND's code always
				// collapses.
				if(gameState.hasStartItem()){
					if(message.getPriority() == StatusCode.NOT_FOUND.getCode())
						collapsed = true;
					else if(message.getOrder() > 0){
						int orderMax = gameState.getStartItemId();
						if(orderMax <= 0)
							collapsed = false;
						else
							collapsed = (orderMax > message.getOrder());
					}
				}
			}
			else if(!collapsed && message.isPinned()){
				// Pinned messages collapse once sent, or when edited and still broken or unsent after the one-hour offset
				if(message.isSent())
					collapsed = true;
				else if(message.isEdited() && (message.getStatus() == MessageStatus.BROKEN || message.getStatus() == MessageStatus.NONE)
						&& ChatTime.millisUntilOffset(message.getTimestamp(), 3600000) <= 0)
					collapsed = true;
			}
			// Visibility is only touched when the collapsed state flips.
			if(this.collapsed != collapsed){
				this.collapsed = collapsed;
				setContentVisibility(this.collapsed ? View.GONE : View.VISIBLE);
			}
		}
		return collapsed;
	}

	private boolean isContentAvailable(T message) {
		return message.isHidden() || message.isDeleted();
	}

	protected void setContentVisibility(int value) {
		if(containerView != null && containerView.getVisibility() != value)
			containerView.setVisibility(value);
		if(inflatedView != null && inflatedView.getVisibility() != value)
			inflatedView.setVisibility(value);
	}

	private void applyMessageState(T message) {
		// Only pinned, read messages count as visible; null or anything else clears the flag.
		if(message != null){
			if(message.isPinned() && message.isRead())
				setVisible(true);
			else
				setVisible(false);
		}
		else
			setVisible(false);
	}

	public boolean isVisible(){
		return visible;
	}

	private void setVisible(boolean value) {
		if(this.visible != value){
			this.visible = value;
			onVisibilityChanged(this.visible);
		}
	}

	protected void onVisibilityChanged(boolean visible){

	}

	protected View getInflatedView(){
		return inflatedView;
	}

	public boolean shouldUpdate(T oldMessage, T newMessage) {
		return true;
	}

	public View getContainer() {
		// The constructor always sets containerView, so this normally returns the wrapper.
		return containerView != null ? containerView : inflatedView;
	}

	public boolean onLongClick(View v) {
		return false;
	}

	// Wraps the view into a vertical layout with the cell's gravity and padding;
	// the cell is set as the layout's tag.
	private void wrapInLayout(View view, ChatCellLayout type) {
		LinearLayout container = new LinearLayout(getContext());
		container.setGravity(getGravity(type));
		Pair<Integer, Integer> padding = getPadding(type, getIndent());
		container.setPadding(padding.first, 0, padding.second, 0);
		container.setOrientation(LinearLayout.VERTICAL);
		container.addView(view, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		containerView = container;
		containerView.setTag(this);
	}

	/**
	 * Subclasses call this before layout so views can resize; their onLayoutChange pins the
	 * measured size again.
	 */
	protected void resetLayoutParams(View view) {
		ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
		layoutParams.width = ViewGroup.LayoutParams.WRAP_CONTENT;
		layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
		view.requestLayout();
	}

	/**
	 * Sends event id 100 with whether the row is right-aligned; nothing happens without a
	 * listener.
	 */
	public void notifyPrimaryAction(boolean right) {
		if (listener != null)
			listener.onEvent(this, 100, right);
	}

	/**
	 * Same as notifyPrimaryAction, but sends event id 102.
	 */
	public void notifySecondaryAction(boolean right) {
		if (listener != null)
			listener.onEvent(this, 102, right);
	}

}
