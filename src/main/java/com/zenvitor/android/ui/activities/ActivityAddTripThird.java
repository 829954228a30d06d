/*
 * Collects a guest count, arrival and departure dates and a message for a trip, copies them into
 * the TravelModel received in the launching Intent's "bundle" extra, and passes it on to
 * ActivityAddTripSecond. Unset fields show the no_sure placeholder, which collectFormValues turns
 * into empty strings before the model is filled. The form is kept as a draft in the "addTrip"
 * preferences: saveTripState writes it when leaving by either bottom button, onResume restores it
 * once per instance, and confirmExit clears it. Result code 1 goes back when the next screen or
 * the exit dialog ends the flow, while going back gives 0.
 */
package com.zenvitor.android.ui.activities;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.zenvitor.android.bean.TravelModel;
import com.zenvitor.android.globle.UserState;
import com.zenvitor.android.help_classes.ChatStarter;
import com.zenvitor.android.help_classes.ProgramHelper;
import com.zenvitor.android.util.DateFormatter;
import com.zenvitor.android.util.UiHelper;
import com.zenvitor.android.services.AnalyticsTracker;
import com.zenvitor.android.ui.custom.travel_view.CalendarDialog;
import com.zenvitor.android.ui.custom.travel_view.CustomNumberPicker;
import com.zenvitor.android.ui.custom.travel_view.MaxLengthTextWatcher;
import com.zenvitor.travel.android.R;

import java.util.ArrayList;
import java.util.Calendar;

public class ActivityAddTripThird extends HPActivityBase implements View.OnClickListener {

    private TravelModel travelModel;
    private TextView titleText;

    private ImageView deleteImage;
    private TextView genderText;
    private LinearLayout guestLayout;
    private TextView guestText;
    private LinearLayout arrivalLayout;
    private TextView arrivalText;
    private LinearLayout durationLayout;
    private TextView durationText;

    private EditText messageEdit;
    private LinearLayout translateLayout;
    private TextView numText;

    private TextView bottomLeftText;
    private TextView bottomRightText;
    private Intent resultIntent;

    private String guest;
    private String arrivalDate;
    private String departureDate;
    private String message;
    private String guestNum;
    /**
     * Guest count parsed from the label when the picker opens; 0, equal to unsetGuests, means none
     * was parsed.
     */
    private int selectedGuests;
    private boolean draftRestored;
    /**
     * The picker range runs from minGuests to maxGuests inclusive, and minGuests is also the
     * fallback when no count is set.
     */
    private int minGuests=1;
    private int maxGuests=15;
    private int unsetGuests=0;
    
    /**
     * Serves both as the request code for ActivityAddTripSecond and as the result code this screen
     * returns when the flow ends.
     */
    private int requestCode=1;
    /**
     * Two slots handed to CalendarDialog, with arrival at index 0 and departure at index 1, and ""
     * for an unset date.
     */
    ArrayList<String> selectedDates=new ArrayList<String>();
    
    private int year,month,day;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_trip_third);

        // Views must be bound before setListeners attaches handlers to them.
        bindViews();
        initData();
        setListeners();
    }

    private void bindViews() {
        deleteImage = (ImageView) findViewById(R.id.iv_add_dele);
        genderText = (TextView) findViewById(R.id.tv_gender_right);
        guestLayout = (LinearLayout) findViewById(R.id.ll_guest);
        guestText = (TextView) findViewById(R.id.tv_guest_right);
        arrivalLayout = (LinearLayout) findViewById(R.id.ll_arrivaldate);
        arrivalText = (TextView) findViewById(R.id.tv_arrivaldate_right);
        durationLayout = (LinearLayout) findViewById(R.id.ll_duration);
        durationText = (TextView) findViewById(R.id.tv_duration_right);

        messageEdit = (EditText) findViewById(R.id.et_messagectx_request);
        translateLayout = (LinearLayout) findViewById(R.id.ll_translate);
        numText = (TextView) findViewById(R.id.tv_num);

        bottomLeftText = (TextView) findViewById(R.id.tv_bottom_left);
        bottomRightText = (TextView) findViewById(R.id.tv_bottom_right);
    }

    private void initData() {

        Intent intent = this.getIntent();
        // The launcher must supply a "bundle" extra, because getBundleExtra returns null without
        // one and the next line would then throw NullPointerException.
        Bundle bundle = intent.getBundleExtra("bundle");
        travelModel = (TravelModel) bundle.getParcelable("travelModel");

        titleText = (TextView)findViewById(R.id.tv_title);
        titleText.setText(ProgramHelper.getString(R.string.add_trip_max));
        
        final Calendar c = Calendar.getInstance();
		year = c.get(Calendar.YEAR);
		month = c.get(Calendar.MONTH)+1;
		day = c.get(Calendar.DAY_OF_MONTH);
		String str= (year + "-" + month + "-" + day);
    }

    private void setListeners() {
        deleteImage.setOnClickListener(this);
        guestLayout.setOnClickListener(this);
        arrivalLayout.setOnClickListener(this);
        durationLayout.setOnClickListener(this);
        translateLayout.setOnClickListener(this);
        bottomLeftText.setOnClickListener(this);
        bottomRightText.setOnClickListener(this);
        messageEdit.addTextChangedListener(new MaxLengthTextWatcher(1000,messageEdit,numText));
    }

    
    /**
     * Replaces the "not sure" placeholder with "" so the model never stores the label text.
     * Arrival is cleared when either its label or arrivalDate shows the placeholder. Departure is
     * cleared when either its label or departureDate does.
     */
    private void collectFormValues(){
    	if(arrivalText.getText()==null||ProgramHelper.getString(R.string.no_sure).equals(arrivalText.getText().toString().trim())||ProgramHelper.getString(R.string.no_sure).equals(arrivalDate)){
    		arrivalDate="";
    	}
    	if(durationText.getText()==null||ProgramHelper.getString(R.string.no_sure).equals(durationText.getText().toString().trim())||ProgramHelper.getString(R.string.no_sure).equals(departureDate)){
    		departureDate="";
    	}
    	if(guestText.getText()!=null&&!ProgramHelper.getString(R.string.no_sure).equals(guestText.getText().toString().trim())){
    		guest=guestText.getText().toString().trim();
    	}else{
    		guest="";
    	}
        if(messageEdit.getText()!=null&&!ProgramHelper.getString(R.string.no_sure).equals(messageEdit.getText().toString().trim())) {
        	message = messageEdit.getText().toString().trim();
        }else{
        	message="";
        }
    }
    
	@Override
	protected void onPause() {
		super.onPause();
	}

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_add_dele:
                confirmExit();
                break;
            case R.id.tv_bottom_right:
                collectFormValues();
                // The same TravelModel that was received is filled in and passed on to the next
                // screen.
                travelModel.setGuest(guest);
                travelModel.setArrival_time(arrivalDate);
                travelModel.setDeparture_time(departureDate);
                travelModel.setMessage(message);
               
                Intent intent2 = new Intent();
                Bundle mbundle = new Bundle();
                mbundle.putParcelable("travelModel", travelModel);
                intent2.setClass(this, ActivityAddTripSecond.class);
                intent2.putExtra("bundle", mbundle);
                startActivityForResult(intent2, requestCode);
                // The draft is written after collectFormValues, so placeholder dates are stored as
                // "".
                saveTripState(this);
                break;
            case R.id.tv_bottom_left:   
            	// This button saves the draft before returning result 0, while onBackPressed
            	// returns 0 without saving.
            	saveTripState(this);
            	 setResult(0, resultIntent);
                 finish();
                break;
            case R.id.ll_guest:
                // The current label text, placeholder included, is the picker's starting point.
                showGuestPicker(guestText.getText().toString(),guestText,ActivityAddTripThird.this);
                break;
            case R.id.ll_arrivaldate:
               showDateDialog();
                break;
            case R.id.ll_duration:
                showDateDialog();
                break;
            case R.id.ll_translate:
                new ChatStarter(this,getProfile(),messageEdit);
                break;
            default:
                break;
        }
    }

    public void onBackPressed() {
        // Saves nothing, so any draft stays as last written.
        setResult(0);
        super.onBackPressed();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        
        // When ActivityAddTripSecond ends with code 1 the flow is complete, so this screen passes
        // 1 back and closes too; any other result leaves it open.
        if(requestCode ==this.requestCode && resultCode ==this.requestCode){
        	setResult(this.requestCode);
        	finish();
        }else if(requestCode ==this.requestCode && resultCode ==0){
        	if(data != null) {
	        }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        AnalyticsTracker.trackScreen("Add Travel Page 2");
        // saveTripState sets "index" to "1" and confirmExit clears it. A non-empty value means a
        // draft exists. The draft is loaded on the first resume only, so later edits are kept.
        String isTripAdding = UiHelper.loadPreferenceIn(this, "addTrip", "index");

        if(!draftRestored&&isTripAdding!=null&&!"".equals(isTripAdding)) {
        	restoreTripState(this);
        }
        draftRestored=true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
       
    }

    private void showDateDialog(){
        // Rebuilt from arrivalDate and departureDate on each opening, always with exactly two
        // entries.
        selectedDates.clear();
        String firstDate = arrivalDate;
        String endDate = departureDate;
        
        // A date equal to the placeholder text counts as unset, just like null or "".
        if(firstDate!=null&&!"".equals(firstDate)&&!firstDate.equals(ProgramHelper.getString(R.string.no_sure))) {
            selectedDates.add(firstDate);
        }else{
        	selectedDates.add("");
        }
        if(endDate!=null&&!"".equals(endDate)&&!endDate.equals(ProgramHelper.getString(R.string.no_sure))) {
            selectedDates.add(endDate);
        }else{
        	selectedDates.add("");
        }
        showCalendarDialog();
    }

    private void showCalendarDialog(){
        CalendarDialog calendarDialog=new CalendarDialog(this,R.style.CustomCalendarDialog,selectedDates);
        calendarDialog.show();
        calendarDialog.setDateListener(new CalendarDialog.DateSelectListener(){

            @Override
            public void onDateSelected(ArrayList<String> selectedDates) {
                // The stored slots are replaced with the dialog's choice before the labels are
                // redrawn.
                if(ActivityAddTripThird.this.selectedDates!=null&&ActivityAddTripThird.this.selectedDates.size()>0){
                    ActivityAddTripThird.this.selectedDates.clear();
                }
                ActivityAddTripThird.this.selectedDates.addAll(selectedDates);
                updateDateLabels(selectedDates);
            }
        });
    }

    private void updateDateLabels(ArrayList<String> selectedDates){
        // With one date only arrival can change and the departure label falls back to the
        // placeholder, while with two dates each slot is applied on its own. An empty slot only
        // resets its label and leaves the date field as it was, and collectFormValues later clears
        // that field because the label shows the placeholder.
        if(selectedDates!=null&&selectedDates.size()>0){
        	if(selectedDates.size()==1){
        		if(selectedDates.get(0)!=null&&!"".equals(selectedDates.get(0))) {
        			arrivalDate = selectedDates.get(0);
    				arrivalText.setText(DateFormatter.formatDate(arrivalDate));
                }else{
                	arrivalText.setText(ProgramHelper.getString(R.string.no_sure));
                }
        		durationText.setText(ProgramHelper.getString(R.string.no_sure));
        	}else if(selectedDates.size()==2){
        		if(selectedDates.get(0)!=null&&!"".equals(selectedDates.get(0))) {
        			arrivalDate = selectedDates.get(0);
    				arrivalText.setText(DateFormatter.formatDate(arrivalDate));
                }else{
                	arrivalText.setText(ProgramHelper.getString(R.string.no_sure));
                }
        		if(selectedDates.get(1)!=null&&!"".equals(selectedDates.get(1))) {
        			departureDate = selectedDates.get(1);
    				durationText.setText(DateFormatter.formatDate(departureDate));
        		}else{
        			durationText.setText(ProgramHelper.getString(R.string.no_sure));
        		}
        	}
            
        }else{
        	// A null or empty list resets both labels.
        	arrivalText.setText(ProgramHelper.getString(R.string.no_sure));
        	durationText.setText(ProgramHelper.getString(R.string.no_sure));
        }
    }

    private void showGuestPicker(final String currentVal,final TextView textView, Context context){
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        
        View view = LayoutInflater.from(context).inflate(R.layout.activity_request_no_of_guest, null);
        final CustomNumberPicker hourPicker = (CustomNumberPicker) view.findViewById(R.id.hourpicker_ActivityRequestpicl);
        hourPicker.setNumberPickerDividerColor(hourPicker);
        hourPicker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
        ((TextView) view.findViewById(R.id.guest_num)).setText(ProgramHelper.getString(R.string.profile_no_of_guest));
        Button cnBtn=(Button)view.findViewById(R.id.btn_travel_cancel);
        Button okBtn=(Button)view.findViewById(R.id.btn_travel_ok);
        builder.setView(view);
        
        hourPicker.setMinValue(minGuests);
		hourPicker.setMaxValue(maxGuests);
		// Example: a label of "4" opens the picker at 4, while an empty label or the placeholder
		// opens it at minGuests, 1.
		if(currentVal==null||"".equals(currentVal)) {
			hourPicker.setValue(this.minGuests);
		}else{
			if(!currentVal.equals(ProgramHelper.getString(R.string.no_sure))){
				// Any other label goes through Integer.parseInt, which throws
				// NumberFormatException on text that is not a number.
				selectedGuests=Integer.parseInt(currentVal);
				hourPicker.setValue(selectedGuests);
			}else{
				hourPicker.setValue(minGuests);
			}
		}
		
		// guestNum is cleared here, so only a value scrolled to in this dialog applies.
		guestNum=null;
		// Fires only when the user scrolls, so opening the dialog and pressing OK leaves guestNum
		// null.
		hourPicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
	        @Override
	        public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
	        	guestNum=newVal+"";
	        }
	    });
        
        final AlertDialog dialog = builder.create();
        dialog.show();
            
    	cnBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Cancel restores the text the label had when the dialog opened.
				textView.setText(currentVal);
				dialog.dismiss();
			}
		});
    	
    	okBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// OK prefers a value the user scrolled to; without one it keeps selectedGuests, or
				// shows minGuests if that is still 0. Example: a placeholder label, no scrolling
				// and selectedGuests 0 give "1".
				if(guestNum!=null&&!"".equals(guestNum)){
					textView.setText(""+guestNum);
				}else{
					if(selectedGuests==unsetGuests){
						textView.setText(""+minGuests);
					}else{
						textView.setText(""+selectedGuests);
					}
				}
				dialog.dismiss();
			}
		});
    	
       
    }

    private void confirmExit() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(ProgramHelper.getString(R.string.prompt_message));
        builder.setMessage(ProgramHelper.getString(R.string.prompt_message_add_ctx));
        builder.setPositiveButton(ProgramHelper.getString(R.string.ok), new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
            	// Confirming discards the dates in memory and the whole "addTrip" preference
            	// group, so the next visit starts with no draft.
            	selectedDates.clear();
                dialog.dismiss();
                UiHelper.clearPreferencesIn(ActivityAddTripThird.this, "addTrip");
                UserState.ensureInstance();
                // Returns code 1, the same code that onActivityResult passes back when the flow
                // finishes.
                setResult(requestCode);
                finish();
            }
        });
        builder.setNegativeButton(ProgramHelper.getString(R.string.no), new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }

    private void saveTripState(Context context){
    	// Each call passes the value before the key, as the "index" marker read in onResume shows;
    	// guest is saved as its label text, placeholder included.
    	UiHelper.savePreferenceIn(context, "addTrip", "1", "index");
		UiHelper.savePreferenceIn(context, "addTrip", guestText.getText().toString(), "guest");
		UiHelper.savePreferenceIn(context, "addTrip", arrivalDate, "fist_data");
		UiHelper.savePreferenceIn(context, "addTrip", departureDate, "end_data");
		UiHelper.savePreferenceIn(context, "addTrip", messageEdit.getText().toString(), "message");
    }
    
    private void restoreTripState(Context contextp){
    	// The locals guest and message hide the fields of the same name, so only arrivalDate and
    	// departureDate are set on the fields and the rest goes straight to the views.
    	String guest = UiHelper.loadPreferenceIn(contextp, "addTrip", "guest");
        arrivalDate = UiHelper.loadPreferenceIn(contextp, "addTrip", "fist_data");
        departureDate = UiHelper.loadPreferenceIn(contextp, "addTrip", "end_data");
        String message = UiHelper.loadPreferenceIn(contextp, "addTrip", "message");
        
        UiHelper.setTextOrNoSure(guestText, guest);
        UiHelper.setTextOrNoSure(arrivalText, DateFormatter.formatDate(arrivalDate));
        UiHelper.setTextOrNoSure(durationText, DateFormatter.formatDate(departureDate));
        UiHelper.setEditTextIfNotEmpty(messageEdit,message);
    }
    
}
