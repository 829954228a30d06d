/*
 * Runs the screen for composing and publishing a new post (a DraftPost) inside
 * ActivityMomentsCreate. onViewCreated takes the host's phrases module as the shared session,
 * builds the helper controllers in initViews, and wires clicks and the draft in bindViews. The
 * draft is copied from the controllers into the DraftPost by savePost and pushed back by bindPost,
 * so the two must run in that pairing around any external change. Sending validates the draft,
 * checks a blocking dialog, and hands the post to the uploader. Its result comes back through
 * publishListener, which reports to the CreateCallback.
 */
package com.zenvitor.android.ui.fragments;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zenvitor.android.common.help_classes.IKeyboardHolder;
import com.zenvitor.android.common.media.IMediaServer;
import com.zenvitor.android.common.ui.controls.ControlKeyboardDetector;
import com.zenvitor.android.common.ui.controls.HudRootView;
import com.zenvitor.android.common.ui.dialogs.DialogContainer;
import com.zenvitor.android.common.ui.interfaces.IFragmentBase;
import com.zenvitor.android.controllers.moments.CategoryListController;
import com.zenvitor.android.controllers.moments.CategoryTagsController;
import com.zenvitor.android.controllers.moments.MomentImagePicker;
import com.zenvitor.android.controllers.moments.MomentInputController;
import com.zenvitor.android.controllers.moments.MomentLocationController;
import com.zenvitor.android.controllers.moments.MomentsComposer;
import com.zenvitor.android.help_classes.LinkVariables.VariablesData.TrustValues.PostSettings;
import com.zenvitor.android.help_classes.ProgramHelper;
import com.zenvitor.android.help_classes.TransferFiles;
import com.zenvitor.android.help_classes.json.DraftPost;
import com.zenvitor.android.messages.MomentsLikesModel;
import com.zenvitor.android.module.moments.FeedType;
import com.zenvitor.android.module.moments.contracts.ICounters;
import com.zenvitor.android.module.moments.contracts.MomentLoadListener;
import com.zenvitor.android.module.moments.data.Moment;
import com.zenvitor.android.module.moments.data.MomentAudio;
import com.zenvitor.android.module.moments.data.MomentImage;
import com.zenvitor.android.module.moments.tasks.TaskMomentException;
import com.zenvitor.android.servers.central.auth.AuthTokens;
import com.zenvitor.android.servers.chat.ChatSessionRefresher;
import com.zenvitor.android.servers.chat.ConnectStateListener;
import com.zenvitor.android.servers.chat.InputController;
import com.zenvitor.android.services.AnalyticsTracker;
import com.zenvitor.android.ui.activities.ActivityMomentsCreate;
import com.zenvitor.android.ui.activities.ActivityNavigationMoments;
import com.zenvitor.android.ui.custom.ImageViewButton;
import com.zenvitor.android.ui.custom.connection.ControlConnectionState;
import com.zenvitor.travel.android.R;

import java.util.List;

/**
 * Acts as click handler, keyboard listener and connection listener for its own views, so all UI
 * events arrive back here; the host learns of publish, back, phrase-book and busy changes only
 * through the callback set by setCallback.
 */
public class FragmentMomentsCreate extends HPFragment implements View.OnClickListener, ControlKeyboardDetector.IControlKeyboardDetectorListener, IFragmentBase, ControlConnectionState.ConnectionListener {

	/**
	 * Host-side hooks; every call site checks for a null callback, so a host that sets none gets
	 * no notifications but no crash either.
	 */
	public interface CreateCallback{
		void onPostPublished(DraftPost post);
		void onBackRequested();
		void onPhraseBookRequested(DraftPost post);
		void onBusyChanged(boolean value);
	}

	public void setCallback(CreateCallback callback) {
		this.callback = callback;
	}
	private CreateCallback callback;
    private ControlKeyboardDetector keyboardDetector;
	private Context context;
	private DraftPost post;
	private TextView headerText;
    private View btnBack, btnSend;
	private ImageViewButton smilesButton;
	private View audioButton;
    private View phraseBookButton;
    private View cameraButton, galleryButton;
    private HudRootView hudRoot;
    private LinearLayout inputView;
	private View inputNavigation;
	private CategoryListController momentDataController;
	private MomentImagePicker mediaController;
	private CategoryTagsController categoriesController;
	private MomentLocationController locationController;
    private MomentInputController inputController;
    private MomentsComposer composerController;
    /**
     * Only one dialog may be open at a time: each opener checks this field for null and its
     * dismiss listener sets it back to null.
     */
    private DialogContainer dialog;
    private MomentsLikesModel uploader;
	private ControlConnectionState connectionState;
    /**
     * Shared with the composer and input controllers so that they all drive the same keyboard
     * detector.
     */
    private FragmentMomentsCreate.KeyboardHolder keyboardHolder = new FragmentMomentsCreate.KeyboardHolder();
    /**
     * Taken from the host activity in onViewCreated before initViews, because several controllers
     * and the uploader are built with it.
     */
    private InputController session;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_momentscreate, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
        context = view.getContext();
        // The cast fails unless the host is an ActivityMomentsCreate.
        session = ((ActivityMomentsCreate) getActivity()).getPhrasesModule();
		// initViews must run before bindViews, which sets listeners on the fields initViews fills.
		initViews(view);
		bindViews(view);
	}

	/**
	 * Initializing of UI elements
	 */
	protected  void initViews(View view){
        headerText = (TextView)view.findViewById(R.id.txtHeader);
        btnBack = view.findViewById(R.id.btnBack);
        btnSend = view.findViewById(R.id.btnSend);
		hudRoot = (HudRootView)view.findViewById(R.id.pnlHudRoot);
		keyboardDetector = (ControlKeyboardDetector)view.findViewById(R.id.keyboardDetector);
        inputView = (LinearLayout)view.findViewById(R.id.viewInput);
        inputNavigation = view.findViewById(R.id.pnlInputNavigation);
        smilesButton = (ImageViewButton)view.findViewById(R.id.btnInputSmiles);
        audioButton = view.findViewById(R.id.btnInputAudio);
        phraseBookButton = view.findViewById(R.id.btnInputPhraseBook);
        cameraButton = view.findViewById(R.id.btnInputCamera);
        galleryButton = view.findViewById(R.id.btnInputGallery);
		connectionState = (ControlConnectionState)view.findViewById(R.id.pnlStates);
		momentDataController = new CategoryListController(view.getContext(), session, view.findViewById(R.id.pnlMomentData));
		categoriesController = new CategoryTagsController(view.getContext(), getProfile(), view.findViewById(R.id.pnlCategories));
		locationController = new MomentLocationController(view.getContext(), getProfile(), this, view.findViewById(R.id.pnlLocation));
		// Picked images are added to the draft and each one is queued as a primary-file transfer
		// on the uploader.
		mediaController = new MomentImagePicker(view.getContext(), getProfile(), FragmentMomentsCreate.this).setResultListener(new MomentImagePicker.OnImagesSelectedListener() {
			@Override
			public void onImagesSelected(MomentImage... images) {
				// Pulls the list's current state into the post first, so items changed in the list
				// are not lost when the list is reset from the post below.
				momentDataController.updateData(post);
				for(MomentImage image : images){
					AuthTokens tokens = new AuthTokens(image.getUrl(), image.getPath());
					TransferFiles transferFiles = new TransferFiles(getProfile());
					transferFiles.setPrimaryFile(tokens);
					// uploader is assigned at the end of initViews; this callback reads it only
					// when images come back, after initViews has returned.
					uploader.addListener(transferFiles);							
					post.addImage(image);
				}
				momentDataController.setData(post);
			}
		});
		composerController = new MomentsComposer(view.getContext(), session, inputView, hudRoot, keyboardHolder).setListener(new MomentsComposer.MomentsListener() {
					@Override
					public void onMomentCreated(MomentAudio audio) {
						momentDataController.updateData(post);
						post.addAudio(audio);
						momentDataController.setData(post);
			            
						// The audio's duration is boxed into the token in place of the file path
						// that image tokens carry.
						AuthTokens tokens = new AuthTokens(audio.getUrl(), Integer.valueOf(audio.getDuration()));
						TransferFiles transferFiles = new TransferFiles(getProfile());
						// Audio goes into slot 2 and is queued with addFirstListener, ahead of
						// image transfers that were added with addListener.
						transferFiles.setFileForSlot(tokens, 2);
		            	uploader.addFirstListener(transferFiles);
		            }
		            @Override
		            public void onVisibilityChanged(boolean visible) {
						// The media navigation row is hidden while the composer is visible and
						// shown again when it closes.
						if (visible)
							inputNavigation.setVisibility(View.GONE);
						else
							inputNavigation.setVisibility(View.VISIBLE);
		            }
		            @Override
		            public boolean isEnabled() {
		            	// The composer asks this before recording, so the audio and phrase limits
		            	// in canAddAudio also gate recording.
		            	return  canAddAudio();
		            }			
				
				}
				);
        inputController = new MomentInputController(context, view, getProfile(), keyboardHolder, hudRoot, smilesButton);
        keyboardHolder.setKeyboardListener(this);
		// Built after the callbacks above that use it.
		uploader = new MomentsLikesModel(context, session, 1);
	}

	/**
	 * Binding Properties to UI elements
	 */
	protected void bindViews(View view){
		headerText.setText(ProgramHelper.getString(R.string.new_post));
		btnBack.setOnClickListener(this);
		btnSend.setOnClickListener(this);
		smilesButton.setOnClickListener(this);
		audioButton.setOnClickListener(this);
        phraseBookButton.setOnClickListener(this);
		cameraButton.setOnClickListener(this);
		galleryButton.setOnClickListener(this);
		connectionState.setListener(this);
		// bindPost may already have been skipped by setPost, because btnBack was still null;
		// calling it here binds a draft that was set before the view existed.
		bindPost();
	}

	@Override
	public void onClick(View v) {
        // With no draft set, every button is ignored, back included.
        if (post == null)
            return;
        if (v.getId() == btnBack.getId()){
			if (callback != null)
				callback.onBackRequested();
		}
		else if (v.getId() == btnSend.getId()){
	        AnalyticsTracker.logEvent("Send（Post）");
			// Saved before validation so that validatePost sees what is currently on screen.
			savePost();
			// Short-circuit order: the block dialog is only considered once the post is valid, and
			// upload proceeds only when no dialog was created.
			if (validatePost(post) && openNavigationDialog()){
				// Marks the post with suspicion 2 when the frequency check returns true, otherwise
				// 0.
				if (ActivityNavigationMoments.MomentsDialogs.recordPostAndCheckFrequency())
					post.setSuspicion(2);
				else
					post.setSuspicion(0);
				// Busy stays on until publishListener reports success or error.
				setBusy(true);
	            uploader.load(post, publishListener);
			}
		}
		else if (v.getId() == audioButton.getId()){
			inputController.resetEmoticons();
			composerController.toggle();
		}
        else if (v.getId() == phraseBookButton.getId()){
            if (canAddPhrasesOrAudio()) {
				// The host receives the draft already holding the current text, categories and
				// media.
				savePost();
	            if (callback != null){
					callback.onPhraseBookRequested(post);
	            }
            }
        }
		else if (v.getId() == cameraButton.getId()){
			// Also shows any limit toast; zero means nothing may be added.
			int availableMediaCount = getAvailableMediaCount();
			// The picker opens only when the restriction dialog factory returns null; a non-null
			// dialog is shown instead and its dismissal frees the dialog slot.
			if (availableMediaCount > 0 && getActivity() != null && dialog == null) {
				dialog = ActivityNavigationMoments.MomentsDialogs.getSendPhotosRestrictionDialog(getActivity(), getProfile().getDetails());
				if (dialog != null){
					dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
						@Override
						public void onDismiss(DialogInterface dialog) {
							FragmentMomentsCreate.this.dialog = null;
						}
					});
				}
				else
					mediaController.launchPickerSource2(availableMediaCount);
			}
		}
		else if (v.getId() == galleryButton.getId()){
			// Same flow as the camera branch, but it opens the other picker source.
			int availableMediaCount = getAvailableMediaCount();
			if (availableMediaCount > 0) {
				FragmentActivity act = getActivity();
				if (act != null && dialog == null) {
					dialog = ActivityNavigationMoments.MomentsDialogs.getSendPhotosRestrictionDialog(act, getProfile().getDetails());
					if (dialog != null){
						dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
							@Override
							public void onDismiss(DialogInterface dialog) {
								FragmentMomentsCreate.this.dialog = null;
							}
						});
					}
					else
						mediaController.launchPickerSource1(availableMediaCount);
				}
			}
		}
		else if (v.getId() == smilesButton.getId()){
			inputController.toggleEmoticons();
		}
	}

	private void setBusy(boolean value){
		if (callback != null)
			callback.onBusyChanged(value);
	}
	
	/**
	 * Returns how many more images or videos may be added, or 0 after a toast. With images not
	 * allowed beside video and one image present, it returns 0. Otherwise, with a limit of 4, 1
	 * image and 0 videos, it returns 4 - 1 - 0 = 3.
	 */
	private int getAvailableMediaCount(){
		int count = 0;
		PostSettings settings = ProgramHelper.getProgramController().getPostSettings();
		// The adapter's counters are read as image count (share count), video count (view count),
		// phrase count (like count) and audio count (comment count).
		ICounters counters = momentDataController.getAdapter();
		int imageCount = counters.getShareCount();
		int videoCount = counters.getViewCount();
		if (!settings.isVideoWithImage() && imageCount > 0)
			Toast.makeText(ProgramHelper.getContext(), ProgramHelper.getString(R.string.one_post_cant_include_more_pictures_and_videos), Toast.LENGTH_SHORT).show();
		else{
			int maxCount = settings.getVisualMediaLimit() - imageCount - videoCount;
			if (maxCount > 0)
				count = maxCount;
			else
				Toast.makeText(ProgramHelper.getContext(), ProgramHelper.getString(R.string.you_cant_add_more_media_for_this_post), Toast.LENGTH_SHORT).show();
		}
		return count;
	}

	/**
	 * Gate for opening the phrase book. With a phrase limit of 5, 2 phrases and 1 audio, maxCount
	 * is 3 and 3 - 1 = 2 > 0, so it returns true. With 4 phrases and 1 audio, maxCount is 1 and 1
	 * - 1 = 0, so the audio-limit toast is shown and it returns false.
	 */
	private boolean canAddPhrasesOrAudio(){
		boolean result = false;
		PostSettings settings = ProgramHelper.getProgramController().getPostSettings();
		ICounters counters = momentDataController.getAdapter();
		int phrasesCount = counters.getLikeCount();
		int audioCount = counters.getCommentCount();
		// When phrases and audio may not be mixed, any existing audio blocks phrases.
		if (!settings.isPhraseWithAudio() && audioCount > 0)
			Toast.makeText(ProgramHelper.getContext(), ProgramHelper.getString(R.string.one_post_cant_include_more_phrases_and_voice_records), Toast.LENGTH_SHORT).show();
		else{
			int maxCount = settings.getPhrasesLimit() - phrasesCount;
			if (maxCount <= 0)
				Toast.makeText(ProgramHelper.getContext(), String.format(ProgramHelper.getString(R.string.only_mask_phrases_allowed_for_one_post), settings.getPhrasesLimit()), Toast.LENGTH_SHORT).show();
			else if ((maxCount >= 0) && (maxCount - audioCount) <= 0)
				Toast.makeText(ProgramHelper.getContext(), String.format(ProgramHelper.getString(R.string.only_mask_audio_allowed_for_one_post), settings.getAudiosLimit()), Toast.LENGTH_SHORT).show();
			else
				result = true;
		}
		return result;
	}
	
	/**
	 * Gate for recording audio. Audio and phrases share the audio limit: a limit of 3 with 1 audio
	 * and 1 phrase leaves 1, so it returns true.
	 */
	private boolean canAddAudio(){
		boolean result = false;
		PostSettings settings = ProgramHelper.getProgramController().getPostSettings();
		ICounters counters = momentDataController.getAdapter();
		int phrasesCount = counters.getLikeCount();
		int audioCount = counters.getCommentCount();
		if (!settings.isPhraseWithAudio() && phrasesCount > 0)
			Toast.makeText(ProgramHelper.getContext(), ProgramHelper.getString(R.string.one_post_cant_include_more_phrases_and_voice_records), Toast.LENGTH_SHORT).show();
		else{
			int maxCount = settings.getAudiosLimit() - audioCount - phrasesCount;
			if (maxCount <= 0)
				Toast.makeText(ProgramHelper.getContext(), String.format(ProgramHelper.getString(R.string.only_mask_audio_allowed_for_one_post), settings.getAudiosLimit()), Toast.LENGTH_SHORT).show();
			else
				result = true;
		}
		return result;
	}
	
	/**
	 * Returns true only when no dialog is open and the block dialog factory returns null; a
	 * returned dialog means publishing waits, and the user has to send again.
	 */
	private boolean openNavigationDialog(){
		boolean result = false;
		FragmentActivity act = getActivity();
		if (act != null && dialog == null){
			dialog = ActivityNavigationMoments.MomentsDialogs.createMomentBlockDialog(act, getProfileRef());
			if (dialog != null){
				dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
					@Override
					public void onDismiss(DialogInterface dialog) {
						FragmentMomentsCreate.this.dialog = null;
					}
				});
			}
			else
				result = true;
		}
		return result;
	}
	
	/**
	 * Checks in order, stopping at the first failure: a category is required when the minimum is
	 * above zero, the category count must reach that minimum, and the post must not be empty. Each
	 * failure shows its own toast.
	 */
	private boolean validatePost(DraftPost post){
		boolean result = false;		
		PostSettings settings = ProgramHelper.getProgramController().getPostSettings();
		if (settings.getCategoriesMin() > 0  && !post.hasInterests())
			Toast.makeText(ProgramHelper.getContext(), R.string.cant_create_post_without_category, Toast.LENGTH_SHORT).show();
		else if (settings.getCategoriesMin() > 0  && post.hasInterests() && post.getInterests().size() < settings.getCategoriesMin())
			Toast.makeText(ProgramHelper.getContext(), String.format(ProgramHelper.getString(R.string.cant_create_post_without_num_category), String.valueOf(settings.getCategoriesMin())), Toast.LENGTH_SHORT).show();
		else if (post.isEmpty())
			Toast.makeText(ProgramHelper.getContext(), R.string.post_is_empty_add_content, Toast.LENGTH_SHORT).show();
		else
			result = true;
		
		return result;
	}

    @Override
    public void onResume() {
        super.onResume();
        // Each step here is undone in onPause; the listener ids 0 and 4 must match in both places
        // for removal to work.
        keyboardDetector.enableToggle();
		locationController.startLocationRequest();
		connectionState.connect(getProfile());
		getServerApi().addListener(connectionStateListener, new int[]{0, 4});
    }

    @Override
    public void onPause() {
        super.onPause();
		// Stops and resets the shared media server so playback or recording does not continue
		// while the screen is away.
		IMediaServer server = session.getMediaServer();
		server.stop();
		server.reset();
        inputController.resetEmoticons();
        keyboardDetector.restoreKeyboard();
		connectionState.disconnect();
		getServerApi().removeListener(connectionStateListener, 0, 4);
        // Saved last so the draft keeps the latest text and selections when leaving the screen.
        savePost();
    }
    
	@Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
    	// Routes results by request code: 1001 goes to the image picker, 501 to the location
    	// controller, whose new state is written straight into the post.
    	if (requestCode == 1001)
    		mediaController.handleImagesResult(requestCode, resultCode, data);
    	else if (requestCode == 501){
			locationController.handleActivityResult(requestCode, resultCode, data);
			locationController.saveState(post);
    	}
    }

	/**
	 * Safe to call before the view exists; binding then happens in bindViews.
	 */
	public void setPost(DraftPost post) {
	    this.post = post;
	    bindPost();
	}
	
	private void bindPost(){
		// btnBack is null until initViews runs, so this test means the views and controllers are
		// not built yet.
		if (post == null
                || btnBack == null)
			return;
		categoriesController.setSelectedValues(post.getInterests());
        inputController.setText(post.getText());
		momentDataController.setData(post);
		locationController.restoreState(post);
	}
	
	public void savePost(){
		if (post == null || btnBack == null)
			return;
		post.setInterests(categoriesController.getSelectedValues());
        // Stored trimmed, so text made only of spaces becomes empty.
        post.setText(inputController.getText().toString().trim());
		momentDataController.updateData(post);
		locationController.saveState(post);
	}

    @Override
    public boolean onKeyEvent(int keyCode, KeyEvent event) {
        boolean result = false;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (keyboardDetector.getCurrentKeyboardState() == ControlKeyboardDetector.EKeyboardState.SHOWN) {
                keyboardDetector.hideKeyboard();
                result = true;
            }
            if (!result)
                result = composerController.hideIfShown();
        }
        return result;
    }

    @Override
    public int getFragmentType() {
        return 0;
    }
    
    /**
     * Only count changes matter here; they drive the connection state view, which is null-checked
     * because events may arrive around view teardown.
     */
    private final ConnectStateListener connectionStateListener = new ChatSessionRefresher() {
        @Override
        public void onRefresh() {
        }
        @Override
        public void onCountChanged(int count) {
            if (connectionState != null)
                connectionState.setConnectState(count);
        }
    };

	@Override
	public void onLoading(boolean value) {
	}

    @Override
    public void onKeyboardShown() {
        // Keeps the keyboard and the audio composer from being open together.
        composerController.hideIfShown();
    }

    @Override
    public void onKeyboardHidden() {
    }

    @Override
    public void onKeyboardHeightChanged(int height) {
    }	
    
	/**
	 * Both outcomes clear the busy state. Success also flags the user feed to refresh on resume
	 * and queues the ALL feed for refresh before notifying the host.
	 */
	private MomentLoadListener<Moment> publishListener = new MomentLoadListener<Moment>() {
        @Override
        public void onPageLoaded(List<Moment> list, boolean hasMore) {
            super.onPageLoaded(list, hasMore);
			FragmentMomentsUser.refreshOnResume = true;
			FragmentMoments.feedsToRefresh.add(FeedType.ALL);
			setBusy(false);
			Toast.makeText(ProgramHelper.getContext(), ProgramHelper.getString(R.string.your_post_was_succesfully_published), Toast.LENGTH_SHORT).show();
            if (callback != null)
				callback.onPostPublished(post);
        }
        @Override
        public void onError(TaskMomentException ex) {
            super.onError(ex);
			setBusy(false);
            Toast.makeText(ProgramHelper.getContext(), ProgramHelper.getString(R.string.oops_something_went_wrong), Toast.LENGTH_SHORT).show();
        } 	
    };	
    
    /**
     * Thin adapter that forwards every call to keyboardDetector, so it works only after initViews
     * has set that field.
     */
    private class KeyboardHolder implements IKeyboardHolder{

        @Override
        public void setKeyboardListener(ControlKeyboardDetector.IControlKeyboardDetectorListener listener) {
            keyboardDetector.addListener(listener);
        }

        @Override
        public ControlKeyboardDetector.EKeyboardState getKeyboardState() {
            return keyboardDetector.getCurrentKeyboardState();
        }

        @Override
        public void show3() {
            keyboardDetector.showKeyboard();
        }

        @Override
        public void hide() {
            keyboardDetector.hideKeyboard();
        }

        @Override
        public int getHeight2() {
            return keyboardDetector.getKeyboardHeight();
        }
    }
    
    /**
     * Asks the host to start its server client, only when the fragment is attached and the host is
     * an ActivityMomentsCreate.
     */
    private void refreshHost() {
        if (isAdded()) {
            FragmentActivity act = getActivity();
            if (act != null && act instanceof ActivityMomentsCreate)
                ((ActivityMomentsCreate)act).startServerClient();
        }
    }
    
    @Override
    public void initFacebook() {
        refreshHost();
    }
    
    @Override
    public void getServerClient() {
        refreshHost();
    }
}
