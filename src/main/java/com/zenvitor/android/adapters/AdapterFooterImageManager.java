/*
 * Holds the images for a footer strip and renders each as a new LocalImageItem, passing item taps
 * and action taps to an OnFooterImageListener with the item's position. The adapter is the
 * listener of every item it creates and only relays these events; it does not add or remove images
 * in response.
 */
package com.zenvitor.android.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.zenvitor.android.controllers.LocalImageItem;
import com.zenvitor.android.help_classes.FileImageSource;

import java.util.ArrayList;
import java.util.List;

public class AdapterFooterImageManager extends BaseAdapter implements LocalImageItem.LocalImageListener {
	public interface OnFooterImageListener {
		void onImageAdded(int position);
		void onImageRemoved(int position);
	}

	private final Context context;
    /**
     * Final and filled by copying, so later changes to a list passed to setImages or addImages do
     * not show here.
     */
    private final List<FileImageSource> images;
	private OnFooterImageListener listener;
    /**
     * Starts at 0, so the first image is drawn selected until this is set.
     */
    private int selectedPosition;

	@Override
	public Object getItem(int position)
    {
        return getImageAt(position);
    }

	public AdapterFooterImageManager(Context context) {
		this.context = context;
        images = new ArrayList<FileImageSource>();
	}
	
	public void setListener(OnFooterImageListener listener) {
		this.listener = listener;
	}
	
	public void setImages(List<FileImageSource> images) {
		this.images.clear();
		this.images.addAll(images);
		notifyDataSetChanged();
	}

	public void addImages(List<FileImageSource> images){
		this.images.addAll(images);
		notifyDataSetChanged();
	}

    public void addImage(FileImageSource image) {
        this.images.add(image);
        notifyDataSetChanged();
    }

	public void removeImageAt(int position) {
		// An index at or past the end removes nothing but still triggers a redraw.
		if (this.images.size() > position)
            this.images.remove(position);
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return this.images.size();
	}

    public FileImageSource getImageAt(int position) {
        return this.images.size() > position ? this.images.get(position) : null;
    }
	
	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
        FileImageSource image = getImageAt(position);
		// A new LocalImageItem is built on every call; the recycled view is not used.
		LocalImageItem imageItem = new LocalImageItem(context, image);
        imageItem.setPosition(position);
        imageItem.setListener(this);
        imageItem.setSelected(position == selectedPosition);
		return imageItem.getView();
	}	

	@Override
	public void onItemClick(LocalImageItem item) {
		// An item tap is reported as onImageAdded with its position.
		if (listener != null)
			listener.onImageAdded(item.getPosition());
	}
	
	@Override
	public void onActionClick(LocalImageItem item) {
		// An action tap is reported as onImageRemoved; removing the image is left to the listener.
		if (listener != null)
			listener.onImageRemoved(item.getPosition());
	}

    /**
     * Does not notify, so the highlight moves on the next redraw.
     */
    public void setSelectedPosition(int position) {
        this.selectedPosition = position;
    }
}
