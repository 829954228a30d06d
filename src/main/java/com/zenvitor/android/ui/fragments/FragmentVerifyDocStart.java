/*
 * Opening screen of document verification with cancel, a "why verify" link and an upload button.
 * Cancel and the link go straight to StartListener. Upload opens a bottom-sheet menu of document
 * types. The chosen id is written into the DocumentCheck passed earlier through setUploadResult,
 * which is then handed to onDocumentTypeChosen. While the menu is open it is held in menuDialog,
 * so extra taps do not open a second one.
 */
package com.zenvitor.android.ui.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zenvitor.android.common.ui.interfaces.IFragmentBase;
import com.zenvitor.android.common.ui.popup_menu.BottomSheetMenuDialog;
import com.zenvitor.android.help_classes.AppLogger;
import com.zenvitor.android.help_classes.ProgramHelper;
import com.zenvitor.android.help_classes.json.DocumentCheck;
import com.zenvitor.android.ui.activities.ActivityVerifyDocument;
import com.zenvitor.travel.android.R;

public class FragmentVerifyDocStart extends HPFragment implements View.OnClickListener, IFragmentBase {

    private View cancelButton;
    private View uploadButton;
    private View whyVerifyButton;
    private StartListener listener;
    private DocumentCheck uploadResult;
    /**
     * Non-null only while a menu is shown; it is cleared on dismiss or when showing fails.
     */
    private BottomSheetMenuDialog menuDialog;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_verifydocstart, null);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        bindViews(view);
        setupListeners();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    private void bindViews(View view) {
        uploadButton = view.findViewById(R.id.btnUploadDocument);
        whyVerifyButton = view.findViewById(R.id.txtWhyVerify);
        cancelButton = view.findViewById(R.id.btnCancel);
    }

    private void setupListeners() {
        cancelButton.setOnClickListener(this);
        uploadButton.setOnClickListener(this);
        whyVerifyButton.setOnClickListener(this);
        updateView();
    }

    /**
     * Without a listener, cancel, why-verify and type choices have no effect beyond closing the
     * menu.
     */
    public void setListener(StartListener listener) {
        this.listener = listener;
    }

    /**
     * Must be called before a document type is picked, because the menu callback writes the type
     * into this object.
     */
    public void setUploadResult(DocumentCheck result) {
        uploadResult = result;
        updateView();
    }

    private void updateView() {
        if (uploadResult == null || cancelButton == null) {
            return;
        }
    }

    @Override
    public boolean onKeyEvent(int keyCode, KeyEvent event) {
        return false;
    }

    @Override
    public int getFragmentType() {
        return ActivityVerifyDocument.VerifyStep.START.index;
    }

    /**
     * Views are told apart by comparing ids with the bound buttons; other views are ignored.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == cancelButton.getId()) {
            if (listener != null) {
                listener.onCancel();
            }
        } else if (v.getId() == uploadButton.getId()) {
            showDocumentMenu();
        } else if (v.getId() == whyVerifyButton.getId()) {
            if (listener != null) {
                listener.onWhyVerify();
            }
        }
    }

    /**
     * Needs a current activity to show on. If there is none, or a menu is already open, the tap
     * does nothing.
     */
    private void showDocumentMenu() {
        Activity activity = ProgramHelper.getProgramController().getCurrentActivity();
        if (activity != null && menuDialog == null) {
            menuDialog = new BottomSheetMenuDialog(new BottomSheetMenuDialog.IMenuListener() {
                @Override
                public void onItemSelected(int id) {
                    // The menu item id becomes the document type, for example picking the passport
                    // entry stores 2.
                    uploadResult.setDocType(Integer.valueOf(id));
                    if (listener != null) {
                        listener.onDocumentTypeChosen(uploadResult);
                    }
                }

                @Override
                public void onMenuDismissed() {
                    // Clearing the field here lets the next upload tap open a fresh menu.
                    menuDialog = null;
                }
            });

            menuDialog.setHeader(ProgramHelper.getString(R.string.choose_one_dots));
            // Item ids are the document type codes passed to setDocType
            menuDialog.addItem(1, R.drawable.ic_verify_bottom_sheet_identity_card, ProgramHelper.getString(R.string.identity_card));
            menuDialog.addItem(2, R.drawable.ic_verify_bottom_sheet_passport, ProgramHelper.getString(R.string.passport));
            menuDialog.addItem(4, R.drawable.ic_verify_bottom_sheet_driver_license, ProgramHelper.getString(R.string.driver_license));
            menuDialog.addItem(8, R.drawable.ic_verify_bottom_sheet_document, ProgramHelper.getString(R.string.others));

            // If show throws, the field is reset so a later tap can try again, and the error is
            // logged.
            try {
                menuDialog.show(activity);
            } catch (Exception e) {
                menuDialog = null;
                AppLogger.logUntaggedError(e);
            }
        }
    }

    /**
     * Implemented by the host to react to the three actions of this screen.
     */
    public interface StartListener {
        public void onCancel();
        public void onDocumentTypeChosen(DocumentCheck result);
        public void onWhyVerify();
    }

}
