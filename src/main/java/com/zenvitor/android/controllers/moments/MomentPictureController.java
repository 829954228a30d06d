/*
 * Shows one picture cell: it attaches itself as the IImageView of an image presenter, asks for a
 * load only for NONE or NORMAL styles, and displays the downloaded file scaled to the size given
 * by setSize, or a placeholder on failure. Taps are enabled only once a file is shown and are
 * passed to a PictureClickListener with the item as an ImageFileSource.
 */
package com.zenvitor.android.controllers.moments;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.zenvitor.android.common.servers.central.remote_files.RemoteFileArgs;
import com.zenvitor.android.help_classes.ImageLoaderHelper;
import com.zenvitor.android.messages.ImageFileSource;
import com.zenvitor.android.messages.MessageStatus;
import com.zenvitor.android.module.moments.playback.IImagePresenter;
import com.zenvitor.android.module.moments.playback.IImageView;
import com.zenvitor.android.servers.chat.InputController;
import com.zenvitor.travel.android.R;

public class MomentPictureController extends MomentItemController<IImagePresenter<IImageView>> implements View.OnClickListener, IImageView {

	private ImageView imageView;
	/**
	 * Display size for the image; setSize must run before the file arrives, which is why the grid
	 * calls it before setItem.
	 */
	private int width;
	private int height;
	private PictureClickListener clickListener;
	
	public interface PictureClickListener {
		void onImageClick(ImageFileSource message);
	}
	
	public MomentPictureController(Context context, InputController servers) {
		super(context, servers, R.layout.control_message_picture_grid);
		findViews();
		initListeners();
	}
	
	public void setClickListener(PictureClickListener clickListener){
		this.clickListener = clickListener;
	}
	
	public void setSize(int width, int height){
		this.width = width;
		this.height = height;
	}
	
	private void initListeners(){

	}

	private void findViews(){
		imageView = (ImageView)getView().findViewById(R.id.img);
		imageView.setOnLongClickListener(this);
	}
	
	@Override
	public boolean shouldUpdate(IImagePresenter<IImageView> oldItem, IImagePresenter<IImageView> newItem){
		super.shouldUpdate(oldItem, newItem);
    	// Detaching keeps the old presenter from calling back into this cell once it holds another
    	// item.
    	if (oldItem != null)
    		oldItem.detach(this);
    	return true;
	}

	@Override
	protected void bindItem(IImagePresenter<IImageView> value) {
		value.attach(this);
		// Taps stay off until onFileReady shows a real image.
		imageView.setOnClickListener(null);
		MessageStatus messageStatus = value.getStyle();
        // Other styles start no load, and the cell keeps whatever it showed before.
        if (messageStatus == MessageStatus.NONE || messageStatus == MessageStatus.NORMAL)
        	value.startLoad();
	}

	@Override
	public void onFileReady(RemoteFileArgs args) {
		if (args.isDownloaded()){
			imageView.setOnClickListener(this);
			ImageLoaderHelper.displayFileSized(args.getFile(), imageView, width, height);
		}
		else{
			// A finished but failed download shows the placeholder and keeps the cell untappable.
			imageView.setOnClickListener(null);
			onError();
		}
	}
	
	@Override
	public void onError() {
		ImageLoaderHelper.displayResourceSized(R.drawable.ic_moments_placeholder_figure, imageView, width, height);
	}

    @Override
    public void onClick(View view){
    	int id = view.getId();
    	// Only taps on the image are passed on, and only when a listener is set; the item must
    	// also be an ImageFileSource for the cast to succeed.
    	if (imageView.getId() == id)
    		if (clickListener != null)
    			clickListener.onImageClick((ImageFileSource)getItem());
    }
}
