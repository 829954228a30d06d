/*
 * Shows a phrase message as a ring of TextNode items that the user can step through. The ring is
 * built lazily from the latest message: an optional audio duration node comes first, then the node
 * holding the formatted phrase text and comment. listHead is the node currently shown and starts
 * at the node whose level matches the message step; getFileListener advances it around the ring.
 * The shown level is written back into the message as its step when getMessage finds the cell
 * ready. Also exposes per-locale text and comment translations as key/value pairs.
 */
package com.zenvitor.android.messages;

import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.util.Pair;
import android.util.Patterns;

import com.zenvitor.android.common.R;
import com.zenvitor.android.common.help_classes.spannable.StyleSpanCreator;
import com.zenvitor.android.common.help_classes.spannable.TextFormatter;
import com.zenvitor.android.common.media.EAudioState;
import com.zenvitor.android.common.serialization.models.EntriesText;
import com.zenvitor.android.entities.EntityTypes.ChatCellLayout;
import com.zenvitor.android.help_classes.ProgramHelper;
import com.zenvitor.android.help_classes.smiles.EmailReplacer;
import com.zenvitor.android.help_classes.smiles.SmileSpanCreator;
import com.zenvitor.android.help_classes.smiles.UriSpanReplacer;
import com.zenvitor.android.servers.chat.InputController;
import com.zenvitor.android.servers.chat.MessageItem;
import com.zenvitor.chat.state.MessageFlags;
import com.zenvitor.chat.model.PhrasebookEntry;
import com.zenvitor.chat.model.MediaInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Ячейка текстового сообщения с переводами
 */
public class TranslatableTextCell extends AudioMessageCell<VideoController> implements AudioMessageHolder<VideoController>, KeyValueSource {

    public TranslatableTextCell(boolean isRight, InputController chatServer) {
        super(isRight, chatServer);
    }

    @Override
    public int getPriority() {
        // Priority comes from the content flags instead of a fixed constant.
        return getChatContent().getFlags();
    }

    @Override
    public ChatCellLayout getContent() {
        return isPinned() ? ChatCellLayout.CELL_ASSEMBLY_LEFT : ChatCellLayout.CELL_ASSEMBLY_RIGHT;
    }

    /**
     * Node currently shown; chosen by the message step in ensureItems and moved forward by
     * getFileListener.
     */
    private TextNode listHead;
    /**
     * Holds the first node appended. It is assigned only when the ring is empty, so it always
     * marks the ring's start.
     */
    private TextNode listTail;
    private TextNode pendingItem;
    /**
     * Node holding the phrase text and comment; tagged when the comment is non-empty.
     */
    private TextNode originalItem;

    @Override
    public TextNode getAudioPath() {
        ensureItems();
        // While playing, the ring's first node is returned instead of the current one.
        return getAudioState() == EAudioState.PLAYING ? listTail : listHead;
    }

    @Override
    public boolean getFileListener() {
        // циклический переход к следующему элементу

        ensureItems();
        // Moves to the successor when one exists and reports whether it moved; on the ring this
        // wraps back to the first node.
        boolean kf = listHead.hasNext();
        if (kf) {
            listHead = listHead.getNext();
        }

        return kf;
    }

    @Override
    public List<TextNode> getCells() {
        ensureItems();
        TextNode cur = listHead;
        List<TextNode> lst = new ArrayList<>();
        // Collects nodes from the current one until the next would be listHead again, so the
        // result starts at the shown node.
        while (cur != null) {
            lst.add(cur);
            if (cur.getNext() == listHead) {
                break;
            }

            cur = cur.getNext();
        }

        return lst;
    }

    @Override
    public void setSelectedCell(TextNode pendingItem) {
        this.pendingItem = pendingItem;
    }

    @Override
    public TextNode getSelectedCell() {
        return pendingItem;
    }

    /**
     * Вернуть исходный элемент с текстом и комментарием.
     *
     * @return TextNode
     */
    public TextNode getOriginalItem() {
        if (originalItem == null) {
            ensureItems();
        }

        return originalItem;
    }

    /**
     * Построить список элементов, если он еще не создан.
     */
    private void ensureItems() {
        if (listHead == null) {
            PhrasebookEntry data = getSession().getLatestMessage();
            // A duration node is placed first only when the content carries the audio flag and the
            // media link is non-empty.
            if ((getChatContent().getFlags() & MessageFlags.AUDIO) != 0) {
                MediaInfo audios = getMediaInfo(data);
                if (!TextUtils.isEmpty(audios.getLink())) {
                    appendItem(new TextNode(formatDuration(audios.getDuration()), ""));
                }
            }

            EntriesText texts = data.getTexts();
            String comment = data.getComments().getText();
            TextNode item = new TextNode(formatText(texts.getText()), formatText(comment));
            originalItem = item;
            // Only a non-empty comment tags the original node, and openImage checks that tag.
            if (!comment.isEmpty())
                originalItem.setTag("with icon");

            appendItem(item);

            // The search starts from the ring's first node and looks for the stored step.
            listHead = findItemAt(listTail, data.getStep());
        }
    }

    /**
     * Найти по точному совпадению целевого уровня
     */
    private static TextNode findItemAt(TextNode item, int targetLevel) {
        TextNode cur = item;
        // A target level of 0 or less returns the start node without searching.
        if (targetLevel > 0) {
            while (cur != null) {
                // The start node's own level is never compared. For example, in a ring [A level 0,
                // B level 1], target 1 returns B, while target 5 walks A to B, finds that B's next
                // is A, and returns A.
                if (cur.getNext() == item) {   // круг пройден, не нашли
                    cur = item;
                    break;
                }

                cur = cur.getNext();
                if (targetLevel == cur.getLevel()) {
                    item = cur;
                    break;
                }
            }
        }

        return item;
    }

    private CharSequence formatText(CharSequence text) {
        // Null or empty text is returned unchanged.
        if (!TextUtils.isEmpty(text)) {
            SpannableStringBuilder spannable = new SpannableStringBuilder(text);

            // форматирование текста и ссылок
            spannable = TextFormatter.applySpans(spannable, StyleSpanCreator.tagPattern, new StyleSpanCreator());
            spannable = TextFormatter.replaceWithSpans(spannable, Patterns.WEB_URL, new UriSpanReplacer());
            spannable = TextFormatter.replaceWithSpans(spannable, Patterns.EMAIL_ADDRESS, new EmailReplacer());

            // форматирование графических смайлов
            int smileSize = ProgramHelper.getContext().getResources().getDimensionPixelSize(R.dimen.text_22);
            // Smiley images are applied last, at the text_22 size, after style, URL and email
            // spans.
            TextFormatter.applySpans(spannable, SmileSpanCreator.SMILE_TAG_PATTERN, new SmileSpanCreator(smileSize));

            return spannable;
        }

        return text;
    }

    /**
     * Добавить объекты в конец очереди
     *
     * @param items перевод
     */
    private void appendItem(TextNode items) {
        if (listHead == null) {
            listHead = items;
            listTail = listHead;
            // The first node links to itself, forming a one-node ring at level 0.
            listTail.append(listTail);
            listTail.setLevel(0);
        }
        else {
            TextNode current = listTail;
            // Walks from the first node to the last one, whose next is the first node, and appends
            // the new node after it.
            while (current.getNext() != listTail) {
                current = current.getNext();
            }

            current.append(items);
        }
    }

    @Override
    public boolean isReady() {
        // Ready as soon as the shown node's level differs from the stored step, even when the
        // superclass reports not ready.
        return isTranslationChanged() || super.isReady();
    }

    private boolean isTranslationChanged() {
        // During playback this compares the first node, because getAudioPath depends on the
        // audio state.
        return getSession().getLatestMessage().getStep() != getAudioPath().getLevel();
    }

    @Override
    public MessageItem getMessage() {
        MessageItem data = super.getMessage();
        try {
            // Writes the shown node's level back as the step. Any exception is swallowed and the
            // data is returned as fetched.
            if (isReady()) {
                PhrasebookEntry entries = data.getLatestMessage();
                entries.setStep(getAudioPath().getLevel());
            }
        } catch (Exception ignored) {
        }

        return data;
    }

    @Override
    public void openImage() {
        ensureItems();
        // Only a tagged node, meaning the original text with a comment, sets the assist drawable
        // on the controller.
        if (getAudioPath().hasTag()) {
            VideoController vc = getCurrentItem();
            if (vc != null) {
                vc.setVideoPosition(com.zenvitor.travel.android.R.drawable.ic_chat_audio_text_assist);
            }
        }
    }

    @Override
    public boolean isSingle() {
        ensureItems();
        // Single when the first node has no successor or points to itself.
        return !listTail.hasNext() || listTail.getNext() == listTail;
    }

    @Override
    public boolean isPending() {
        // isPending and isFailed both return true whenever the ring holds more than one node.
        return !isSingle();
    }

    @Override
    public boolean isFailed() {
        return !isSingle();
    }

    @Override
    public String getSubtitle() {
        TextNode item = getOriginalItem();
        // Falls back to an empty string when no original node exists.
        return item != null ? item.getFormattedSubtext() : "";
    }

    @Override
    public String getTitle() {
        TextNode item = getOriginalItem();
        return item != null ? item.getFormattedText() : "";
    }

    @Override
    public String getTitle2() {
        return getTitle();
    }

    @Override
    public boolean isEnabled() {
        return true;
    }

    @Override
    public boolean isSelected() {
        return false;
    }

    @Override
    public CharSequence getDisplayText() {
        TextNode item = getOriginalItem();
        return item != null ? item.getText() : "";
    }

    @Override
    public boolean isVisible() {
        return false;
    }

    /**
     * Вернуть все текста фразы с привязкой к локалям в виде [локаль; текст].
     * Оригинальной фразы всегда принадлежит локаль "en".
     */
    @Override
    public List<Pair<String, String>> getEntries() {
        // Text translations come first, then comment translations, each in map iteration order.
        // Empty values are skipped, and the original language key is reported as "en". For
        // example, original "de" with {de: Hallo, fr: Salut} gives (en, Hallo) and (fr, Salut).
        List<Pair<String, String>> lstEntries = new ArrayList<>();
        PhrasebookEntry data = getSession().getLatestMessage();
        EntriesText texts = data.getTexts();
        EntriesText comments = data.getComments();

        Map<String, String> entries = texts.getTranslations();
        if (entries != null && entries.size() > 0) {
            for (Map.Entry<String, String> entry : entries.entrySet()) {
                if (TextUtils.isEmpty(entry.getValue()))
                    continue;
                if (entry.getKey().compareTo(texts.getOriginalLanguage()) == 0) {
                    lstEntries.add(new Pair<>("en", entry.getValue()));
                } else {
                    lstEntries.add(new Pair<>(entry.getKey(), entry.getValue()));
                }
            }
        }

        entries = comments.getTranslations();
        if (entries != null && entries.size() > 0) {
            for (Map.Entry<String, String> entry : entries.entrySet()) {
                if (TextUtils.isEmpty(entry.getValue()))
                    continue;
                if (entry.getKey().compareTo(comments.getOriginalLanguage()) == 0) {
                    lstEntries.add(new Pair<>("en", entry.getValue()));
                } else {
                    lstEntries.add(new Pair<>(entry.getKey(), entry.getValue()));
                }
            }
        }

        return lstEntries;
    }
}
