/*
 * Renders one phrasebook list row: avatar, name, language text, a note when the book does not
 * match the web service's short name, and a downloaded mark. getView inflates the row once and
 * wires click and long-click on it. bindPhrasebook can then be called again for each new model: it
 * moves this controller's registration from the old model to the new one and refreshes every
 * field. The book's image arrives through showRemoteFile. Both click callbacks hand the bound
 * model to the listener.
 */
package com.zenvitor.android.controllers;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenvitor.android.common.entities.phrasebook.PhraseBook;
import com.zenvitor.android.common.help_classes.IViewPhrasebook;
import com.zenvitor.android.common.servers.central.remote_files.RemoteFileArgs;
import com.zenvitor.android.entities.products.Product;
import com.zenvitor.android.entities.phrasebook.PhrasebookViewModel;
import com.zenvitor.android.entities.profile.ProfileContext;
import com.zenvitor.android.help_classes.ImageLoaderHelper;
import com.zenvitor.android.help_classes.ProgramHelper;
import com.zenvitor.android.messages.LanguageItem;
import com.zenvitor.android.servers.web.geo.LanguageEntry;
import com.zenvitor.travel.android.R;

import java.util.Map;

public class PhrasebookItemController implements View.OnClickListener, View.OnLongClickListener, IViewPhrasebook {

	private Context context;
	private View view;
	private ImageView avatarView;
	private TextView nameView;
	private TextView languagesView;
	private ImageView stateView;
	private TextView noteView;
	private PhrasebookViewModel phrasebook;
	private Map<String, Product> availableBooks;
	private PhrasebookItemListener listener;
	private ProfileContext profile;
	private LanguageEntry webService;
		
	public PhrasebookItemController(Context context, ProfileContext profile, LanguageEntry webService){
		this.context = context;
		this.profile = profile;
		this.webService = webService;
	}
	
	public void setListener(PhrasebookItemListener value){
		listener = value;
	}
	
	/************************************************************************ 
	 * INIT
	 ***********************************************************************/

	public View getView() {
		if (view == null){
			// Inflated once with no parent. The tag lets code holding only the row view get back
			// to this controller.
			view = LayoutInflater.from(context).inflate(R.layout.control_phrsebookitem, null);
			view.setTag(this);
			findViews();
		}
		return view;
	}
	
	private void findViews(){
		avatarView = (ImageView)view.findViewById(R.id.imgAva);		
		nameView = (TextView)view.findViewById(R.id.txtName);		
		languagesView = (TextView)view.findViewById(R.id.txtLanguages);		
		stateView = (ImageView)view.findViewById(R.id.imgState);		
		noteView = (TextView)view.findViewById(R.id.txtNote);
		view.setOnClickListener(this);
		view.setOnLongClickListener(this);
	}
	
	
	
	/**
	 * getView must have run first, because the views are looked up there. viewModel is
	 * dereferenced without a check, so it must not be null.
	 */
	public void bindPhrasebook(PhrasebookViewModel viewModel, Map<String, Product> available){		
		if (phrasebook != null)
			phrasebook.removeView(this);
		availableBooks = available;
		phrasebook = viewModel;	
		phrasebook.addView(this);
		nameView.setText(phrasebook.getPhraseBook().getName());
		// The placeholder is set before loadImage, so a reused row does not keep its previous
		// book's avatar while the new image loads.
		avatarView.setImageBitmap(ImageLoaderHelper.loadBitmapFromResource(R.drawable.ic_placeholder_phrasebook));
		phrasebook.loadImage();
		languagesView.setText(phrasebook.getDisplayText());
		
		// A match hides the note and empties its text. Otherwise the template string is filled
		// with the language's search text, built from the profile and web service.
		if (phrasebook.matchesSearch(webService.getShortName())){
			noteView.setText("");
			noteView.setVisibility(View.GONE);
		}
		else{
			noteView.setText(String.format(ProgramHelper.getString(R.string.note_translation_not_available), new LanguageItem(profile, webService, false).getSearchText()));
			noteView.setVisibility(View.VISIBLE);
		}
		
		updateDownloadState(phrasebook.getPhraseBook());
	}
	
	/**
	 * Downloaded means at least one product and every product id present as a key in
	 * availableBooks. For example, products [a, b] with keys {a} gives false at b, and an empty
	 * product list gives false.
	 */
	private void updateDownloadState(PhraseBook item){
		boolean isDownloaded = false;
		if (item.getProducts().size() > 0){
			isDownloaded = true;
			for (String productId : item.getProducts()){
				if (!availableBooks.containsKey(productId)){
					isDownloaded = false;
					break;
				}
			}
		}
		if (isDownloaded){
			stateView.setImageBitmap(ImageLoaderHelper.loadBitmapFromResource(R.drawable.ic_chat_pb_downloaded));
			stateView.setVisibility(View.VISIBLE);
		}
		else{
			stateView.setImageDrawable(null);
			stateView.setVisibility(View.GONE);
		}
	}


	/** INTERFACE IMPLEMENTATION	
	 */

	@Override
	public void showRemoteFile(RemoteFileArgs result) {
		// A download that did not complete leaves the current image as it is, normally the
		// placeholder set in bindPhrasebook.
		if (result.isDownloaded())
			ImageLoaderHelper.displayFile(result.getFile(), avatarView);
	}

	@Override
	public void showProgress() {
		ImageLoaderHelper.displayResource(R.drawable.ic_placeholder_phrasebook, avatarView);
	}


	/** CALLBACKS
	 */
	@Override
	public void onClick(View v) {
		if (v.getId() == view.getId() && listener != null)
			listener.onItemClick(phrasebook);
	}

	@Override
	public boolean onLongClick(View v) {
		// Returns true only when a listener took the long press. Otherwise the event stays
		// unconsumed and normal handling continues.
		if (v.getId() == view.getId() && listener != null){
			listener.onItemLongClick(phrasebook);
			return true;
		}
		return false;
	}
	
	public interface PhrasebookItemListener{
		void onItemClick(PhrasebookViewModel item);
		void onItemLongClick(PhrasebookViewModel item);
	}
}
