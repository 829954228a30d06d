/*
 * Builds the panel where the player picks a difficulty level and a question count before a game.
 * getView inflates the layout once, creates one LevelItem per difficulty and sets up the seek bar;
 * getQuestionCount needs that to have happened. The level tiles follow one selection rule, kept by
 * updateLevelSelection: the chosen level is selected and every other one is deselected. Each tile
 * draws its stars from bitmaps it caches behind soft references.
 */
package com.zenvitor.android.controllers;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.zenvitor.android.common.help_classes.ImageHelper;
import com.zenvitor.android.entities.EntityTypes.PhraseDifficulty;
import com.zenvitor.android.help_classes.ProgramHelper;
import com.zenvitor.travel.android.R;

import java.lang.ref.SoftReference;
import java.util.HashMap;
import java.util.Map;

public class StartGameParamsView implements SeekBar.OnSeekBarChangeListener {

	private Context context;
	private TextView progressText;
	private SeekBar seekBar;
	private View rootView;
	/**
	 * Upper bound for both the seek bar and the starting count.
	 */
	private int maxQuestions;
	private HashMap<PhraseDifficulty, LevelItem> levelItems;
	
	public StartGameParamsView(Context context, int maxQuestions) {
		this.context = context;
		this.maxQuestions = maxQuestions;
		this.levelItems = new HashMap<PhraseDifficulty, StartGameParamsView.LevelItem>(); 
	}
	
	public View getView() {
		if (rootView == null) {
			rootView = LayoutInflater.from(context).inflate(R.layout.layout_startgameparams, null);
			initViews();
			bindSeekBar();
		}
		return rootView;
	}
	
	private void initViews() {
		progressText = (TextView) rootView.findViewById(R.id.txtSeekProgress);
		seekBar = (SeekBar) rootView.findViewById(R.id.seekBarQuestionsCount);
		levelItems.put(PhraseDifficulty.EASY, new LevelItem(rootView.findViewById(R.id.itemEasy), PhraseDifficulty.EASY));
		levelItems.put(PhraseDifficulty.MEDIUM, new LevelItem(rootView.findViewById(R.id.itemMedium), PhraseDifficulty.MEDIUM));
		levelItems.put(PhraseDifficulty.HARD, new LevelItem(rootView.findViewById(R.id.itemHard), PhraseDifficulty.HARD));
	}
	
	/**
	 * Max is set before the listener and the starting progress, so the starting count is clamped
	 * and onProgressChanged fills the label. EASY starts selected.
	 */
	private void bindSeekBar() {
		seekBar.setMax(maxQuestions);
		seekBar.setOnSeekBarChangeListener(this);
		updateLevelSelection(PhraseDifficulty.EASY);
		setQuestionCount(5);
	}
	
	/**
	 * Clamps to maxQuestions; with maxQuestions 3, a requested 5 becomes 3.
	 */
	private void setQuestionCount(int count) {
		int q = count > maxQuestions ? maxQuestions : count; 
		seekBar.setProgress(q);
	}
	
	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		// Keeps a minimum of 2 questions: a lower value is pushed back to 2, and the callback that
		// follows updates the label, so the text never shows 0 or 1.
		if (progress < 2) {
			seekBar.setProgress(2);
			return;
		}
		progressText.setText(String.valueOf(progress));
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
	}
	
	/**
	 * At most one tile is selected at a time, so the unordered HashMap walk still gives one
	 * answer. EASY is the fallback, which is also what callers get before getView.
	 */
	public PhraseDifficulty getSelectedLevel() {
		for (Map.Entry<PhraseDifficulty, LevelItem> e : levelItems.entrySet()) {
			if (e.getValue().isSelected())
				return e.getKey();
		}
		return PhraseDifficulty.EASY;
	}
	
	public int getQuestionCount() {
		return seekBar.getProgress();
	}
	
	/**
	 * One difficulty tile: a title and a row of 1 to 3 stars, restyled when its selection changes.
	 */
	private class LevelItem implements View.OnClickListener {
		private final View itemView;
		private final PhraseDifficulty level;
		private TextView titleText;
		private LinearLayout starsLayout;
		private boolean selected;
		private SoftReference<Bitmap> selectedStar;
		private SoftReference<Bitmap> dimmedStar;
		
		public LevelItem(View itemView, PhraseDifficulty level) {
			this.itemView = itemView;
			this.level = level;
			initViews();
		}
		
		private void initViews() {
			itemView.setOnClickListener(this);
			titleText = (TextView) itemView.findViewById(R.id.txt);
			starsLayout = (LinearLayout) itemView.findViewById(R.id.btn);

			// d is the star count: 1 for EASY, 2 for MEDIUM, 3 for HARD.
			int d = 0;
			switch (this.level) {
			case EASY:
				titleText.setText(ProgramHelper.getString(R.string.easy));
				d = 1;
				break;
			case HARD:
				titleText.setText(ProgramHelper.getString(R.string.hard));
				d = 3;
				break;
			case MEDIUM:
				titleText.setText(ProgramHelper.getString(R.string.medium));
				d = 2;
				break;
			default:
				break;
			}
			
			int starSize = context.getResources().getDimensionPixelSize(com.zenvitor.android.common.R.dimen.img6);
			LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(starSize, starSize);
			for (int i = 0; i < d; ++i) {
				ImageView view = new ImageView(context);
				view.setScaleType(ImageView.ScaleType.FIT_CENTER);
				starsLayout.addView(view, p);
			}
			// selected is set to true first so that setSelected(false) gets past its no-change
			// guard and paints the unselected look on the new tile.
			selected = true;
			setSelected(false);
		}
		
		@Override
		public void onClick(View v) {
			// Clicking the tile that is already selected does nothing; otherwise every tile is
			// updated so that only this one stays selected.
			if (!selected)
				selectLevel(level);
		}
		
		private void setSelected(boolean selected) {
			// Returning early on an unchanged state avoids reloading the background and star
			// bitmaps.
			if (this.selected == selected) return;
			this.selected = selected;
			starsLayout.setBackgroundResource(getBackgroundRes(this.selected));
			titleText.setTextColor(ProgramHelper.getColor(this.selected ? R.color.lrp_black1 : R.color.lrp_gray3));
			for (int i = 0; i < starsLayout.getChildCount(); ++i) {
				ImageView view = (ImageView) starsLayout.getChildAt(i);
				view.setImageBitmap(getStarBitmap(this.selected));
			}
		}
		
		private int getBackgroundRes(boolean selected) {
			switch (this.level) {
			case MEDIUM:
				return selected ? R.drawable.btn_blue : R.drawable.btn_blue_disabled;
			case HARD:
				return selected ? R.drawable.btn_violet : R.drawable.btn_violet_disabled;
			default:
				// EASY, and any other level, use the green pair.
				return selected ? R.drawable.btn_chat_green2 : com.zenvitor.android.common.R.drawable.btn_green_disabled;
			}
		}
		
		/**
		 * Decodes the white star once for each look and keeps it behind a SoftReference; if the
		 * garbage collector has cleared it, it is decoded and processed again. Selected stars get
		 * the yellow tint at alpha 255, and dimmed stars get alpha 127 applied to the white
		 * source.
		 */
		private Bitmap getStarBitmap(boolean selected) {
			Bitmap b;
			if (selected) {
				if (selectedStar == null || selectedStar.get() == null) {
					Bitmap src = BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_game_difficulty_star_white);
					selectedStar = new SoftReference<Bitmap>(ImageHelper.applyColorTint(ProgramHelper.getColor(com.zenvitor.android.common.R.color.lrp_yellow5), 255, src));
				}
				b = selectedStar.get();
			}else{
				if (dimmedStar == null || dimmedStar.get() == null) {
					Bitmap src = BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_game_difficulty_star_white);
					dimmedStar = new SoftReference<Bitmap>(ImageHelper.applyAlpha(127, src));
				}
				b = dimmedStar.get();
			}
			return b;
		}
		
		public boolean isSelected() {
			return selected;
		}
	}
	
	private void selectLevel(PhraseDifficulty mode) {
		updateLevelSelection(mode);
	}
	
	private void updateLevelSelection(PhraseDifficulty level) {
		for (Map.Entry<PhraseDifficulty, LevelItem> e : levelItems.entrySet()) {
			e.getValue().setSelected(level == e.getKey());
		}
	}
}
