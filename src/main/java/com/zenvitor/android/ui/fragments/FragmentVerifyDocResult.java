/*
 * Shows the outcome of a document upload with a success or failure image, title and text chosen by
 * DocumentCheck.getResult. The finish button reports to ResultListener.onFinish. setUploadResult
 * may be called before or after the views are bound, and updateView runs from both paths, drawing
 * only once the result and the views exist.
 */
package com.zenvitor.android.ui.fragments;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenvitor.android.common.ui.interfaces.IFragmentBase;
import com.zenvitor.android.help_classes.ImageLoaderHelper;
import com.zenvitor.android.help_classes.ProgramHelper;
import com.zenvitor.android.help_classes.json.DocumentCheck;
import com.zenvitor.android.ui.activities.ActivityVerifyPhone;
import com.zenvitor.travel.android.R;

public class FragmentVerifyDocResult extends HPFragment implements View.OnClickListener, IFragmentBase {

    private TextView titleView;
    private TextView infoView;
    private ImageView resultImage;
    private View finishButton;
    private ResultListener listener;
    /**
     * Kept so that a result set before onViewCreated is drawn once the views are bound.
     */
    private DocumentCheck uploadResult;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_verifydocresult, null);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        bindViews(view);
        setupListeners();
    }

    private void bindViews(View view) {
        resultImage = (ImageView) view.findViewById(R.id.imgResult);
        titleView = (TextView) view.findViewById(R.id.txtHeader);
        infoView = (TextView) view.findViewById(R.id.txtInfo);
        finishButton = view.findViewById(R.id.btnFinish);
    }

    private void setupListeners() {
        finishButton.setOnClickListener(this);
        updateView();
    }

    public void setUploadResult(DocumentCheck result) {
        uploadResult = result;
        updateView();
    }

    public void setListener(ResultListener listener) {
        this.listener = listener;
    }

    /**
     * titleView stands in for all the views, since bindViews sets them together. Until both it and
     * the result exist this returns, and the later caller draws instead.
     */
    private void updateView() {
        if (uploadResult == null || titleView == null) {
            return;
        }

        // A true result picks the success image and strings; anything else gets the failure set.
        if (uploadResult.getResult()) {
            resultImage.setImageBitmap(ImageLoaderHelper.loadBitmapFromResource(R.drawable.ic_verify_graphic_success));
            titleView.setText(ProgramHelper.getString(R.string.upload_successful));
            infoView.setText(ProgramHelper.getString(R.string.about_upload_doc_successful));
        } else {
            resultImage.setImageBitmap(ImageLoaderHelper.loadBitmapFromResource(R.drawable.ic_verify_graphic_fail));
            titleView.setText(ProgramHelper.getString(R.string.sorry_upload_failed));
            infoView.setText(ProgramHelper.getString(R.string.about_upload_doc_failed));
        }
    }

    @Override
    public boolean onKeyEvent(int keyCode, KeyEvent event) {
        // Returning false leaves every key event unhandled.
        return false;
    }

    @Override
    public int getFragmentType() {
        // The type is this screen's RESULT step code in ActivityVerifyPhone.
        return ActivityVerifyPhone.Step.RESULT.code;
    }

    @Override
    public void onClick(View v) {
        // The finish button is the only click source; without a listener the tap is ignored.
        if (v.getId() == finishButton.getId() && listener != null) {
            listener.onFinish();
        }
    }

    public interface ResultListener {
        public void onFinish();
    }

}
