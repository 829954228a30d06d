/*
 * Drives a phrase-game list panel: it binds child views from a given root view, fills an
 * AdapterPhrasesGame with phrase book items, and forwards adapter callbacks and start-button
 * clicks to one GameSelectionListener. Callers feed content through showCategory, which also
 * counts the playable phrases later reported by onStart. applyListLayout switches the panel
 * between a fixed height with the list visible and a wrap-content header-only form, following
 * keyboard state or explicit expand/collapse calls. The listener may be null at any time, and
 * every callback checks for that.
 */
package com.zenvitor.android.controllers;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenvitor.android.adapters.AdapterPhrasesGame;
import com.zenvitor.android.common.entities.phrasebook.CategoryItemBase;
import com.zenvitor.android.common.entities.phrasebook.EPhraseBookContentOrder;
import com.zenvitor.android.common.entities.phrasebook.PhraseBook;
import com.zenvitor.android.common.help_classes.IKeyboardHolder;
import com.zenvitor.android.common.ui.controls.ControlKeyboardDetector;
import com.zenvitor.android.common.ui.controls.ControlSpriteAnimator;
import com.zenvitor.android.common.ui.controls.HudRootView;
import com.zenvitor.android.entities.phrasebook.PhraseCategory;
import com.zenvitor.android.entities.phrasebook.SpannedPhrase;
import com.zenvitor.android.help_classes.LoadingStyle;
import com.zenvitor.android.servers.chat.ChatRoom;
import com.zenvitor.android.servers.mode.PhraseBookResult;
import com.zenvitor.travel.android.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Listens to its own start button, registered in setupAdapter, so onClick only reacts to that
 * button's id.
 */
public class GameListController implements View.OnClickListener {
	
	public interface GameSelectionListener {
		void onPhraseSelected(SpannedPhrase phrase, List<SpannedPhrase> phrases);
		void onStart(int phraseCount);
		void onBusyChanged(boolean isBusy);
		/**
		 * Called at most once per controller, from notifyStartReady, with the start button passed
		 * as both arguments; the returned value is not read.
		 */
		boolean canStart(View startButton, View lockHost);
		void onVisibilityChanged(boolean isVisible);
	}
	
	 private AdapterPhrasesGame gameAdapter;
	 private ListView listView;
	 private TextView infoText;
	 private TextView startButton;
	 private TextView levelText;
	 private RelativeLayout placeHolder;
	 private HudRootView rootView;
	 private IKeyboardHolder keyboardHolder;
	 private ControlSpriteAnimator progressAnimator;
	 private int collapsedHeight;
	 private int expandedHeight;
	 private final View view;
	 private final Context context;
	 private GameSelectionListener listener;
	 private ChatRoom chatRoom;
	 private boolean readyNotified;
	 /**
	  * Count of playable phrases from the last showCategory call, sent to onStart on each
	  * start-button click.
	  */
	 private int matchCount;
	 /**
	  * When true the list area uses expandedHeight instead of collapsedHeight; it is set only by
	  * setCompactLayout.
	  */
	 private boolean compactMode;

	/**
	 * findViews must run before setupAdapter, because setupAdapter uses startButton,
	 * progressAnimator, placeHolder and listView.
	 */
	public GameListController(Context context, View view, HudRootView sideMenuRoot, IKeyboardHolder keyboardHolder, ChatRoom chatRoom, int collapsedHeight, int expandedHeight) {
		this.context = context;
		this.view = view;
		this.rootView = sideMenuRoot;
		this.keyboardHolder = keyboardHolder;
		this.chatRoom = chatRoom;
		this.collapsedHeight = collapsedHeight;
		this.expandedHeight = expandedHeight;
		findViews();
		setupAdapter();
	}
	
	public View getView() {
		return view;
	}
	
	public void setListener(GameSelectionListener listener) {
		this.listener = listener;
	}
	
	private void findViews() {
		listView = (ListView) view.findViewById(R.id.lvCategorySubItems);
		startButton = (TextView) getView().findViewById(R.id.btnStartStop);
		placeHolder = (RelativeLayout) view.findViewById(R.id.placeHolder);
		infoText = (TextView) view.findViewById(R.id.txtListInfo);
		levelText = (TextView) view.findViewById(R.id.txtLevel);
		progressAnimator = (ControlSpriteAnimator) view.findViewById(R.id.prgrsLvCategorySubItems);
	}
	
	private void setupAdapter() {
		// The cast assumes the panel sits inside a LinearLayout; any other parent's layout params
		// throw ClassCastException here.
		LinearLayout.LayoutParams layout = (LinearLayout.LayoutParams) view.getLayoutParams();
		layout.height = collapsedHeight;
		view.setLayoutParams(layout);
		startButton.setOnClickListener(this);
		progressAnimator.setProgressStyle(LoadingStyle.createDefault());
		gameAdapter = new AdapterPhrasesGame(context, rootView, new AdapterPhrasesGame.OnPhraseActionListener() {

			@Override
			public void onStateChanged(boolean isUp) {
				if (listener != null)
					listener.onVisibilityChanged(isUp);
			}

			@Override
			public void onPhraseSelected(SpannedPhrase ci) {
				// Passes the adapter's current phrase list, so the listener gets the selected
				// phrase along with the phrases shown around it.
				if (listener != null) 
					listener.onPhraseSelected(ci, gameAdapter.getPhrases());
			}

		}, chatRoom, placeHolder, listView);
		listView.setHorizontalScrollBarEnabled(false);
		listView.setAdapter(gameAdapter);
	}
	
	public void setLevelText(String text) {
		levelText.setText(text);
	}

	/**
	 * Only state 0 is handled and every other value does nothing; a non-null param shows the
	 * panel, null hides it, and the list is emptied either way.
	 */
	public void setState(int state, Object param) {
		if (state == 0) {
			hideInfo();
			listView.setVisibility(View.VISIBLE);
			if(param != null){
				setViewVisible(true);
				gameAdapter.setItems(new ArrayList<CategoryItemBase>());
			}
			else{
				setViewVisible(false);
				gameAdapter.setItems(new ArrayList<CategoryItemBase>());
			}
		}
	}
	
	public void clearItems() {
		gameAdapter.setItems(new ArrayList<CategoryItemBase>());
	}
	
	private void applyListLayout(boolean isUp) {
		if (isUp) {
			hideInfo();
			listView.setVisibility(View.GONE);
			// In the up form the list is hidden and the panel shrinks to wrap its remaining
			// children.
			view.getLayoutParams().height = LinearLayout.LayoutParams.WRAP_CONTENT;
			view.requestLayout();
		} else {
			listView.setVisibility(View.VISIBLE);
			view.getLayoutParams().height = compactMode ? expandedHeight : collapsedHeight;
			view.requestLayout();
		}
	}
	
	public void hideInfo() {
		infoText.setVisibility(View.GONE);
	}
	
	public void setViewVisible(boolean isVisible) {
		int flag = isVisible ? View.VISIBLE : View.GONE;
		// Does nothing when the visibility already matches; when showing, the listener sees busy
		// true just before and busy false just after the change.
		if (view.getVisibility() != flag) {
			if (isVisible && listener != null)
				listener.onBusyChanged(true);
			view.setVisibility(flag);
			if (isVisible && listener != null)
				listener.onBusyChanged(false);
		}
	}
	
	public void setEnabled(boolean enabled) {
		listView.setEnabled(enabled);
	}

	public void start() {
		// Restarts the animation only if the progress view is still showing, so a load that has
		// already finished stays hidden.
		if (progressAnimator.getVisibility() == View.VISIBLE)
			progressAnimator.startAnimation();
	}

	public void stop() {
		progressAnimator.stopAnimation();
	}
	
	public void setProgressVisible(boolean visible) {
		if (visible) {
			progressAnimator.setVisibility(View.VISIBLE);
			progressAnimator.startAnimation();
		} else {
			progressAnimator.setVisibility(View.GONE);
		}
	}
	
	public boolean hasContent() {
		return gameAdapter != null ? gameAdapter.hasActiveView() : false;
	}
	
	public View getStartButton() {
		return startButton;
	}
	
	public void resetList() {
		applyListLayout(false);
		if (gameAdapter != null) {
			gameAdapter.updateViews();
		}
	}

	public void refreshFocus() {
		// A hidden keyboard gives the full-list layout; any other keyboard state gives the compact
		// up form.
		ControlKeyboardDetector.EKeyboardState keyboardState = keyboardHolder.getKeyboardState();
		if (keyboardState == ControlKeyboardDetector.EKeyboardState.HIDDEN)
			applyListLayout(false);
		else
			applyListLayout(true);
		listView.requestFocus();
	}

	public void expandList() {
		applyListLayout(true);
	}

	public void collapseList() {
		applyListLayout(false);
	}
	
	public void showCategory(PhraseBookResult categoryResult, PhraseBook book) {
		matchCount = 0;
		List<CategoryItemBase> items = new ArrayList<CategoryItemBase>();
		for (CategoryItemBase ci : categoryResult.categories) {
			ci.setBook(book);
			ci.setContext(chatRoom);
			
			// A category whose id equals categoryResult.count is flattened: its sub-items go to
			// the front of the list and all of them count as matches. For example, with [phrase A,
			// category 3 holding four phrases, phrase B] and count 3, the items become the four
			// sub-items then A, B, and matchCount is 6.
			if (ci.getItemType() == CategoryItemBase.ECategoryItemType.CATEGORY && ci.getId() == categoryResult.count) {
				List<CategoryItemBase> phrases = ((PhraseCategory) ci).getSubItems();
				matchCount += phrases.size();
				items.addAll(0, phrases);
			}
			else if (ci.getItemType() == CategoryItemBase.ECategoryItemType.PHRASE) {
				matchCount++;
				items.add(ci);
			}
			else {
				// Other item types are listed but not added to matchCount.
				items.add(ci);
			}
		}		
		gameAdapter.setItems(items);
		progressAnimator.setVisibility(View.GONE);
	}
	
	public void updatePhrase(SpannedPhrase phrase) {
		gameAdapter.notifyDataSetChanged();
		// The refresh comes before selection, so the adapter selects against its current data.
		gameAdapter.selectPhrase(phrase);
	}
	
	public void setStartButtonVisible(boolean visibility) {
		int flag = visibility ? View.VISIBLE : View.GONE;
		if (startButton.getVisibility() != flag) {
			startButton.setVisibility(flag);
		}
		notifyStartReady();
	}
	
	// notifies the listener only once, the first time the start button is actually shown
	public void notifyStartReady() {
		// isShown also needs every ancestor to be visible, so a visible button inside a hidden
		// panel does not use up the single notification.
		if (!readyNotified && startButton.getVisibility() == View.VISIBLE && startButton.isShown() && listener != null) {
			listener.canStart(startButton, startButton);
			readyNotified = true;
		}
	}
	
	public void setCompactLayout(boolean isCompact) {
		// compactMode holds the negation of the argument, so passing false selects expandedHeight
		// and passing true selects collapsedHeight.
		compactMode = !isCompact;

		int height = compactMode ? expandedHeight : collapsedHeight;
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) view.getLayoutParams();
		// Layout params are only reapplied when the height really changes, which avoids needless
		// relayouts.
		if (lp.height != height) {
			lp.height = height;
			view.setLayoutParams(lp);
		}
	}
	
	@Override
	public void onClick(View view) {
		if (view.getId() == startButton.getId() && listener != null)
			listener.onStart(matchCount);
	}

	public void refreshAdapter() {
		gameAdapter.notifyDataSetChanged();
	}

	public void setOrder(boolean isTarget, List<EPhraseBookContentOrder> order) {
		gameAdapter.setContentOrder(isTarget, order);
	}

	public void setFilter(List<Integer> ids) {
		gameAdapter.setFilter(ids);
	}
}
