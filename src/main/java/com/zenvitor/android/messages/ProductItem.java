/*
 * Wraps a product for display and relays its progress, action changes and image loading to an
 * attached ProductViewer. The constructor registers this object on the product's action, and each
 * callback looks up the viewer through a soft reference, dropping the event when no viewer is
 * attached or it has been reclaimed. Several state queries call into the profile's installation
 * manager.
 */
package com.zenvitor.android.messages;

import com.zenvitor.android.common.entities.products.IProduct;
import com.zenvitor.android.common.installation.EProductAction;
import com.zenvitor.android.common.models.IProductProgressListener;
import com.zenvitor.android.common.servers.central.FileImageListener;
import com.zenvitor.android.common.servers.central.remote_files.RemoteFileArgs;
import com.zenvitor.android.common.servers.central.remote_files.RemoteImageArgs;
import com.zenvitor.android.controller.ProfileHolder;
import com.zenvitor.android.entities.profile.ProfileContext;
import com.zenvitor.android.help_classes.AppLogger;
import com.zenvitor.android.servers.chat.CommentServerListener;

import java.lang.ref.SoftReference;

public class ProductItem extends ProfileHolder implements IProductProgressListener {

	/**
	 * Soft reference so the item does not keep a detached viewer alive; setView replaces it and
	 * clearView empties it only for the same viewer.
	 */
	private SoftReference<ProductViewer> view = new SoftReference<>(null);
	private final IProduct product;
	
	public ProductItem(ProfileContext profile, IProduct product) {
		super(profile);
		this.product = product;
		// Registered in the constructor, so progress and action callbacks can arrive before any
		// viewer is set; they are then dropped.
		this.product.getAction().addListener(this);
	}
	
	public void setView(ProductViewer view){
		this.view = new SoftReference<>(view);
	}
	
	public void clearView(ProductViewer view){
		if (view.equals(this.view.get()))
			this.view = new SoftReference<>(null);		
	}

	protected ProductViewer getView() {
		return this.view.get();		
	}
	
	/**
	 * One listener is shared by all image requests: after the base handling it forwards only
	 * downloaded results and start notices to the current viewer.
	 */
	private FileImageListener imageListener = new FileImageListener() {
        @Override
        public void onRemoteFile(RemoteFileArgs args) {
            super.onRemoteFile(args);
            if (args.isDownloaded()) {
                CommentServerListener viewer = getView();
                if (viewer != null)
                    viewer.onRemoteFile(args);
            }
        }

        @Override
        public void onStart() {
            super.onStart();
            CommentServerListener viewer = getView();
            if (viewer != null)
                viewer.onStart();
        }
    };

	public void loadImage(){
		try {
			String imageUrl = product.getLanguage();
			getProfile2().getServerClient().getImageListeners().request(new RemoteImageArgs(getProfile2().getRegistry().getFullUrl(imageUrl)), imageListener);
		} catch (Exception e) {
			AppLogger.logUntaggedError(e);
			imageListener.onStart();
		}
	}
	
	public String getImageUrl(){
		return product.getDescription();
	}
	
	public boolean isInstallable(){
		// The installation manager is consulted only for ids of zero or below; a positive id
		// returns false without calling it.
		return product.getId() <= 0 ? getProfile2().getIoHelper().getInstallationManager().install(product, true) : false;
	}
	
	public boolean isRemovable(){
		return product.getId() <= 0 ? getProfile2().getIoHelper().getInstallationManager().pause(product) : false;
	}

	public boolean isStored(){
		return getProfile2().getIoHelper().getInstallationManager().uninstall(product);
	}
	
	@Override
	public void onProgress(int min, int max) {
		ProductViewer view = getView();
		if (view != null)
			view.onProgress(min, max);
	}

	@Override
	public void onActionChanged(EProductAction action) {
		ProductViewer view = getView();
		if (view != null)
			view.onActionChanged(action);		
	}

	public long getSize() {
		return product.getTimestamp();
	}

	public int getRating() {
		return product.getOrder();
	}

	public int getState() {
		
		return product.getAction().getState();
	}

	public EProductAction getAction() {
		
		EProductAction action = product.getAction().getCurrentAction();
		// No pending action plus a positive id is reported as INSTALLED: NONE with id 42 gives
		// INSTALLED, while NONE with id 0 stays NONE.
		if (action == EProductAction.NONE && product.getId() > 0)
			return EProductAction.INSTALLED;
		else
			return action;
	}

	public int getProductId() {
		
		return product.getId();
	}

}
