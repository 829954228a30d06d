/*
 * Runs a three-step document verification flow (start, upload, result) inside one activity,
 * showing one fragment at a time in the content frame. showStep finds or creates the fragment for
 * a step, gives it the account and the shared DocumentCheck through bindFragment, and records the
 * step. Each fragment's listener calls back into showStep to move forward or back. On submit, an
 * AsyncTask loads two photos, joins them into one JPEG, uploads it and then registers the uploaded
 * URL as a user document, after which the result screen shows success or failure. The current step
 * and verifyData are the shared state, and both are kept across recreation in the saved-instance
 * bundle.
 */
package com.zenvitor.android.ui.activities;

import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;

import com.zenvitor.android.common.help_classes.ImageHelper;
import com.zenvitor.android.common.servers.chat.JUserDocument;
import com.zenvitor.android.common.ui.custom.IFullScreenProgress;
import com.zenvitor.android.common.ui.dialogs.DialogContainer;
import com.zenvitor.android.common.ui.dialogs.Dialogs;
import com.zenvitor.android.common.ui.interfaces.IFragmentBase;
import com.zenvitor.android.entities.profile.ProfileUpdate;
import com.zenvitor.android.entities.profile.SessionManager;
import com.zenvitor.android.help_classes.ProgramHelper;
import com.zenvitor.android.help_classes.AppLogger;
import com.zenvitor.android.help_classes.ImageLoaderHelper;
import com.zenvitor.android.help_classes.StoragePaths;
import com.zenvitor.android.help_classes.json.DocumentCheck;
import com.zenvitor.android.intents.BrowserIntent;
import com.zenvitor.android.rest.request.EditUserDocumentsRequest;
import com.zenvitor.android.rest.request.ProfileImageUploadRequest;
import com.zenvitor.android.rest.response.DataUrlResponse;
import com.zenvitor.android.rest.response.UserDocumentsResponse;
import com.zenvitor.android.servers.ThreadPools;
import com.zenvitor.android.servers.hosting.ProfileTimer;
import com.zenvitor.android.servers.hosting.SessionTimer;
import com.zenvitor.android.servers.hosting.TimedAction;
import com.zenvitor.android.servers.hosting.TimedGroup;
import com.zenvitor.android.ui.custom.FullScreenProgress;
import com.zenvitor.android.ui.fragments.FragmentVerifyDocResult;
import com.zenvitor.android.ui.fragments.FragmentVerifyDocStart;
import com.zenvitor.android.ui.fragments.FragmentVerifyDocUpload;
import com.zenvitor.android.ui.fragments.HPFragment;
import com.zenvitor.android.util.UrlUtils;
import com.zenvitor.travel.android.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

public class ActivityVerifyDocument extends HPActivityBase {

    /**
     * Current step. It is set to START in onCreate, replaced by onRestoreInstanceState and updated
     * by showStep after each transaction, and onResume and getServerClient read it.
     */
    private VerifyStep step;
    /**
     * Created lazily by createFullScreenProgress and reused after that.
     */
    private FullScreenProgress progress;

    @Override
    protected TimedAction createServerClient()
    {
        // Groups a session timer and a profile timer, both built from the same profile, into this
        // activity's server client.
        return new TimedGroup(getProfile(), new SessionTimer(getProfile()), new ProfileTimer(getProfile()));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The layout and the first step are set only when the activity is not already finishing,
        // so an activity finished during super.onCreate builds no views.
        if (!isFinishing()){
            setContentView(LayoutInflater.from(this).inflate(R.layout.activity_verifydocument, null));
            // onRestoreInstanceState runs after onCreate in the Android lifecycle, so a saved step
            // replaces this START before onResume shows it.
            step = VerifyStep.START;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (!isFinishing()){
            // Each resume shows the current step again, reusing the fragment already registered
            // under its tag, and binds the listeners to this activity instance again.
            showStep(step, verifyData);
        }
    }

    /**
     * Returns the shared verification data unchanged and has no other effect.
     */
    public DocumentCheck redirectToSplashIfNeeded() {
        return verifyData;
    }

    /**
     * Shared verification state. bindFragment replaces it with any non-null DocumentCheck a step
     * is shown with, so after a type is chosen it refers to the object passed to
     * onDocumentTypeChosen.
     */
    DocumentCheck verifyData = new DocumentCheck();

    private void showStep(VerifyStep value, DocumentCheck documentCheck) {
        if (isFinishing())
            return;

        // Going back to START clears both photo paths on the data passed in, so a later upload
        // needs the photos again.
        if (value == VerifyStep.START) {
            documentCheck.setPhotoFront(null);
            documentCheck.setPhotoYouAndDoc(null);
        }

        FragmentManager fm = getSupportFragmentManager();
        // Fragments are tagged with the step's enum name, for example "UPLOAD", so an existing
        // instance is reused and getServerClient can find the current one.
        Fragment fragment = fm.findFragmentByTag(value.toString());
        if (fragment == null)
            fragment = createFragment(value);

        if (fragment instanceof HPFragment) {
            HPFragment hpFragment = (HPFragment) fragment;
            // Only HPFragment subclasses receive the account, and each fragment createFragment
            // builds is one.
            hpFragment.setSession(getAccount());
        }

        // Binding happens before the transaction, so the fragment already has its data and
        // listener when it is attached.
        bindFragment(fragment, documentCheck);

        FragmentTransaction trans = fm.beginTransaction();
        trans.replace(R.id.content_frame, fragment, value.toString());
        trans.show(fragment);
        // commitAllowingStateLoss lets this run from onResume or from the upload callback even
        // after state was saved. The step itself is saved separately, and onResume shows it again.
        trans.commitAllowingStateLoss();

        // The step changes only after the commit is requested, so from here on getServerClient
        // looks up the new tag.
        step = value;
    }

    private void bindFragment(Fragment fragment, DocumentCheck documentCheck) {
        // A null argument keeps the earlier verifyData, but the bind methods below still receive
        // the null.
        if (documentCheck != null) {
            verifyData = documentCheck;
        }
        if (fragment instanceof FragmentVerifyDocStart) {
            bindStartFragment((FragmentVerifyDocStart) fragment, documentCheck);
        } else if (fragment instanceof FragmentVerifyDocResult) {
            bindResultFragment((FragmentVerifyDocResult) fragment, documentCheck);
        } else if (fragment instanceof FragmentVerifyDocUpload) {
            bindUploadFragment((FragmentVerifyDocUpload) fragment, documentCheck);
        }
    }

    private void bindStartFragment(FragmentVerifyDocStart fragment,
                                   DocumentCheck documentCheck) {
        fragment.setUploadResult(documentCheck);
        fragment.setListener(new FragmentVerifyDocStart.StartListener() {
            @Override
            public void onWhyVerify() {
                // Opens the page in the in-app browser through openUrl.
                openUrl(UrlUtils.appendParams(null,"http://www.sampleapp.example/external/tut-about-verification-and-trust/"));
            }

            @Override
            public void onDocumentTypeChosen(DocumentCheck type) {
                // Through bindFragment, the chosen DocumentCheck becomes verifyData when UPLOAD is
                // shown.
                showStep(VerifyStep.UPLOAD, type);
            }

            @Override
            public void onCancel() {
                // Same confirm-before-exit path as an unhandled back key.
                handleExit(true);
            }
        });
    }

    private void bindUploadFragment(FragmentVerifyDocUpload fragment, final DocumentCheck documentCheck) {
        fragment.setDocument(documentCheck);
        fragment.setListener(new FragmentVerifyDocUpload.DocUploadListener() {
            @Override
            public void showFrontSample() {
                // document type codes: 1 and 4 are cards, 2 is a passport, 8 is another document
                switch (verifyData.getDocType()){
                    // A type code without a case here opens nothing.
                    case 1:
                    case 4:
					    openUrl(UrlUtils.appendParams(null,"http://www.sampleapp.example/verify/example-front-side/#card"));
                        break;
                    case 2:
					    openUrl(UrlUtils.appendParams(null,"http://www.sampleapp.example/verify/example-front-side/#passport"));
                        break;
                    case 8:
					    openUrl(UrlUtils.appendParams(null,"http://www.sampleapp.example/verify/example-front-side/#document"));
                        break;
                }
            }

            @Override
            public void showSelfieSample() {
                // Same mapping as showFrontSample, but it opens the sample pages that show a
                // person with the document, and other codes also open nothing.
                switch (verifyData.getDocType()){
                    case 1:
                    case 4:
					    openUrl(UrlUtils.appendParams(null,"http://www.sampleapp.example/verify/example-you-and-your-document/#card"));
                        break;
                    case 2:
					    openUrl(UrlUtils.appendParams(null,"http://www.sampleapp.example/verify/example-you-and-your-document/#passport"));
                        break;
                    case 8:
					    openUrl(UrlUtils.appendParams(null,"http://www.sampleapp.example/verify/example-you-and-your-document/#document"));
                        break;
                }
            }

            @Override
            public void onSubmit(DocumentCheck data) {
                // The progress overlay is shown before the task starts and hidden in
                // handleUploadResult, which runs on the main thread for both success and failure.
                onLoadingChanged(true);

                // doInBackground does all the file and network work off the main thread, and
                // onPostExecute hands the response back on the main thread.
                AsyncTask<DocumentCheck, Void, UserDocumentsResponse> task = new AsyncTask<DocumentCheck, Void, UserDocumentsResponse>() {
                    @Override
                    protected UserDocumentsResponse doInBackground(DocumentCheck... params) {
                        return uploadDocument(params);
                    }

                    @Override
                    protected void onPostExecute(UserDocumentsResponse res) {
                        handleUploadResult(res);
                    }

                    // Returns the document-edit response only when every step succeeds. It returns
                    // null when fewer than two photos load, when no file is saved, when the upload
                    // response is missing, unsuccessful or has no URL, or when an exception is
                    // thrown.
                    protected UserDocumentsResponse uploadDocument(DocumentCheck... params){
                        try {
                            DocumentCheck documentCheck = params[0];

                            List<Bitmap> lstImages = new ArrayList<>();

                            loadPhoto(lstImages, documentCheck.getPhotoFront());
                            loadPhoto(lstImages, documentCheck.getPhotoYouAndDoc());

                            File fileUpload = null;
                            // Both photos are required. If either file is missing or fails to
                            // decode, no file is written and the method returns null.
                            if (lstImages.size() == 2){
                                // The front photo and the photo with the document are joined in
                                // list order into one bitmap.
                                Bitmap bmpOut = ImageHelper.joinBitmaps(true, lstImages.toArray(new Bitmap[lstImages.size()]));
                                // A random UUID name in the temp folder keeps repeated submissions
                                // from overwriting each other's files.
                                String outName = UUID.randomUUID().toString() + ImageHelper.getFileExtension(Bitmap.CompressFormat.JPEG);
                                // Written as JPEG at quality 90.
                                fileUpload = ImageHelper.saveBitmap(new File(StoragePaths.getTempPath(), outName), bmpOut, Bitmap.CompressFormat.JPEG, 90);
                                bmpOut.recycle();
                            }

                            if (fileUpload == null || fileUpload.exists() == false)
                                return null;

                            // The joined image goes to the profile's avatar URL, and the URL
                            // returned for the stored image becomes the document's resource.
                            DataUrlResponse resFileUload = (DataUrlResponse)new ProfileImageUploadRequest(getProfile().getAvatarUrl(), fileUpload, null).execute();
                            // All four checks must pass: a response exists, it is successful, its
                            // error code is 0 and its URL is non-empty.
                            if (resFileUload != null && resFileUload.isSuccessful() && resFileUload.getErrorCode() == 0 && !TextUtils.isEmpty(resFileUload.getUrl())){
                                JUserDocument document = new JUserDocument();
                                document.setUserId(getProfile().getUserId());
                                // The timestamp is in seconds as a double, so 1500 ms becomes 1.5.
                                document.setTimestamp(System.currentTimeMillis() / 1000.0);
                                // The type is read from verifyData, while the photos come from the
                                // DocumentCheck passed to the task.
                                document.setDocument(verifyData.getDocType());
                                document.setResource(resFileUload.getUrl());

                                EditUserDocumentsRequest reqUserDocs = new EditUserDocumentsRequest(getProfile().getAvatarUrl());
                                reqUserDocs.addDocument(document);
                                return (UserDocumentsResponse)reqUserDocs.execute();
                            } else {
                                // A positive error code is logged as a server error, and any other
                                // failure logs the HTTP status. A null response logs nothing.
                                if (resFileUload != null){
                                    if (resFileUload.getErrorCode() > 0)
                                        AppLogger.logDebug(String.format(Locale.US, "Can't verify doc. RequestMPFUploadFile Error code: %d", resFileUload.getErrorCode()));
                                    else
                                        AppLogger.logDebug(String.format(Locale.US, "Can't verify doc. RequestMPFUploadFile HTTP Error code: %d", resFileUload.getStatus()));
                                }
                            }

                        } catch (Exception e) {
                            // Exceptions are logged and fall through to the null return, which
                            // handleUploadResult treats as a failure.
                            AppLogger.logUntaggedError(e);
                        }

                        return null;
                    }

                    // Called from onPostExecute on the main thread.
                    protected void handleUploadResult(UserDocumentsResponse res) {
                        super.onPostExecute(res);

                        onLoadingChanged(false);

                        // Success needs a response that is successful with err 0. Anything else,
                        // including null from uploadDocument, sets the result to false and still
                        // shows RESULT.
                        if (res != null && res.isSuccessful() && res.getErr() == 0){
                            verifyData.setResult(true);
                            ProfileUpdate session = getSession();
                            if (session != null) {
                                // Stores status value 2 and the verified type on the local session
                                // and sends it through SessionManager. This is skipped when there
                                // is no session.
                                session.setDocumentStatus(2);
                                session.setVerifiedDocType(verifyData.getDocType().intValue());
                                SessionManager.sendItem(session);
                            }
                            showStep(VerifyStep.RESULT, verifyData);
                        } else {
                            if (res != null){
                                if (res.getErr() > 0)
                                    AppLogger.logDebug(String.format(Locale.US, "Can't verify doc. RequestEditUserDocs Error code: %d", res.getErr()));
                                else
                                    AppLogger.logDebug(String.format(Locale.US, "Can't verify doc. RequestEditUserDocs HTTP Error code: %d", res.getStatus()));
                            }
                            verifyData.setResult(false);
                            showStep(VerifyStep.RESULT, verifyData);
                        }
                    }

                    // A bitmap is added only when the file exists and loading returns non-null, so
                    // a missing photo just leaves the list shorter.
                    private void loadPhoto(List<Bitmap> lstImages, String srcFileName) {
                        File fileIn = new File(srcFileName);
                        if (fileIn.exists()){
                            Bitmap bmpIn = ImageLoaderHelper.loadBitmapFromFileSized(fileIn, 1280, 1280);
                            if (bmpIn != null){
                                lstImages.add(bmpIn);
                            }
                        }
                    }
                };

                //noinspection unchecked
                task.executeOnExecutor(ThreadPools.EXECUTOR, data);
            }

            @Override
            public void onCancel() {
                handleExit(true);
            }

            @Override
            public void onBack() {
                // Back returns to START with this fragment's data, and showStep then clears its
                // photo paths.
                showStep(VerifyStep.START, documentCheck);
            }

            @Override
            public void onLoadingChanged(boolean loading) {
                showProgress(loading);
            }
        });
    }

    private void bindResultFragment(FragmentVerifyDocResult fragment,
                                    DocumentCheck documentCheck) {
        fragment.setUploadResult(documentCheck);
        fragment.setListener(new FragmentVerifyDocResult.ResultListener() {
            @Override
            public void onFinish() {
                // Finishing from the result screen closes the activity at once, without the exit
                // confirmation.
                initFacebook();
            }
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean res = false;

        // The fragment for the current step gets the first chance to handle the key.
        Fragment fragment = getServerClient();
        if (fragment instanceof IFragmentBase) {
            IFragmentBase clientFrag = (IFragmentBase) fragment;
            res = clientFrag.onKeyEvent(keyCode, event);
        }

        // An unhandled back key goes to handleExit instead of the default back behaviour, so the
        // activity does not finish straight away.
        if (!res && keyCode == KeyEvent.KEYCODE_BACK) {
            handleExit(true);
            res = true;
        }

        // Keys nobody handled fall through to the default handling.
        return res || super.onKeyDown(keyCode, event);
    }

    /**
     * Kept while a dialog exists so repeated exit requests do not build another one. The dismiss
     * listener clears it.
     */
    private DialogContainer exitDialog;

    /**
     * With true, builds the exit confirmation dialog, whose OK ends the activity and whose cancel
     * has no listener. With false, ends the activity at once. Each caller in this class passes
     * true.
     */
    private void handleExit(boolean bExit) {
        if (bExit) {
            if (exitDialog == null) {
                exitDialog = Dialogs.createDialog(this, null, ProgramHelper.getString(R.string.exit_confirmation), ProgramHelper.getString(R.string.ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        initFacebook();
                    }
                }, null, null, ProgramHelper.getString(R.string.cancel), null);
                exitDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        exitDialog = null;
                    }
                });
            }
        } else {
            initFacebook();
        }
    }

    /**
     * Ends the activity. The transition override is called before finish.
     */
    private void initFacebook(){
        this.overridePendingTransition(-1, -1);
        finish();
    }

    /**
     * Bundle keys for the step ordinal and for the JSON form of verifyData.
     */
    private static final String __KEY_FRAGMENT= "fragment";
    private static final String __KEY_DATA = "data";

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The step is saved by its ordinal, so reordering the enum changes which step a saved
        // number restores to.
        if (step != null)
            outState.putInt(__KEY_FRAGMENT, step.ordinal());
        if (verifyData != null)
            outState.putString(__KEY_DATA, DocumentCheck.toJson(verifyData));
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        if (savedInstanceState.containsKey(__KEY_FRAGMENT)) {
            int index = savedInstanceState.getInt(__KEY_FRAGMENT);
            // Out-of-range ordinals fall back to START. For example, a saved 3 with three steps
            // gives START.
            step = index < 0 || index >= VerifyStep.values().length ? VerifyStep.START : VerifyStep.values()[index];
        }
        if (savedInstanceState.containsKey(__KEY_DATA)){
            // Replaces verifyData entirely, and onResume then shows the restored step with it.
            verifyData = DocumentCheck.fromJson(savedInstanceState.getString(__KEY_DATA));
        }
    }

    /**
     * Returns null before any step is set. Otherwise it returns the fragment tagged with the step
     * name, which is null until that fragment has been added.
     */
    private Fragment getServerClient() {
        return step == null ? null : getSupportFragmentManager().findFragmentByTag(step.toString());
    }

    private Fragment createFragment(VerifyStep value) {
        HPFragment fragment = null;
        // Each enum value has a case, so a non-null step always yields a fragment.
        switch (value) {
            case START:
                fragment = new FragmentVerifyDocStart();
                break;
            case UPLOAD:
                fragment = new FragmentVerifyDocUpload();
                break;
            case RESULT:
                fragment = new FragmentVerifyDocResult();
                break;
        }
        return fragment;
    }

    @Override
    protected IFullScreenProgress createFullScreenProgress(){
        // Reused so the same progress instance is returned on every call.
        if (progress == null)
            progress = new FullScreenProgress(this);
        return progress;
    }

    /**
     * index equals the ordinal, but saved state uses ordinal(), not index.
     */
    public enum VerifyStep {
        START(0),
        UPLOAD(1),
        RESULT(2);

        VerifyStep(int index) {
            this.index = index;
        }

        public final int index;
    }

    /**
     * Opens the url in the app's own browser screen with a back button, not in an external
     * browser.
     */
    private void openUrl(String url) {
        BrowserIntent browserIntent = new BrowserIntent(this);
        browserIntent.setUrl(url);
        browserIntent.setOpenExternal(false);
        browserIntent.setShowBackButton(true);
        startActivity(browserIntent.getIntent());
        overridePendingTransition(-1, -1);
    }
}
