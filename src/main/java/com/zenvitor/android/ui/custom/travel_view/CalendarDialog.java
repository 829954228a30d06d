/*
 * Shows a dialog in which the user picks a travel date range on a pager of three CalendarCard
 * views. The constructor rewrites the caller's date list in place: normalizeDates reformats a
 * start and end pair, and validateDates moves dates that lie before today up to today or drops
 * them. The result is copied into dates, and onCreate builds the cards from it. On each page
 * change the slide direction is worked out first, then the card for that position is asked to
 * slide right or left. OK hands the current card's chosen dates to the DateSelectListener, runs
 * the cancel listener and dismisses.
 */
package com.zenvitor.android.ui.custom.travel_view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenvitor.android.util.DateFormatter;
import com.zenvitor.android.util.DateHelper;
import com.zenvitor.travel.android.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class CalendarDialog extends Dialog implements android.view.View.OnClickListener {
    private Context context;
    /**
     * Working copy of the checked date strings; it is handed to every card and read by
     * updateDateTexts.
     */
    ArrayList<String> dates = new ArrayList<>();
    /**
     * Snapshot of dates, used to restore it after each card is built.
     */
    ArrayList<String> savedDates = new ArrayList<>();
    private ViewPager viewPager;
    private CalendarCard[] cards;
    private CalendarCard currentCard;
    private TextView leftTextView;
    private TextView rightTextView;
    private TextView titleTextView;
    private ImageView leftImage;
    private ImageView rightImage;
    private Button okButton;
    private Button cancelButton;
    private ArrayPagerAdapter pagerAdapter;
    private DateSelectListener dateListener;
    private CancelListener cancelListener;
    private ArrayList<String> resultDates;
    private RightDeleteListener rightDeleteListener;
    private LeftDeleteListener leftDeleteListener;
    private ImageView leftDeleteImage;
    private ImageView rightDeleteImage;
    /**
     * Set by updateSlideDirection and reset to NO_SILDE once updateCalendar has used it.
     */
    private SlideDirection slideDirection = SlideDirection.NO_SILDE;
    /**
     * Last pager position seen; it starts at 0 to match setCurrentItem(0) in initPager.
     */
    private int currentPage = 0;

    
    public CalendarDialog(Context context, int theme, List<String> dateStrings) {
        super(context, theme);
        this.context = context;
        // normalizeDates and validateDates both change the caller's list in place, so a two-item
        // list must support clear and add; that is also why the return value of normalizeDates is
        // not needed.
        normalizeDates(dateStrings);
        validateDates(dateStrings);
        dates.clear();
        dates.addAll(dateStrings);
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        initViews();
    }

    private void initViews() {
        View view = LayoutInflater.from(context).inflate(R.layout.layout_dialog,
                null);

        setContentView(view);
        leftTextView = (TextView) view.findViewById(R.id.tv_left);
        rightTextView = (TextView) view.findViewById(R.id.tv_right);
        titleTextView = (TextView) view.findViewById(R.id.tv_title);
        rightImage = (ImageView) view.findViewById(R.id.iv_right);
        leftImage = (ImageView) view.findViewById(R.id.iv_left);
        leftDeleteImage = (ImageView) view.findViewById(R.id.iv_left_dele);
        rightDeleteImage = (ImageView) view.findViewById(R.id.iv_right_dele);
        okButton = (Button)findViewById(R.id.btn_travel_ok);
        cancelButton = (Button)findViewById(R.id.btn_travel_cancel);
        leftImage.setOnClickListener(this);
        rightImage.setOnClickListener(this);
        okButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
        viewPager = (ViewPager) view.findViewById(R.id.viewPager);
        CalendarCard[] cards = new CalendarCard[3];
        savedDates.clear();
        savedDates.addAll(dates);
        // dates is restored from savedDates after each card is built, so each of the three cards
        // is handed the same starting contents whatever the previous constructor did with the
        // shared list.
        for (int i = 0; i < cards.length; i++) {
            cards[i] = new CalendarCard(context, this, dates);
            dates.clear();
            dates.addAll(savedDates);
            cards[i].setTextView(leftTextView, rightTextView, titleTextView, leftDeleteImage, rightDeleteImage);
        }
        pagerAdapter = new ArrayPagerAdapter<>(cards);
        // getViews returns the same array that was just passed in, so this.cards and the adapter
        // share the three cards.
        this.cards = cards = (CalendarCard[]) pagerAdapter.getViews();
        // 0 % cards.length is slot 0, the card the adapter shows for the starting position 0.
        currentCard = cards[0 % cards.length];
        initPager();
        updateDateTexts();
    }

    /**
     * An empty list shows the no_sure text on both sides. A single non-empty date is shown on both
     * sides. Two dates fill left and right separately, each falling back to no_sure when null or
     * empty. A list with more than two entries leaves the labels unchanged.
     */
    private void updateDateTexts() {
        if(dates != null){
            if(dates.size() == 0){
                leftTextView.setText(R.string.no_sure);
                rightTextView.setText(R.string.no_sure);
            }else if(dates.size()== 1){
                if(dates.get(0) == null || "".equals(dates.get(0))){
                    leftTextView.setText(R.string.no_sure);
                    rightTextView.setText(R.string.no_sure);
                }else {
                    leftTextView.setText(dates.get(0));
                    rightTextView.setText(dates.get(0));
                }
            }else if(dates.size() == 2){
                if(dates.get(0) == null||"".equals(dates.get(0))){
                    leftTextView.setText(R.string.no_sure);
                }else {
                    leftTextView.setText(dates.get(0));
                }
                if(dates.get(1) == null||"".equals(dates.get(1))){
                    rightTextView.setText(R.string.no_sure);
                }else {
                    rightTextView.setText(dates.get(1));
                }
            }
        }
    }

    private void initPager() {
        viewPager.setAdapter(pagerAdapter);
        // With the adapter reporting Integer.MAX_VALUE pages, starting at item 0 leaves no page to
        // its left, so the first swipe can only move right.
        viewPager.setCurrentItem(0);
        CalendarDate date = currentCard.getSelectDate();
        // The title string is built by plain concatenation, so a month or day below 10 reaches
        // DateFormatter without a leading zero.
        titleTextView.setText(DateFormatter.formatTitleDate(date.year + "-" + date.month + "-" + date.day));
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int position) {
                // The direction has to be set before updateCalendar, which reads it and then
                // resets it.
                updateSlideDirection(position);
                updateCalendar(position);
            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {}
            @Override
            public void onPageScrollStateChanged(int arg0) {}
        });
    }

    /**
     * A larger position than before means RIGHT, a smaller one LEFT, and an equal one keeps the
     * current value, which is NO_SILDE after updateCalendar has run. Example: moving from 3 to 4
     * gives RIGHT and stores 4.
     */
    private void updateSlideDirection(int position) {
        if(position > currentPage){
            slideDirection = SlideDirection.RIGHT;
        }else if(position < currentPage){
            slideDirection = SlideDirection.LEFT;
        }
        currentPage = position;
    }

    /**
     *
     * 更新当前日历显示
     */
    private void updateCalendar(int position) {
        // Positions cycle over the three cards, so position 4 uses cards[1].
        currentCard = cards[position % cards.length];
        CalendarDate date = currentCard.getSelectDate();
        if (slideDirection == SlideDirection.RIGHT) {
            currentCard.rightSlide();
        } else if (slideDirection == SlideDirection.LEFT) {
            // leftSlide only runs when the selected month lies after the current month.
            if (!isCurrentOrPastMonth(date)) {
                currentCard.leftSlide();
            }else{
                if(viewPager.getLeft() < 0){
                    viewPager.removeViewAt(viewPager.getLeft());
                }
            }
        }
        // The reset means that a later call, made without a fresh direction change, slides
        // nothing.
        slideDirection = SlideDirection.NO_SILDE;
        titleTextView
                .setText(DateFormatter.formatTitleDate(date.year + "-" + date.month + "-" + date.day));
    }

    /**
     * Year is compared first, then month, against DateHelper's current values; the day is ignored.
     * Example: if the current month is month 6 of this year, then month 6 or any earlier month
     * this year, or any earlier year, gives true, while month 7 gives false.
     */
    private Boolean isCurrentOrPastMonth(CalendarDate date) {
        if(date.year < DateHelper.getCurrentYear()){
            return true;
        }else if(date.year > DateHelper.getCurrentYear()){
            return false;
        }else {
            if(date.month <= DateHelper.getCurrentMonth()){
                return true;
            }else {
                return false;
            }
        }
    }

    /**
     * A single past date becomes today. For a pair of non-empty dates, an identical past pair or a
     * pair with both ends past is cleared, and a pair with only its start past gets today as its
     * start. Null or empty entries, lists of other sizes, and current or future dates are left as
     * they are. Example: yesterday to next week becomes today to next week.
     */
    private void validateDates(List<String> dateStrings) {
        if(dateStrings == null||dateStrings.size()== 0){
        }else if(dateStrings.size() == 1){
            if(isPastDateString(dateStrings.get(0))){
                dateStrings.clear();
                dateStrings.add(DateFormatter.getCurrentDate());
            }
        }else if(dateStrings.size() == 2){
            String fromTime = dateStrings.get(0);
            String toTime = dateStrings.get(1);
            if(fromTime != null && !"".equals(fromTime) && toTime != null && !"".equals(toTime)){
                if(fromTime.equals(toTime)){
                    if(isPastDateString(fromTime)){
                        dateStrings.clear();
                    }
                }else {
                    if(isPastDateString(fromTime)){
                        if(isPastDateString(toTime)){
                            dateStrings.clear();
                        }else {
                            // Replacing index 0 keeps the end date in position 1.
                            dateStrings.remove(0);
                            dateStrings.add(0,DateFormatter.getCurrentDate());
                        }
                    }
                }
            }else if(fromTime == null||"".equals(fromTime)){
                if(toTime == null||"".equals(toTime)){
                }
            }
        }
    }

    /**
     * Only a two-entry list is rewritten. A null entry or the literal text "null" becomes an empty
     * string, and any other entry goes through DateFormatter.formatDate. The list is then refilled
     * in start, end order. Lists of any other size come back untouched.
     */
    private List<String> normalizeDates(List<String> dateStrings) {
        if(dateStrings == null || dateStrings.size() != 2){

        }else {
            String startTime = dateStrings.get(0);
            if(startTime == null||dateStrings.get(0).equals("null")){
                startTime = "";
            }else {
                startTime = DateFormatter.formatDate(dateStrings.get(0));
            }
            String endTime = dateStrings.get(1);
            if(endTime == null||dateStrings.get(1).equals("null")){
                endTime = "";
            }else {
                endTime = DateFormatter.formatDate(dateStrings.get(1));
            }
            dateStrings.clear();
            dateStrings.add(startTime);
            dateStrings.add(endTime);
        }
        return dateStrings;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.iv_left:
                // The left arrow is ignored while the selected date is in the current month or
                // earlier, the same rule updateCalendar applies to swipes.
                if(currentCard != null){
                    if(!isCurrentOrPastMonth(currentCard.getSelectDate())){
                        currentCard.leftSlide();
                    }
                }
                break;
            case R.id.iv_right:
                if(currentCard != null){
                    currentCard.rightSlide();
                }
                break;
            case R.id.btn_travel_cancel:
                if(cancelListener!=null){
                    cancelListener.onCancel();
                }
                dismiss();
                break;
            case R.id.btn_travel_ok:
                if(currentCard != null){
                    resultDates = currentCard.getListDate();
                }
                // dateListener is not null-checked, so setDateListener must have been called
                // before the user can press OK.
                dateListener.onDateSelected(resultDates);
                // The cancel listener runs on OK as well as on Cancel, so it sees every dismissal
                // made through these two buttons.
                if(cancelListener!=null){
                    cancelListener.onCancel();
                }
                dismiss();
                break;
            case R.id.iv_left_dele:
                if(leftDeleteListener!=null){
                    leftDeleteListener.onLeftDelete();
                    // After the delete listener runs, the current card is stepped right and then
                    // left again.
                    currentCard.rightSlide();
                    currentCard.leftSlide();
                }
                break;
            case R.id.iv_right_dele:
                if(rightDeleteListener!=null){
                    rightDeleteListener.onRightDelete();
                    currentCard.rightSlide();
                    currentCard.leftSlide();
                }
                break;
            default:
                break;
        }
    }

    /**
     * Both the given string and today's date are parsed with the yyyy-MM-dd pattern. The result is
     * true only when the given date is strictly earlier, so today itself is not past. Null, empty
     * or unparsable input gives false, and a parse error is printed.
     */
    private boolean isPastDateString(String dateString){
        boolean isPastTime = false;
        if(dateString == null||"".equals(dateString)){

        }else {
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
            String currentDate = DateFormatter.getCurrentDate();
            try {
                Date bootTime = sdf.parse(dateString);
                Date nowTime = sdf.parse(currentDate);
                long time = bootTime.getTime() - nowTime.getTime();
                if (time < 0) {
                    isPastTime = true;
                }
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
        return isPastTime;
    }

    public interface DateSelectListener{
        void onDateSelected(ArrayList<String> listDates);
    }

    public interface CancelListener{
        void onCancel();
    }

    public void setDateListener(DateSelectListener dateSelectListener){
        this.dateListener = dateSelectListener;
    }

    public void setCancelListener(CancelListener cancelListener){
        this.cancelListener = cancelListener;
    }

    public void setLeftDeleteListener(LeftDeleteListener leftDeleteListener){
        this.leftDeleteListener = leftDeleteListener;
    }

    public void setRightDeleteListener(RightDeleteListener rightDeleteListener){
        this.rightDeleteListener = rightDeleteListener;
    }

    public interface LeftDeleteListener{
        void onLeftDelete();
    }

    public interface RightDeleteListener{
        void onRightDelete();
    }

    /**
     * NO_SILDE marks that no page change is pending.
     */
    enum SlideDirection{
        RIGHT,LEFT,NO_SILDE;
    }
}
