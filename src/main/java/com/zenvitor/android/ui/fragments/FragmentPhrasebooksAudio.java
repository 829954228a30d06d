/*
 * Shows a list of audio phrasebook products loaded from the central server. getView builds the
 * layout once, wires the header, back button and adapter, and starts a load behind a progress
 * dialog. When the server reports products, contactsListener rebuilds the rows as an intro text,
 * one row per product and a closing border. onResume reloads only while the last load returned no
 * products, and the listener is registered with the server from onResume until onPause.
 */
package com.zenvitor.android.ui.fragments;

import android.content.Context;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.TextView;

import com.zenvitor.android.adapters.AdapterAdvanced;
import com.zenvitor.android.common.help_classes.FontHelper;
import com.zenvitor.android.common.help_classes.IEventListener;
import com.zenvitor.android.common.models.AdvancedModelBorder;
import com.zenvitor.android.common.models.AdvancedModelInfo;
import com.zenvitor.android.common.models.IModelPrototype;
import com.zenvitor.android.common.ui.dialogs.DialogContainer;
import com.zenvitor.android.common.ui.interfaces.IFragmentBaseExtended;
import com.zenvitor.android.controllers.BorderController;
import com.zenvitor.android.controllers.InfoListController;
import com.zenvitor.android.controllers.ProductItemController;
import com.zenvitor.android.entities.EntityTypes;
import com.zenvitor.android.globle.AppUtils;
import com.zenvitor.android.messages.ItemHolderModel;
import com.zenvitor.android.messages.ProductItem;
import com.zenvitor.android.help_classes.ProgramHelper;
import com.zenvitor.android.servers.central.ProductListListener;
import com.zenvitor.android.ui.custom.ListViewPullToRefresh;
import com.zenvitor.travel.android.R;

import java.util.ArrayList;
import java.util.List;

public class FragmentPhrasebooksAudio extends HPFragment implements View.OnClickListener, IFragmentBaseExtended {
	/**
	 * Keys under which setupAdapter registers one controller per row kind; showPhrasebooks builds
	 * its rows from these same prototypes.
	 */
	private final AdvancedModelBorder borderModel = new AdvancedModelBorder(0);
	private final AdvancedModelInfo infoModel = new AdvancedModelInfo(1);
	private final ItemHolderModel itemModel = new ItemHolderModel(2);
	private LayoutInflater inflater;
	private View rootView;
	private Context context;
	private DialogContainer progressDialog;
	private AdapterAdvanced adapter;
	private View backButton;
	/**
	 * Set by showPhrasebooks to whether the last load returned at least one product; onResume
	 * reloads while this is false.
	 */
	private boolean hasItems;
	private ViewStub progressStub;
	private ListViewPullToRefresh listView;
	private IEventListener listener;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		this.inflater = inflater;
		this.context = inflater.getContext();
		// getView builds the layout only on its first call, so a recreated view reuses the same
		// rootView, list and adapter.
		return getView();
	}
	
	@Override
	public View getView() {
		// rootView is assigned before bindViews and setupHeader, which call getView again; without
		// that order those calls would inflate again.
		if (rootView == null) {
			this.rootView = inflater.inflate(R.layout.fragment_phrasebooks_audio, null);
			bindViews();
			setupHeader();
			// The first load starts as soon as the view is built, before onResume runs.
			onLoading(true);
		}
		return this.rootView;
	}
	
	private void onLoading(boolean nativeProfiles) {
		// Each call replaces the stored dialog; showPhrasebooks and onResume dismiss whichever was
		// shown last.
		progressDialog = AppUtils.showProgressDialog(getActivity());
		getProfile().getCentralServer().load(contactsListener, nativeProfiles);
	}

	private void bindViews() {
		backButton = getView().findViewById(R.id.btnBack);
		listView = (ListViewPullToRefresh)getView().findViewById(R.id.listProfiles);
		progressStub = (ViewStub) getView().findViewById(R.id.viewStubProgressInProcess);
	}
	
	private void setupHeader() {
		TextView txtHeader = (TextView)getView().findViewById(R.id.txtHeader);
		txtHeader.setText(ProgramHelper.getContextString(R.string.phrase_books_audio));
		backButton.setOnClickListener(this);
		// The adapter needs listView, so bindViews must run before setupHeader.
		setupAdapter();
	}
	
	private void setupAdapter() {
		adapter = new AdapterAdvanced(getActivity());
		adapter.registerController(borderModel, new BorderController(context));
		adapter.registerController(infoModel, new InfoListController(context));
		adapter.registerController(itemModel, new ProductItemController(context).setProfile(getProfile()));
		listView.setAdapter(adapter);
	}
	
	/**
	 * Passed to every load and also registered in onResume, so any product list the server
	 * delivers while the screen is resumed rebuilds the rows.
	 */
	private final ProductListListener contactsListener = new ProductListListener() {
		@Override
		public void onProductsLoaded(List<ProductItem> items) {
			super.onProductsLoaded(items);
			showPhrasebooks(items);
		}
	};

	@Override
	public void onClick(View view) {
		// Only the back button is handled; it reports event 0 with no data, and does nothing until
		// a listener is set.
		if (view.getId() == backButton.getId() && listener != null) {
			listener.onEvent(this, 0, null);
		} 
	}
	
	@Override
	public boolean onKeyEvent(int keyCode, KeyEvent event) {
		return false;
	}

	@Override
	public void setData(Object data) { }
	
	@Override
	public void setEventListener(IEventListener listener) {
		this.listener = listener;
	}

	@Override
	public int getFragmentType() {
		return EntityTypes.NavigationTab.PHRASE_BOOK_AUDIO.getValue();
	}
	
	private void showPhrasebooks(List<ProductItem> items) {
		// Rows are rebuilt from scratch: the intro text first, then the products, then the border.
		// For example, 3 products give 5 rows.
		adapter.clearItems();
		List<IModelPrototype> models = new ArrayList<IModelPrototype>();
		models.add(infoModel.setText(ProgramHelper.getContextString(R.string.about_phrasebook_audio)).setCentered(true).setTextSize(16).setFont(FontHelper.EFont.ROBOTO_LIGHT));
		// This counts products, not rows; an empty result still yields the intro and border rows
		// but leaves hasItems false.
		hasItems = items.size() > 0;
		for(ProductItem item : items)
			models.add(itemModel.withItem(item));
		models.add(borderModel.newItem());
		adapter.setItems(models);
		progressDialog.dismiss();
		// Scrolls back to the first row after every rebuild.
		if (adapter.getCount() > 0)
			listView.setSelection(0);
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Closes a dialog left from an earlier load before onLoading may open a new one.
		if (progressDialog != null) {
			progressDialog.dismiss();
		}
		if (!hasItems)
			onLoading(true);
		getProfile().getCentralServer().addListener(contactsListener);
	}
	
	@Override
	public void onPause() {
		super.onPause();
		getProfile().getCentralServer().removeListener(contactsListener);
	}

}
