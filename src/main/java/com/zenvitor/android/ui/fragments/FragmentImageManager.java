/*
 * Lets the user build a list of image files for a share request, shown as a pager of cards plus a
 * footer strip, with camera shots and gallery picks appended and the paths written back to the
 * request. PageSelectionHandler owns the selected path list and keeps it aligned with both
 * adapters; it also forwards pager page changes to the footer and footer taps back to the pager.
 * The request comes from the hosting activity in onViewCreated or later through setImageSource,
 * and applyPendingAction runs once both the request and the bound views exist. It loads the saved
 * paths and may launch the camera or gallery once. saveSelection copies the path list back into
 * the request after each pick, on pause and before the back or next callbacks.
 */
package com.zenvitor.android.ui.fragments;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.zenvitor.android.adapters.AdapterFooterImageManager;
import com.zenvitor.android.adapters.CardPagerAdapter;
import com.zenvitor.android.common.ui.interfaces.IFragmentBase;
import com.zenvitor.android.common.ui.popup_menu.BottomSheetMenuDialog;
import com.zenvitor.android.controllers.ImageFooterControl;
import com.zenvitor.android.messages.ImageListenerRegistrar;
import com.zenvitor.android.help_classes.AppLogger;
import com.zenvitor.android.help_classes.crop.PatchStep;
import com.zenvitor.android.help_classes.FileImageSource;
import com.zenvitor.android.help_classes.IdGenerator;
import com.zenvitor.android.help_classes.ImagePicker;
import com.zenvitor.android.help_classes.ProgramHelper;
import com.zenvitor.android.help_classes.StoragePaths;
import com.zenvitor.android.help_classes.json.ShareRequest;
import com.zenvitor.android.ui.activities.ActivityImageManager;
import com.zenvitor.travel.android.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class FragmentImageManager extends HPFragment implements View.OnClickListener, IFragmentBase {

    /**
     * The request being edited. Its image list, source flag and max count decide what is shown and
     * how many images may be added. It is null until onViewCreated or setImageSource runs.
     */
    private ShareRequest imageSource;
    private AdapterFooterImageManager footerAdapter;
    /**
     * Wraps the bottom preview panel and reports taps on its add control to pageHandler.
     */
    private ImageFooterControl previewController;
    private ViewPager pager;
    private CardPagerAdapter pagerAdapter;
    /**
     * Created with the fragment so the picker callbacks, footer, preview control and pager all
     * share the one handler that owns the selected paths.
     */
    private PageSelectionHandler pageHandler = new PageSelectionHandler();
    private ImagePicker imagePicker;
    private ImageManagerListener listener;
    private View backButton;
    private View nextButton;
    private TextView headerText;
    private View header;
    private View previewPanel;
    /**
     * Non-null while the add menu is showing, which stops a second menu from opening.
     */
    private BottomSheetMenuDialog menuDialog;

    /**
     * Built lazily on first use, so it can be called while restoring state before the views are
     * bound. imageSource must be set by the time the picker asks for a prefix.
     */
    public ImagePicker getImagePicker() {
        if (imagePicker == null) {
            ImagePicker.StorageConfig config = new ImagePicker.StorageConfig() {
                @Override
                public String getPrefix() {
                    // Evaluated each time the picker needs a name, so it always follows the
                    // current imageSource. The prefix combines the request's chat id, the current
                    // profile and the request's name type.
                    return IdGenerator.instance.makeKey(imageSource.getChatId(),
                            getProfileId(), imageSource.getNameType());
                }

                @Override
                public File getTempDir() {
                    return new File(StoragePaths.getTempPath());
                }
            };
            imagePicker = new ImagePicker(this, config, new ImagePicker.ImagePickerListener() {
                @Override
                public void onFilesResult(boolean success, List<File> filesToUpload, boolean camera) {
                    // Failed or empty multi-pick results are ignored, which leaves both the list
                    // and the request unchanged.
                    if (success && filesToUpload != null && !filesToUpload.isEmpty())
                    {
                        pageHandler.addFiles(filesToUpload);
                        // Saving right after the add keeps the request's list current even if no
                        // pause happens before the listener reads it.
                        saveSelection();
                    }
                }

                @Override
                public void onFileResult(boolean success, File file, boolean camera) {
                    if (success) {
                        // A single result is added only when the file exists on disk.
                        if (file != null && file.exists()) {
                            pageHandler.addFile(file);
                            saveSelection();
                        }
                    }
                }

                @Override
                public void onLoading(boolean loading) {
                    // Busy state is dropped when no listener is set.
                    if (listener != null)
                        listener.onBusyChanged(loading);
                }
            }).setCropAfterCapture(true).setFileName(StoragePaths.getTempPath()).setCropSize(1280, Bitmap.CompressFormat.JPEG);
        }

        return imagePicker;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_imagemanager, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        imageSource = ((ActivityImageManager) getActivity()).getImageData();
        // Restores the pending camera output path and aspect lock that onSaveInstanceState stored,
        // so a capture result that arrives after recreation can still be handled by the picker.
        if (savedInstanceState != null) {
            if (savedInstanceState.containsKey("TmpUri")) {
                getImagePicker().setImagePath(savedInstanceState.getString("TmpUri"));
            }
            if (savedInstanceState.containsKey("LockSquare")) {
                getImagePicker().setAspectLock(savedInstanceState.getBoolean("LockSquare", true));
            }
        }
        bindViews(view);
        setupViews(view);
        // Must come after bindViews, because applyPendingAction returns early while header is
        // still null.
        applyPendingAction();
    }

    private void bindViews(View view) {
        header = view.findViewById(R.id.pnlHeader);
        headerText = (TextView) view.findViewById(R.id.txtHeader);
        backButton = view.findViewById(R.id.btnBack);
        nextButton = view.findViewById(R.id.btnNext);
        pager = (ViewPager) view.findViewById(R.id.pager);
        previewPanel = view.findViewById(R.id.pnlBottomPreview);
    }

    private void setupViews(View view) {
        backButton.setOnClickListener(this);
        nextButton.setOnClickListener(this);

        footerAdapter = new AdapterFooterImageManager(view.getContext());
        footerAdapter.setListener(pageHandler);
        previewController = new ImageFooterControl(previewPanel, pageHandler);
        previewController.setAdapter(footerAdapter);

        pagerAdapter = new CardPagerAdapter(view.getContext());
        pager.setAdapter(pagerAdapter);
        pager.addOnPageChangeListener(pageHandler);
    }

    public void setImageSource(ShareRequest imageSource) {
        this.imageSource = imageSource;
        // If the view does not exist yet, this only stores the request, and the pending action
        // then runs from onViewCreated.
        applyPendingAction();
    }

    /**
     * The header field serves as the "views are bound" check.
     */
    private void applyPendingAction() {
        if (imageSource == null || header == null)
            return;
        // With no maximum, one image is requested. For example, maxCount 5 with 3 saved paths
        // gives deltaCount 2, while maxCount 3 with 3 paths gives 0, so the gallery is not opened.
        int deltaCount = 1;
        // Loads the request's saved paths first, so the count used for deltaCount reflects the
        // files that still exist.
        pageHandler.setSelectedPaths(imageSource.getImages());
        int source =  imageSource.getSource();
        if (source > 0) {
            try {
                // 2 opens the camera, 1 opens the gallery
                if (source == 2) {
                    // Camera shots are taken with the aspect lock on, and gallery picks with it
                    // off.
                    getImagePicker().setAspectLock(true).takePhoto();
                } else if (source == 1) {
                    int maxCount = imageSource.getMaxCount();
                    if (maxCount > 0)
                        deltaCount = maxCount - pageHandler.getSelectedPaths().size();
                    if (deltaCount > 0)
                        getImagePicker().setAspectLock(false).pickImages(deltaCount);
                }
            } catch (Exception e) {
                AppLogger.logUntaggedError(e);
            }
            // Clearing the source stops a later call from launching the picker again. This runs
            // even when the launch threw.
            imageSource.setSource(0);
        }
    }

    @Override
    public boolean onKeyEvent(int keyCode, KeyEvent event) {
        return false;
    }

    @Override
    public void onPause() {
        super.onPause();
        saveSelection();
    }

    /**
     * Does nothing until a request has been set.
     */
    private void saveSelection() {
        if (imageSource != null)
            imageSource.setImages(pageHandler.getSelectedPaths());
    }

    public void setListener(ImageManagerListener listener) {
        this.listener = listener;
    }

    @Override
    public int getFragmentType() {
        return ActivityImageManager.FragmentKind.MANAGER.value;
    }

    /**
     * Implemented by the host. Back and next receive the request after the selection has been
     * saved into it.
     */
    public interface ImageManagerListener {
        void onBackClicked(ShareRequest request);

        void onNextClicked(ShareRequest request);

        void onBusyChanged(boolean busy);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // State is saved only if the picker was ever created. An empty temp path is left out, so
        // the containsKey check in onViewCreated skips it.
        if (imagePicker != null) {
            String imagePath = imagePicker.getImagePath();
            if (!TextUtils.isEmpty(imagePath))
                outState.putString("TmpUri", imagePath);
            outState.putBoolean("LockSquare", imagePicker.isAspectLock());
        }
    }

    /**
     * Returns without a menu when no activity is current or a menu is already open. When the limit
     * has been reached, it shows a toast instead.
     */
    private void showAddMenu() {
        final Activity activity = ProgramHelper.getProgramController().getCurrentActivity();
        if (activity == null || menuDialog != null)
            return;
        final int maxCount = imageSource.getMaxCount();
        // For example, with maxCount 4 and 4 selected images the toast reads as up to 4. A
        // maxCount of 0 or less means there is no limit.
        if (maxCount > 0 && pageHandler.getSelectedPaths().size() >= maxCount) {
            Toast.makeText(ProgramHelper.getContext(), String.format(ProgramHelper.getString(R.string.max_is_up_to_count), String.valueOf(maxCount)), Toast.LENGTH_SHORT).show();
            return;
        }
        // Remaining slots for the gallery. For example, maxCount 4 with 1 selected gives 3, and no
        // limit gives 1.
        final int count =  maxCount > 0 ? maxCount - pageHandler.getSelectedPaths().size() : 1;
        menuDialog = new BottomSheetMenuDialog(new BottomSheetMenuDialog.IMenuListener() {
            @Override
            public void onItemSelected(int index) {
                try {
                    if (index == 0) {
                        getImagePicker().setAspectLock(true).takePhoto();
                    } else if (index == 1) {
                        getImagePicker().setAspectLock(false).pickImages(count);
                    }
                } catch(Exception e) {
                    AppLogger.logUntaggedError(e);
                }
            }

            @Override
            public void onMenuDismissed() {
                // Clearing the field on dismiss allows the menu to be opened again.
                menuDialog = null;
            }
        });
        menuDialog.addItem(0, R.drawable.ic_chat_camera, ProgramHelper.getString(R.string.camera));
        menuDialog.addItem(1, R.drawable.ic_chat_gallery, ProgramHelper.getString(R.string.gallery));
        try {
            menuDialog.show(activity);
        } catch (Exception e) {
            // Resetting the field after a failed show keeps the guard at the top from blocking
            // later attempts.
            menuDialog = null;
            AppLogger.logUntaggedError(e);
        }
    }

    /**
     * Every add or remove touches selectedPaths, footerAdapter and pagerAdapter in step, so index
     * i means the same image in all three.
     */
    private class PageSelectionHandler implements ViewPager.OnPageChangeListener , AdapterFooterImageManager.OnFooterImageListener, ImageFooterControl.AddImageListener {
        private List<String> selectedPaths = new ArrayList<>();

        @Override
        public void onAddImage() {
            showAddMenu();
        }

        @Override
        public void onImageAdded(int index) {
            pager.setCurrentItem(index);
        }

        @Override
        public void onImageRemoved(int index) {
            // An index past the end is ignored. Otherwise the item at that index is removed from
            // the list and from both adapters.
            if (selectedPaths.size() > index) {
                selectedPaths.remove(index);
                footerAdapter.removeImageAt(index);
                pagerAdapter.removeCard(index);
            }
        }

        /**
         * Null or missing files are skipped. Separate FileImageSource instances are made for the
         * footer and the pager.
         */
        public void addFiles(List<File> files) {
            List<String> paths = new ArrayList<>();
            List<ImageListenerRegistrar> imageSources = new ArrayList<>();
            List<FileImageSource> fileSources = new ArrayList<>();
            for (File f : files) {
                if (f != null && f.exists()) {
                    paths.add(f.getAbsolutePath());
                    imageSources.add(new FileImageSource(f));
                    fileSources.add(new FileImageSource(f));
                }
            }
            selectedPaths.addAll(paths);
            footerAdapter.addImages(fileSources);
            pagerAdapter.addCards(imageSources);
            // Posted with a 50 ms delay after the adapter changes, this moves to the last card.
            // For example, 5 cards selects index 4, and nothing happens if the pager is empty.
            pager.postDelayed(new Runnable() {
                @Override
                public void run() {
                    int count = pagerAdapter.getCount();
                    if (count > 0)
                        pager.setCurrentItem(count - 1);
                }
            }, 50);
        }

        public void addFile(File file) {
            // Has no existence check of its own, because its only caller in this class,
            // onFileResult, checks the file first.
            selectedPaths.add(file.getAbsolutePath());
            footerAdapter.addImage(new FileImageSource(file));
            pagerAdapter.addCard(new FileImageSource(file));
            pager.postDelayed(new Runnable() {
                @Override
                public void run() {
                    int count = pagerAdapter.getCount();
                    if (count > 0)
                        pager.setCurrentItem(count - 1);
                }
            }, 50);
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) { }

        @Override
        public void onPageSelected(int position) {
            footerAdapter.setSelectedPosition(position);
            previewController.scrollToItem(position);
        }

        @Override
        public void onPageScrollStateChanged(int state) { }

        /**
         * Returns the live list rather than a copy.
         */
        private List<String> getSelectedPaths() {
            return selectedPaths;
        }

        /**
         * Builds a new list, so the argument, which must not be null, is never modified. Paths
         * whose file no longer exists are dropped. The footer is replaced in one call, while the
         * pager is emptied card by card and then refilled.
         */
        private void setSelectedPaths(List<String> selectedPaths) {
            this.selectedPaths = new ArrayList<>();
            List<FileImageSource> fileSources = new ArrayList<>();
            List<ImageListenerRegistrar> imageSources = new ArrayList<>();
            for (String path : selectedPaths) {
                File imageFile = new File(path);
                if (imageFile.exists()) {
                    this.selectedPaths.add(path);
                    fileSources.add(new FileImageSource(imageFile));
                    imageSources.add(new FileImageSource(imageFile));
                }
            }

            footerAdapter.setImages(fileSources);
            while (pagerAdapter.getCount() > 0)
                pagerAdapter.removeCard(0);
            pagerAdapter.addCards(imageSources);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // request codes handled by the image picker
        switch (requestCode) {
            case 1:
            case 2:
            case 4:
            case 5:
            case 6:
            // Each listed code, including the crop step, is forwarded to the picker, and any other
            // request code is ignored here.
            case PatchStep.REQUEST_CROP:
                getImagePicker().onActivityResult(requestCode, resultCode, data);
                break;
        }
    }

    @Override
    public void onClick(View v) {
        // Both buttons save the selection before handing the request to the listener. Without a
        // listener, a tap does nothing.
        if (v.getId() == backButton.getId()) {
            if (listener != null) {
                saveSelection();
                listener.onBackClicked(imageSource);
            }
        } else if (v.getId() == nextButton.getId()) {
            if (listener != null) {
                saveSelection();
                listener.onNextClicked(imageSource);
            }
        }
    }
}
