/*
 * Embeds a phrase book panel in the host activity and reports the chosen phrase through
 * PhraseSelectionListener. When the view is created, a PhraseBookSource is taken from the
 * activity, which must implement ServerProvider. The views are then bound and a PhraseBookChatView
 * is built that fills the content panel. Keyboard show and hide events resume and pause the
 * controller. onResume refreshes it, and onPause stops and resets the media server, restores the
 * keyboard and leaves the controller. The keyboard-holder methods delegate to the keyboard
 * detector.
 */
package com.zenvitor.android.ui.fragments;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.zenvitor.android.common.help_classes.IKeyboardHolder;
import com.zenvitor.android.common.media.IMediaServer;
import com.zenvitor.android.common.ui.controls.ControlKeyboardDetector;
import com.zenvitor.android.common.ui.controls.HudRootView;
import com.zenvitor.android.common.ui.interfaces.IFragmentBase;
import com.zenvitor.android.controllers.PhraseBookChatView;
import com.zenvitor.android.entities.EntityTypes;
import com.zenvitor.android.help_classes.ProgramHelper;
import com.zenvitor.android.help_classes.messages.TextMessage;
import com.zenvitor.android.servers.mode.PhraseBookSource;
import com.zenvitor.android.ui.activities.ActivityNavigationDiscover;
import com.zenvitor.travel.android.R;

public class FragmentPhrasebooks extends HPFragment
        implements View.OnClickListener, IKeyboardHolder, ControlKeyboardDetector.IControlKeyboardDetectorListener, IFragmentBase, PhraseBookChatView.PhraseBookListener  {

    /**
     * Receives the selected phrase, or null when the close button is tapped.
     */
    public interface PhraseSelectionListener{
        void onPhraseSelected(TextMessage phrase);
    }

    private FrameLayout contentPanel;
    private TextView headerText;
    private View closeButton;
    private HudRootView hudRoot;
    private ControlKeyboardDetector keyboardDetector;
    private PhraseBookChatView controller;
    private PhraseBookSource server;
    private PhraseSelectionListener listener;

    public void setListener(PhraseSelectionListener listener) {
        this.listener = listener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflates with the container's context, so the container must not be null.
        return LayoutInflater.from(container.getContext()).inflate(R.layout.fragment_phrasebooks, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        Activity activity = getActivity();
        // The cast fails unless the host activity implements ServerProvider; server has to be set
        // before setupController, which passes it to the controller.
        ServerProvider provider = (ServerProvider) activity;
        server =  provider.initFacebook();
        bindViews(view);
        setupController(view);
    }

    private void bindViews(View view){
        headerText = (TextView)view.findViewById(R.id.txtHeader);
        closeButton = view.findViewById(R.id.btnClose);
        contentPanel = (FrameLayout) view.findViewById(com.zenvitor.android.common.R.id.pnlContent);

        hudRoot = (HudRootView)view.findViewById(R.id.pnlHudRoot);

        // keyboard
        keyboardDetector = (ControlKeyboardDetector)view.findViewById(R.id.keyboardDetector);
    }

    private void setupController(View view){
        headerText.setText(ProgramHelper.getString(R.string.phrase_books));
        controller = new PhraseBookChatView(view.getContext(), hudRoot, server, this, false, true);
        controller.setListener(this);
        View controllerView = controller.getView();
        controllerView.setVisibility(View.VISIBLE);
        // The controller's view fills the content panel.
        contentPanel.addView(controllerView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));

        // Registering here routes keyboard shown and hidden events to the controller's onResume
        // and onPause.
        keyboardDetector.addListener(this);
        closeButton.setOnClickListener(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        keyboardDetector.enableToggle();
        controller.onRefresh(false, null);
    }

    @Override
    public void onPause() {
        super.onPause();
        // This local shadows the server field; playback is stopped and reset each time the
        // fragment pauses.
        IMediaServer server = this.server.getMediaServer();
        server.stop();
        server.reset();
        keyboardDetector.restoreKeyboard();
        controller.onLeave();
    }

    @Override
    public boolean onKeyEvent(int keyCode, KeyEvent event) {
        // The controller decides whether the back key is consumed; all other keys return false, so
        // they are not consumed.
        if (keyCode == KeyEvent.KEYCODE_BACK)
            return controller.onBackPressed();
        return false;
    }

    @Override
    public int getFragmentType() {
        return 0;
    }

    @Override
    public void onKeyboardShown() {
        controller.onResume();
    }

    @Override
    public void onKeyboardHidden() {
        controller.onPause();
    }

    @Override
    public void onKeyboardHeightChanged(int newHeight) {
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

    @Override
    public void setKeyboardListener(ControlKeyboardDetector.IControlKeyboardDetectorListener listener) {
        keyboardDetector.addListener(listener);
    }

    @Override
    public void onClick(View v) {
        // Reacts only to the close button and does nothing while no listener is set.
        if (v.getId() == closeButton.getId() && listener != null)
            listener.onPhraseSelected(null);
    }

    @Override
    public void onResult(TextMessage message) {
        if (listener != null)
            listener.onPhraseSelected(message);
    }

    @Override
    public void onProgress(int value) {

    }

    @Override
    public boolean onPanelsReady(View panelMenu, View panelSmiley, View pnlControlsContainer) {
        return false;
    }

    @Override
    public void onClose() {
        // Nothing happens once the fragment is detached. Otherwise it sets the static section
        // before launching ActivityNavigationDiscover, then finishes the current activity.
        Activity activity = getActivity();
        if (activity != null) {
            ActivityNavigationDiscover.currentSection = EntityTypes.NavigationTab.PHRASE_BOOK_AUDIO;
            Intent mainIntent = new Intent(activity, ActivityNavigationDiscover.class);
            activity.startActivity(mainIntent);
            activity.finish();
        }
    }

    @Override
    public void onLoading(boolean isLoading) {

    }

    /**
     * Must be implemented by the host activity; onViewCreated calls initFacebook to get the phrase
     * book source.
     */
    public interface ServerProvider{
        PhraseBookSource initFacebook();
    }
}
