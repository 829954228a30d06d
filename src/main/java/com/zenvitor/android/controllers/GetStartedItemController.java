/*
 * Renders a chat group header card from a ChatGroupHeaderModel. The constructor inflates the
 * layout, caches its three text views, applies the model's gravity to the note and registers
 * itself as a global layout listener. Text is set later, on the first layout pass where the root
 * view has a nonzero width, because the line count can only be checked once the views are
 * measured. Each text gets style-tag spans and then emoticon spans, is parsed as HTML and is
 * capped at two lines.
 */
package com.zenvitor.android.controllers;

import android.content.Context;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.TextView;

import com.zenvitor.android.common.help_classes.spannable.ImageTextSpanCreator;
import com.zenvitor.android.common.help_classes.spannable.StyleSpanCreator;
import com.zenvitor.android.common.help_classes.spannable.TextFormatter;
import com.zenvitor.android.common.ui.controls.ControlTextView;
import com.zenvitor.android.help_classes.EmoticonHolder;
import com.zenvitor.android.messages.ChatGroupHeaderModel;
import com.zenvitor.travel.android.R;

public class GetStartedItemController implements ViewTreeObserver.OnGlobalLayoutListener {
	private final static CharSequence NEWLINE = "\n";
	private final static CharSequence SPACE = " ";
	private final View _view;
	private final ChatGroupHeaderModel _model;
	private final Context _context;
	private ControlTextView _headerFirst, _headerSecond, _note;
	private final StyleSpanCreator _styleCreator;
	private final ImageTextSpanCreator _spanCreatorEmoticon;
	
	public View getView() {
		return _view;
	}
	
	public GetStartedItemController(Context context, ChatGroupHeaderModel model) {
		_styleCreator = new StyleSpanCreator();
		_spanCreatorEmoticon = new ImageTextSpanCreator(EmoticonHolder.INSTANCE);
		
		_model = model;
		_context = context;
		_view = LayoutInflater.from(_context).inflate(R.layout.layout_get_started_item, null);
		_view.getViewTreeObserver().addOnGlobalLayoutListener(this);
		findViews();
		applyGravity();
	}
	
	private void findViews() {
		_headerFirst = (ControlTextView)_view.findViewById(R.id.txtHeader_first);
		_headerSecond = (ControlTextView)_view.findViewById(R.id.txtHeader_second);
		_note = (ControlTextView)_view.findViewById(R.id.txtNote);
	}
	
	private void applyGravity() {
		_note.setGravity(_model.getGravity());
	}
	
	@Override
	public void onGlobalLayout() {
		// Layout passes with zero width are skipped and the listener stays registered, so filling
		// waits until the view has really been measured.
		if (_view.getWidth() != 0) {
			fillLimitedText(_headerFirst, _model.getFirstHeader(), 2);
			fillLimitedText(_headerSecond, _model.getSecondHeader(), 2);
			fillLimitedText(_note, _model.getNote(), 2);
			// Removing the listener after the first fill sets the text once; later layout passes
			// leave it alone.
			_view.getViewTreeObserver().removeOnGlobalLayoutListener(this);
		}
	}
	
	private void fillLimitedText(TextView view, String text, int maxLines) {
		view.setMaxLines(maxLines + 1); // если текст не влезает, то он будет больше чем на одну строку
		view.setText(Html.fromHtml(formatText(text).toString()));
		view.invalidate();
		// The limit was raised to maxLines + 1 so overflow shows up. With maxLines 2 the limit is
		// 3, so a text needing three lines reports 3 and is rebuilt with every newline replaced by
		// a space, which packs it into fewer lines.
		if (view.getLineCount() > maxLines) {
			view.setText(Html.fromHtml(formatText(text.replace(NEWLINE, SPACE)).toString()));
			view.invalidate();
		}
		// The real limit is restored after the check, so anything still longer than two lines is
		// cut off by the TextView.
		view.setMaxLines(maxLines);
	}
	
	private CharSequence formatText(String text) {
		SpannableStringBuilder ssb = new SpannableStringBuilder(text);
		// Style tags are replaced first, then emoticon patterns. fillLimitedText calls toString()
		// on the result before passing it to Html.fromHtml.
		ssb = TextFormatter.replaceWithSpans(ssb, StyleSpanCreator.tagPattern, _styleCreator);
		TextFormatter.replaceWithSpans(ssb, ImageTextSpanCreator.smileyPattern, _spanCreatorEmoticon);
		return ssb;
	}	
}
