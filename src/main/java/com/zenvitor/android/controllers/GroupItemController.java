/*
 * Shows one chat group row: a title, a fixed icon, an unread badge and a strip of small chat item
 * cells fitted to the strip's measured width. bind first unbinds the previous model, then stores
 * the new ServerLinkModel and index. onBind then registers this controller as the link's file
 * listener and fills the views. The model's link is cast to NewItemsSession throughout, so every
 * bound model must carry one. If the strip has no width yet, the cells wait for a one-shot global
 * layout listener. A click on the row passes the link to the ChatItemClickListener set through
 * setItemListener.
 */
package com.zenvitor.android.controllers;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenvitor.android.common.controllers.ControllerAdvanced;
import com.zenvitor.android.common.controllers.IControllerPrototype;
import com.zenvitor.android.common.models.IModelPrototype;
import com.zenvitor.android.common.servers.central.remote_files.RemoteFileArgs;
import com.zenvitor.android.help_classes.ImageLoaderHelper;
import com.zenvitor.android.help_classes.ItemActionListener;
import com.zenvitor.android.help_classes.ProgramHelper;
import com.zenvitor.android.messages.RemoteFileListener;
import com.zenvitor.android.messages.ServerLinkModel;
import com.zenvitor.android.servers.chat.IChatItem;
import com.zenvitor.android.servers.chat.NewItemsSession;
import com.zenvitor.travel.android.R;

import java.util.List;

public class GroupItemController extends ControllerAdvanced<ServerLinkModel> implements View.OnClickListener, RemoteFileListener {
	protected TextView nameView;
	protected ImageView flagView;
	protected TextView badgeView;
	protected LinearLayout chatItemsContainer;
	
	protected ChatItemClickListener clickListener;
	protected ItemActionListener itemState;

	public GroupItemController(Context context) {
		super(context, R.layout.control_group_item);
	}

	@Override
	public IControllerPrototype getParent() {
		// Builds a fresh controller on the same context and carries over both listeners, so copies
		// made from this prototype report clicks to the same receiver.
		GroupItemController controller = new GroupItemController(context);
		controller.setItemListener(clickListener, itemState);
		return controller;
	}

	@Override
	public void initViews() {
		super.initViews();

		nameView = (TextView) getView().findViewById(R.id.txtName);
		flagView = (ImageView) getView().findViewById(R.id.imgFlag);
		badgeView = (TextView) getView().findViewById(R.id.txtBadge);
		chatItemsContainer = (LinearLayout) getView().findViewById(R.id.lvChatItems);
	}

	@Override
	protected void initListeners() {
		super.initListeners();
		
		getView().setOnClickListener(this);
	}

	@Override
	public void bind(IModelPrototype dataModel, int index) {
		// The previous model is unbound before it is replaced; on the first bind this passes
		// whatever model holds, possibly null.
		onUnbind(model);

		model = (ServerLinkModel) dataModel;
		position = index;

		onBind((ServerLinkModel) dataModel);
	}

	@Override
	protected void onBind(ServerLinkModel model) {
		super.onBind(model);
		this.model.getLink().setFileListener(this);		
		bindData();
	}

	protected void bindData() {
		final NewItemsSession s = (NewItemsSession) model.getLink();
		nameView.setText(s.getTitle(s.getChatRoom().isChannel()));

		flagView.setImageBitmap(ImageLoaderHelper.loadBitmapFromResource(R.drawable.icon));

		// показываем сколько новых сообщений в группе
		int nUnreadCount = s.getCount();
		// INVISIBLE rather than GONE keeps the badge's space, so the row layout does not shift
		// when the count drops to zero.
		if (nUnreadCount > 0) {
			badgeView.setText(String.valueOf(nUnreadCount));
			badgeView.setVisibility(View.VISIBLE);
		} else {
			badgeView.setText(null);
			badgeView.setVisibility(View.INVISIBLE);
		}
		
		// A width of 0 means the container has not been laid out yet, so the cells cannot be
		// fitted now.
		if (chatItemsContainer.getWidth() == 0) {
			chatItemsContainer.getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);
		} else {
			layoutChatItems();
		}
	}
	
	protected ViewTreeObserver.OnGlobalLayoutListener layoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
		@Override
		public void onGlobalLayout() {
			// Passes with zero width are ignored and the listener stays attached until a real
			// width arrives; it then detaches before laying out, so it runs once.
			if (chatItemsContainer.getWidth() > 0) {
				chatItemsContainer.getViewTreeObserver().removeOnGlobalLayoutListener(this);
				layoutChatItems();
			}
		}
	};
	
	protected void layoutChatItems() {
		// The deferred layout listener can fire after the model is cleared, hence the null check.
		if (model==null)
			return;
		
		// Old cells are removed before the width check returns, so a rebind never leaves stale
		// cells behind.
		chatItemsContainer.removeAllViews();
		if (chatItemsContainer.getWidth() == 0)
			return;
		
		NewItemsSession s = (NewItemsSession) model.getLink();
		final int nMaxLayoutWidth = chatItemsContainer.getWidth();
		int nItemSize = ProgramHelper.getProgramController().getResources().getDimensionPixelSize(com.zenvitor.android.common.R.dimen.list_free_chat_items_line);
		int nItemInterval = ProgramHelper.getProgramController().getResources().getDimensionPixelOffset(R.dimen.indent_10);
		// Counts how many cells fit when a gap follows every cell but the last. n cells need
		// n*size + (n-1)*gap, so n = (width + gap) / (size + gap). For example, width 300, size 40
		// and gap 10 give 310 / 50 = 6.
		final int nMaxAvailableItemsCount = (nMaxLayoutWidth + nItemInterval) / (nItemSize + nItemInterval);
		
		List<IChatItem> items = s.getItems();
		
		if (nMaxAvailableItemsCount < items.size()) {
			// Items left over if all slots but one hold cells and the last slot becomes the "+N"
			// label. With 10 items and 6 slots this is 10 - 5 = 5, below 10, so the label keeps
			// the single-character cell size.
			int nItemFrom = items.size() - (nMaxAvailableItemsCount - 1);
			
			/* Показываем количество скрытых сообщений в виде +[количество] после последнего видимого элемента.
			 * Размах число скрытых сообщений может достигать двухзначных, а то и трёхзначных значений,
			 * поэтому для корректного расположения надписи размер ячейки сообщения и надписи выбираются 
			 * по разному  */
			final int nInfoItemSize = nItemFrom >= 10 
					? ProgramHelper.getProgramController().getResources().getDimensionPixelSize(com.zenvitor.android.common.R.dimen.list_free_chat_items_info) //для 2-3 симв.
					: nItemSize; //для 1 символа
			
			// Recomputes the slot count after reserving the label's width. With width 300, label
			// 40, size 40 and gap 10 this is 260 / 50 + 1 = 6, so the loop adds 5 cells.
			final int nItemsCount = (nMaxLayoutWidth - nInfoItemSize) / (nItemSize + nItemInterval) + 1; //+1 - кнопка с информацией о скрытых сообщениях
			final LinearLayout.LayoutParams layout = new LinearLayout.LayoutParams(nItemSize, nItemSize);
			
			// Cells are taken from the start of the item list, from index 0 upward.
			for (int i = 0; i < nItemsCount - 1; ++i) {
				SimpleChatItemController itemController = new SimpleChatItemController(context);
				itemController.setChatSource(items.get(i));
				chatItemsContainer.addView(itemController.getView(), layout);
			}
			
			TextView infoView = (TextView)LayoutInflater.from(context).inflate(R.layout.control_txt_chat_item_simple, null);
			// Items not shown as cells. With 10 items and 6 slots this is 10 - 5 = 5, shown as
			// "+5"; any count above 99 is shown as "99+".
			int nItemsLeft = items.size() - (nItemsCount - 1);
			String sMoreCount = nItemsLeft > 99 ? "99+" : String.format("+%d", nItemsLeft);
			infoView.setText(sMoreCount);
			chatItemsContainer.addView(infoView, new LinearLayout.LayoutParams(nInfoItemSize, nItemSize));
		} else {
			LinearLayout.LayoutParams layout = new LinearLayout.LayoutParams(nItemSize, nItemSize);
			for (int i = 0; i < items.size(); ++i) {
				IChatItem item = items.get(i);
				SimpleChatItemController ici = new SimpleChatItemController(context);
				ici.setChatSource(item);
				
				if (i+1 == items.size())
					chatItemsContainer.addView(ici.getView(), new LinearLayout.LayoutParams(nItemSize, nItemSize));
				else
					chatItemsContainer.addView(ici.getView(), layout);
			}
		}
	}

	@Override
	protected void onUnbind(ServerLinkModel model) {
		super.onUnbind(model);
	}
	
	public IControllerPrototype setItemListener(ChatItemClickListener l, ItemActionListener state) {
		clickListener = l;
		itemState = state;
		return this;
	}
	
	@Override
	public void onClick(View view) {
		// Clicks are dropped when no listener is set; otherwise the listener receives the bound
		// model's link.
		if (clickListener != null)
			clickListener.onChatItemClick(model.getLink());
	}
	
	public static interface ChatItemClickListener {
		void onChatItemClick(IChatItem chatItem);
	}

	/**
	 * Both file callbacks are empty, so registering as the link's file listener in onBind causes
	 * no view updates here.
	 */
	@Override
	public void onFileReady(RemoteFileArgs args) {
	}

	@Override
	public void onRemoteFile(RemoteFileArgs args) {
	}

	@Override
	public void onStart() {
	}
}
