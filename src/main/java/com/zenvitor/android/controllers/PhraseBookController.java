/*
 * Drives the phrasebook panel of a chat game: it lazily inflates its view, loads the user's
 * phrasebooks, picks one, loads that book's categories into a horizontal list and loads a selected
 * category's phrases into the phrase panels. Requests go through the profile's web server with one
 * shared PhrasebookRequestHandler, whose callbacks clear the loadingPhraseBooks and loadingPhrases
 * flags that guard dialogs and retries. The game status from the session's GameStateSource is read
 * in applyState and decides which panels, invite texts and list modes are shown. Categories that
 * arrive while paused are held in phraseList until onDataChanged sets resumed and applies them.
 * The difficulty, challenge and setup dialogs share dialogContainer, so only one of them is open
 * at a time.
 */
package com.zenvitor.android.controllers;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenvitor.android.adapters.AdapterPhrases;
import com.zenvitor.android.adapters.ProfileListAdapter;
import com.zenvitor.android.common.entities.phrasebook.EPhraseBookContentOrder;
import com.zenvitor.android.common.entities.phrasebook.EPhraseBookState;
import com.zenvitor.android.common.entities.phrasebook.PhraseBook;
import com.zenvitor.android.common.help_classes.IKeyboardHolder;
import com.zenvitor.android.common.help_classes.TableListEntry;
import com.zenvitor.android.common.servers.phrasebook.PhrasebookArgs;
import com.zenvitor.android.common.ui.controls.ControlSpriteAnimator;
import com.zenvitor.android.common.ui.controls.HudRootView;
import com.zenvitor.android.common.ui.dialogs.DialogContainer;
import com.zenvitor.android.common.ui.dialogs.DialogView;
import com.zenvitor.android.common.ui.dialogs.Dialogs;
import com.zenvitor.android.entities.EntityTypes.PhraseBookMode;
import com.zenvitor.android.entities.phrasebook.PhraseCategory;
import com.zenvitor.android.entities.phrasebook.PhrasebookViewModel;
import com.zenvitor.android.entities.phrasebook.SpannedPhrase;
import com.zenvitor.android.entities.profile.ProfileContext;
import com.zenvitor.android.entities.profile.ProfileDetails;
import com.zenvitor.android.entities.profile.ProfileHelper;
import com.zenvitor.android.help_classes.AppLogger;
import com.zenvitor.android.help_classes.LanguageResolver;
import com.zenvitor.android.help_classes.LoadingStyle;
import com.zenvitor.android.help_classes.MomentFilter;
import com.zenvitor.android.help_classes.ProgramHelper;
import com.zenvitor.android.help_classes.config.AppConfig;
import com.zenvitor.android.help_classes.messages.TextMessage;
import com.zenvitor.android.media.MediaSourceServer;
import com.zenvitor.android.servers.chat.ChatRoomSession;
import com.zenvitor.android.servers.dispatch.GameStateSource;
import com.zenvitor.android.servers.mode.PhraseBookListener;
import com.zenvitor.android.servers.mode.PhraseBookResult;
import com.zenvitor.android.servers.web.geo.LanguageEntry;
import com.zenvitor.android.services.AnalyticsTracker;
import com.zenvitor.travel.android.R;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

public class PhraseBookController extends BaseController implements View.OnClickListener, AdapterPhrases.PhraseListener, PhrasesPanelLayout.PanelCallback {
	/**
	 * Receives every web-server response this controller requests and routes it back into the
	 * controller's state; a response whose book or category id no longer matches the current
	 * selection is dropped.
	 */
	private class PhrasebookRequestHandler extends PhraseBookListener {

		@Override
		public void onPhrasesLoaded(String locale, Collection<PhraseBook> phraseBooks) {
			// The flag is cleared first because loadPhrases returns early while it is still true,
			// so any later call to loadPhrases can go ahead.
			PhraseBookController.this.loadingPhraseBooks = false;
			if (phraseBooks != null) {
				boolean isAdmin = getProfile().isVerified();
				List<PhraseBook> phraseBooksFiltered = new ArrayList<PhraseBook>();
				for (PhraseBook phraseBook : phraseBooks) {
					// A book whose flag bit 2 is unset is skipped before its state is looked at.
					boolean enabled = (phraseBook.getData().getFlags() & 2) == 2;
					if (!enabled)
						continue;
					EPhraseBookState state = phraseBook.getState();
					// && binds tighter than ||, so this reads ON || (ADMIN_ONLY && isAdmin):
					// ADMIN_ONLY books are listed only for a verified profile.
					if (state == EPhraseBookState.ON || state == EPhraseBookState.ADMIN_ONLY && isAdmin)
						phraseBooksFiltered.add(phraseBook);
				}

				List<PhrasebookViewModel> itemsList = toContentList(phraseBooksFiltered);
				phraseBookAdapter.setEntities(itemsList);
				if (itemsList.size() > 0) {
					// The book id is chosen in order: the running game's start id, then the id
					// saved in user settings for this session tag, then a default book taken from
					// the profile languages, which is saved so the next load reuses it.
					int id = getPhraseBookId();
					if (id <= 0) {
						id = AppConfig.instance.getUserSettings().getPhraseBookIdGame(serverAccount.getTag());
						if (id <= 0) {
							PhrasebookViewModel book = findDefaultBook(itemsList);
							if (book!= null) {
								id = book.getPhraseBook().getId();
								AppConfig.instance.getUserSettings().setPhraseBookIdGame(id, serverAccount.getTag());
							}
						}
					} else {
						// When a game already names a book, challenge mode can still replace it
						// with the book for the user's preferred language.
						if (isChallengeMode()) {
							PhrasebookViewModel defaultBook = findPreferredBook(itemsList);
							if (defaultBook != null)
								id = defaultBook.getPhraseBook().getId();
						}
					}
					boolean found = false;
					if (id > 0) {
						for (int i = 0; i < itemsList.size(); i++) {
							PhrasebookViewModel item = itemsList.get(i);
							if (item.getPhraseBook().getId() == id) {
								phraseBookSelector.setPhrasebook(item);
								found = true;
								break;
							}
						}
					}

					// If the chosen id is not among the filtered books, or no id was found, the
					// first listed book is selected.
					if (!found)
						phraseBookSelector.setPhrasebook(itemsList.size() > 0 ? itemsList.get(0) : null);
				}

				// Set by the setup dialog's language change, so the dialog opens again once the
				// books reload under the new language.
				if (reopenGameSetup) {
					reopenGameSetup = false;
					PhraseBookController.this.showGameSetupDialog();
				}

			} else {
				// A null list is taken as a failed load; retry tag 1 makes the retry button rerun
				// the whole setupPhrasebook.
				phraseBookSelector.setAvatarEnabled(false);
				retryButton.setTag(1);
				updateCatsAction(false, true);
				PhraseBookController.this.onSelectionChanged(false);
			}
		}

		/**
		 * Wraps each book in a view model tied to the session's profile context, keeping the input
		 * order.
		 */
		private List<PhrasebookViewModel> toContentList(List<PhraseBook> phraseBooks) {
			List<PhrasebookViewModel> table = new ArrayList<PhrasebookViewModel>();
			for (PhraseBook phraseBook : phraseBooks) {
				table.add(new PhrasebookViewModel(serverAccount.getProfileContext(), phraseBook));
			}
			return table;
		}

		@Override
		public void onLoaded(PhraseBookResult result) {
			loadingPhrases = false;
			PhraseBookController.this.onSelectionChanged(false);
			if (result != null && result.hasUsers()) {
				updateCatsAction(false, false);
				pendingPhraseListLoad = false;
				// result.status carries the book id of the request. Responses for a book that is no
				// longer selected are dropped.
				PhraseBook selectedBook = getSelectedBook();
				if (selectedBook != null && selectedBook.getId() == result.status) {
					// A copy is kept so it can be applied again later, for example by
					// selectPhraseBook or after a deferred resume.
					phraseList = new ArrayList<PhraseCategory>(result.users);
					// In developer mode the number of categories is shown in brackets, e.g. "[12]"
					// for twelve categories.
					if (AppConfig.instance.getNetworkConfig().isDeveloperMode()) {
						categoriesCountText.setText(String.format(Locale.ENGLISH, "[%d]", phraseList.size()));
						categoriesCountText.setVisibility(View.VISIBLE);
					} else {
						categoriesCountText.setVisibility(View.GONE);
					}
					// While paused, the list is held back and applied in onDataChanged once the
					// controller is resumed.
					if (resumed) {
						PhraseBookController.this.applyPhrases(phraseList);
					} else {
						pendingPhraseListLoad = true;
					}
				}
			} else {
				// loadPhrases counts each request it sends: the first request makes loadAttempts
				// 1, a failure retries and makes it 2, and a second failure shows the retry button
				// with tag 2, which resets the counter when pressed.
				if (loadAttempts < 2) {
					updateCatsAction(true, false);
					loadPhrases();
				} else {
					retryButton.setTag(2);
					updateCatsAction(false, true);
				}
			}
		}

		@Override
		public void onAdded(PhraseBookResult result) {
			PhraseBookController.this.onSelectionChanged(false);
			if (result != null && result.hasCategories()) {
				PhraseBook phraseBook = getSelectedBook();
				// Panels are updated only when both the book (result.status) and the category
				// (result.count) still match the current selection.
				if (phraseBook != null && phraseBook.getId() == result.status) {
					TableListEntry entry = PhraseBookController.this.categoryList.getSelectedEntry();
					if (entry != null && entry.getData() instanceof PhraseCategory) {
						PhraseCategory category = (PhraseCategory) entry.getData();
						if (category.getId() == result.count) {
							PhraseBookController.this.phrasebookPanels.showCategory(result, phraseBook);
						}
					}
				}
			}
		}
	}

	/**
	 * Listens to the phrasebook avatar: a tap opens the setup dialog, and a book change clears the
	 * category list and starts loading the new book's categories.
	 */
	private PhrasebookAvatarController.PhrasebookAvatarListener avatarListener = new PhrasebookAvatarController.PhrasebookAvatarListener() {
		@Override
		public void onAvatarClick() {
			showGameSetupDialog();
		}

		@Override
		public void onPhrasebookChanged(PhrasebookViewModel phrasebook) {
            // Clearing the cached categories stops selectPhraseBook and onDataChanged from
            // applying another book's list.
            phraseList = null;
            PhraseBookController.this.onSelectionChanged(false);
            if (AppConfig.instance.getNetworkConfig().isDeveloperMode()) {
				categoriesCountText.setText("");
				categoriesCountText.setVisibility(View.VISIBLE);
			} else {
				categoriesCountText.setVisibility(View.GONE);
			}
            // The selected category is remembered so applyPhrases can select the same category id
            // again in the new book when no game category is set.
            lastSelectedEntry = categoryList.getSelectedEntry();
			setListEntries(new ArrayList<TableListEntry>(), false);
			phrasebookPanels.reset();
			if (phrasebook != null) {
                if (phrasebook.getPhraseBook() != null) {
					// A non-null book means categories must load; loadPhrases sets the flag again
					// but only sends a request when the book list is not loading.
					loadingPhrases = true;
					// The open challenge dialog, if any, is kept in step with the chosen book and
					// shown as loading while no book is set.
					if (challengeDialogHelper != null) {
						challengeDialogHelper.setLoading(false);
						challengeDialogHelper.setItem(new PhrasebookViewModel(serverAccount.getProfileContext(), phrasebook.getPhraseBook()));
					}
                    showTutorialIfNeeded();
                } else {
					if (challengeDialogHelper != null)
						challengeDialogHelper.setLoading(true);
				}

				// The phrase list is only made visible while the full-panel progress overlay is
				// hidden.
				if (progressMainPanel.getVisibility() != View.VISIBLE) {
					phrasebookPanels.getListController().setViewVisible(true);
				}

                if (loadingPhrases) {
					loadPhrases();
				}
			} else {
				if (challengeDialogHelper != null) {
					challengeDialogHelper.setLoading(true);
				}
			}
		}
	};

	private PhrasebookRequestHandler phraseBookCallback = new PhrasebookRequestHandler();
	/**
	 * Callbacks to the host screen: starting a game, retrying, level and visibility changes, the
	 * tutorial steps and cancelling them.
	 */
	public interface PhrasebookListener {
		public void onRetry();

		public void onLevelSelected(int position);

		public void onGameStart(PhraseBook category, PhraseCategory phrase);

		public void onHintShown(TextMessage msg);

		public void onVisibilityChanged(boolean visible);

		public boolean onTutorialStep(View categoryButton, View categoryList);

		public boolean onTutorialStepThree(View categoryButton, View categoryList, View phraseList);

		public boolean onTutorialStepFour(View categoryButton, View categoryList, View data, View phraseList);

		public void onInviteDiscarded();

		public void onCancel();
	}


	private ChatRoomSession serverAccount;
	private PhrasebookAvatarController phraseBookSelector;
	private View rootView;
	private ProfileListAdapter phraseBookAdapter;
	private ControlHorizontalList categoryList;
	private View dataPanel;
	private View hideActionsPanel;
	private DialogContainer dialogContainer;
	private DialogContainer aboutDifficultyDialog;
	private InviteGameParamsController challengeDialogHelper;
	private PhrasebookListener listener;
	private View inviteGamePanel;
	private View inviteAcceptButton;
	private View inviteDiscardButton;
	private View retryButton;
	private TextView categoriesCountText;
	private TextView hideActionsFirstText;
	private TextView hideActionsSecondText;
	private View hideActionsInfoPanel;
	private PhrasesPanelLayout phrasebookPanels;
	private View catsActionPanel;
	private View catsProgress;
	private View progressPanel;
	private View progressMainPanel;
	private ControlSpriteAnimator progressAnimator;
	/**
	 * True from the start of a category load until onLoaded, and read by dialogs and clicks to
	 * wait for a stable model.
	 */
	private boolean loadingPhrases;
	private boolean loadingPhraseBooks;
	/**
	 * Set when the language changes in the setup dialog, so onPhrasesLoaded reopens it.
	 */
	private boolean reopenGameSetup;
	/**
	 * Set when Start is pressed in the challenge dialog during a load; applyPhrases then starts
	 * the game once a category is selected.
	 */
	private boolean pendingDialog;
	private boolean gameDialogOpen;
	/**
	 * While true, the first category list is set without animation.
	 */
	private boolean firstLoad = true;
	/**
	 * Category load requests sent since the last manual retry; compared with 2 in onLoaded.
	 */
	private int loadAttempts = 0;
	private boolean pendingPhraseListLoad = false;
	private boolean resumed;
	private boolean helpShown;
	private boolean tutorialShown;
	/**
	 * The category selected before a book change or reload, used once by applyPhrases and then
	 * cleared.
	 */
	private TableListEntry lastSelectedEntry;
	private List<PhraseCategory> phraseList;
	/**
	 * Last game status used by applyState; -1 until applyState first runs.
	 */
	private int state = -1;
	/**
	 * Last indicator value: 0 idle, 1 active, 2 completed.
	 */
	private int indicatorState = 0;


	/**
	 * firstLoad is kept so bindViews can disable the phrase list until the first categories
	 * arrive.
	 */
	public PhraseBookController(Context context, HudRootView hudRoot, ChatRoomSession accountServer, IKeyboardHolder keyboardHolder, boolean firstLoad) {
		super(context, hudRoot, keyboardHolder);
		serverAccount = accountServer;
		this.firstLoad = firstLoad;
	}

	@Override
	public View getRootView() {
		// rootView is assigned before bindViews and setupPhrasebook run, so their own getRootView
		// calls return the new view instead of inflating it again.
		if (rootView == null) {
			rootView = LayoutInflater.from(getContext()).inflate(R.layout.control_chatgameinputphrasebook, null);
			rootView.setVisibility(View.GONE);
			bindViews();
			setupPhrasebook();
		}
		return rootView;
	}

	@Override
	public PhraseBookMode getCellType() {
		return PhraseBookMode.PHRASE_BOOK;
	}

	protected ProfileContext getProfile() {
		return serverAccount.getProfileContext();
	}

	/**
	 * Needs the views from bindViews; it rebuilds the adapter and listeners, requests the book
	 * list and applies the current game status, and it is called again on retry tag 1 and on a
	 * language change.
	 */
	private void setupPhrasebook() {
		phraseBookSelector.setAvatarEnabled(true);
		setupCategories();
		loadPhraseBooks();
		applyState(null);
	}

	private void bindViews() {
		ImageView avatarView = (ImageView) getRootView().findViewById(R.id.btnPhrasebookList);
		phraseBookSelector = new PhrasebookAvatarController(avatarView, avatarView, null);
		phrasebookPanels = new PhrasesPanelLayout(context, getRootView().findViewById(R.id.pnlPhraseBooks), getRootView().findViewById(R.id.pnlPhraseDetails), hudRoot, getKeyboardHolder(), serverAccount, this);
		categoryList = (ControlHorizontalList) getRootView().findViewById(R.id.listCategories);
		dataPanel = getRootView().findViewById(R.id.pnlData);
		hideActionsPanel = getRootView().findViewById(R.id.pnlHideActions);
		hideActionsInfoPanel = getRootView().findViewById(R.id.pnlHideActionsInfo);
		hideActionsFirstText = (TextView) getRootView().findViewById(R.id.txtHideActionsFirst);
		hideActionsSecondText = (TextView) getRootView().findViewById(R.id.txtHideActionsSecond);
		inviteGamePanel = getRootView().findViewById(R.id.pnlInviteGame);
		inviteAcceptButton = getRootView().findViewById(R.id.btnInviteAccept);
		inviteDiscardButton = getRootView().findViewById(R.id.btnInviteDiscard);
		catsActionPanel = getRootView().findViewById(R.id.pnlCatsAction);
		catsProgress = catsActionPanel.findViewById(R.id.progressCats);
		retryButton = catsActionPanel.findViewById(R.id.btnRetryLoadCats);
		categoriesCountText = (TextView) getRootView().findViewById(R.id.txtPhrasebookCategoriesCount);

		retryButton.setOnClickListener(this);
		// Tag 0 means the retry button does nothing; onLoaded and onPhrasesLoaded set 1 or 2 to
		// choose what the retry reloads.
		retryButton.setTag(0);

		phrasebookPanels.getListController().resetList();
		updateCatsAction(false, false);

		progressMainPanel = getRootView().findViewById(R.id.pnlProgressMain);
		progressMainPanel.setBackgroundResource(com.zenvitor.android.common.R.drawable.skin_back_white_transparency);
		progressPanel = progressMainPanel.findViewById(com.zenvitor.android.common.R.id.pnlProgress);
		progressAnimator = (ControlSpriteAnimator) progressMainPanel.findViewById(R.id.progress);
		progressAnimator.setProgressStyle(LoadingStyle.createDefault());
		progressAnimator.startAnimation();
		onSelectionChanged(false);

		// The list stays disabled on a first load until applyPhrases or a tutorial step changes
		// it.
		if (firstLoad) {
			phrasebookPanels.getListController().setEnabled(false);
		}
	}

	private void setupCategories() {
		// On a rerun the old adapter is emptied and the selection cleared before an adapter for
		// the current language source replaces it.
		if (phraseBookAdapter != null) {
			phraseBookAdapter.setEntities(new ArrayList<PhrasebookViewModel>());
			phraseBookSelector.setPhrasebook(null);
		}
		phraseBookAdapter = new ProfileListAdapter(ProgramHelper.getContext(), getLanguageSource(), getProfile());
		phraseBookSelector.setListener(avatarListener);

		categoryList.setListener(new ControlHorizontalList.EntryListener() {
			@Override
			public void onEntrySelected(TableListEntry entry) {
				// Picking a category hides the overlay and tells the panels, then asks for that
				// category's phrases.
				PhraseBookController.this.onSelectionChanged(false);
				phrasebookPanels.handleAction(0, entry);

				if (entry != null) {
					// The analytics event is sent only on the first category pick ever, tracked by
					// a user setting.
					if (!AppConfig.instance.getUserSettings().isPBCategoryOnce()) {
						AppConfig.instance.getUserSettings().setPBCategoryOnce(true);
						Map<String, String> dataEvent = new HashMap<String, String>();
						dataEvent.put("Action", "PB Category once");
						AnalyticsTracker.logEventWithParams("Action Chat", dataEvent);
					}

					PhraseCategory phraseCategory = (PhraseCategory) entry.getData();
					PhraseBook book = phraseBookSelector.getPhrasebook().getPhraseBook();
					phrasebookPanels.getListController().setLevelText(phraseCategory.getDisplayText());
					if (progressMainPanel.getVisibility() != View.VISIBLE) {
						phrasebookPanels.getListController().setViewVisible(true);
					}

					// The request locales are the session tags plus the book's main locale and its
					// resolved language; the set removes duplicates when these match.
					Set<String> locales = new HashSet<String>(serverAccount.getTags());
					if (book != null) {
						locales.add(book.getMainLocale());
						locales.add(LanguageResolver.resolveLanguage(serverAccount.getProfileContext(), getLanguageSource().getShortName(), book));
						PhrasebookArgs args = new PhrasebookArgs(book.getId(), phraseCategory.getId(), LanguageResolver.resolveLanguage(serverAccount.getProfileContext(), getLanguageSource().getShortName(), book), locales.toArray(new String[locales.size()]));
						getProfile().getWebServer().loadPhrases(args, phraseBookCallback);
					}
				} else {
					// A cleared selection removes the phrase list filter.
					phrasebookPanels.getListController().setFilter(null);
				}
			}
		});

		inviteAcceptButton.setOnClickListener(this);
		inviteDiscardButton.setOnClickListener(this);
	}

	/**
	 * Both flags false hides the action panel; progress wins over error, and an error also
	 * disables the phrase list.
	 */
	private void updateCatsAction(boolean showProgress, boolean showError) {
		if (!showProgress && !showError) {
			catsActionPanel.setVisibility(View.GONE);
		} else {
			catsActionPanel.setVisibility(View.VISIBLE);
			if (showProgress) {
				catsProgress.setVisibility(View.VISIBLE);
				retryButton.setVisibility(View.GONE);

			} else {
				retryButton.setVisibility(View.VISIBLE);
				catsProgress.setVisibility(View.GONE);
				phrasebookPanels.getListController().setEnabled(false);
			}
		}
	}

	/**
	 * Re-applies the panel layout for a given status, or for the status of the game state source
	 * when it is null.
	 */
	public void refresh(Integer status) {
		applyState(status);
	}


	private void applyState(Integer status) {
		state = status != null ? status : getState();
		phrasebookPanels.filterByIds(getCategoryIds());
		// Exact codes 0, 32 and 1 are tested before the bit tests, so e.g. 32 never reaches the
		// bit-16 test; then bit 2 is tested before bit 16, so a status of 22 (16|4|2) takes the
		// bit-2 branch.
		if (state == 0) {
			setDataVisible(false, false);
			setActionsVisible(true);
			setInviteInfo(false, null, null);
			phrasebookPanels.setListEnabled(false);
            // Status 0 hides data and the phrase list but shows the actions panel, with the
            // content order cleared.
            phrasebookPanels.setOrder(true, null);

		} else if  (state == 32) {
			setActionsVisible(true);
			setInviteInfo(false, null, null);
			phrasebookPanels.setOrder(true, getContentOrder());
		}
		else if (state == 1) {
			// Status 1 enables the phrase list and data panel; the tutorial only runs once no book
			// or category load is pending.
			phrasebookPanels.setOrder(true, null);
			phrasebookPanels.setListEnabled(true);
			setDataVisible(true, false);
			setActionsVisible(false);
			setInviteInfo(false, null, null);
			if (!loadingPhrases && !loadingPhraseBooks) {
                showChallengeDialogIfNeeded();
			}
		} else if ((state & 2) == 2) {
			phrasebookPanels.setOrder(false, getContentOrder());
			phrasebookPanels.setListEnabled(false);
			setDataVisible(false, false);
			selectPhraseBook();
			if ((state & 4) == 4) {
                setActionsVisible(false);
                setInviteInfo(false, null, null);
            } else {
                setActionsVisible(true);
				if (!serverAccount.getGameStateSource().isPalJoined())
                    setInviteInfo(true, ProgramHelper.getString(R.string.waiting_for_pal), ProgramHelper.getString(R.string.you_can_also_switch_to_chat));
            }
		} else if ((state & 0x10) == 16) {
			phrasebookPanels.setOrder(true, getContentOrder());
            if ((state & 4) == 4) {
				setDataVisible(true, true);
				phrasebookPanels.setListEnabled(false);
				setActionsVisible(false);
				setInviteInfo(false, null, null);
            } else {
				setDataVisible(false, false);
				phrasebookPanels.setListEnabled(false);
				setActionsVisible(true);
				if (!serverAccount.getGameStateSource().isPalJoined())
                    setInviteInfo(true, ProgramHelper.getString(R.string.waiting_for_pal), ProgramHelper.getString(R.string.you_can_also_switch_to_chat));
            }
			selectPhraseBook();
		}
		updateIndicator();
	}

	/**
	 * True when both bits 4 and 16 are set, e.g. status 20 or 22; status 16 alone is not challenge
	 * mode.
	 */
	private boolean isChallengeMode() {
		return (state & 0x14) == 20;
	}

	private void updateIndicator() {
		// Completed wins over active: when both are reported the indicator is 2; the panels
		// refresh only when the value changes.
		int last = 0;
		if (serverAccount.getGameStateSource() != null) {
			GameStateSource state = serverAccount.getGameStateSource();
			if (state.isActive())
				last = 1;
			if (state.isCompleted())
				last = 2;
		}
		if (indicatorState != last) {
			indicatorState = last;
			phrasebookPanels.refresh();
		}
	}

	private void setActionsVisible(boolean visible) {
		int newVisibility = visible ? View.VISIBLE : View.GONE;
		if (hideActionsPanel.getVisibility() != newVisibility) {
			hideActionsPanel.setVisibility(newVisibility);
		}
		// Swipe in the phrase panels is allowed only while the actions panel is shown.
		phrasebookPanels.setSwipeEnabled(visible);
	}

	private void setInviteInfo(boolean visible, String line1, String line2) {
		int newVisibility = visible ? View.VISIBLE : View.GONE;
		if (hideActionsInfoPanel.getVisibility() != newVisibility) {
			hideActionsInfoPanel.setVisibility(newVisibility);
		}
		// Texts are always set, so passing null while hiding also clears them.
		hideActionsFirstText.setText(line1);
		hideActionsSecondText.setText(line2);
	}

	private List<EPhraseBookContentOrder> getContentOrder() {
		return serverAccount.getGameStateSource().getContentOrders();
	}

	private void setDataVisible(boolean visiblePhrases, boolean invite) {
		int visibleGamesList = visiblePhrases ? View.VISIBLE : View.GONE;
		int invitePanel = invite ? View.VISIBLE : View.GONE;
		if (dataPanel.getVisibility() != visibleGamesList) {
			dataPanel.setVisibility(visibleGamesList);
		}

		// Phrase details are enabled exactly when the data panel is shown.
		phrasebookPanels.setDetailsEnabled(visiblePhrases);

		// closeDetails runs only when the invite panel's visibility actually changes.
		if (inviteGamePanel.getVisibility() != invitePanel) {
			inviteGamePanel.setVisibility(invitePanel);
			phrasebookPanels.closeDetails();
		}
	}

	private int getState() {
		return serverAccount.getGameStateSource().getStatus();
	}

	private List<Integer> getCategoryIds() {
		return serverAccount.getGameStateSource().getSelectedIds();
	}

	/**
	 * The game's phrasebook id; 0 or less means the game names no book.
	 */
	private int getPhraseBookId() {
		return serverAccount.getGameStateSource().getStartId();
	}

	private int getPhraseId() {
		// The game's category (0 without a game), which the categories are matched against.
		return serverAccount.getGameStateSource().getStartCode();
	}

	/**
	 * The listener may be null; each call to it checks for null, except the tutorial step inside
	 * showChallengeDialogIfNeeded.
	 */
	public void setListener(PhrasebookListener executeGameListener) {
		listener = executeGameListener;
	}

	@Override
	public void onClick(View view) {
		if (view.getId() == retryButton.getId()) {
			// Tag 1 follows a failed book list and rebuilds everything; tag 2 follows repeated
			// category failures and reloads only the categories with a fresh attempt count.
			if ((Integer) retryButton.getTag() == 1) {
				retryButton.setTag(0);
				updateCatsAction(true, false);
				setupPhrasebook();

			} else if ((Integer) retryButton.getTag() == 2) {
				retryButton.setTag(0);
				updateCatsAction(true, false);
				loadAttempts = 0;
				loadPhrases();
			}
		} else if (view.getId() == inviteAcceptButton.getId()) {
			// Accept and discard are ignored while books or categories are loading.
			if (loadingPhraseBooks || loadingPhrases) {
			} else	{
				showChallengeDialog();
			}

		} else if (view.getId() == inviteDiscardButton.getId()) {
			if (loadingPhraseBooks || loadingPhrases) {
			} else	{
				if (listener != null)
					listener.onInviteDiscarded();
			}
		}
	}

	@Override
	public void onResume() {
	}

	@Override
	public void refreshView() {
		resumed = false;
		pendingDialog = false;
		reopenGameSetup = false;
		progressAnimator.stopAnimation();
		getKeyboardHolder().hide();
		phrasebookPanels.getListController().refreshAdapter();

		MediaSourceServer mediaSource = (MediaSourceServer)serverAccount.getMediaServer();
		if (mediaSource.type == MediaSourceServer.MediaSource.PHRASE_DICTION
				|| mediaSource.type == MediaSourceServer.MediaSource.PHRASE
				|| mediaSource.type == MediaSourceServer.MediaSource.VOCAB) {
			// The source type is cleared before stopping, so this controller's playback is not
			// treated as one of its sources again.
			mediaSource.type = null;
			serverAccount.getMediaServer().stop();
		}
	}

	@Override
	public void onDataChanged(boolean visible, Object additionalData) {
		// Setting resumed first lets any later onLoaded apply categories at once; a list held back
		// while paused is applied here.
		resumed = true;
		phrasebookPanels.getListController().refreshFocus();
		if (pendingPhraseListLoad) {
			pendingPhraseListLoad = false;
			if(phraseList != null)
				applyPhrases(phraseList);
		}
		applyState(null);
	}

	@Override
	public void onStop() {
		super.onStop();
		phrasebookPanels.getListController().stop();
	}

	@Override
	public void onStart() {
		super.onStart();
		phrasebookPanels.getListController().start();
	}

	@Override
	public void onPhraseSend(TextMessage item) {
		if (listener != null) {
			// The current book's icons and main locale are copied into the message before the
			// listener gets it.
			PhraseBook data = phraseBookSelector.getPhrasebook().getPhraseBook();
			item.displayTitle = data.getIcon();
			item.subtitle = data.getIcon2x();
			item.caption = data.getMainLocale();
			listener.onHintShown(item);
		}
	}

	@Override
	public boolean isBackAllowed() {
		// handleBack is called in every state; in status 1 the result comes from clearing the
		// category selection even when the panels handled back.
		super.isBackAllowed();
		boolean handled = phrasebookPanels.handleBack();
		if (state == 1)
			return categoryList.clearSelection();

		if (handled)
			return handled;

		if (state == 0)
			return categoryList.clearSelection();

		return false;
	}

	@Override
	public void onPause() {
		super.onPause();
		// Pausing drops the category selection, so resuming starts without one.
		categoryList.clearSelection();
	}

	@Override
	public void onSelectionChanged(boolean isRunning) {
		// false hides the progress overlay; every load callback in this controller passes false.
		if (isRunning) {
			showProgress();
		} else {
			hideProgress();
		}
	}

	@Override
	public void onPhraseSelected(SpannedPhrase item) {
	}

	@Override
	public void onIndexChanged(int index) {
		if (listener != null)
			listener.onLevelSelected(index);
	}

	@Override
	public void onCountChanged(int count) {
		// The difficulty dialog opens only while no load is pending, for the selected book and
		// category.
		if (!loadingPhrases && !loadingPhraseBooks) {
			showDifficultyDialog(getSelectedBook(), getSelectedPhrase(), count);
		}
	}

	@Override
	public boolean onDragCheck(View categoryButton, View categoryList) {
		// The tutorial step is forwarded only when the step-four tutorial was not shown; the
		// result is always false.
		if (!showChallengeDialogIfNeeded()) {
			if (listener != null)
				listener.onTutorialStep(categoryButton, categoryList);
		}
		return false;
	}

	@Override
	public void onVisibilityChanged(boolean visible) {
		if (listener != null)
			listener.onVisibilityChanged(visible);
	}

	/**
	 * Drops cached adapter data; a null adapter, before the view is built, is skipped.
	 */
	public void clearAdapter() {
		if (phraseBookAdapter != null)
			phraseBookAdapter.invalidateCache();
	}

	private void hideProgress() {
		// Both methods check the panel's visibility first, so repeated calls do not restart or
		// stop the animation twice.
		if (progressMainPanel.getVisibility() == View.VISIBLE) {
			progressMainPanel.setVisibility(View.GONE);
			progressPanel.setVisibility(View.GONE);
			progressAnimator.setVisibility(View.GONE);
			progressAnimator.stopAnimation();
		}
	}

	private void showProgress() {
		if (progressMainPanel.getVisibility() == View.GONE) {
			progressMainPanel.setVisibility(View.VISIBLE);
			progressPanel.setVisibility(View.VISIBLE);
			progressAnimator.setVisibility(View.VISIBLE);
			progressAnimator.startAnimation();
		}
	}

	private void loadPhraseBooks() {
		// Resets the panels and requests the books for the dispatcher's user id; onPhrasesLoaded
		// clears the flag.
		loadingPhraseBooks = true;
		phrasebookPanels.reset();
		getProfile().getWebServer().loadPhraseBooks(serverAccount.getProfileContext().getDispatcher().getUserId(), phraseBookCallback);
	}

	private void loadPhrases() {
		// Categories are never requested while the book list is loading; the book result selects a
		// book, which starts the load.
		if (loadingPhraseBooks)
			return;

		loadingPhrases = true;
		try {
			PhraseBook book = phraseBookSelector.getPhrasebook().getPhraseBook();
			if (book != null) {
				PhrasebookArgs args = new PhrasebookArgs(book.getId(), LanguageResolver.resolveLanguage(serverAccount.getProfileContext(), getLanguageSource().getShortName(), book));
				updateCatsAction(true, false);
				getProfile().getWebServer().loadCategories(args, phraseBookCallback);
				// The attempt count rises only when a request is sent, not when no book is
				// selected.
				++loadAttempts;
			}

		} catch (Exception ex) {
			// Any exception clears the loading flag so dialogs and retries are not blocked.
			loadingPhrases = false;
			AppLogger.logUntaggedError(ex);
		}
	}

	/**
	 * Fills the category list from phrases and selects one, starting a pending game, and returns
	 * true when a category was selected.
	 */
	private boolean applyPhrases(List<PhraseCategory> phrases) {
		onSelectionChanged(false);
		List<TableListEntry> items = new ArrayList<TableListEntry>();
		int inGamePhraseId = getPhraseId();
		int selectedPosition = -1;
		for (int i=0, count = phrases.size(); i < count; ++i) {
			PhraseCategory vcat = phrases.get(i);
            // The game's category id wins; only when it is 0 or less is the remembered category
            // matched. E.g. game id 0, remembered id 7 and ids [3, 7, 9] give position 1.
            selectedPosition = selectedPosition == -1 && (inGamePhraseId == vcat.getId()) ? items.size() : inGamePhraseId <= 0 && selectedPosition == -1 && lastSelectedEntry != null && ((PhraseCategory)lastSelectedEntry.getData()).getId() == vcat.getId() ? items.size() : selectedPosition;
			// Labels are 1-based positions, e.g. "1", "2", "3".
			items.add(new TableListEntry(String.format(Locale.ENGLISH, "%d", i+1), vcat));
		}

		boolean showTutorial = false;
		if (listener != null) {
            // Without a match the entries are set with no preselection and the remembered category
            // is dropped.
            if (selectedPosition == -1) {
				setListEntriesAt(items, false, selectedPosition);
                lastSelectedEntry = null;
			}
			showTutorial = showChallengeDialogIfNeeded();
		}

		// When the tutorial shows, the list is disabled; on the first load entries are set without
		// animation, later loads animate.
		if (showTutorial) {
			firstLoad = false;
			phrasebookPanels.getListController().setEnabled(false);
		} else
        if (firstLoad) {
			firstLoad = false;
			setListEntriesAt(items, false, selectedPosition);
            lastSelectedEntry = null;
        }
		else {
			setListEntriesAt(items, true, selectedPosition);
            lastSelectedEntry = null;
        }

		if (selectedPosition >= 0) {
			// A Start pressed during loading is carried out here once a category is selected,
			// saving the book for this session tag.
			if (pendingDialog) {
				if (listener != null) {
					PhraseBook book = getSelectedBook();
					AppConfig.instance.getUserSettings().setPhraseBookIdGame(book.getId(), serverAccount.getTag());
					listener.onGameStart(book, getSelectedPhrase());
				}
			}
		}

		return selectedPosition >= 0;
	}

	private PhraseBook getSelectedBook() {
		return phraseBookSelector.getPhrasebook() != null ? phraseBookSelector.getPhrasebook().getPhraseBook() : null;
	}

	private PhraseCategory getSelectedPhrase() {
		TableListEntry entry = categoryList.getSelectedEntry();
		return entry != null && entry.getData() instanceof PhraseCategory ? (PhraseCategory)entry.getData() : null;
	}

	private void selectPhraseBook() {
		// Ensures the selected book and category match the running game; nothing happens without a
		// game book.
		int book_id = getPhraseBookId();
		if (book_id <= 0)
			return;

		if (isChallengeMode()) {
			List<PhrasebookViewModel> data = phraseBookAdapter.getEntities();
			if (data != null && !data.isEmpty()) {
				PhrasebookViewModel defaultBook = findPreferredBook(data);
				if (defaultBook != null)
					book_id = defaultBook.getPhraseBook().getId();
			}
		}

		PhraseBook selectedBook = getSelectedBook();
		// While the book list loads, onPhrasesLoaded makes the selection instead.
		if (loadingPhraseBooks)
			return;

		if (selectedBook == null || !(selectedBook.getId() == book_id)) {
			List<PhrasebookViewModel> data = phraseBookAdapter.getEntities();
			// An empty list or a missing game book triggers a reload; otherwise the book is
			// selected and category work waits for the book-change callback.
			if (data == null || data.isEmpty()) {
				loadPhraseBooks();
				return;
			} else {
				PhrasebookViewModel bookToSelect = null;
				for (PhrasebookViewModel phrasebook : data) {
					if (phrasebook.getPhraseBook().getId() == book_id) {
						bookToSelect = phrasebook;
						break;
					}
				}

				if (bookToSelect == null) {
					loadPhraseBooks();
					return;
				} else {
					phraseBookSelector.setPhrasebook(bookToSelect);
					return;
				}
			}
		} else {
			showTutorialIfNeeded();
		}

		// With the right book, the game's category is selected from the cached list, and
		// categories are reloaded when the cache is empty or lacks it.
		int phraseId = getPhraseId();
		if (phraseId > 0 && !loadingPhrases) {
			PhraseCategory category = getSelectedPhrase();
			if (category != null && category.getId() == phraseId)
				return;

			if (phraseList != null && !phraseList.isEmpty()) {
				if (!applyPhrases(phraseList))
					loadPhrases();

			} else
				loadPhrases();
		}
	}

	private void showTutorialIfNeeded() {
		// The step-three tutorial runs at most once and only while the invite panel is on screen;
		// a declined or already shown tutorial cancels any open tutorial.
		if (!tutorialShown) {
			if (inviteGamePanel.isShown() && listener != null) {
				tutorialShown = true;
				if (!listener.onTutorialStepThree(dataPanel, phraseBookSelector.getAvatarView(), inviteGamePanel))
					listener.onCancel();
			}
		}
		else {
			if (listener != null)
				listener.onCancel();
		}
	}

	/**
	 * Picks the book for the user's language in a challenge, or null to keep the game's book.
	 */
	private PhrasebookViewModel findPreferredBook(Collection<PhrasebookViewModel> itemsList) {
		ProfileDetails profile = getProfile().getDetails();
		Map<String, PhrasebookViewModel> phrasebookMap = new HashMap<String, PhrasebookViewModel>();
		// The first book seen for each main locale is kept; later books with the same locale are
		// ignored.
		for (PhrasebookViewModel entity : itemsList) {	// Only one book per locale
			if (!phrasebookMap.containsKey(entity.getPhraseBook().getMainLocale()))
				phrasebookMap.put(entity.getPhraseBook().getMainLocale(), entity);
		}

		if (profile != null) {
			String currentLocale = serverAccount.getGameStateSource().getSourceLang();
			List<MomentFilter> primaryLang = ProfileHelper.sortItems(profile.getLanguages());
			// If any primary language of the profile equals the game's source language, no
			// replacement is made.
			for (MomentFilter momentFilter : primaryLang) {
				if (momentFilter.getLocale().equals(currentLocale))
					return null;
			}
			for (MomentFilter momentFilter : primaryLang) {
				PhrasebookViewModel phrasebook = phrasebookMap.get(momentFilter.getLocale());
				if (phrasebook != null)
					return phrasebook;
			}
			// Without a primary-language book, the "en" book is used only when the user id or a
			// secondary language equals the source language; otherwise null.
			boolean userMatchedCurrentLanguage = getProfile().getDispatcher().getUserId().equals(currentLocale);
			if (!userMatchedCurrentLanguage) {
				List<MomentFilter> secondaryLangs = ProfileHelper.sortItems(profile.getSecondaryLanguages());
				for (MomentFilter momentFilter : secondaryLangs) {
					if (momentFilter.getLocale().equals(currentLocale)) {
						userMatchedCurrentLanguage = true;
						break;
					}
				}
			}

			if (!userMatchedCurrentLanguage)
				return null;
        }
		return phrasebookMap.get("en");
    }

	/**
	 * Picks a starting book when neither the game nor the settings name one: first the top sorted
	 * primary language, then any profile language in listed order, then "en"; null if none exists.
	 */
	private PhrasebookViewModel findDefaultBook(Collection<PhrasebookViewModel> itemsList) {
		Map<String, PhrasebookViewModel> phrasebookMap = new HashMap<String, PhrasebookViewModel>();
		for (PhrasebookViewModel entity : itemsList) {	// Only one book per locale
			if (!phrasebookMap.containsKey(entity.getPhraseBook().getMainLocale()))
				phrasebookMap.put(entity.getPhraseBook().getMainLocale(), entity);
		}

		ProfileDetails profile = getProfile().getDetails();
		PhrasebookViewModel result = null;
		if (profile != null) {
			List<MomentFilter> primaryLang = ProfileHelper.sortItems(profile.getLanguages());
			MomentFilter locale = primaryLang != null && !primaryLang.isEmpty() ? primaryLang.get(0) : null;
			if (locale != null) {
				result = phrasebookMap.get(locale.getLocale());
			}

			if (result == null) {
				for (MomentFilter momentFilter : profile.getLanguages()) {
					result = phrasebookMap.get(momentFilter.getLocale());
					if (result != null)
						break;
				}
			}
		}
		if (result == null)
			result = phrasebookMap.get("en");
		return result;
	}

	/**
	 * Shows the step-four tutorial once, only when status bit 1 is set, and returns the listener's
	 * answer; in every other case it cancels the tutorial and returns false.
	 */
	private boolean showChallengeDialogIfNeeded() {
		boolean showTutorial = false;
		if (!helpShown && (state & 1) == 1) {
			showTutorial = listener.onTutorialStepFour(dataPanel, phraseBookSelector.getAvatarView(), categoryList, phrasebookPanels.getListController().getStartButton());
			helpShown = true;
		} else	{
			if (listener != null)
				listener.onCancel();
		}
		return showTutorial;
	}

	private void setListEntries(List<TableListEntry> items, boolean animate) {
		setListEntriesAt(items, animate, -1);
	}

	/**
	 * A position of -1 means no entry is preselected.
	 */
	private void setListEntriesAt(List<TableListEntry> items, boolean animate, int selectedPosition) {
		if (selectedPosition == -1)
			categoryList.setEntries(items, animate);
		else
			categoryList.setEntries(items, animate, selectedPosition);
	}

	public void showDifficultyDialog(final PhraseBook phraseBook, final PhraseCategory phraseCategory, int questionCount) {
		// Only one dialog at a time; an open dialogContainer blocks this one.
		if (dialogContainer != null)
			return;

		final Activity activity = ProgramHelper.getProgramController().getActivity();
		if (activity == null)
			return;

		// The reported count is lowered by one before use: a count of 3 gives 2 questions and
		// opens the dialog, while a count of 2 gives 1 and returns.
		questionCount = questionCount - 1;
		if (questionCount < 2 || phraseBook == null || phraseCategory == null)
			return;

		final StartGameParamsView itemView = new StartGameParamsView(context, questionCount);

		final DialogView dialog = new DialogView(context);
		dialog.setContent(itemView.getView());
		dialog.setTitle(ProgramHelper.getString(R.string.game_settings));
		dialog.addIconButton(R.drawable.ic_game_info, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The info dialog opens once and is cleared on dismiss, so it can open again.
				if (aboutDifficultyDialog == null) {
					aboutDifficultyDialog = Dialogs.show(activity, null, ProgramHelper.getString(R.string.about_game_difficulty),
							ProgramHelper.getString(R.string.ok), null, null, null, null, null
					);
					aboutDifficultyDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
						@Override
						public void onDismiss(DialogInterface dialog) {
							aboutDifficultyDialog = null;
						}
					});
					aboutDifficultyDialog.setCancelable(true);
				}
			}
		});
		dialog.addButton(1, ProgramHelper.getString(R.string.cancel), null);
		dialog.addButton(2, ProgramHelper.getString(R.string.start), new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Start submits the category with the question count and level chosen in the
				// dialog.
				serverAccount.submitPhrase(phraseCategory, phraseBook, itemView.getQuestionCount(), itemView.getSelectedLevel());
			}
		});
		dialogContainer = Dialogs.show(activity, dialog);
		dialogContainer.setCancelable(false);
		dialogContainer.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				PhraseBookController.this.dialogContainer = null;
			}
		});
	}

	public void showChallengeDialog() {
		try
		{
			// Returns while a challenge or other dialog is open, or while no book is selected.
			if (challengeDialogHelper != null)
				return;

			if (dialogContainer != null)
				return;

			final Activity activity = ProgramHelper.getProgramController().getActivity();
			if (activity == null)
				return;

			PhrasebookViewModel book = phraseBookSelector.getPhrasebook();
			if (book == null || book.getPhraseBook() == null)
				return;

			// The dialog's helper shares avatarListener, so a book change in the dialog goes
			// through onPhrasebookChanged, which updates the helper.
			challengeDialogHelper = new InviteGameParamsController(context, avatarListener);
			pendingDialog = false;

			final DialogView dialog = new DialogView(context);
			dialog.setContent(challengeDialogHelper.getView());
			dialog.setTitle(ProgramHelper.getString(R.string.youre_about_to_accept_the_challenge));
			dialog.addButton(1, ProgramHelper.getString(R.string.cancel), null);
			dialog.addButton(2, ProgramHelper.getString(R.string.start), new View.OnClickListener() {
				@Override
				public void onClick(View v) {

					// A press during loading only sets pendingDialog; applyPhrases starts the game
					// once a category is selected.
					if (loadingPhraseBooks || loadingPhrases) { // Model in flux
						pendingDialog = true;

					} else {
						if (listener != null) {
							PhraseBook book = getSelectedBook();
							if (book == null)
								return;
							AppConfig.instance.getUserSettings().setPhraseBookIdGame(book.getId(), serverAccount.getTag());
							listener.onGameStart(book, getSelectedPhrase());
						}
					}
				}
			});
			dialogContainer = Dialogs.show(activity, dialog);
			dialogContainer.setCancelable(false);
			dialogContainer.setOnDismissListener(new DialogInterface.OnDismissListener() {
				@Override
				public void onDismiss(DialogInterface dialog) {
					// Dismissal clears both fields, letting the challenge dialog open again.
					PhraseBookController.this.dialogContainer = null;
					challengeDialogHelper = null;
				}
			});

			challengeDialogHelper.setItem(new PhrasebookViewModel(serverAccount.getProfileContext(), book.getPhraseBook()));

		} catch (Exception e) {
			AppLogger.logUntaggedError(e);
		}
	}

	private void showGameSetupDialog() {
		// Any pending challenge start is dropped; gameDialogOpen keeps a second setup dialog from
		// opening.
		pendingDialog = false;
		if (phraseBookAdapter == null || gameDialogOpen)
			return;

		final Activity activity = ProgramHelper.getProgramController().getActivity();
		if (activity == null || getSelectedBook() == null)
			return;

		gameDialogOpen = true;
		PhrasebookListController dialogContent = new PhrasebookListController(serverAccount, activity, phraseBookAdapter);
		dialogContent.setExistingKeys(serverAccount.getTags());
		dialogContent.setListener(new PhrasebookListController.PhrasebookListListener() {
			@Override
			public void onDownloadMore() {
				// Downloading more closes the dialog and hands over to the host's retry.
				if (dialogContainer != null) {
					dialogContainer.dismiss();
				}
				if (listener != null)
					listener.onRetry();
			}

			@Override
			public void onPhrasebookSelected(PhrasebookViewModel phrasebook) {
				if (dialogContainer != null) {
					dialogContainer.dismiss();
				}
				phraseBookSelector.setPhrasebook(phrasebook);
				phraseBookAdapter.updateEntity(phrasebook);
			}

			@Override
			public void onLanguageChanged() {
				// A language change rebuilds the adapter and reloads the books; reopenGameSetup
				// has the book callback open this dialog again, and the current category is kept
				// for reselection.
				if (dialogContainer != null) {
					dialogContainer.dismiss();
					lastSelectedEntry = categoryList.getSelectedEntry();
					reopenGameSetup = true;
					setupPhrasebook();
				}
			}
		});

		DialogView dialog = new DialogView(getContext());
		dialog.setContent(dialogContent.getView());
		dialog.addButton(1, getContext().getString(R.string.cancel), null);
		dialogContainer = Dialogs.show(activity, dialog);
		dialogContainer.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				// Dismissal clears the open flag and shared container, so the dialog can be
				// reopened.
				gameDialogOpen = false;
				dialogContainer = null;
			}
		});
	}

	/**
	 * Looks up the profile's primary language in the cache, using "en" when there are no details
	 * or no primary language.
	 */
	private LanguageEntry getLanguageSource() {
		ProfileContext profile = this.getProfile();
		ProfileDetails profileDetails = profile.getDetails();
		LanguageEntry languageSource = null;
		if (profileDetails == null) {
            languageSource = profile.getCacheHelper().getPrimaryItem("en");
        }  else {
            MomentFilter language = profileDetails.getPrimaryLanguage();
            languageSource = profile.getCacheHelper().getPrimaryItem(language != null ? language.getLocale() : "en");
        }
		return languageSource;
	}
}
