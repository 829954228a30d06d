/*
 * Shows a profile's avatars as image tiles, with an add tile after them while edit mode is on.
 * Each row is built by an inner holder. The holder inflates its own layout, loads the avatar image
 * as a remote-file listener and sends taps back to the adapter's click methods, which forward them
 * to the Callback. The selection is kept as a URL in selectedUrl and painted on each row. Unless
 * developer mode is on, the restricted flag hides avatar images and blocks the avatar-open
 * callbacks. Rows rebuilt after a data change read editMode and the item count again.
 */
package com.zenvitor.android.adapters;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.Toast;

import com.zenvitor.android.common.servers.central.FileImageListener;
import com.zenvitor.android.common.servers.central.remote_files.RemoteFileArgs;
import com.zenvitor.android.common.ui.dialogs.Dialogs;
import com.zenvitor.android.entities.profile.ProfileContext;
import com.zenvitor.android.help_classes.AvatarSource;
import com.zenvitor.android.help_classes.GallerySource;
import com.zenvitor.android.help_classes.ImageInfo;
import com.zenvitor.android.help_classes.ImageLoaderHelper;
import com.zenvitor.android.help_classes.ImageSource;
import com.zenvitor.android.help_classes.ImageSource.ImageSourceType;
import com.zenvitor.android.help_classes.ProfileImageSource;
import com.zenvitor.android.help_classes.ProgramHelper;
import com.zenvitor.android.help_classes.SystemAddSource;
import com.zenvitor.android.help_classes.config.AppConfig;
import com.zenvitor.android.messages.FileSource;
import com.zenvitor.android.messages.ImageFileSource;
import com.zenvitor.travel.android.R;

import java.util.ArrayList;
import java.util.List;

public class AdapterProfileImages extends BaseAdapter{
	@Override
	public Object getItem(int position) {
		return getItemAt(position);
	}

	/**
	 * Receives the adapter's user actions; isSelectable decides whether clicks in edit mode may
	 * change the selection.
	 */
	public	interface	Callback {
		void	onAddClick();
		void	onEditAvatar(String url);
		void	onAvatarClick(String url, int position);
		boolean	isSelectable();
	}
	
	private final Context context;
	private List<ImageSource> items = new ArrayList<ImageSource>();
	private boolean editMode;
	private Callback callback;
	/**
	 * URL of the selected avatar, compared for string equality with each avatar's URL when rows
	 * are drawn.
	 */
	private String selectedUrl;
	private final ProfileContext environment;
	private boolean restricted;
	
	public AdapterProfileImages(Context ctx, ProfileContext env) {
		context = ctx;
		environment = env;
	}
	
	public int getCount() {
		return items.size();
	}

	public	String	getSelectedUrl() {
		return selectedUrl;
	}
	
	public	void	setSelectedUrl(String url) {
		this.selectedUrl = url;
		notifyDataSetChanged();
	}
	
	/**
	 * Replaces all tiles with the given avatars in order; in edit mode the add tile is appended
	 * after them.
	 */
	public	void	setAvatars(List<ImageInfo> avatars) {
		items.clear();
		for (ImageInfo img : avatars)
			items.add(new AvatarSource(img));
		if (editMode)
			items.add(new SystemAddSource());
		
		notifyDataSetChanged();
	}
	
	public	void	setCallback(Callback callback) {
		this.callback = callback;
	}
	
	/**
	 * Turning edit mode off removes the first add tile found, and turning it on appends one.
	 * Passing the current mode does nothing, so a second add tile is never appended this way.
	 */
	public	void	setEditMode(boolean editMode) {
		if (editMode != this.editMode) {
			this.editMode = editMode;
			if (!this.editMode) {
				for (int i = 0; i < items.size(); i++)
					if (items.get(i).getType() == ImageSourceType.SYSTEM_ADD) {
						items.remove(i);
						break;
					}
				
				notifyDataSetChanged();
			}else {
				items.add(new SystemAddSource());
				notifyDataSetChanged();
			}
		}
	}
	
	public ImageSource getItemAt(int position) {
		// A position past the end gives null instead of throwing.
		return (items.size() > position) ? items.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final ImageSource item = getItemAt(position);
		ImageHolder holder = new ImageHolder(context);
		final View rootView = holder.getView();
		holder.setPosition(position);
		holder.bind(item);
		// A row is marked only when it is an avatar whose URL equals selectedUrl; with no
		// selection, every row is cleared.
		if (selectedUrl != null && item.getType() == ImageSourceType.AVATAR) {
			holder.setSelected(((AvatarSource)item).getItem().getUrl().compareTo(selectedUrl) == 0);
		}else {
			holder.setSelected(false);
		}
		return rootView;
	}
	
	/**
	 * The add tile always goes to onAddClick. Outside edit mode, an avatar opens through
	 * onAvatarClick unless the adapter is restricted; developer mode lifts that restriction.
	 * In edit mode a click selects the avatar if the callback allows it.
	 */
	private void onItemClick(final ImageHolder holder) {
		if (holder.getItem().getType() == ImageSourceType.SYSTEM_ADD) {
			if (callback != null)
				callback.onAddClick();
			return;
		}else if (!this.editMode) {
			if (callback != null && (AppConfig.instance.getNetworkConfig().isDeveloperMode() || !restricted))
				callback.onAvatarClick(((AvatarSource)holder.getItem()).getItem().getUrl(), holder.position);
		}else {
			if (callback != null && callback.isSelectable()) {
				selectedUrl = ((AvatarSource)holder.getItem()).getItem().getUrl();
				
				// Repaints the visible rows directly instead of calling notifyDataSetChanged. A
				// child is marked when its holder's position equals the clicked holder's position.
				ViewParent	_parent = holder.getView().getParent();
				if (_parent != null) {
					ViewGroup parent = (ViewGroup) _parent;
					for (int i = 0; i < parent.getChildCount(); i++) {
						Object tag = parent.getChildAt(i).getTag();
						if (tag instanceof ImageHolder) {
							ImageHolder h = (ImageHolder)tag;
							h.setSelected(h.position == holder.position);
						}
					}
				}
			}
		}
	}
	
	/**
	 * A long press opens an avatar only in edit mode, under the same restriction rule that a plain
	 * click follows outside edit mode.
	 */
	private void onItemLongClick(final ImageHolder holder) {
		if (!editMode)
			return;
		
		if (callback != null && holder.getItem().getType() == ImageSourceType.AVATAR && (AppConfig.instance.getNetworkConfig().isDeveloperMode() || !restricted))
			callback.onAvatarClick(((AvatarSource)holder.getItem()).getItem().getUrl(), holder.position);
	}
	
	/**
	 * In edit mode the list holds the avatars plus the add tile, so a size of 2 means one avatar
	 * is left and it cannot be removed. With more items, removal waits for the user to confirm in
	 * a dialog, and no dialog is shown when there is no current activity.
	 */
	private	void	onRemoveClick(final ImageHolder holder) {
		if (!editMode)
			return;
		
		if (items.size() == 2) {
			Toast.makeText(context, ProgramHelper.getString(R.string.you_cant_remove_last_item), Toast.LENGTH_SHORT).show();
		}else if (items.size() > 2) {
			Activity objActivity = ProgramHelper.getProgramController().getActivity();
			if (objActivity != null)
				Dialogs.showDialog(objActivity, null, ProgramHelper.getString(R.string.delete_avatar_confirmation),
						ProgramHelper.getString(R.string.yes), new DialogInterface.OnClickListener() {
		                    @Override
		                    public void onClick(DialogInterface dialog, int which) {
		                    	// If the removed avatar was selected, the selection moves to the
		                    	// first item. That item is still an avatar, because the add tile
		                    	// sits at the end and at least two items remain.
		                    	if (!TextUtils.isEmpty(selectedUrl) && selectedUrl.compareTo(((AvatarSource)holder.getItem()).getItem().getUrl()) == 0) {
			    					items.remove(holder.getItem());
			    					selectedUrl = ((AvatarSource)items.get(0)).getItem().getUrl();
		                    	}else {
		                    		items.remove(holder.getItem());
		                    	}

	                    		notifyDataSetChanged();
		                    }
		                }, ProgramHelper.getString(R.string.no), null, null, null);
		}
	}
	
	/**
	 * Editing is offered only when a single avatar remains, which is two items counting the add
	 * tile; the holder's avatar URL is passed on.
	 */
	private	void	onEditClick(final ImageHolder holder) {
		if (!editMode)
			return;
		
		if (items.size() == 2 && callback != null)
			callback.onEditAvatar(((AvatarSource)holder.getItem()).getItem().getUrl());
	}

	/**
	 * Binds one tile and handles clicks on its action icon. As a FileImageListener it also
	 * receives the avatar download's progress for its profile image.
	 */
	private class	ImageHolder extends FileImageListener implements OnClickListener{
		private View rootView;
		private ImageSource item;
		private final Context context;

		private ImageView profileImage;
		private ImageView actionImage;
		private ImageView selectionImage;
		/**
		 * Adapter position of this tile, used to match rows in the selection repaint.
		 */
		private int	position;
		
		private ImageHolder(Context ctx) {
			this.context = ctx;
		}
		
		public	void	setPosition(int	position) {
			this.position = position;
		}

		public void bind(ImageSource item) {
			this.item = item;
			updateViews();
		}
		
		private void updateViews() {	
			if (item.getType() == ImageSourceType.SYSTEM_ADD) {
				// -1 keeps the add tile from ever matching the clicked position in the selection loop of
				// onItemClick.
				position = -1;
				profileImage.setScaleType(ScaleType.CENTER_INSIDE);
				ImageLoaderHelper.displayResource(R.drawable.ic_plus_gray, profileImage);
				actionImage.setVisibility(View.GONE);
			}else {
				profileImage.setScaleType(ScaleType.CENTER_CROP);
				// Restricted profiles show the banned placeholder instead of loading the image,
				// unless developer mode is on.
				if (!restricted || AppConfig.instance.getNetworkConfig().isDeveloperMode())
					environment.getAppHelper().getImageLoader().loadImage(((AvatarSource)item).getItem().getUrl(), this);
				else
					ImageLoaderHelper.displayResource(R.drawable.ic_user_avatar_banned, profileImage);

				// The action icon shows edit when one avatar remains and delete otherwise, which
				// matches how onClick dispatches.
				if (AdapterProfileImages.this.editMode) {
					actionImage.setVisibility(View.VISIBLE);
					actionImage.setOnClickListener(this);
					if (getCount() == 2) {
						ImageLoaderHelper.displayResource(R.drawable.btn_edit_angle_normal, actionImage);
					}else {
						ImageLoaderHelper.displayResource(R.drawable.btn_delete_angle_normal, actionImage);
					}
				}else {
					actionImage.setVisibility(View.GONE);
					actionImage.setOnClickListener(null);
				}
			}
		}

		public ImageSource getItem() {
			return item;
		}

		/**
		 * Inflates on the first call and tags the root with this holder, which the selection
		 * repaint in onItemClick reads back. This must run before bind, because bind uses the
		 * image views that findViews sets.
		 */
		public View getView() {
			if (rootView == null) {
				rootView = LayoutInflater.from(context).inflate(R.layout.layout_settings_profile_image, null);
				rootView.setTag(this);
				
				findViews();
				setListeners();
			}

			return rootView;
		}
		
		private void findViews() {
			profileImage = (ImageView) rootView.findViewById(R.id.imgProfile);
			actionImage = (ImageView) rootView.findViewById(R.id.imgAction);
			selectionImage = (ImageView) rootView.findViewById(R.id.imgSelection);
		}
		
		private	void	setListeners() {
			rootView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View view) {
					AdapterProfileImages.this.onItemClick(ImageHolder.this);
				}
			});

			// The long-click listener is attached only if edit mode is on when the view is first
			// inflated.
			if (editMode) {
				rootView.setOnLongClickListener(new OnLongClickListener() {
					@Override
					public boolean onLongClick(View view) {
						AdapterProfileImages.this.onItemLongClick(ImageHolder.this);
						return true;
					}
				});
			}
		}

		@Override
		public void onClick(View view) {
			// Only the action icon reacts, and only in edit mode: more than two items means
			// delete, otherwise edit.
			if (view.getId() == actionImage.getId() && editMode) {
				if (getCount() > 2) {
					onRemoveClick(this);
				}else {
					onEditClick(this);
				}
			}
			
		}
		
		/**
		 * Switches between the selected and unselected background colors and shows or hides the
		 * selection marker; calling getView makes sure the views exist.
		 */
		public	void	setSelected(boolean selected) {
			getView().setBackgroundColor(ProgramHelper.getColor(selected ? com.zenvitor.android.common.R.color.lrp_green4
					: com.zenvitor.android.common.R.color.lrp_gray7));
			if (selected) {
				selectionImage.setVisibility(View.VISIBLE);
			}else {
				selectionImage.setVisibility(View.GONE);
			}
		}

		@Override
		public void onStart() {
			super.onStart();
			ImageLoaderHelper.displayResource(R.drawable.ic_head_portrait_placeholder_figure, profileImage);
		}

		@Override
		public void onRemoteFile(RemoteFileArgs args) {
			super.onRemoteFile(args);
			if (args.isDownloaded())
				ImageLoaderHelper.displayFile(args.getFile(), profileImage);
			else
				onStart();
		}
	}

	/**
	 * Collects the avatar infos in display order and skips the add tile.
	 */
	public List<ImageInfo> getAvatars() {
        List<ImageInfo> avatars = new ArrayList<ImageInfo>();
        for (ImageSource item : items) {
            if (item.getType() == ImageSourceType.AVATAR) {
                avatars.add(((AvatarSource) item).getItem());
            }
        }
        return avatars;
	}

	public	int		getAvatarCount() {
		int count = 0;
		for (ImageSource item : items)
			count = item.getType() == ImageSourceType.AVATAR ? count + 1 : count;
		
		return count;
	}

    /**
     * Wraps each avatar as a ProfileImageSource bound to the profile environment.
     */
    public List<FileSource> getAvatarItems() {
        List<FileSource> avatars = new ArrayList<FileSource>();
        for (ImageSource item : items) {
            if (item.getType() == ImageSourceType.AVATAR) {
                avatars.add(new ProfileImageSource(environment, ((AvatarSource) item).getItem()));
            }
        }
        return avatars;
    }

    /**
     * Wraps entries the same way as getAvatarItems, but only those of gallery type.
     */
    public List<ImageFileSource> getGalleryItems() {
        List<ImageFileSource> files = new ArrayList<ImageFileSource>();
        for (ImageSource item : items) {
            if (item.getType() == ImageSourceType.GALLERY) {
                files.add(new ProfileImageSource(environment, ((GallerySource) item).getItem()));
            }
        }
        return files;
    }

	/**
	 * Only stores the flag. Rows drawn from now on apply it, and no refresh is started here.
	 */
	public void setRestricted(boolean restricted) {
		this.restricted = restricted;
	}
}
