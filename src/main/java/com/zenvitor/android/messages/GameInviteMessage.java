/*
 * Builds the text of a game invitation bubble: a bold heading, then the game's category name, the
 * question count, and a language name with its difficulty. The heading and the language label
 * depend on whether the current user sent the invite. getLabelText builds the text once and caches
 * it. Each detail comes from a helper that reads the same PhrasebookEntry through
 * getSession().fetchMessage(false). Localized fields fall back to their default text when nothing
 * exists for getLanguageCode().
 */
package com.zenvitor.android.messages;

import android.graphics.Typeface;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.StyleSpan;

import com.zenvitor.android.common.serialization.models.EntriesText;
import com.zenvitor.android.entities.profile.ProfileView;
import com.zenvitor.android.entities.EntityTypes.ChatCellLayout;
import com.zenvitor.android.entities.EntityTypes.PhraseDifficulty;
import com.zenvitor.android.help_classes.AppLogger;
import com.zenvitor.android.help_classes.ProgramHelper;
import com.zenvitor.android.servers.chat.InputController;
import com.zenvitor.chat.state.MessageFlags;
import com.zenvitor.chat.model.PhrasebookEntry;
import com.zenvitor.travel.android.R;

public class GameInviteMessage extends BaseLabelCell {

    public GameInviteMessage(boolean outgoing, InputController _inputController) {
        super(outgoing, _inputController);
    }

    @Override
    public ChatCellLayout getContent() {
        return  ChatCellLayout.GAME_INFO;
    }

    /**
     * Holds the text after the first successful build. It stays null when the profile is missing
     * or building throws, so a later call tries again.
     */
    private CharSequence cachedText = null;

    @Override
    public CharSequence getLabelText() {
        if (cachedText == null)
            try {
                ProfileView profile = getChatServer().getProfile2().getDetails();
                if (profile == null)
                    return cachedText;

                // The user counts as the sender when the chat's send status equals the profile id.
                // This choice picks both the heading string and the your/pal language label.
                boolean imSender = getSession().getChat().getSendStatus() == profile.getId();
                SpannableStringBuilder builder = new SpannableStringBuilder();
                Spannable span = new SpannableString(ProgramHelper.getString(imSender ? R.string.game_invite_sent : R.string.you_received_game_invite));
                span.setSpan(new StyleSpan(Typeface.BOLD), 0, span.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                builder.append(span);
                // Example result: heading, then the category on its own line, then "Questions:
                // 10", then "Your language: Spanish (Easy)". The labels come from string
                // resources.
                builder.append(String.format("\n%s\n%s: %s\n%s: %s (%s)",
                        getGameName(),
                        ProgramHelper.getString(R.string.questions),
                        String.valueOf(getQuestionCount()),
                        ProgramHelper.getString(imSender ? R.string.your_language : R.string.pals_language),
                        getLanguageName(),
                        getDifficultyName()));

                cachedText = builder;
            } catch(Exception e) {
                // A failure in any helper is logged and leaves cachedText null, so null is
                // returned.
                AppLogger.logException(e);
            }
        return cachedText;
    }

    @Override
    public int getBubbleResource() {
        return R.drawable.bubble_game_default;
    }

    /**
     * Maps the entry's phrase style to a localized difficulty word. Any other value, or an
     * exception during lookup, gives an empty string.
     */
    private String getDifficultyName() {
        String difficulty = "";
        try {
            PhrasebookEntry gameData = getSession().fetchMessage(false);
            PhraseDifficulty phraseDifficulty = PhraseDifficulty.fromInt(gameData.getPhraseStyle());
            switch (phraseDifficulty) {
                case EASY:
                    difficulty = ProgramHelper.getString(R.string.easy);
                    break;
                case MEDIUM:
                    difficulty = ProgramHelper.getString(R.string.medium);
                    break;
                case HARD:
                    difficulty = ProgramHelper.getString(R.string.hard);
                    break;
            }
        } catch (Exception e) {
            AppLogger.logException(e);
        }
        return difficulty;
    }

    private String getGameName() {
        PhrasebookEntry gameData = getSession().fetchMessage(false);
        EntriesText gameCat = gameData.getCatName();

        // Null or empty localized text falls back to the category's default text.
        String txt = gameCat.getText(getLanguageCode());
        if (TextUtils.isEmpty(txt))
            txt = gameCat.getDefaultText();
        return txt;
    }

    private String getLanguageName() {
        PhrasebookEntry gameData = getSession().fetchMessage(false);
        EntriesText gameLang = gameData.getPbName();

        String txt = gameLang.getText(getLanguageCode());
        if (TextUtils.isEmpty(txt))
            txt = gameLang.getDefaultText();

        // Drops the parenthesised part of the language name, because the difficulty is shown in
        // its own parentheses after it.
        txt = stripParentheses(txt);
        return txt;
    }

    /**
     * Cuts from the character before the first '(' through the first ')'. For "Spanish (Spain)", i
     * is 8 and j is 14, giving "Spanish" plus "", so "Spanish". Text lacking either bracket is
     * returned unchanged.
     */
    private String stripParentheses(String text) {
        int i = text.indexOf('(');
        int j = text.indexOf(')');
        if (i != -1 &&  j != -1)
            text = String.format("%s%s", text.substring(0, i - 1), text.substring(j + 1));
        return text;
    }

    private int getQuestionCount() {
        PhrasebookEntry gameData = getSession().fetchMessage(false);
        return gameData.getQueCount();
    }

    @Override
    public int getPriority() {
        return MessageFlags.FLAG_16384;
    }

}
