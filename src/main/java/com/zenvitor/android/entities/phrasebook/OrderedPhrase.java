/*
 * Rewrites the vocab and brace markup in a phrase's translations once, at construction, and saves
 * the result. It also carries a content order set by the caller, which the parent's transcript
 * layout reads through getOrders. The translation map is fetched once from the parent and held in
 * cache, so every later call shares the same decoded objects. Setting a different order clears
 * both built texts, so the next read rebuilds them.
 */
package com.zenvitor.android.entities.phrasebook;

import com.zenvitor.android.common.entities.phrasebook.EPhraseBookContentOrder;
import com.zenvitor.android.common.entities.phrasebook.PhraseTranslation;
import com.zenvitor.android.common.help_classes.spannable.BracesSpanCreator;
import com.zenvitor.android.common.help_classes.spannable.TextFormatter;
import com.zenvitor.android.help_classes.AppLogger;
import com.zenvitor.android.help_classes.smiles.BracketStripMapper;
import com.zenvitor.android.help_classes.smiles.BracketTagMapper;
import com.zenvitor.android.help_classes.smiles.VocabReplacer;

import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class OrderedPhrase extends SpannedPhrase {

    /**
     * Null until setContentOrder is called; the parent reads it only in ordered transcript mode
     * (textMode 2).
     */
    private List<EPhraseBookContentOrder> contentOrder;
    public Map<String, PhraseTranslation> cache;

    public OrderedPhrase(JSONObject JSON) {
        super(JSON);
        // Runs after super so the parent's fields are set; cache has no initializer, so the map
        // stored here by getTranslations is kept after construction.
        decodeTranslations();
    }

    public void setContentOrder(List<EPhraseBookContentOrder> orders) {
        // An equal order (both null, or the same elements in the same order) keeps the built
        // texts; otherwise nulling primaryText makes refreshContent rebuild on the next read.
        if (sameOrder(contentOrder, orders)) return;
        contentOrder = orders;
        primaryText = null;
        secondaryText = null;
        needsRebuild = false;
    }

    @Override
    protected List<EPhraseBookContentOrder> getOrders() {
        return contentOrder;
    }

    /**
     * Null-aware comparison: two nulls match and one null does not; otherwise sizes and then each
     * element are compared with ==, which works for enum constants because each has a single
     * instance.
     */
    private boolean sameOrder(List<EPhraseBookContentOrder> orders1, List<EPhraseBookContentOrder> orders2) {
        if ((orders1 == null) != (orders2 == null))
            return false;
        if (orders1 != null) {
            if (orders1.size() != orders2.size()) return false;
            for (int i = 0; i < orders1.size(); i++)
                if (orders1.get(i) != orders2.get(i))
                    return false;
        }
        return true;
    }

    @Override
    public Map<String, PhraseTranslation> getTranslations() {
        // Fetched once from the parent; later calls return the same map, so the rewrites done in
        // decodeTranslations stay visible.
        if (cache == null)
            cache = super.getTranslations();
        return cache;
    }

    public void decodeTranslations() {
        final Map<String, PhraseTranslation> translations = getTranslations();
        // A failure while decoding or saving is only logged; translations rewritten before the
        // failure stay changed in the cached map.
        try {
            for (PhraseTranslation trans : translations.values()) {
                trans.setText(decodeText(trans.getText()));
                trans.setTranscription(decodeText(trans.getTranscription()));
                for (String lang : trans.getCommentLanguages())
                    trans.setComment(lang, decodeText(trans.getComment(lang)));
            }
            saveTranslations(translations);
        } catch (Exception e) {
            AppLogger.logUntaggedError(e);
        }
    }

    private String decodeText(String text) {
        // Two passes: vocab tags go through BracketTagMapper, then brace spans through
        // BracketStripMapper, which sees the output of the first pass.
        text = TextFormatter.mapText(VocabReplacer.VOCAB_PATTERN, text, new BracketTagMapper());
        text = TextFormatter.mapText(BracesSpanCreator.PATTERN, text, new BracketStripMapper());
        return text;
    }

}
