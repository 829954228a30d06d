/*
 * Lets the user attach two photos for a document check: the front of the document and the user
 * holding it. Each PhotoSlot wraps one panel and shows either a sample image or the chosen photo,
 * and sizes the panel from its width. Tapping a slot records that slot's index on the
 * DocumentCheck as the choose-image initiator and opens a camera/gallery sheet. The ImagePicker
 * result comes back through onActivityResult into the picker and then to onFileResult, which
 * stores the path on the document by initiator and refreshes both slots. Back, cancel, submit,
 * sample and loading events go to the DocUploadListener.
 */
package com.zenvitor.android.ui.fragments;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenvitor.android.common.help_classes.ImageHelper;
import com.zenvitor.android.common.ui.interfaces.IFragmentBase;
import com.zenvitor.android.common.ui.popup_menu.BottomSheetMenuDialog;
import com.zenvitor.android.help_classes.AppLogger;
import com.zenvitor.android.help_classes.crop.PatchStep;
import com.zenvitor.android.help_classes.IdGenerator;
import com.zenvitor.android.help_classes.ImageLoaderHelper;
import com.zenvitor.android.help_classes.ImagePicker;
import com.zenvitor.android.help_classes.ProgramHelper;
import com.zenvitor.android.help_classes.StoragePaths;
import com.zenvitor.android.help_classes.json.DocumentCheck;
import com.zenvitor.android.ui.activities.ActivityVerifyDocument;
import com.zenvitor.travel.android.R;

import java.io.File;
import java.util.List;

/**
 * The DocumentCheck in doc is shared state: slots read its doc type, the menu writes its
 * initiator, and picker results write its photo paths.
 */
public class FragmentVerifyDocUpload extends HPFragment implements View.OnClickListener, IFragmentBase, ImagePicker.ImagePickerListener {
    private View btnCancel, btnBack, btnSubmit;
    private TextView txtHeader;
    private PhotoSlot slotFront;
    private PhotoSlot slotFaceDoc;
    private DocUploadListener listener;
    private DocumentCheck doc;
    private ImagePicker fileChooser;
    private BottomSheetMenuDialog sheetDialog;

    public interface DocUploadListener {
        void showFrontSample();

        void showSelfieSample();

        void onSubmit(DocumentCheck lastDoc);

        void onBack();

        void onCancel();

        void onLoadingChanged(boolean flag);
    }

    public FragmentVerifyDocUpload() {
    }

    /**
     * Builds the picker on first use and reuses it afterwards, so its settings (crop after
     * capture, no edit step, 1280 JPEG crop) and any capture in progress stay with one instance.
     * Callers catch and log the Exception.
     */
    public ImagePicker getFileChooser() throws Exception {
        if (fileChooser == null)
            fileChooser = new ImagePicker(this, new ImagePicker.StorageConfig() {
                @Override
                public String getPrefix() {
                    // A file prefix of its own for every file, so the two photos never share a path.
                    return IdGenerator.instance.makeSimpleKey(getProfile().getUserId());
                }

                @Override
                public File getTempDir() {
                    // The temp directory comes from the current profile's media cache, so
                    // getProfile() must return a profile whenever the picker asks.
                    return getProfile().getMediaCache().getTempDir();
                }
            }, this)
                    .setEditAfterCapture(false)
                    .setCropAfterCapture(true)
                    .setFileName(StoragePaths.getTempPath())
                    .setCropSize(1280, Bitmap.CompressFormat.JPEG);
        return fileChooser;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_verifydocupload, null);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        bindViews(view);
        bindListeners();
    }

    private void bindViews(View v) {
        txtHeader = (TextView) v.findViewById(R.id.txtHeader);
        btnBack = v.findViewById(R.id.btnBack);
        btnCancel = v.findViewById(R.id.btnCancel);
        btnSubmit = v.findViewById(R.id.btnSubmit);
        // Slot indices 0 and 1 are the same values that onFileResult compares against the
        // document's choose-image initiator, so they must stay in step.
        slotFront = new PhotoSlot(v.findViewById(R.id.pnlFrontRoot), 0);
        slotFaceDoc = new PhotoSlot(v.findViewById(R.id.pnlYouAndDocRoot), 1);
    }

    private void bindListeners() {
        btnBack.setOnClickListener(this);
        btnSubmit.setOnClickListener(this);
        btnCancel.setOnClickListener(this);
        btnCancel.setVisibility(View.GONE);
        // refreshView runs here after every view is bound, which covers a document that arrived
        // through setDocument before the view existed.
        refreshView();
    }

    public void setListener(DocUploadListener listener) {
        this.listener = listener;
    }

    public void setDocument(DocumentCheck doc) {
        this.doc = doc;
        // May run before onViewCreated; refreshView then does nothing and the document is shown
        // once the views are bound.
        refreshView();
    }

    private void refreshView() {
        // btnCancel being non-null shows that bindViews has run, so txtHeader and both slots
        // exist. PhotoSlot.loadPhoto reads doc, which is why both conditions are needed.
        if (doc != null && btnCancel != null) {
            // Doc types 8, 1, 4 and 2 each pick a header string. Any other type leaves the header
            // text as it was.
            if (doc.getDocType() == 8) {
                txtHeader.setText(ProgramHelper.getString(R.string.upload_other_doc));
            } else if (doc.getDocType() == 1) {
                txtHeader.setText(ProgramHelper.getString(R.string.upload_identity_card));
            } else if (doc.getDocType() == 4) {
                txtHeader.setText(ProgramHelper.getString(R.string.upload_driver_license));
            } else if (doc.getDocType() == 2) {
                txtHeader.setText(ProgramHelper.getString(R.string.upload_passport));
            }
            slotFront.loadPhoto(doc.getPhotoFront());
            slotFaceDoc.loadPhoto(doc.getPhotoYouAndDoc());
            // Submit is enabled only when both slots hold a path to an existing file, because
            // loadPhoto clears paths whose files are gone.
            btnSubmit.setEnabled(!slotFront.isPhotoEmpty() && !slotFaceDoc.isPhotoEmpty());
        }
    }

    @Override
    public boolean onKeyEvent(int keyCode, KeyEvent event) {
        // The hardware back key is consumed and routed the same way as the on-screen back button.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            notifyBack();
            return true;
        }

        return false;
    }

    @Override
    public int getFragmentType() {
        return ActivityVerifyDocument.VerifyStep.UPLOAD.index;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == btnCancel.getId()) {
            if (listener != null)
                listener.onCancel();
        } else if (v.getId() == btnBack.getId()) {
            notifyBack();
        } else if (v.getId() == btnSubmit.getId()) {
            if (listener != null)
                listener.onSubmit(doc);
        }
    }

    @Override
    public void onFilesResult(boolean success, List<File> files, boolean canceled) {
    }

    @Override
    public void onFileResult(boolean success, File file, boolean canceled) {
        // Failed or canceled picks, or a file missing on disk, leave the document untouched.
        if (success && file != null && file.exists()) {
            // If no document is held, the hosting ActivityVerifyDocument is asked for one. Under
            // any other host doc stays null and the file is dropped.
            if (doc == null){
                Activity a = getActivity();
                if (a instanceof ActivityVerifyDocument)
                    doc = ((ActivityVerifyDocument)a).redirectToSplashIfNeeded();
            }

            if (doc != null) {
                // 0 - front side of the document, 1 - user holding the document
                if (doc.getChooseImageInitiator() == 0)
                    doc.setPhotoFront(file.getAbsolutePath());
                else if (doc.getChooseImageInitiator() == 1)
                    doc.setPhotoYouAndDoc(file.getAbsolutePath());
                // Reloads both slots and re-evaluates the submit button with the new path.
                refreshView();
            }
        }
    }

    @Override
    public void onLoading(boolean isLoading) {
        if (listener != null)
            listener.onLoadingChanged(isLoading);
    }

    private void notifyBack() {
        if (listener != null)
            listener.onBack();
    }

    /**
     * One photo panel. side is 0 for the document front and 1 for the user holding it. It selects
     * the sample image, the sample callback and the initiator passed to the source menu.
     */
    private class PhotoSlot implements View.OnClickListener, ViewTreeObserver.OnGlobalLayoutListener {
        private final View rootView;
        private View pnlAbout, btnAbout;
        private ImageView imgPhoto, imgTutorial, btnChoosePhoto;
        private String filePath;
        private final int side;
        private int maxWidth;
        private int minHeight;
        /**
         * Width last applied to the panel, kept so onGlobalLayout can skip passes that would
         * change nothing.
         */
        private int lastWidth;

        PhotoSlot(View v, int side) {
            this.side = side;
            // The width is capped at maxWidth, and minHeight is the smallest height the panel may
            // get.
            this.maxWidth = ProgramHelper.getResources().getDimensionPixelSize(com.zenvitor.android.common.R.dimen.upload_doc_max_width);
            this.minHeight = ProgramHelper.getResources().getDimensionPixelOffset(com.zenvitor.android.common.R.dimen.upload_doc_min_height);
            rootView = v;
            bindViews(v);
            bindListeners();
        }

        private void bindViews(View v) {
            pnlAbout = v.findViewById(R.id.pnlAbout);
            btnAbout = v.findViewById(R.id.btnAbout);
            imgPhoto = (ImageView) v.findViewById(R.id.imgPhoto);
            imgTutorial = (ImageView) v.findViewById(R.id.imgTutorial);
            btnChoosePhoto = (ImageView) v.findViewById(R.id.btnChoosePhoto);
        }

        private void bindListeners() {
            pnlAbout.setOnClickListener(this);
            btnAbout.setOnClickListener(this);
            btnChoosePhoto.setOnClickListener(this);
            // onGlobalLayout is called after every layout pass of the tree, including the passes
            // caused by its own requestLayout.
            rootView.getViewTreeObserver().addOnGlobalLayoutListener(this);
        }

        @Override
        public void onClick(View v) {
            // Tapping the panel or the choose button opens the camera/gallery menu tagged with
            // this slot's side.
            if (v.getId() == pnlAbout.getId() || v.getId()==btnChoosePhoto.getId()) {
                showPhotoSourceMenu(getSide());
            } else if (v.getId() == btnAbout.getId()) {
                if (side == 0) {
                    if (listener != null)
                        listener.showFrontSample();
                } else if (side == 1) {
                    if (listener != null)
                        listener.showSelfieSample();
                }
            }
        }

        @Override
        public void onGlobalLayout() {
            // Returning early when the width is unchanged stops the requestLayout below from
            // looping. For example, with a root width of 1080 and maxWidth 800, lastWidth becomes
            // 800; on the next pass the width is 800, equal to lastWidth, so nothing more happens.
            if (rootView.getWidth() == lastWidth)
                return;

            if (rootView.getWidth() > maxWidth)
                lastWidth = maxWidth;
            else
                lastWidth = rootView.getWidth();
            // 16:9 panel, but never lower than the minimum height
            int height = (int) (((float)lastWidth / (float)16 * (float)9));
            if (height < minHeight)
                height = minHeight;

            // Uses the existing layout params, so the root must already sit in a parent that gave
            // it params.
            ViewGroup.LayoutParams layoutParams = rootView.getLayoutParams();

            layoutParams.width = lastWidth;
            layoutParams.height = height;

            rootView.setLayoutParams(layoutParams);
            rootView.requestLayout();
        }

        public int getSide() {
            return side;
        }

        /**
         * Decodes a sampled bitmap bounded by about 500x500 rather than the full file. A path
         * whose file is missing is reset to null so the slot counts as empty.
         */
        void loadPhoto(String path) {
            filePath = path;
            if (!TextUtils.isEmpty(filePath) && new File(filePath).exists()) {
                Bitmap bm = ImageHelper.decodeSampledFile(filePath, 500, 500);
                if (bm != null)
                    imgPhoto.setImageBitmap(bm);
            } else{
                filePath = null;
            }

            if (TextUtils.isEmpty(filePath)){
                // Reads the outer doc, so this relies on refreshView's null check. Types 1 and 4
                // share the driver-license samples, and side picks the front or the selfie
                // variant.
                if (doc.getDocType() == 1)
                    imgTutorial.setImageBitmap(ImageLoaderHelper.loadBitmapFromResource(side == 0 ? R.drawable.ic_verify_sample_id_driver_license : R.drawable.ic_verify_sample_id_driver_license_self));
                else if (doc.getDocType() == 2)
                    imgTutorial.setImageBitmap(ImageLoaderHelper.loadBitmapFromResource(side == 0 ? R.drawable.ic_verify_sample_passport : R.drawable.ic_verify_sample_passport_self));
                else if (doc.getDocType() == 4)
                    imgTutorial.setImageBitmap(ImageLoaderHelper.loadBitmapFromResource(side == 0 ? R.drawable.ic_verify_sample_id_driver_license : R.drawable.ic_verify_sample_id_driver_license_self));
                else if (doc.getDocType() == 8)
                    imgTutorial.setImageBitmap(ImageLoaderHelper.loadBitmapFromResource(side == 0 ? R.drawable.ic_verify_sample_document : R.drawable.ic_verify_sample_document_self));

                // Empty state: the about panel shows, the photo hides and the button shows the add
                // icon. The filled state below swaps these and uses the edit icon.
                pnlAbout.setVisibility(View.VISIBLE);
                imgPhoto.setVisibility(View.GONE);
                btnChoosePhoto.setImageBitmap(ImageLoaderHelper.loadBitmapFromResource(R.drawable.ic_verify_upload_add));

            }else{
                imgPhoto.setVisibility(View.VISIBLE);
                pnlAbout.setVisibility(View.GONE);
                btnChoosePhoto.setImageBitmap(ImageLoaderHelper.loadBitmapFromResource(R.drawable.ic_verify_upload_edit));

            }

        }

        boolean isPhotoEmpty() {
            return TextUtils.isEmpty(filePath);
        }
    }

    /**
     * Only one sheet can be open at a time. sheetDialog is cleared when the menu is dismissed or
     * when showing it fails.
     */
    private void showPhotoSourceMenu(final int initiator) {
        Activity a = ProgramHelper.getProgramController().getCurrentActivity();
        if (doc==null || a == null || sheetDialog != null)
            return;

        // The initiator is stored on the document because onFileResult receives only a file and
        // needs it to know which slot to fill.
        doc.setChooseImageInitiator(initiator);


        sheetDialog = new BottomSheetMenuDialog(new BottomSheetMenuDialog.IMenuListener() {
            @Override
            public void onMenuDismissed() {
                sheetDialog = null;
            }

            @Override
            public void onItemSelected(int id) {
                try {
                    ImagePicker picker = getFileChooser();
                    if (id==0) {
                        // The camera path locks the crop aspect and the gallery path unlocks it.
                        // The setting is applied on the shared picker before each start.
                        picker.setAspectLock(true).takePhoto();
                    } else if (id==1) {
                        picker.setAspectLock(false).pickSingleImage();
                    }
                } catch (Exception e) {
                    AppLogger.logUntaggedError(e);
                }

            }
        });
        sheetDialog.addItem(0, R.drawable.ic_chat_camera,ProgramHelper.getString(R.string.camera));
        sheetDialog.addItem(1, R.drawable.ic_chat_gallery, ProgramHelper.getString(R.string.gallery));


        try {
            sheetDialog.show(a);
        } catch (Exception e) {
            // Clearing the field after a failed show lets a later tap open the menu again.
            sheetDialog = null;
            AppLogger.logUntaggedError(e);
        }

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only these request codes and the crop request go to the picker, whose listener is this
        // fragment. Any other request code is ignored here.
        switch (requestCode) {
            case 1:
            case 2:
            case 4:
            case 5:
            case 6:
            case PatchStep.REQUEST_CROP:
                try {
                    getFileChooser().onActivityResult(requestCode, resultCode, data);
                } catch (Exception e) {
                    AppLogger.logUntaggedError(e);
                }
                break;
        }
    }
}
