/*
 * Backs a grid of profile images in which each ImageInfo from setItems becomes a GallerySource
 * tile, optionally followed by one add tile. getView builds a fresh ImageHolder per position; the
 * holder inflates its own view, binds the item, and either starts a download through the profile's
 * image source or shows a fixed drawable. A tap on a tile goes through handleItemClick to the
 * OnImageActionListener, while a tile's delete badge removes its item from the list directly. The
 * restricted flag, checked together with developer mode in AppConfig, decides both whether images
 * load and whether image taps are forwarded.
 */
package com.zenvitor.android.adapters;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.zenvitor.android.common.servers.central.FileImageListener;
import com.zenvitor.android.common.servers.central.remote_files.RemoteFileArgs;
import com.zenvitor.android.entities.profile.ProfileContext;
import com.zenvitor.android.help_classes.ImageInfo;
import com.zenvitor.android.help_classes.ImageLoaderHelper;
import com.zenvitor.android.help_classes.ImageSource;
import com.zenvitor.android.help_classes.ImageSource.ImageSourceType;
import com.zenvitor.android.help_classes.GallerySource;
import com.zenvitor.android.help_classes.ProfileImageSource;
import com.zenvitor.android.help_classes.ProgramHelper;
import com.zenvitor.android.help_classes.SystemAddSource;
import com.zenvitor.android.help_classes.config.AppConfig;
import com.zenvitor.android.messages.FileSource;
import com.zenvitor.android.messages.ImageFileSource;
import com.zenvitor.travel.android.R;

import java.util.ArrayList;
import java.util.List;

public class AdapterHostImages extends BaseAdapter {
	private final Context context;
	private final ProfileContext environment;
	/**
	 * Display order is gallery entries first, then at most one SYSTEM_ADD tile at the end;
	 * setItems and setAddButtonVisible are the only places that add that tile, and both append it
	 * last.
	 */
	private List<ImageSource> items = new ArrayList<ImageSource>();
	private OnImageActionListener listener;
	/**
	 * URL of the tile drawn as selected; it is matched by exact string comparison, and null means
	 * no tile is selected.
	 */
	private String selectedKey;
	private boolean addButtonVisible;
	private boolean restricted;

	public AdapterHostImages(Context context, ProfileContext environment) {
		this.context = context;
		this.environment = environment;
	}

	@Override
	public int getCount() {
		return items.size();
	}

	public void setSelectedKey(String selectedKey) {
		this.selectedKey = selectedKey;
		this.notifyDataSetChanged();
	}

	/**
	 * clear() also drops any add tile, and the tile is appended again only when addButtonVisible
	 * is set, so it stays last.
	 */
	public void setItems(List<ImageInfo> items) {
		this.items.clear();
		for (ImageInfo iteminfo : items)
			this.items.add(new GallerySource(iteminfo));
		if (addButtonVisible)
			this.items.add(new SystemAddSource());
		this.notifyDataSetChanged();
	}

	public void setListener(OnImageActionListener listener) {
		this.listener = listener;
	}

	public void setAddButtonVisible(boolean visible) {
		// The early return stops a second add tile from being appended when the button is already
		// shown; hiding removes only the first SYSTEM_ADD entry found.
		if (visible == addButtonVisible)
			return;

		addButtonVisible = visible;
		if (!addButtonVisible) {
			for (int i = 0; i < items.size(); i++) {
				if (items.get(i).getType() == ImageSourceType.SYSTEM_ADD) {
					items.remove(i);
					break;
				}

			}
		} else {
			items.add(new SystemAddSource());
		}

		this.notifyDataSetChanged();
	}

    @Override
	public Object getItem(int position) {
		return getItemAt(position);
	}

	public ImageSource getItemAt(int position) {
		// Positions at or past the end give null instead of throwing.
		return items.size() > position ? items.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ImageSource item = getItemAt(position);
		// A new holder and view are made on every call and convertView is ignored, so no row is
		// recycled and each view's click listener belongs to its own holder.
		ImageHolder holder = new ImageHolder(context);
		convertView = holder.getView();
		// The position is set before bind because bind overwrites it with -1 for the add tile.
		holder.setPosition(position);
		holder.bind(item);
        // Only AVATAR items can be highlighted, and only when their URL equals selectedKey; for
        // example, selectedKey "a.jpg" highlights the tile whose URL is "a.jpg" and clears every
        // other tile.
        if (selectedKey != null && item.getType() == ImageSourceType.AVATAR)
            holder.setSelected(((GallerySource)item).getItem().getUrl().compareTo(selectedKey) == 0);
        else
            holder.setSelected(false);

		return convertView;
	}

	/**
	 * The add tile always reaches onAddClick. Other images reach onImageClick only when
	 * developer mode is on or the adapter is not restricted.
	 */
	private void handleItemClick(ImageHolder holder) {
		if (holder.getItem().getType() == ImageSourceType.SYSTEM_ADD) {
			if (null != listener)
				listener.onAddClick();
		} else {
			if (null != listener
					&& (AppConfig.instance.getNetworkConfig()
							.isDeveloperMode() || !restricted)) {
				// The position passed on is the holder's list index from getView.
				listener.onImageClick(((GallerySource) holder.getItem())
						.getItem().getUrl(), holder.position);
			}
		}
	}

	/**
	 * Owns one tile's views and item; as a FileImageListener it receives the result of the
	 * download requested in updateView and swaps the placeholder for the file.
	 */
	private class ImageHolder extends FileImageListener implements
			View.OnClickListener {
		private final Context context;
		private View rootView;
		private ImageSource item;
		private ImageView imageView;
		private ImageView actionView;
		private ImageView selectionView;
		private int position;

		private ImageHolder(Context context) {
			this.context = context;
		}

		public void setPosition(int position) {
			this.position = position;
		}

		public void bind(ImageSource item) {
			this.item = item;
			updateView();
		}

		private void updateView() {
			if (item.getType() == ImageSourceType.SYSTEM_ADD) {
				// -1 marks the add tile as having no gallery index.
				this.position = -1;
				imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
				ImageLoaderHelper.displayResource(R.drawable.ic_plus_gray,
						imageView);
				actionView.setVisibility(View.GONE);

			} else {
				imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
				// Restricted outside developer mode shows the banned placeholder and never starts a
				// download.
				if (restricted
						&& !AppConfig.instance.getNetworkConfig().isDeveloperMode()) {
					ImageLoaderHelper
							.displayResource(
									R.drawable.ic_user_avatar_banned, imageView);

				} else {
					environment
							.getAppHelper()
							.getImageSource()
							.loadImage(
									((GallerySource) item).getItem().getUrl(),
									this);
				}

				// The delete badge appears on image tiles only while the add button is visible,
				// and this holder handles its taps in onClick.
				if (addButtonVisible) {
					actionView.setVisibility(View.VISIBLE);
					actionView.setOnClickListener(this);
					ImageLoaderHelper.displayResource(
						R.drawable.btn_delete_angle_normal, actionView);
				} else {
					actionView.setVisibility(View.GONE);
					actionView.setOnClickListener(null);
				}
			}
		}

		public ImageSource getItem() {
			return item;
		}

		public View getView() {
			// Inflates and wires the view only once; the adapter calls this before bind, and bind
			// needs imageView and actionView to exist.
			if (rootView == null) {
				LayoutInflater inflater = LayoutInflater.from(context);
				rootView = inflater.inflate(
						R.layout.layout_settings_profile_image, null);
				rootView.setTag(this);
				findViews();
				setupClicks();
			}
			return rootView;
		}

		private void findViews() {
			imageView = (ImageView) rootView.findViewById(R.id.imgProfile);
			actionView = (ImageView) rootView.findViewById(R.id.imgAction);
			selectionView = (ImageView) rootView.findViewById(R.id.imgSelection);
		}

		private void setupClicks() {
			rootView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					handleItemClick(ImageHolder.this);
				}
			});
		}

		@Override
		public void onClick(View view) {
			// addButtonVisible is checked again because it can change after the tile was bound.
			if (view.getId() == actionView.getId() && addButtonVisible) {
				removeItem(this);
			}

		}

		/**
		 * Does nothing while ProgramHelper.getProgramController() is null. When the removed image
		 * is the selected one, selection moves to the new first entry if more than one entry
		 * remains and that entry is a GallerySource. For example, removing A from [A selected, B,
		 * add] leaves [B, add] and sets selectedKey to B's URL. The listener is not told of the
		 * removal.
		 */
		private void removeItem(ImageHolder holder) {
			if (ProgramHelper.getProgramController() != null) {
				if (!TextUtils.isEmpty(selectedKey)
						&& selectedKey
								.compareTo(((GallerySource) holder.getItem())
										.getItem().getUrl()) == 0) {
					AdapterHostImages.this.items.remove(holder.getItem());
					if (AdapterHostImages.this.items.size() > 1
							&& AdapterHostImages.this.items.get(0) instanceof GallerySource)
						selectedKey = ((GallerySource) AdapterHostImages.this.items
								.get(0)).getItem().getUrl();
				} else {
					AdapterHostImages.this.items.remove(holder.getItem());
				}
				AdapterHostImages.this.notifyDataSetChanged();
			}
		}

        public void setSelected(boolean isSelected) {
            // Selected tiles get a green background and the selection overlay; others get a gray
            // background and no overlay.
            getView().setBackgroundColor(ProgramHelper.getColorCompat(isSelected ? com.zenvitor.android.common.R.color.lrp_green4 : com.zenvitor.android.common.R.color.lrp_gray7));
            if (isSelected)
                selectionView.setVisibility(View.VISIBLE);
            else
                selectionView.setVisibility(View.GONE);
        }

		@Override
		public void onStart() {
			// The placeholder portrait is shown while the download is pending.
			super.onStart();
			ImageLoaderHelper.displayResource(
					R.drawable.ic_head_portrait_placeholder_figure, imageView);
		}

		@Override
		public void onRemoteFile(RemoteFileArgs args) {
			super.onRemoteFile(args);
			// A result without a downloaded file falls back to the placeholder through onStart.
			if (args.isDownloaded())
				ImageLoaderHelper.displayFile(args.getFile(), imageView);
			else
				onStart();
		}
	}

	/**
	 * Builds a ProfileImageSource for each GALLERY entry and skips the add tile and any other
	 * type; getGalleryTargets builds the same list typed as ImageFileSource.
	 */
	public List<FileSource> getGalleryEntities() {
		List<FileSource> result = new ArrayList<FileSource>();
		for (ImageSource item : items) {
			if (item.getType() == ImageSourceType.GALLERY)
				result.add(new ProfileImageSource(environment,
						((GallerySource) item).getItem()));

		}
		return result;
	}

    public List<ImageInfo> getGalleryItems() {
        List<ImageInfo> result = new ArrayList<ImageInfo>();
        for (ImageSource item : items) {
            if (item.getType() == ImageSourceType.GALLERY)
                result.add(((GallerySource) item).getItem());
        }
        return result;
    }

    public int getGalleryCount() {
        int result = 0;
        for (ImageSource item : items) {
            if (item.getType() == ImageSourceType.GALLERY)
                ++result;
        }
        return result;
    }

	public List<ImageFileSource> getGalleryTargets() {
		List<ImageFileSource> result = new ArrayList<ImageFileSource>();
		for (ImageSource item : items) {
			if (item.getType() == ImageSourceType.GALLERY)
				result.add(new ProfileImageSource(environment,
						((GallerySource) item).getItem()));

		}
		return result;
	}

	/**
	 * onAddClick fires for the add tile; onImageClick receives the tapped image's URL and list
	 * index.
	 */
	public interface OnImageActionListener {
		public void onAddClick();

		public void onImageClick(String url, int position);
	}

}
