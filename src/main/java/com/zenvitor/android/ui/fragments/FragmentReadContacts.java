/*
 * Contacts screen with a header and back button that starts a phone contacts load each time its
 * view is created. The load runs as a ContactsLoadTask on the shared executor, and its result goes
 * to onContactsLoaded, which only calls the task's own onPostExecute. The back button sends event
 * 0 to the listener given by setEventListener, and getFragmentType reports the READ_CONTACTS
 * page's ordinal.
 */
package com.zenvitor.android.ui.fragments;

import android.content.Context;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zenvitor.android.common.help_classes.IEventListener;
import com.zenvitor.android.common.ui.interfaces.IFragmentBaseExtended;
import com.zenvitor.android.help_classes.ProgramHelper;
import com.zenvitor.android.servers.ThreadPools;
import com.zenvitor.android.tasks.ContactsLoadTask;
import com.zenvitor.android.ui.activities.ActivityReadContacts;
import com.zenvitor.travel.android.R;

public class FragmentReadContacts extends HPFragment implements View.OnClickListener, IFragmentBaseExtended {

	private LayoutInflater inflater;
	private Context context;
	private View backButton;
	private IEventListener listener;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		this.inflater = inflater;
		this.context = inflater.getContext();
		return this.inflater.inflate(R.layout.fragment_read_contacts, null);
	}
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// bindViews must run first, because setupHeader attaches the click handler to backButton.
		bindViews();
		setupHeader();
		// load phone contacts
		new ContactsLoadTask() {
			@Override
			protected void onPostExecute(ContactsLoadTask.ContactList contactList) {
				onContactsLoaded(contactList);
			}
			
			protected void onContactsLoaded(ContactsLoadTask.ContactList contactList) {
				// The result goes only to ContactsLoadTask's own onPostExecute; nothing in this
				// fragment uses the list.
				super.onPostExecute(contactList);
			}
		}.executeOnExecutor(ThreadPools.EXECUTOR, new ContactsLoadTask.ContactsParams[0]);
	}
	
	private void bindViews() {
		backButton = getView().findViewById(R.id.btnBack);
	}
	
	private void setupHeader() {
		TextView txtHeader = (TextView)getView().findViewById(R.id.txtHeader);
		txtHeader.setText(ProgramHelper.getContextString(R.string.contacts));
		backButton.setOnClickListener(this);
	}
	
	@Override
	public void onClick(View view) {
		// Clicks are ignored until a listener is set.
		if (view.getId() == backButton.getId() && listener != null) {
			listener.onEvent(this, 0, null);
		}
	}
	
	@Override
	public boolean onKeyEvent(int keyCode, KeyEvent event) {
		return false;
	}
	
	@Override
	public void setData(Object data) {
		
	}

	@Override
	public void setEventListener(IEventListener listener) {
		this.listener = listener;
	}

	@Override
	public int getFragmentType() {
		// This is an ordinal, so reordering ReadContactsPage changes the reported type.
		return ActivityReadContacts.ReadContactsPage.READ_CONTACTS.ordinal();
	}
	
}
