/*
 * Drives an allowance panel inside a larger view: the constructor binds child views and click
 * handlers, showSubsidy stores a UserDetails record, and updateContent turns its fields into panel
 * visibility, car and meal text, and an apply-button state. Tapping the admission row opens a
 * scrollable info dialog. Tapping the apply button either opens ActivityWebView with a query built
 * from the stored record or, when hasFlags rejects the record, shows an error dialog. The stored
 * record is the state shared by updateContent and onClick, so showSubsidy must run before the
 * apply button is tapped, and ProgramHelper's restricted flag both hides the panel and blocks the
 * apply action.
 */
package com.zenvitor.android.controllers.fields;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.zenvitor.android.common.help_classes.ContextHelper;
import com.zenvitor.android.common.ui.dialogs.DialogContainer;
import com.zenvitor.android.common.ui.dialogs.DialogExtended;
import com.zenvitor.android.entities.profile.ProfileHelper;
import com.zenvitor.android.help_classes.ProgramHelper;
import com.zenvitor.android.loader.subsidy.UserDetails;
import com.zenvitor.android.ui.activities.ActivityWebView;
import com.zenvitor.android.util.DisplayFormatter;
import com.zenvitor.travel.android.R;

import java.util.ArrayList;

public class SubsidyPanelController implements View.OnClickListener {

    private TextView admissionText;
    private LinearLayout admissionPanel;
    private TextView carText;
    private TextView mealText;
    private ImageView dividerLine;
    private TextView applyButton;
    /**
     * Record last passed to showSubsidy; it stays null until then, and onClick reads it when the
     * apply button is tapped.
     */
    private UserDetails subsidy;
    private Activity activity;
    private LinearLayout parentPanel;
    /**
     * Passed to showSubmitDialog as its mode: 0 makes that dialog show its ll_parent section and
     * any other value hides it.
     */
    private int dialogMode = 0;
    private TextView titleFirst;
    private TextView titleSecond;

    /**
     * itemView must not be null, because bindClicks dereferences admissionPanel and applyButton,
     * which only bindViews fills in; that is also why bindViews runs first.
     */
    public SubsidyPanelController(Activity activity, View itemView) {
        this.activity = activity;
        bindViews(itemView);
        bindClicks();
    }

    private void bindViews(View inView) {
        if (inView != null) {
            titleFirst = (TextView) inView.findViewById(R.id.tv_title_first);
            titleSecond = (TextView) inView.findViewById(R.id.tv_title_second);
            mealText = (TextView) inView.findViewById(R.id.tv_meal_content);
            carText = (TextView) inView.findViewById(R.id.tv_car_content);
            admissionText = (TextView) inView.findViewById(R.id.tv_admission);
            applyButton = (TextView) inView.findViewById(R.id.tv_button);
            admissionPanel = (LinearLayout) inView.findViewById(R.id.ll_admission);
            parentPanel = (LinearLayout) inView.findViewById(R.id.ll_parent);
            dividerLine = (ImageView) inView.findViewById(R.id.line);

            // Gives the admission text and the divider line the same minimum width, taken from the
            // text's natural width.
            matchWidths(admissionText, dividerLine);
        }
    }

    private void bindClicks() {
        admissionPanel.setOnClickListener(this);
        applyButton.setOnClickListener(this);
    }

    /**
     * A null record is ignored and any earlier record is kept; otherwise the panel is refreshed
     * from getBio() of the new one.
     */
    public void showSubsidy(String type, UserDetails subsidy) {
        if (subsidy != null) {
            this.subsidy = subsidy;
            updateContent(this.subsidy.getBio());
        }
    }

    /**
     * The restricted flag from ProgramHelper overrides the argument, so the panel is hidden even
     * for true. Does nothing when ll_parent was not found.
     */
    public void setPanelVisible(boolean isVisible) {
        if (parentPanel == null) {
            return;
        }
        if (ProgramHelper.getProgramController().isRestricted()) {
            parentPanel.setVisibility(View.GONE);
        } else {
            if (!isVisible) {
                parentPanel.setVisibility(View.GONE);
            } else {
                parentPanel.setVisibility(View.VISIBLE);
            }
        }
    }

    public void hideApplyButton() {
        if (applyButton != null) {
            applyButton.setVisibility(View.GONE);
        }
    }

    /**
     * A null or empty lang returns before touching any view, leaving visibility as it was. Any
     * other lang except exactly "CHN" hides the panel, and the panel is shown only when
     * getLanguage() and getNickname() are both "1"; otherwise it is hidden.
     */
    private void updateContent(String lang) {
        if (lang == null || "".equals(lang))
            return;
        if (subsidy == null) {
            return;
        }
        if (!lang.equals("CHN")) {
            parentPanel.setVisibility(View.GONE);
            return;
        }
        if ("1".equals(subsidy.getLanguage())) {
            if (subsidy.getLanguage() != null && subsidy.getLanguage().equals("1")) {
                if (subsidy.getNickname() != null && subsidy.getNickname().equals("1")) {

                    // setPanelVisible can still hide the panel here when the program is
                    // restricted, but the texts and button below are updated either way.
                    setPanelVisible(true);

                    // Only a split result with exactly two items is used: items A and B fill the
                    // first and second arguments of car_allowance_content in that order. Any other
                    // count leaves the text as it was.
                    ArrayList<String> listCarSplit = (ArrayList<String>) DisplayFormatter.splitDashList(subsidy.getAvatar());
                    ArrayList<String> listMealSplit = (ArrayList<String>) DisplayFormatter.splitDashList(subsidy.getEmail());

                    if (listCarSplit != null && listCarSplit.size() == 2) {
                        carText.setText(String.format(
                                ContextHelper.getContextString(R.string.car_allowance_content),
                                listCarSplit.get(0), listCarSplit.get(1)));
                    }
                    if (listMealSplit != null && listMealSplit.size() == 2) {
                        mealText.setText(String.format(
                                ContextHelper.getContextString(R.string.meal_allowance_content),
                                listMealSplit.get(0), listMealSplit.get(1)));
                    }
                    // getPhone() picks the button state: "-1" keeps it tappable, while "0", "1",
                    // "2" and "3" each set a label and background and make it untappable. A null
                    // or any other value leaves the button unchanged.
                    if (subsidy.getPhone() != null) {
                        if (subsidy.getPhone().equals("-1")) {
                            applyButton.setText(ContextHelper
                                    .getContextString(R.string.not_enough_application));
                            // Restores tappability in case an earlier status set it to false.
                            applyButton.setClickable(true);
                            applyButton.setOnClickListener(this);
                        } else {
                            if (subsidy.getPhone().equals("0")) {
                                applyButton.setText(ContextHelper
                                        .getContextString(R.string.in_application));
                                applyButton.setBackgroundResource(R.drawable.bg_appy_gray);
                                applyButton.setClickable(false);
                            } else if (subsidy.getPhone().equals("1")) {
                                applyButton.setText(ContextHelper
                                        .getContextString(R.string.application_approved));
                                // The approved state uses this teal text on a white background;
                                // the failure state below uses Color.rgb(255, 72, 72) on gray.
                                applyButton.setTextColor(Color.rgb(44, 200, 188));
                                applyButton.setBackgroundResource(R.drawable.bg_appy_white);
                                applyButton.setClickable(false);
                            } else if (subsidy.getPhone().equals("2")) {
                                applyButton.setText(ContextHelper
                                        .getContextString(R.string.application_failure));
                                applyButton.setTextColor(Color.rgb(255, 72, 72));
                                applyButton.setBackgroundResource(R.drawable.bg_appy_gray);
                                applyButton.setClickable(false);
                            } else if (subsidy.getPhone().equals("3")) {
                                applyButton.setText(ContextHelper
                                        .getContextString(R.string.not_enough_application));
                                applyButton.setBackgroundResource(R.drawable.bg_appy_gray);
                                applyButton.setClickable(false);
                            }
                        }
                    }
                } else {
                    setPanelVisible(false);
                }
            } else {
                setPanelVisible(false);
                ArrayList<String> listCarSplit = (ArrayList<String>) DisplayFormatter.splitDashList(subsidy.getAvatar());
                ArrayList<String> listMealSplit = (ArrayList<String>) DisplayFormatter.splitDashList(subsidy.getEmail());
                if (listCarSplit != null && listCarSplit.size() == 2) {
                    carText.setText(String.format(
                            ContextHelper.getContextString(R.string.car_allowance_content),
                            listCarSplit.get(0), listCarSplit.get(1)));
                }
                if (listMealSplit != null && listMealSplit.size() == 2) {
                    mealText.setText(String.format(
                            ContextHelper.getContextString(R.string.meal_allowance_content),
                            listMealSplit.get(0), listMealSplit.get(1)));
                }
                applyButton.setVisibility(View.GONE);
            }
        } else {
            parentPanel.setVisibility(View.GONE);
        }
    }

    /**
     * Both minimums are reset to 0 first so an earlier minimum cannot enlarge the measurement. The
     * first view is then measured without constraints, and its width becomes the minimum of both:
     * a text measuring 180 px gives both views a 180 px minimum. A width of zero or below is
     * applied as 0.
     */
    private void matchWidths(View view, View view2) {
        view.setMinimumWidth(0);
        view2.setMinimumWidth(0);
        view.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        int width = view.getMeasuredWidth();
        if (width <= 0)
            width = 0;
        view.setMinimumWidth(width);
        view2.setMinimumWidth(width);
    }

    /**
     * Routes by view id. The admission row opens the info dialog, while the apply button proceeds
     * only with a non-null activity and an unrestricted program.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == admissionPanel.getId()) {
            showWelfareDialog();
        } else if (v.getId() == applyButton.getId()) {
            if (activity != null) {
                if (ProgramHelper.getProgramController().isRestricted())
                    return;
                // getAddress(), getCity(), getCountry() and getAge() become UserId, BillId,
                // LocalLanguage and flag. Through string concatenation, a null getter value
                // appears as the text "null".
                String url = "https://apply.example/Subsidy?UserId="
                        + subsidy.getAddress() + "&BillId=" + subsidy.getCity()
                        + "&LocalLanguage=" + subsidy.getCountry() + "&flag=" + subsidy.getAge();
                // A record whose flags fail shows the submit_error dialog instead of opening the
                // page.
                if (!hasFlags(subsidy.getPostcode(), subsidy.getBirthday())) {
                    showSubmitDialog(activity,
                            ContextHelper.getContextString(R.string.submit_error),
                            ContextHelper.getContextString(R.string.submit_error_body), dialogMode);
                } else {
                    // The page gets the URL, the tag "activity" and getAge() as a string. It
                    // starts with request code 1, so its result returns to the activity's
                    // onActivityResult with that code.
                    Intent intent = new Intent();
                    intent.putExtra("url", url);
                    intent.putExtra("tag", "activity");
                    intent.putExtra("type", subsidy.getAge() + "");
                    intent.setClass(activity, ActivityWebView.class);
                    activity.startActivityForResult(intent, 1);
                }
            }
        }
    }

    /**
     * The parameter named subsidy receives getPostcode() and birthday receives getBirthday(). The
     * result is true only when both values are non-empty and parse to integers that
     * ProfileHelper.hasMask accepts with 7. A null or empty value returns false, and a non-numeric
     * one makes Integer.parseInt throw NumberFormatException.
     */
    private boolean hasFlags(String subsidy, String birthday) {
        if (subsidy == null || birthday ==null|| "".equals(subsidy)|| "".equals(birthday))
            return false;
        int camera = Integer.parseInt(subsidy);
        int position = Integer.parseInt(birthday);
        boolean isCameraTrue = ProfileHelper.hasMask(camera, 7);
        boolean isPositionTrue = ProfileHelper.hasMask(position, 7);
        if (isCameraTrue && isPositionTrue)
            return true;
        return false;
    }

    /**
     * Integer division sizes the window at four fifths of the display width and the scroll area at
     * that width by three fifths of the display height. For example, a 1080 by 1920 px display
     * gives an 864 px window and an 864 by 1152 px scroll area. The close icon dismisses through
     * the container, and touching outside also cancels.
     */
    private void showWelfareDialog() {
        final DialogExtended dialog = new DialogExtended(activity, R.style.MyDialogTheme);
        View content = LayoutInflater.from(activity).inflate(
                R.layout.layout_dialog_welfare, null);
        ScrollView sv = (ScrollView) content.findViewById(R.id.sv);
        dialog.setContentView(content);
        ImageView iv_close = (ImageView) content.findViewById(R.id.iv_close);
        Display display = activity.getWindowManager().getDefaultDisplay();
        Window dialogWindow = dialog.getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        dialogWindow.setGravity(Gravity.CENTER);
        lp.width = (display.getWidth() * 4) / 5;
        sv.setLayoutParams(new LinearLayout.LayoutParams(lp.width, (display.getHeight() * 3) / 5));
        dialogWindow.setAttributes(lp);
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);
        final DialogContainer container = new DialogContainer(dialog);
        container.show();
        iv_close.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                container.dismiss();
            }
        });
    }

    /**
     * Stored by setCallback; the interface declares no methods.
     */
    private SubsidyCallback callback;

    public interface SubsidyCallback {
    }

    public void setCallback(SubsidyCallback callback) {
        this.callback = callback;
    }

    /**
     * Builds a one-button dialog with the given title and body, whose window is the display width
     * less 120 px, so 960 px on a 1080 px display. The ok button dismisses the dialog directly
     * rather than through the container.
     */
    private void showSubmitDialog(Activity activity, String title,
                                  String content, int mode) {
        final DialogExtended dialog = new DialogExtended(activity, R.style.MyDialogTheme);
        LayoutInflater inflater = LayoutInflater.from(activity);
        View view = inflater.inflate(R.layout.content_activity_submit_status,
                null);
        dialog.setContentView(view);
        TextView ok = (TextView) view.findViewById(R.id.ok);
        // The title view is looked up with the support design library's title id, not an id from
        // the app's own R.
        TextView titileView = (TextView) view.findViewById(android.support.design.R.id.title);
        TextView contentView = (TextView) view.findViewById(R.id.tv_activity_details);
        LinearLayout linearLayout = (LinearLayout) view.findViewById(R.id.ll_parent);
        if (mode == 0) {
            linearLayout.setVisibility(View.VISIBLE);
        } else {
            linearLayout.setVisibility(View.GONE);
        }
        titileView.setText(title);
        contentView.setText(content);
        Display display = activity.getWindowManager().getDefaultDisplay();
        WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
        lp.width = display.getWidth() - 120;

        dialog.getWindow().setAttributes(lp);
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);
        DialogContainer container = new DialogContainer(dialog);
        container.show();
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
    }
}
