/*
 * Renders one phrasebook category row and builds its sub-items lazily as nested controllers inside
 * a LinearLayout. getView inflates the layout once and wires the header click. bind fills in the
 * name and icon, clears the sub-panel and re-applies the category's stored expanded flag without
 * animation. setExpanded creates a child controller for each sub-item, choosing category or phrase
 * by type, only when the panel is empty, then shows or hides the panel and swaps the arrow. Nested
 * categories and phrase events report to the same listener, and toggleExpanded and isExpanded
 * reach the children through the view tags set in getView.
 */
package com.zenvitor.android.controllers;

import android.animation.AnimatorSet;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenvitor.android.common.entities.phrasebook.CategoryItemBase;
import com.zenvitor.android.common.entities.phrasebook.EPhraseBookContentOrder;
import com.zenvitor.android.common.help_classes.animation.AnimationHelper;
import com.zenvitor.android.common.ui.controls.HudRootView;
import com.zenvitor.android.entities.phrasebook.PhraseCategory;
import com.zenvitor.android.entities.phrasebook.SpannedPhrase;
import com.zenvitor.android.help_classes.ImageLoaderHelper;
import com.zenvitor.android.help_classes.config.AppConfig;
import com.zenvitor.travel.android.R;

import java.util.List;
import java.util.Locale;

/**
 * A row for one category. Views exist only after getView, so getView must run before bind or
 * setExpanded.
 */
public class CategoryItemController extends PhraseBookItemController implements View.OnClickListener {

	private TextView nameText;
	private View topPanel;
	private ImageView expandImage;
	private ImageView categoryImage;
	private LinearLayout subItemsPanel;
	/**
	 * The bound model, which also stores the expanded flag, so the state survives rebinding the
	 * row.
	 */
	private PhraseCategory categoryItem;
	/**
	 * Stored only so addChildItem can pass these values on to each child controller it creates.
	 */
	private boolean expanded;
	private List<EPhraseBookContentOrder> contentOrder;
	
	private final CategoryItemListener listener;
	
	private final int expandDuration = 150;
	private final int collapseDuration = 150;
	private Context context;
	
	/**
	 * The index given to bind, reported back unchanged through onCategoryToggled.
	 */
	private int position;
	
	public CategoryItemController(Context context, HudRootView headerView, CategoryItemListener listener){
		super(headerView);
		this.context = context;
		this.listener = listener;
	}
	
	private View rootView;
	@Override
	public View getView(){
		// Inflates once per controller. The tag lets a parent category find this controller again
		// from its child view.
		if (rootView == null){
			rootView = LayoutInflater.from(context).inflate(R.layout.control_internalcategoryitem, null);
			rootView.setTag(this);
			findViews();
			bindClickListeners();
		}
		return rootView;
	}
	
	@Override
	public void toggleExpanded(){
		// Leaves this row's own panel as it is and forwards to the children already created; a
		// category never expanded has none, so nothing happens.
		for (int i = 0; i < subItemsPanel.getChildCount(); i++){
			PhraseBookItemController subItem = (PhraseBookItemController)subItemsPanel.getChildAt(i).getTag();
			subItem.toggleExpanded();
		}
	}
	
	@Override
	public boolean isExpanded(){
		// True as soon as any child reports true; false when the panel has no children.
		boolean expanded = false;
		for (int i = 0; i < subItemsPanel.getChildCount(); i++){
			PhraseBookItemController subItem = (PhraseBookItemController)subItemsPanel.getChildAt(i).getTag();
			expanded = subItem.isExpanded();
			if (expanded){
				break;
			}
		}
		return expanded;
	}
	
	@Override
	public void setContentOrder(boolean expanded, List<EPhraseBookContentOrder> contentOrder) {
		// Must be called before bind, because children created during bind or setExpanded receive
		// these values at creation.
		this.expanded = expanded;
		this.contentOrder = contentOrder;
	}
	
	private void findViews(){
		expandImage = (ImageView)rootView.findViewById(R.id.imgExpandCollapse);
		categoryImage = (ImageView)rootView.findViewById(R.id.imgCategory);
		this.nameText = (TextView) rootView.findViewById(R.id.txtName);
		this.topPanel = rootView.findViewById(R.id.pnlTop);
		this.subItemsPanel = (LinearLayout) rootView.findViewById(R.id.pnlCategorySubItems);
	}

	private void bindClickListeners(){
		this.topPanel.setOnClickListener(this);
	}
	
	@Override
	public void bind(CategoryItemBase item, int position){
		this.categoryItem = (PhraseCategory) item;
		
		String name = categoryItem.getText();
		String adjustedName = null;
		if (AppConfig.instance.getNetworkConfig().isDeveloperMode()){
			// In developer mode the name gains the sub-item count, e.g. "Food [12]".
			// Locale.ENGLISH keeps the digits ASCII.
			adjustedName = String.format(Locale.ENGLISH, "%s [%d]", name, categoryItem.getSubItems().size());
		}else{
			adjustedName = name;
		}
		
		Bitmap bitmap = this.categoryItem.getBitmap();
		this.categoryImage.setImageBitmap(bitmap);
		// The icon takes no space when the category has no bitmap.
		this.categoryImage.setVisibility(bitmap == null ? View.GONE : View.VISIBLE);
		
		this.nameText.setText(adjustedName);
		// Drops children left from a previously bound category when the row is reused, so
		// setExpanded rebuilds them for this item.
		this.subItemsPanel.removeAllViews();
		
		this.position = position;
		// Restores the saved state without animation, since this is a bind and not a user click.
		setExpanded(this.categoryItem.expanded, false);
	}
	
	public void setExpanded(boolean expanded, boolean animate){
		// Written first because onClick reads the flag from the model right after this call.
		categoryItem.expanded = expanded;
		if (expanded){
			// Children are built once per bind. Collapsing only hides the panel and keeps them.
			if (this.subItemsPanel.getChildCount() == 0){
				for (CategoryItemBase subItem : this.categoryItem.getSubItems()){
					// Each sub-item gets the parent category's context before its controller binds
					// it.
					subItem.setContext(this.categoryItem.getContext());
					addChildItem(subItem);
				}
			}
			
			if (animate){
				///// Swap arrow icon
				AnimatorSet arrowFadeOut = AnimationHelper.createFadeOutAnimator(this.expandImage, new AnimationHelper.IAnimationListener() {
					@Override
					public void onAnimationFinished() {
						// Posted so the icon swap runs on the view's thread after the fade-out
						// ends. Fade-out 75 ms plus fade-in 75 ms matches the 150 ms panel
						// animation.
						expandImage.post(new Runnable() {
							@Override
							public void run() {
								expandImage.setImageBitmap(ImageLoaderHelper.loadBitmapFromResource(R.drawable.ic_free_chat_arrow_up));

								AnimatorSet fadeIn = AnimationHelper.createFadeInAnimator(expandImage, null);
								fadeIn.setDuration(75);
								fadeIn.start();
							}
						});
					}
				});
				arrowFadeOut.setDuration(75);
				arrowFadeOut.start();
				///// End swap arrow icon
				
				///// Expand sub items panel
				AnimationHelper.expand(this.subItemsPanel, 150);
				///// End expand sub items panel
			}else{
				expandImage.setImageBitmap(ImageLoaderHelper.loadBitmapFromResource(R.drawable.ic_free_chat_arrow_up));
				this.subItemsPanel.setVisibility(View.VISIBLE);
			}
		}else{
			if (animate){
				///// Swap arrow icon
				AnimatorSet arrowFadeOut = AnimationHelper.createFadeOutAnimator(this.expandImage, new AnimationHelper.IAnimationListener() {
					@Override
					public void onAnimationFinished() {
						expandImage.post(new Runnable() {
							@Override
							public void run() {
								expandImage.setImageBitmap(ImageLoaderHelper.loadBitmapFromResource(R.drawable.ic_free_chat_arrow_down));

								AnimatorSet fadeIn = AnimationHelper.createFadeInAnimator(expandImage, null);
								fadeIn.setDuration(75);
								fadeIn.start();
							}
						});
					}
				});
				arrowFadeOut.setDuration(75);
				arrowFadeOut.start();
				///// End swap arrow icon

				///// Collapse sub items panel
				AnimationHelper.collapse(this.subItemsPanel, 150);
				///// End collapse sub items panel
			}else{
				expandImage.setImageBitmap(ImageLoaderHelper.loadBitmapFromResource(R.drawable.ic_free_chat_arrow_down));
				this.subItemsPanel.setVisibility(View.GONE);
			}
		}
	}
	
	private void addChildItem(CategoryItemBase item){
		PhraseBookItemController itemController = null;
		if (item.getItemType() == CategoryItemBase.ECategoryItemType.CATEGORY){
			// A nested category shares this listener, so its toggles and phrase events go straight
			// to the top-level listener.
			itemController = new CategoryItemController(this.context, headerView, this.listener);
		}else if (item.getItemType() == CategoryItemBase.ECategoryItemType.PHRASE){
			// Phrase callbacks are forwarded to this listener, and dropped when it is null.
			itemController = new PhraseItemController(this.context, headerView, new PhraseItemController.PhraseItemListener() {
				
				@Override
				public void onPhraseSelected(SpannedPhrase phrase) {
					if (listener != null){
						listener.onPhraseSelected(phrase);
					}
				}
				
				@Override
				public void onPhraseStateChanged(boolean selected) {
					if (listener != null){
						listener.onPhraseStateChanged(selected);
					}
				}

				@Override
				public void onChildrenChanged() {
					if (listener != null){
						listener.onChildrenChanged();
					}
				}
			});
		}
		// The view is added first, then order is set, then bind runs. Every child is bound with
		// position 0.
		subItemsPanel.addView(itemController.getView());
		itemController.setContentOrder(expanded, contentOrder);
		itemController.bind(item, 0);
	}
	
	@Override
	public void onClick(View v) {
		if (v.getId() == topPanel.getId()){
			// The direction comes from the panel's current visibility, not from the model flag.
			if (this.subItemsPanel.getVisibility() == View.VISIBLE){
				setExpanded(false, true);
			}else{
				setExpanded(true, true);
			}
			if (listener != null){
				// Reports the state that setExpanded has just written into the model.
				listener.onCategoryToggled(this.categoryItem.expanded, this.position);
			}
		}
	}
	
	public interface CategoryItemListener {
		void onCategoryToggled(boolean expanded, int index);
		void onChildrenChanged();
		void onPhraseSelected(SpannedPhrase phrase);
		void onPhraseStateChanged(boolean checked);
	}
}
