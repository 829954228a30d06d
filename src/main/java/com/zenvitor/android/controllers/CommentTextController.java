/*
 * Shows a text item in an editable field with a panel that translates it into the chat session's
 * language. getView must run first: it inflates the layout, binds the views and sets the initial
 * state, with only the translate button visible. The translate and repeat buttons switch the panel
 * to a progress indicator and start a request through a lazily created TranslationDispatcher; its
 * onTranslated override either shows the text or shows a failure message with the repeat button.
 * The close button only forwards to the listener.
 */
package com.zenvitor.android.controllers;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.zenvitor.android.common.help_classes.StringHelper;
import com.zenvitor.android.common.ui.dialogs.Dialogs;
import com.zenvitor.android.help_classes.AppLogger;
import com.zenvitor.android.help_classes.ProgramHelper;
import com.zenvitor.android.help_classes.VersionInfoHandler;
import com.zenvitor.android.messages.TextItem;
import com.zenvitor.android.servers.chat.ChatRoom;
import com.zenvitor.android.servers.translate.Translation;
import com.zenvitor.android.servers.translate.TranslationDispatcher;
import com.zenvitor.travel.android.R;

public class CommentTextController implements View.OnClickListener {
    private Context m_context;
    private View m_view;
    private final CommentTextListener m_listener;
    private EditText m_txtSource;
    private View m_btnTranslate;
    private EditText m_txtTranslation;
    private View m_progressIndicator;
    private View m_pnlTextTranslation;
    private View m_btnRepeat;
    private View m_btnClose;
    private TextItem m_messageLabel;
    private TranslationDispatcher m_translator;
    private final ChatRoom m_session;

    /**
     * Created on first use and bound to the session's profile; later clicks reuse the same
     * dispatcher.
     */
    private TranslationDispatcher getTranslator()
    {
        if(m_translator == null)
        {
            m_translator = new TranslationDispatcher(m_session.getProfile2())
            {
                @Override
                public void onTranslated(String sourceText, String fromLang, String toLang, Translation translation) {
                    super.onTranslated(sourceText, fromLang, toLang, translation);

                    // A result is applied only while the source field is shown and still holds
                    // exactly the text that was sent; otherwise it is dropped and the views stay
                    // as they are.
                    if(m_txtSource != null && m_txtSource.isShown() && m_txtSource.getText().toString().equals(sourceText))
                    {
                        m_progressIndicator.setVisibility(View.GONE);
                        m_btnTranslate.setVisibility(View.GONE);

                        // A null translation or empty text counts as failure: the message is shown
                        // italic and centred with the repeat button visible.
                        if(translation == null || StringHelper.isEmpty((CharSequence) translation.getText()))
                        {
                            m_txtTranslation.setTypeface(m_txtTranslation.getTypeface(), Typeface.ITALIC);
                            m_txtTranslation.setGravity(Gravity.CENTER_HORIZONTAL);
                            m_txtTranslation.setText(ProgramHelper.getString(R.string.report_sending_failed));

                            m_btnRepeat.setVisibility(View.VISIBLE);
                            m_pnlTextTranslation.setVisibility(View.VISIBLE);
                        }
                        else
                        {
                            // Success sets the normal style and top gravity, undoing the look of
                            // an earlier failure.
                            m_txtTranslation.setTypeface(Typeface.create(m_txtTranslation.getTypeface(), Typeface.NORMAL));
                            m_txtTranslation.setGravity(Gravity.TOP);
                            m_txtTranslation.setText(translation.getText());

                            m_btnRepeat.setVisibility(View.GONE);
                            m_pnlTextTranslation.setVisibility(View.VISIBLE);
                        }
                    }
                }
            };
        }
        return m_translator;
    }

    public CommentTextController(Context context, CommentTextListener listener, TextItem messageLabel, ChatRoom session)
    {
        m_context = context;
        m_listener = listener;
        m_messageLabel = messageLabel;
        m_session = session;
    }

    /**
     * Inflates once; bindViews calls getView again, which returns the view just stored instead of
     * inflating again.
     */
    public View getView()
    {
        if(m_view == null)
        {
            m_view = LayoutInflater.from(m_context).inflate(R.layout.layout_cell_comment_text, null);
            bindViews();
            bindData();
        }
        return m_view;
    }

    private void bindViews()
    {
        m_txtSource = (EditText) getView().findViewById(R.id.editText);
        m_btnTranslate = getView().findViewById(R.id.btnTranslate);
        m_progressIndicator = getView().findViewById(R.id.progress);
        m_txtTranslation = (EditText) getView().findViewById(R.id.editTextTransaltion);
        m_pnlTextTranslation = getView().findViewById(R.id.pnlTextTranslation);
        m_btnRepeat = getView().findViewById(R.id.btnRepeat);
        m_btnClose = getView().findViewById(R.id.btnClose);

        m_btnTranslate.setOnClickListener(this);
        m_btnRepeat.setOnClickListener(this);
        m_btnClose.setOnClickListener(this);
    }

    /**
     * Resets the panel to its idle state, with the translation text empty and hidden, so only the
     * translate button shows.
     */
    private void bindData()
    {
        m_txtSource.setText(m_messageLabel.getFormattedText(), TextView.BufferType.SPANNABLE);

        m_txtTranslation.setText("");
        m_txtTranslation.setGravity(Gravity.TOP);
        m_txtTranslation.setTypeface(Typeface.create(m_txtTranslation.getTypeface(), Typeface.NORMAL));
        m_btnRepeat.setVisibility(View.GONE);
        m_pnlTextTranslation.setVisibility(View.GONE);
        m_btnTranslate.setVisibility(View.VISIBLE);
        m_progressIndicator.setVisibility(View.GONE);
    }

    @Override
    public void onClick(View v) {
        // Translate and repeat share one path: both start a fresh request for the field's current
        // text.
        if(v.getId() == m_btnTranslate.getId() || v.getId() == m_btnRepeat.getId())
        {
            if(ProgramHelper.getProgramController().isBlocked(true))
                return;

            // When the chat client's throttle reports state 2, an information dialog is shown
            // instead of translating, and only if an activity is current.
            if(m_session.getProfile2().getChatClient().getThrottle().getState() == 2)
            {
                Activity currentActivity = ProgramHelper.getProgramController().getCurrentActivity();
                if(currentActivity != null)
                {
                    Dialogs.showMessage(currentActivity,
                            ProgramHelper.getString(R.string.information),
                            ProgramHelper.getString(R.string.report_cant_connect_to_server_try_again),
                            ProgramHelper.getString(R.string.ok),
                            null, null, null, null, null);
                }
            }
            else
            {
                // When checkFeature(1) is false the click does nothing.
                if(VersionInfoHandler.instance.checkFeature(1))
                {
                    try {
                        // Progress is shown before the request; if starting it throws, the
                        // progress is hidden and the translate button restored so the user can try
                        // again.
                        m_progressIndicator.setVisibility(View.VISIBLE);
                        m_btnTranslate.setVisibility(View.GONE);
                        m_btnRepeat.setVisibility(View.GONE);
                        // An empty source language is passed, with the session's language label as
                        // the target.
                        getTranslator().translate(m_txtSource.getText().toString(), "", m_session.getLanguageLabel());
                    } catch (Exception e) {
                        AppLogger.logUntaggedError(e);
                        m_progressIndicator.setVisibility(View.GONE);
                        m_btnTranslate.setVisibility(View.VISIBLE);
                    }
                }
            }
        }
        else if(v.getId() == m_btnClose.getId())
        {
            if(m_listener != null)
                m_listener.onClose();
        }
    }

    public interface CommentTextListener
    {
        void onClose();
    }
}
