/*
 * Controls a voice-recording panel placed inside a given LinearLayout. The panel is built lazily
 * on first use and then reused. show adds its view and hides the keyboard, and hide cancels the
 * panel and removes its view. The shown flag keeps both from repeating. The listener hears about
 * visibility changes, decides whether recording may start, and receives a MomentAudio once a
 * recording is sent.
 */
package com.zenvitor.android.controllers.moments;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;

import com.zenvitor.android.common.help_classes.IKeyboardHolder;
import com.zenvitor.android.common.media.IMediaContext;
import com.zenvitor.android.common.media.IMediaServer;
import com.zenvitor.android.common.ui.controls.HudRootView;
import com.zenvitor.android.controller.ProfileHolder;
import com.zenvitor.android.controllers.VoiceInputPanel;
import com.zenvitor.android.entities.profile.ProfileContext;
import com.zenvitor.android.help_classes.ProgramHelper;
import com.zenvitor.android.help_classes.messages.FileMessage;
import com.zenvitor.android.module.moments.data.MomentAudio;
import com.zenvitor.android.servers.chat.InputController;
import com.zenvitor.chat.api_client.TextCipher;

public class MomentsComposer extends ProfileHolder {
    private final Context context;
    private final LinearLayout container;
    private final IKeyboardHolder keyboardHolder;
    private final HudRootView hudRoot;
    private InputController server;
    private MomentsListener listener;
    private boolean shown;
    private VoiceInputPanel panel;

    public MomentsComposer(Context context, InputController server, LinearLayout container, HudRootView hudRoot, IKeyboardHolder keyboardHolder) {
        super(server.getProfile());
        this.context = context;
        this.container = container;
        this.server = server;
        this.keyboardHolder = keyboardHolder;
        this.hudRoot = hudRoot;
    }

    public MomentsComposer setListener(MomentsListener listener) {
        this.listener = listener;
        return this;
    }

    /**
     * The media server and profile are looked up through the server each time they are needed. The
     * video setting is read from the current user's settings once, when the panel is created.
     */
    private VoiceInputPanel getPanel() {
        if (panel == null) {
            panel = new VoiceInputPanel(context, new IMediaContext() {
                @Override
                public IMediaServer getMediaServer() {
                    return server.getMediaServer();
                }
            }, new VoiceInputPanel.ProfileProvider() {
                @Override
                public ProfileContext getProfile() {
                    return server.getProfile();
                }
            }, hudRoot, keyboardHolder, false, ProgramHelper.getProgramController().getCurrentUser().getSettings().getVideo());
            panel.setListener(new VoiceInputPanel.VoiceInputListener() {
                @Override
                public void onTick(int s) {

                }

                @Override
                public void onBack() {
                    hide();
                }

                // Builds an empty MomentAudio from the sent file message and hands it to the
                // listener. Without a listener, the message is ignored.
                @Override
                public void onSent(FileMessage message) {
                    if (listener != null) {
                        MomentAudio audio = MomentAudio.empty();
                        audio.setUrl(message.getFilePath());
                        audio.setUrl(TextCipher.digest(message.getFile().getName()));
                        listener.onMomentCreated(audio);
                    }
                }

                @Override
                public boolean canStartRecording() {
                    if (listener != null)
                        return listener.isEnabled();
                    return false;
                }
            });
        }
        return panel;
    }

    /**
     * The shown guard keeps the panel's view from being added to the container twice.
     */
    public void show() {
        if (!shown) {
            shown = true;
            VoiceInputPanel p = getPanel();
            View v = p.getView();
            v.setVisibility(View.VISIBLE);
            container.addView(v, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
            p.hideKeyboard();
            if (listener != null)
                listener.onVisibilityChanged(shown);
        }
    }

    /**
     * Cancels the panel before removing its view, then reports the new visibility.
     */
    public void hide() {
        if (shown) {
            VoiceInputPanel p = getPanel();
            p.cancel();
            View v = p.getView();
            container.removeView(v);
            shown = false;
            if (listener != null)
                listener.onVisibilityChanged(shown);
        }
    }

    public void toggle() {
        if (shown)
            hide();
        else
            show();
    }

    /**
     * Returns true only when the panel was open and has now been hidden.
     */
    public boolean hideIfShown() {
        if (shown) {
            hide();
            return true;
        } else
            return false;
    }

    /**
     * isEnabled gates the start of recording, and onVisibilityChanged receives the new shown state
     * after each show or hide.
     */
    public interface MomentsListener {
        void onMomentCreated(MomentAudio momentAudio);

        void onVisibilityChanged(boolean isVisible);

        boolean isEnabled();
    }
}
