/*
 * Builds the status bubbles posted during a networked game: question, start, finish and score
 * steps. getLabelText reads the message flags, hands off to one builder and caches the result.
 * Each builder combines the PhrasebookEntry from fetchMessage(false) with the room's
 * GameStateSource. The source's getTitle and getDescription are the keys for the current user's
 * and the pal's values in the score, language, category and phrase-style maps. When isTestMode is
 * true, the pal's lines are left out. getBubbleResource picks a drawable from the same flags and
 * colours score steps by isScored.
 */
package com.zenvitor.android.messages;

import android.graphics.Typeface;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;

import com.zenvitor.android.common.serialization.models.EntriesText;
import com.zenvitor.android.entities.phrasebook.SpannedPhrase;
import com.zenvitor.android.entities.EntityTypes.ChatCellLayout;
import com.zenvitor.android.entities.EntityTypes.GameFinishReason;
import com.zenvitor.android.entities.EntityTypes.GameStepType;
import com.zenvitor.android.entities.EntityTypes.PhraseDifficulty;
import com.zenvitor.android.help_classes.AppLogger;
import com.zenvitor.android.help_classes.EntityMap;
import com.zenvitor.android.help_classes.ProgramHelper;
import com.zenvitor.android.help_classes.config.AppConfig;
import com.zenvitor.android.servers.chat.ChatRoomSession;
import com.zenvitor.android.servers.chat.InputController;
import com.zenvitor.android.servers.dispatch.GameStateSource;
import com.zenvitor.chat.model.IntMap;
import com.zenvitor.chat.model.MessageEntry;
import com.zenvitor.chat.state.IMessage;
import com.zenvitor.chat.state.MessageFlags;
import com.zenvitor.chat.model.PhrasebookEntry;
import com.zenvitor.chat.data.TextEntries;
import com.zenvitor.travel.android.R;

import org.json.JSONObject;

public class GameProgressMessage extends BaseLabelCell {

    public GameProgressMessage(boolean _outgoing, InputController _inputController) {
        super(_outgoing, _inputController);
    }

    @Override
    public ChatCellLayout getContent() {
        return ChatCellLayout.GAME_INFO;
    }

    /**
     * Caches the getLabelText result. It stays null, and building is retried later, for
     * non-network chats, for unknown step types outside developer mode, and when a builder throws
     * or returns null.
     */
    private CharSequence cachedText = null;

    @Override
    public CharSequence getLabelText() {
        // Only a network chat has the ChatRoomSession whose game state is cast out below, so the
        // check also guards that cast.
        if (cachedText == null && isNetworkChat())
            try {
                GameStateSource gameState = ((ChatRoomSession)getNetworkChat()).getGameStateSource();
                PhrasebookEntry dataGame = getSession().fetchMessage(false);
                MessageEntry dataMessage = getSession().getChat();
                // The message flags carry the game step type, which is compared with each
                // GameStepType value in turn.
                int messageType = dataMessage.getFlags();

                if (messageType == GameStepType.QUESTION_STEP_STATUS.getValue()) {
                    cachedText = buildQuestionText(gameState, dataGame);
                } else if (messageType == GameStepType.START_MESSAGE.getValue()) {
                    cachedText = buildStartText(gameState, dataGame);
                } else if (messageType == GameStepType.FINISH_STEP_STATUS.getValue()) {
                    cachedText = buildFinishText(gameState, dataGame);
                } else if (messageType == GameStepType.SCORE_STATUS.getValue()) {
                    cachedText = buildScoreText(gameState, dataGame);
                } else if (AppConfig.instance.getNetworkConfig().isDeveloperMode())
                    cachedText = String.format("Type: %s | Type2: %s", String.valueOf(dataMessage.getChatId()), String.valueOf(dataMessage.getFlags()));
            } catch(Exception e) {
                AppLogger.logException(e);
            }
        return cachedText;
    }

    @Override
    public int getBubbleResource() {
        // Question steps get a peach bubble. Score steps get green when the current user scored
        // and pink otherwise. Every other case, including a null message, gets the default game
        // bubble.
        IMessage message = getChatContent();
        if (message != null) {
            if (message.getFlags() == GameStepType.QUESTION_STEP_STATUS.getValue())
                return R.drawable.bubble_peach;
            else if (message.getFlags() == GameStepType.SCORE_STATUS.getValue()) {
                if (isScored())
                    return R.drawable.bubble_green1;
                else
                    return R.drawable.bubble_pink;
            }
        }

        return R.drawable.bubble_game_default;
    }

    /**
     * A player's result reads "correct" when their score for this step is above zero. optInt gives
     * 0 for a missing key, so an absent score counts as wrong. Example: title scored 1 and
     * description scored 0 gives "You: Correct" in green and "Pal: Wrong" in red.
     */
    private CharSequence buildScoreText(GameStateSource gameState, PhrasebookEntry dataGame) {
        boolean singlePlayer = gameState.isTestMode();
        JSONObject jsonScore = dataGame.getScore();
        int myCurrentScore = jsonScore.optInt(gameState.getTitle());
        int palCurrentScore = jsonScore.optInt(gameState.getDescription());
        SpannableStringBuilder builder = new SpannableStringBuilder();

        Spannable span1 = new SpannableString(ProgramHelper.getString(myCurrentScore > 0 ? R.string.correct : R.string.wrong));
        span1.setSpan(new ForegroundColorSpan(ProgramHelper.getColor(myCurrentScore > 0 ?
                com.zenvitor.android.common.R.color.lrp_green1 : R.color.lrp_red2)), 0, span1.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        builder.append(String.format("%s: ", ProgramHelper.getString(R.string.you)));
        builder.append(span1);

        if (!singlePlayer) {
            Spannable span2 = new SpannableString(ProgramHelper.getString(palCurrentScore > 0 ? R.string.correct : R.string.wrong));
            span2.setSpan(new ForegroundColorSpan(ProgramHelper.getColor(palCurrentScore > 0 ?
                    com.zenvitor.android.common.R.color.lrp_green1 : R.color.lrp_red2)), 0, span2.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            builder.append("\n");
            builder.append(String.format("%s: ", ProgramHelper.getString(R.string.pal)));
            builder.append(span2);
        }

        // Bold is applied over the whole builder after the colour spans, so the result words show
        // both styles.
        builder.setSpan(new StyleSpan(Typeface.BOLD), 0, builder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return builder;
    }

    /**
     * Returns null when the reason matches none of FINISHED, FORCE_END or REJECTED.
     */
    private CharSequence buildFinishText(GameStateSource gameState, PhrasebookEntry dataGame) {
        SpannableStringBuilder builder = null;
        boolean singlePlayer = gameState.isTestMode();
        // Normal finish: a bold game-over heading, plus a win, loss or draw word in two-player
        // games. Score lines such as "You: 7/10" follow, using the entry's question count as the
        // total.
        if (dataGame.getReason() == GameFinishReason.FINISHED.getValue()) {
            JSONObject jsonScore = dataGame.getScore();
            int myCurrentScore = jsonScore.optInt(gameState.getTitle());
            int palCurrentScore = jsonScore.optInt(gameState.getDescription());
            String totQuest = String.valueOf(dataGame.getQueCount());
            String scoreTxt = String.format("%s: %s/%s",
                    ProgramHelper.getString(R.string.you), String.valueOf(myCurrentScore), totQuest);

            // In two-player games the pal's score line is added under the user's own line.
            if (!singlePlayer)
                scoreTxt = String.format("%s\n%s: %s/%s", scoreTxt,
                        ProgramHelper.getString(R.string.pal),
                        String.valueOf(palCurrentScore),
                        totQuest);

            builder = new SpannableStringBuilder();

            Spannable txtGameOver;

            if (!singlePlayer) {
                // Equal scores give a draw, a higher own score a win, anything else a loss. For
                // example, 7 against 5 gives you_won and 5 against 7 gives you_lost.
                int resultID = myCurrentScore == palCurrentScore ? R.string.draw : myCurrentScore > palCurrentScore ? R.string.you_won : R.string.you_lost;
                String result = ProgramHelper.getString(resultID);
                txtGameOver = new SpannableString(String.format("%s %s", ProgramHelper.getString(R.string.game_over), result));
                txtGameOver.setSpan(new StyleSpan(Typeface.BOLD), 0, txtGameOver.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                // Only the result word at the end is coloured, starting at total length minus the
                // result's length. It is green for a win or draw (the >= test) and red for a loss.
                txtGameOver.setSpan(new ForegroundColorSpan(
                                ProgramHelper.getColor(myCurrentScore >= palCurrentScore ? com.zenvitor.android.common.R.color.lrp_green1 : R.color.lrp_red2)),
                        txtGameOver.length() - result.length(), txtGameOver.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            } else {
                txtGameOver = new SpannableString(ProgramHelper.getString(R.string.game_over));
                txtGameOver.setSpan(new StyleSpan(Typeface.BOLD), 0, txtGameOver.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }

            builder.append(txtGameOver);
            builder.append("\n");
            builder.append(scoreTxt);
        } else if (dataGame.getReason() == GameFinishReason.FORCE_END.getValue()) {
            JSONObject jsonScore = dataGame.getScore();
            int myCurrentScore = jsonScore.optInt(gameState.getTitle());
            int palCurrentScore = jsonScore.optInt(gameState.getDescription());

            String totQuest = String.valueOf(dataGame.getQueCount());
            String scoreTxt = String.format("%s: %s/%s",
                    ProgramHelper.getString(R.string.you), String.valueOf(myCurrentScore), totQuest);

            if (!singlePlayer)
                scoreTxt = String.format("%s\n%s: %s/%s", scoreTxt,
                        ProgramHelper.getString(R.string.pal),
                        String.valueOf(palCurrentScore),
                        totQuest);

            builder = new SpannableStringBuilder();
            Spannable spannable;
            // The message's send status is compared with gameState.getLimit. When they differ, the
            // pal mask string is formatted with the pal label. When they match, the "you ended"
            // string is used.
            if (getSession().getChat().getSendStatus() != gameState.getLimit())
                spannable = new SpannableString(String.format(ProgramHelper.getString(R.string.mask_ended_the_game), ProgramHelper.getString(R.string.pal)));
            else
                spannable = new SpannableString(ProgramHelper.getString(R.string.you_ended_the_game));
            spannable.setSpan(new StyleSpan(Typeface.BOLD), 0, spannable.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            builder.append(spannable);
            builder.append("\n");
            builder.append(scoreTxt);
        } else if (dataGame.getReason() == GameFinishReason.REJECTED.getValue()) {
            // A rejected invite shows only one bold line, chosen by the same send-status test. No
            // score is shown.
            if (getSession().getChat().getSendStatus() != gameState.getLimit())
                builder = new SpannableStringBuilder(String.format(ProgramHelper.getString(R.string.mask_rejected_the_game_invite), ProgramHelper.getString(R.string.pal)));
            else
                builder = new SpannableStringBuilder(ProgramHelper.getString(R.string.you_rejected_the_game_invite));
            builder.setSpan(new StyleSpan(Typeface.BOLD), 0, builder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        return builder;
    }

    /**
     * Returns null when the entry has no per-user language map. Otherwise it builds: a bold
     * heading, the category name, the question count, and each language in bold blue followed by
     * its difficulty in parentheses.
     */
    private CharSequence buildStartText(GameStateSource gameState, PhrasebookEntry dataGame) {
        boolean singlePlayer = gameState.isTestMode();
        SpannableStringBuilder stringBuilder = null;
        TextEntries textLang = dataGame.getUsersLng();
        TextEntries textCat = dataGame.getCatNameByUser();
        IntMap phrStyle = dataGame.getUsersPhraseStyle();
        if (textLang != null) {
            // The current user's language entry is looked up by getTitle; the pal's later by
            // getDescription.
            EntriesText eText = textLang.getEntry(gameState.getTitle());
            stringBuilder = new SpannableStringBuilder();
            Spannable gameStartedSpan = new SpannableString(ProgramHelper.getString(R.string.game_started));
            gameStartedSpan.setSpan(new StyleSpan(Typeface.BOLD), 0, gameStartedSpan.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            Spannable languageSpan = new SpannableString(stripParentheses(getLocalizedText(eText)));
            languageSpan.setSpan(new StyleSpan(Typeface.BOLD), 0, languageSpan.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            languageSpan.setSpan(new ForegroundColorSpan(ProgramHelper.getColor(R.color.lrp_blue2)), 0, languageSpan.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

            stringBuilder.append(gameStartedSpan);
            stringBuilder.append("\n");
            // getLocalizedText turns a missing category entry into empty text, leaving an empty
            // line.
            stringBuilder.append(getLocalizedText(textCat.getEntry(gameState.getTitle())));
            stringBuilder.append("\n");
            stringBuilder.append(String.format("%s: %s", ProgramHelper.getString(R.string.questions), String.valueOf(dataGame.getQueCount())));
            stringBuilder.append("\n");
            stringBuilder.append(String.format("%s: ", ProgramHelper.getString(R.string.your_language)));
            stringBuilder.append(languageSpan);
            // The phrase-style map gives each player's difficulty under the same key as their
            // language.
            stringBuilder.append(String.format(" (%s)", getDifficultyName(phrStyle.getInt(gameState.getTitle()))));

            if (!singlePlayer) {
                eText = textLang.getEntry(gameState.getDescription());
                Spannable span2 = new SpannableString(stripParentheses(getLocalizedText(eText)));
                span2.setSpan(new StyleSpan(Typeface.BOLD), 0, span2.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                span2.setSpan(new ForegroundColorSpan(ProgramHelper.getColor(R.color.lrp_blue2)), 0, span2.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

                stringBuilder.append("\n");
                stringBuilder.append(String.format("%s: ", ProgramHelper.getString(R.string.pals_language)));
                stringBuilder.append(span2);
                stringBuilder.append(String.format(" (%s)", getDifficultyName(phrStyle.getInt(gameState.getDescription()))));
            }
        }

        return stringBuilder;
    }

    /**
     * Returns null when there is no phrase for the current user's key. The result is the bold
     * "Question N:" label, a newline, then the phrase's translation.
     */
    private CharSequence buildQuestionText(GameStateSource gameState, PhrasebookEntry gameData) {
        CharSequence spannable = null;
        EntityMap phrases = new EntityMap(gameData.getPhrsByUsers());
        if (phrases != null) {
            SpannedPhrase phrase = phrases.getEntry(gameState.getTitle());
            if (phrase != null) {
                phrase.setContext(getChatServer());
                String question = String.format("%s %s:", ProgramHelper.getString(R.string.question), String.valueOf(gameData.getQueNum()));
                // The game's label locale is tried only while the game is active and its start
                // item is this entry's related game. Otherwise, or if that translation is empty,
                // the chat server locale is used.
                if (gameState.isActive() && gameState.hasStartItem() && gameState.getStartItemId() == gameData.getRelGameId())
                    spannable = phrase.getTranslation(gameState.getLabel());

                if (TextUtils.isEmpty(spannable))
                    spannable = phrase.getTranslation(getChatServer().getLocale());

                getSession().fetchMessage(false).getRelGameId();
                // String.format turns the translation into plain text, so any spans it carried are
                // dropped. Bold covers only the question label, measured by its length.
                SpannableStringBuilder span = new SpannableStringBuilder(String.format("%s\n%s", question, spannable));
                span.setSpan(new StyleSpan(Typeface.BOLD), 0, question.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                spannable = span;
            }
        }
        return spannable;
    }

    /**
     * Maps EASY, MEDIUM and HARD to localized words. Any other value, or an exception, gives an
     * empty string.
     */
    private String getDifficultyName(int intDifficulty) {
        String difficulty = "";
        try {
            PhraseDifficulty phraseDifficulty = PhraseDifficulty.fromInt(intDifficulty);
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


    /**
     * Cuts from the character before the first '(' through the first ')'. For "French (Canada)"
     * this gives "French". Text lacking either bracket is returned unchanged.
     */
    private String stripParentheses(String text) {
        int i = text.indexOf('(');
        int j = text.indexOf(')');
        if (i != -1 &&  j != -1)
            text = String.format("%s%s", text.substring(0, i - 1), text.substring(j + 1));
        return text;
    }

    /**
     * Returns the text for the chat server locale, or the default text when that is empty. A null
     * entry gives an empty string.
     */
    private String getLocalizedText(EntriesText entry) {
        String txt = "";
        if (entry != null) {
            txt = entry.getText(getChatServer().getLocale());
            if (TextUtils.isEmpty(txt))
                txt = entry.getDefaultText();
        }
        return txt;
    }

    @Override
    public int getPriority() {
        return MessageFlags.FLAG_32768;
    }

    /**
     * Lazily computed isScored result. A Boolean is used so that null can mean "not yet computed".
     */
    private Boolean scored = null;
    private boolean isScored() {
        if (scored == null)
            try{
                // True when the current user's score for this step, keyed by getTitle, is above
                // zero. Any failure, such as the cast failing outside a network chat, caches
                // false.
                scored = getSession().fetchMessage(false).getScore()
                        .optInt(((ChatRoomSession)getNetworkChat()).getGameStateSource().getTitle()) > 0;
            } catch (Exception e) {
                scored = false;
            }
        return scored;
    }

}
