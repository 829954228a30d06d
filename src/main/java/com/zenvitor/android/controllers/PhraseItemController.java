/*
 * Controls one phrase row in a phrasebook list. The row shows the phrase's spannable text with a
 * favorite marker, reports taps to a listener, and lets a word mask in the phrase be replaced by a
 * vocabulary entry picked from a dialog. After bindItem registers the controller as the phrase's
 * view, the phrase calls back into it through setVocab and the audio callbacks. The listener hears
 * busy and idle states through onPhraseStateChanged, and hears onChildrenChanged after a vocab is
 * chosen.
 */
package com.zenvitor.android.controllers;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.zenvitor.android.common.entities.phrasebook.CategoryItemBase;
import com.zenvitor.android.common.entities.phrasebook.EPhraseBookContentOrder;
import com.zenvitor.android.common.entities.phrasebook.IViewPhrase;
import com.zenvitor.android.common.entities.vocabs.IVocabMask;
import com.zenvitor.android.common.help_classes.ViewHelper;
import com.zenvitor.android.common.media.EAudioState;
import com.zenvitor.android.common.models.vocabs.IModelVocab;
import com.zenvitor.android.common.serialization.models.IVocabLoadListener;
import com.zenvitor.android.common.ui.controls.HudRootView;
import com.zenvitor.android.common.ui.dialogs.DialogContainer;
import com.zenvitor.android.common.ui.dialogs.DialogView;
import com.zenvitor.android.common.ui.dialogs.Dialogs;
import com.zenvitor.android.entities.phrasebook.OrderedPhrase;
import com.zenvitor.android.entities.phrasebook.SpannedPhrase;
import com.zenvitor.android.help_classes.ImageLoaderHelper;
import com.zenvitor.android.help_classes.ProgramHelper;
import com.zenvitor.android.help_classes.config.AppConfig;
import com.zenvitor.android.messages.VocabItem;
import com.zenvitor.android.services.AnalyticsTracker;
import com.zenvitor.travel.android.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PhraseItemController extends PhraseBookItemController implements View.OnClickListener, IViewPhrase {

	private View itemView;
	private TextView nameView;
	private ImageView favoritesView;
	private SpannedPhrase item;
	private Context context;
	private PhraseItemListener listener;
	private DialogContainer vocabDialog;
	private List<EPhraseBookContentOrder> phrasebookOrders;
	private boolean editMode;
	/**
	 * True while a vocab list loads or its dialog is open, and for 100 ms after audio stops;
	 * onClick ignores taps while it is set.
	 */
	private boolean vocabBusy;
	
	public interface PhraseItemListener{
		void onPhraseSelected(SpannedPhrase item);
		void onPhraseStateChanged(boolean busy);
		void onChildrenChanged();
	}
	
	public PhraseItemController(Context context, HudRootView rootView, PhraseItemListener listener) {
		super(rootView);
		this.context = context;
		this.listener = listener;
	}
	
	@Override
	public View getView() {
		if (itemView == null) {
			itemView = LayoutInflater.from(context).inflate(R.layout.control_phraselistitem, null);
			// Storing the controller as the view's tag lets code that holds only the row view
			// reach this controller.
			itemView.setTag(this);
			findViews();
			bindListeners();
		}
		return itemView;		
	}

	@Override
	public void toggleExpanded() {
	}

	@Override
	public boolean isExpanded() {
		return false;
	}
	
	@Override
	public void setContentOrder(boolean editMode, List<EPhraseBookContentOrder> contentOrder){
		this.editMode = editMode;
		phrasebookOrders = contentOrder;
	}
	
	private void findViews() {
		nameView = (TextView) itemView.findViewById(R.id.txtName);
		favoritesView = (ImageView) itemView.findViewById(R.id.imgFavorites);
	}
	
	private void bindListeners() {
		itemView.setOnClickListener(PhraseItemController.this);
		nameView.setOnClickListener(PhraseItemController.this);
		nameView.setFocusable(false);
	}
	
	@Override
	public void bind(CategoryItemBase item, int position) {
		bindItem(item, position, 0, 0);
	}
	
	@Override
	public void bindItem(CategoryItemBase item, int position, int paddingH, int paddingV) {
		super.bindItem(item, position, paddingH, paddingV);
		
		// When the row is reused, the previous phrase is detached so it stops calling back into
		// this row, and any busy state left from it is cleared.
		if (this.item != null)
			this.item.clearView(this);
		vocabBusy = false;
		// Every item bound here must be a SpannedPhrase; any other type throws ClassCastException.
		this.item = (SpannedPhrase) item;
		this.item.setView(this);
		
		// Ordered phrases get the order from the last setContentOrder call, so that call must come
		// before bind for the order to take effect.
		if (this.item instanceof OrderedPhrase)
			((OrderedPhrase)this.item).setContentOrder(phrasebookOrders);
		getView().setPadding(paddingH, paddingV, paddingH, paddingH);
		updateView();
	}
	
	private void updateView() {
		nameView.setText(item.getPrimaryText(), TextView.BufferType.SPANNABLE);
		// The favorite marker is shown when the phrase's phrases module already contains this
		// phrase.
		setFavoriteVisible(item.getContext().getPhrasesModule().containsPhrase(item));
	}
	
	private void setFavoriteVisible(boolean visible){
		if (visible) {
			favoritesView.setVisibility(View.VISIBLE);
			Bitmap bmp = ImageLoaderHelper.loadBitmapFromResource(R.drawable.ic_chat_added_as_favorite);
			favoritesView.setImageBitmap(bmp);
		} else
			favoritesView.setVisibility(View.GONE);
	}

	@Override
	public void setVocab(final IVocabMask mask) {
		// The listener is told the row is busy before loading starts; showVocabDialog tells it the
		// row is idle once a dialog is shown or no activity exists.
		if (listener != null)
			listener.onPhraseStateChanged(true);
		
		// A persisted user setting limits this event to the first call ever; the event below is
		// logged on every call.
		if (!AppConfig.instance.getUserSettings().isShowVocabListOnce()) {
			AppConfig.instance.getUserSettings().setShowVocabListOnce(true);
			Map<String, String> params = new HashMap<String, String>();
			params.put("Action", "Show Vocab List once");
			AnalyticsTracker.logEventWithParams("Action Chat", params);
		}
		
		Map<String, String> params = new HashMap<String, String>();
		params.put("Action", "Show Vocab List");
		AnalyticsTracker.logEventWithParams("Action Chat", params);
				
		vocabBusy = true;
		item.getContext().loadVocab(mask.getText(), new IVocabLoadListener() {
			@Override
			public void onVocabsLoaded(List<IModelVocab> vocabs) {
				List<VocabItem> vocabsList = new ArrayList<VocabItem>();
				// Keeps only vocabs translated into the phrase's language and tags each with the
				// phrase's book. Each kept object must be a VocabItem for the cast to succeed.
				for (IModelVocab vocab : vocabs)
					if (vocab.isTranslated(item.getLanguage())){
						vocab.setPhraseBook(item.getBook());
						vocabsList.add((VocabItem) vocab);
					}
				showVocabDialog(vocabsList, mask);
			}
		});
	}
	
	public void showVocabDialog(List<VocabItem> vocabs, final IVocabMask mask) {

		// When a dialog is already open, the new list is dropped and only the busy flag is
		// cleared.
		if (vocabDialog == null) {
			Activity activity = ProgramHelper.getProgramController().getCurrentActivity();
			// With no current activity no dialog can be shown, so the busy state is reset and the
			// listener is told the row is idle.
			if (activity == null) {
				vocabBusy = false;
				if (listener != null)
					listener.onPhraseStateChanged(false);
				return;
			}

			VocabListView vocabView = new VocabListView(context, new VocabListView.VocabListListener() {
				
				@Override
				public void onVocabSelected(VocabItem vocab) {
					// Dismissing the dialog also runs its dismiss listener, which clears vocabBusy
					// before the mask takes the chosen vocab.
					if (vocabDialog != null) {
						vocabDialog.dismiss();
						vocabDialog = null;
					}
					
					mask.setVocab(vocab.getVocab());
					
					if (listener != null) 
						listener.onChildrenChanged();
				}
			});
			View rootView = vocabView.getView();

			vocabView.setVocabs(vocabs);

			DialogView dialogView = new DialogView(context);
			dialogView.setContent(rootView);
			dialogView.setColorScheme(DialogView.EColorScheme.WhiteVocabs);
			dialogView.addButton(1, ProgramHelper.getString(R.string.cancel), null);
			dialogView.setTitle(ProgramHelper.getString(R.string.select_one));
			
			vocabDialog = Dialogs.show(activity, dialogView);
			// The back key does not close the dialog; it ends through its button or a vocab
			// selection.
			vocabDialog.setCancelable(false);
			vocabDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
				@Override
				public void onDismiss(DialogInterface dialog) {
					// For a shown dialog this is where busy is cleared, however the dialog closes.
					vocabDialog = null;
					vocabBusy = false;
				}
			});
			if (listener != null)
				listener.onPhraseStateChanged(false);
		} else
			vocabBusy = false;
	}
	
	@Override
	public void onAudioStart() {
		updateView();
	}
	
	@Override
	public void onAudioStateChanged(EAudioState state) {
	}
	
	@Override
	public void onAudioStop() {
		// Runs only when no vocab action is pending. It shows a toast just above the row and sets
		// busy so that onClick ignores taps for the next 100 ms.
		if (vocabBusy == false) {
			vocabBusy = true;
			Rect rectName = ViewHelper.getScreenRect(getView());
			final Toast tost = Toast.makeText(ProgramHelper.getContext(), ProgramHelper.getString(R.string.replace_this_with_as_appropriate_when_recording), Toast.LENGTH_SHORT);
			// The toast's y offset is the row's top edge on screen minus the indent_70 dimension,
			// measured down from the top of the screen.
			tost.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, rectName.top - ProgramHelper.getContext().getResources().getDimensionPixelSize(com.zenvitor.android.common.R.dimen.indent_70));
			tost.show();
			
			itemView.postDelayed(new Runnable() {
				@Override
				public void run() {
					vocabBusy = false;
				}
			}, 100);
		}
	}

	@Override
	public void onClick(View v) {
		// A tap on either the row or its text selects the phrase; the two are told apart by view
		// id.
		if (vocabBusy == false && (v.getId() == itemView.getId() || v.getId() == nameView.getId()) && listener != null){
			listener.onPhraseSelected(item);
		}
	}
}
