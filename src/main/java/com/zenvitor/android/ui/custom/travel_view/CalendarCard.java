/*
 * Draws the days of showDate's month in a seven-column grid, starting in the column of the month's
 * first weekday, and turns taps on today or later into range picks through onDayPicked. Every edit
 * goes straight into the caller's dates list and ends with updateTexts and invalidate, so the
 * texts, the delete buttons and the highlight follow it. The dialog's delete buttons reach
 * clearSide through listeners set in the constructor.
 */
package com.zenvitor.android.ui.custom.travel_view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenvitor.android.util.DateFormatter;
import com.zenvitor.travel.android.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

/**
 * One month of the date range picker, drawn as a grid of six weeks. Tapping days picks the start
 * and then the end of the range; days before today cannot be picked. The range lives in the dates
 * list shared with CalendarDialog: none, one date (start and end on the same day) or two
 * "yyyy-MM-dd" strings (start, end), an empty string standing for a side not chosen. The date
 * texts and their delete buttons follow the range.
 */
public class CalendarCard extends View {
	private static final int COLUMNS = 7;
	/**
	 * Six rows hold any month: a first day in the last column plus 31 days needs 37 of the 42
	 * cells.
	 */
	private static final int ROWS = 6;

	private final ArrayList<String> dates;
	private CalendarDate showDate;
	private TextView leftText;
	private TextView rightText;
	private TextView titleText;
	private ImageView leftDelete;
	private ImageView rightDelete;

	private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint selectPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private float cellWidth;
	private float cellHeight;

	public CalendarCard(Context context, CalendarDialog dialog, ArrayList<String> dates) {
		super(context);
		this.dates = dates;
		showDate = toCalendarDate(getStart());
		if (showDate == null)
			showDate = toCalendarDate(DateFormatter.getCurrentDate());
		showDate.day = 1;

		textPaint.setTextAlign(Paint.Align.CENTER);
		selectPaint.setColor(getResources().getColor(R.color.common_travel_color));

		dialog.setLeftDeleteListener(new CalendarDialog.LeftDeleteListener() {
			@Override
			public void onLeftDelete() {
				clearSide(0);
			}
		});
		dialog.setRightDeleteListener(new CalendarDialog.RightDeleteListener() {
			@Override
			public void onRightDelete() {
				clearSide(1);
			}
		});
	}

	public void setTextView(TextView leftText, TextView rightText, TextView titleText, ImageView leftDelete, ImageView rightDelete) {
		this.leftText = leftText;
		this.rightText = rightText;
		this.titleText = titleText;
		this.leftDelete = leftDelete;
		this.rightDelete = rightDelete;
		updateTexts();
	}

	/** The first day of the month shown. */
	public CalendarDate getSelectDate() {
		return showDate;
	}

	public ArrayList<String> getListDate() {
		// A copy, so callers cannot change the range behind the card.
		return new ArrayList<String>(dates);
	}

	/** Shows the next month. */
	public void rightSlide() {
		moveMonth(1);
	}

	/** Shows the previous month. */
	public void leftSlide() {
		moveMonth(-1);
	}

	private void moveMonth(int delta) {
		Calendar c = Calendar.getInstance();
		c.clear();
		// Calendar months start at 0 and out-of-range months roll over, so moving forward from
		// month 12 gives January of the next year.
		c.set(showDate.year, showDate.month - 1 + delta, 1);
		showDate = new CalendarDate(c.get(Calendar.YEAR), c.get(Calendar.MONTH) + 1, 1);
		if (titleText != null)
			titleText.setText(DateFormatter.formatTitleDate(format(showDate)));
		updateTexts();
		invalidate();
	}

	private String getStart() {
		return dates.size() > 0 ? dates.get(0) : "";
	}

	private String getEnd() {
		// A single date counts as both the start and the end.
		if (dates.size() == 1)
			return dates.get(0);
		return dates.size() > 1 ? dates.get(1) : "";
	}

	/** Empties the start (0) or the end (1) of the range. */
	private void clearSide(int side) {
		// One date is both sides, so clearing either side removes it.
		if (dates.size() == 1) {
			dates.clear();
		} else if (dates.size() > 1) {
			dates.set(side, "");
			if (isEmpty(dates.get(0)) && isEmpty(dates.get(1)))
				dates.clear();
		}
		updateTexts();
		invalidate();
	}

	private void onDayPicked(String day) {
		String start = getStart();
		String end = getEnd();
		boolean rangeDone = dates.size() > 1 && !isEmpty(start) && !isEmpty(end);
		// Dates compare as strings because the zero-padded yyyy-MM-dd form sorts in date order. A
		// tap restarts the range when there is no start, when the range is complete, or when the
		// tap comes before the start; otherwise, with start S chosen, tapping D gives [S, D], and
		// tapping S again gives [S, S].
		if (isEmpty(start) || rangeDone || day.compareTo(start) < 0) {
			// When only the end is set, a day on or before it fills the empty start instead of
			// restarting the range.
			if (dates.size() > 1 && isEmpty(start) && !isEmpty(end) && day.compareTo(end) <= 0) {
				dates.set(0, day);
			} else {
				dates.clear();
				dates.add(day);
			}
		} else {
			dates.clear();
			dates.add(start);
			dates.add(day);
		}
		updateTexts();
		invalidate();
	}

	private void updateTexts() {
		String start = getStart();
		String end = getEnd();
		if (leftText != null)
			leftText.setText(isEmpty(start) ? getResources().getString(R.string.no_sure) : start);
		if (rightText != null)
			rightText.setText(isEmpty(end) ? getResources().getString(R.string.no_sure) : end);
		if (leftDelete != null)
			leftDelete.setVisibility(isEmpty(start) ? View.INVISIBLE : View.VISIBLE);
		if (rightDelete != null)
			rightDelete.setVisibility(isEmpty(end) ? View.INVISIBLE : View.VISIBLE);
	}

	private int getFirstColumn() {
		Calendar c = Calendar.getInstance();
		c.clear();
		c.set(showDate.year, showDate.month - 1, 1);
		// Calendar.SUNDAY is 1, so this gives column 0 for Sunday through 6 for Saturday.
		return c.get(Calendar.DAY_OF_WEEK) - Calendar.SUNDAY;
	}

	private int getDaysInMonth() {
		Calendar c = Calendar.getInstance();
		c.clear();
		c.set(showDate.year, showDate.month - 1, 1);
		return c.getActualMaximum(Calendar.DAY_OF_MONTH);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		cellWidth = w / (float) COLUMNS;
		cellHeight = h / (float) ROWS;
		textPaint.setTextSize(Math.min(cellWidth, cellHeight) / 2.5f);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		String today = DateFormatter.getCurrentDate();
		String start = getStart();
		String end = getEnd();
		int first = getFirstColumn();
		int days = getDaysInMonth();
		float radius = Math.min(cellWidth, cellHeight) / 2.2f;
		for (int day = 1; day <= days; day++) {
			// If the first falls in column 3, day 10 lands in cell 12, which is column 5 of row 1.
			int cell = first + day - 1;
			float cx = (cell % COLUMNS + 0.5f) * cellWidth;
			float cy = (cell / COLUMNS + 0.5f) * cellHeight;
			String date = format(new CalendarDate(showDate.year, showDate.month, day));
			// Both ends are highlighted, and the days strictly between them only when both ends
			// are set.
			boolean selected = date.equals(start) || date.equals(end)
					|| (!isEmpty(start) && !isEmpty(end) && date.compareTo(start) > 0 && date.compareTo(end) < 0);
			if (selected) {
				canvas.drawCircle(cx, cy, radius, selectPaint);
				textPaint.setColor(0xFFFFFFFF);
			} else {
				// Days before today get their own text colour; onTouchEvent also refuses them.
				textPaint.setColor(date.compareTo(today) < 0 ? 0xFFBBBBBB : 0xFF464646);
			}
			// Shifting the baseline by half of descent plus ascent centres the digits vertically
			// on cy.
			canvas.drawText(String.valueOf(day), cx, cy - (textPaint.descent() + textPaint.ascent()) / 2, textPaint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Claiming ACTION_DOWN is what makes the view receive the matching ACTION_UP.
		if (event.getAction() == MotionEvent.ACTION_DOWN)
			return true;
		// Before onSizeChanged the cell sizes are 0, so taps are ignored rather than divided by
		// zero.
		if (event.getAction() == MotionEvent.ACTION_UP && cellWidth > 0 && cellHeight > 0) {
			int column = (int) (event.getX() / cellWidth);
			int row = (int) (event.getY() / cellHeight);
			// This is the inverse of the drawing layout: with first column 3, a tap in column 5 of
			// row 1 gives 7 + 5 - 3 + 1 = 10.
			int day = row * COLUMNS + column - getFirstColumn() + 1;
			// The column check drops a touch on the right edge itself, and the day range drops the
			// blank cells before the first day and after the last day.
			if (column < COLUMNS && day >= 1 && day <= getDaysInMonth()) {
				String date = format(new CalendarDate(showDate.year, showDate.month, day));
				if (date.compareTo(DateFormatter.getCurrentDate()) >= 0)
					onDayPicked(date);
			}
			return true;
		}
		return super.onTouchEvent(event);
	}

	private static boolean isEmpty(String value) {
		return value == null || value.length() == 0;
	}

	private static String format(CalendarDate date) {
		// Locale.US keeps the digits ASCII, so the strings compare in date order.
		return String.format(Locale.US, "%04d-%02d-%02d", date.year, date.month, date.day);
	}

	/** Reads a "yyyy-MM-dd" string; null when it is empty or not a date. */
	private static CalendarDate toCalendarDate(String value) {
		if (isEmpty(value))
			return null;
		String[] parts = value.split("-");
		if (parts.length != 3)
			return null;
		try {
			return new CalendarDate(Integer.parseInt(parts[0]), Integer.parseInt(parts[1]), Integer.parseInt(parts[2]));
		} catch (NumberFormatException e) {
			return null;
		}
	}
}
