/*
 * Backs a list of contact rows, each a UserItem wrapping a LocationDescription, and can hand the
 * contacts back as plain LocationDescription objects. Each row is built once by an inner
 * ConnectionHolder, which is stored as the view's tag and rebound to a new item on every getView
 * call. The holder registers itself as a listener on the item it shows and unregisters from the
 * previous one, so onBitmapLoaded callbacks reach the row now showing that item. In edit mode each
 * row's delete button removes its item, unless only one item remains.
 */
package com.zenvitor.android.adapters;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.zenvitor.android.controllers.ContactIconListener;
import com.zenvitor.android.entities.profile.ProfileContext;
import com.zenvitor.android.help_classes.LocationDescription;
import com.zenvitor.android.help_classes.ProgramHelper;
import com.zenvitor.android.messages.UserItem;
import com.zenvitor.travel.android.R;

import java.util.ArrayList;
import java.util.List;

public class AdapterConnections extends BaseAdapter {

	private List<UserItem> items = new ArrayList<UserItem>();

    @Override
	public Object getItem(int i) {
		// Delegates to getConnectionAt, so an index at or past the end yields null instead of
		// throwing.
		return getConnectionAt(i);
	}

	private Context context;
	private LayoutInflater inflater;
	
	/**
	 * editMode is final, so initViews decides once per row whether the delete button gets a click
	 * handler or is hidden.
	 */
	public AdapterConnections(Context context, boolean editMode) {
		this.context = context;
		inflater = LayoutInflater.from(this.context);
		this.editMode = editMode;
	}
	
	public AdapterConnections(Context context) {
		this(context, false);
	}
	
	public void addItem(UserItem connection) {
		items.add(connection);
		notifyDataSetChanged();
	}
	
	private void removeItem(UserItem connection) {
		items.remove(connection);
		notifyDataSetChanged();
	}
	
	/**
	 * Builds a new list on each call, in display order.
	 */
	public List<LocationDescription> getConnections() {
		List<LocationDescription> list = new ArrayList<LocationDescription>(items.size());
		for(UserItem connection : items)
			list.add(connection.getContact());
		return list;
	}
	
	/**
	 * Replaces the whole list with freshly wrapped items; holders keep listening on the old
	 * UserItem objects until the next getView rebinds them.
	 */
	public void setConnections(ProfileContext environment, List<LocationDescription> value) {
		List<UserItem> list = new ArrayList<UserItem>(value.size());
		for(LocationDescription contact : value)
			list.add(new UserItem(environment, contact));
		items = list;
		notifyDataSetChanged();
	}
	
	@Override
	public int getCount() {
		return items.size();
	}
	
	public UserItem getConnectionAt(int pos) {
		// Returns null when pos is at or past the end of the list.
		return items.size() > pos ? items.get(pos) : null;
	}
	
	@Override
	public long getItemId(int pos) {
		return pos;
	}

	@Override
	public View getView(int pos, View view, ViewGroup container) {
		UserItem item = getConnectionAt(pos);
		ConnectionHolder holder = null;
		// A null view means no row to recycle: a new holder builds the row and stores itself as
		// the tag. Otherwise the tagged holder is reused, and its listener moves to the new item
		// in bind.
		if (view == null) {
			holder = new ConnectionHolder();
			view = holder.createView();
			view.setTag(holder);
		} else
			holder = ((ConnectionHolder) view.getTag());

		holder.bind(item);
		return view;
	}

	/**
	 * Matches by isSameAs rather than equality, and copies into the first match in place so
	 * holders already listening on that object stay registered; if nothing matches, value is
	 * appended at the end.
	 */
	public void updateItem(UserItem value) {
		for(UserItem connection : items) {
			if (connection.isSameAs(value)) {
				connection.copyFrom(value);
				notifyDataSetChanged();
				return;
			}
		}
		

		items.add(value);
		notifyDataSetChanged();
	}

	private final boolean editMode;
	
	public class ConnectionHolder implements View.OnClickListener, ContactIconListener {
		private View rowView;
		/**
		 * The item currently shown; bind uses it to detach this holder before switching items.
		 */
		private UserItem connection;
		
		private TextView valueText;
		private TextView rightText;
		private ImageView imageView;
		private View deleteButton;
		
		public View createView() {
			// The row is inflated once per holder, and later calls return the same view.
			if (rowView == null) {
				rowView = inflater.inflate(R.layout.layout_settings_value_connection, null);
				initViews();
			}
			return rowView;
		}

		public UserItem getConnection() {
			return connection;
		}
		
		public void bind(UserItem connection) {
			// Detaching first keeps a recycled holder from getting image callbacks for an item it
			// no longer shows.
			if (this.connection != null)
				this.connection.removeListener(this);
			this.connection = connection;
			this.connection.addListener(this);
			imageView.setImageDrawable(this.connection.getImage());
			valueText.setText(connection.getName());
			rightText.setText(connection.getDetail());
		}

		private void initViews() {
			View child = rowView.findViewById(R.id.valueLeft); 
			imageView = (ImageView) child.findViewById(R.id.imgValue);
			valueText = (TextView) child.findViewById(R.id.txtValue);
			
			rightText = (TextView) rowView.findViewById(R.id.txtValueRight);

			deleteButton = rowView.findViewById(R.id.btnDelete);
			if (editMode)
				deleteButton.setOnClickListener(this);
			else
				deleteButton.setVisibility(View.GONE);
		}

		@Override
		public void onClick(View v) {
			// Only the delete button is given this listener, and then only in edit mode.
			if (v.getId() == deleteButton.getId()) {
				// Keeps at least one entry: with a count of 1 a toast is shown and nothing is
				// removed.
				if (getCount() == 1)
					Toast.makeText(context, ProgramHelper.getString(R.string.you_cant_remove_last_item), Toast.LENGTH_SHORT).show();
				else
					removeItem(connection);
			}
		}

		@Override
		public void onBitmapLoaded(BitmapDrawable bitmap) {
			// Null bitmaps are ignored, so the image set from getImage stays in place.
			if (bitmap != null)
				imageView.setImageDrawable(bitmap);
		}
	}

}
