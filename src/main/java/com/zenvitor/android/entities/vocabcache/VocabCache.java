/*
 * Fills in the text of vocab masks, either from matching masks resolved earlier or from a
 * translation store. It remembers masks per pronunciation through soft references, so the
 * collector can still drop them. resolve and resolveOnce first look for a live mask with the same
 * content order and audio tag name and copy its translation. Otherwise loadTranslation asks the
 * store, finds the vocab in the profile's preferences, and picks the text for the mask's language,
 * then English, then the first language present. saveTranslation stores a new meaning, then resets
 * and forgets the masks registered under that pronunciation.
 */
package com.zenvitor.android.entities.vocabcache;

import android.text.TextUtils;

import com.zenvitor.android.common.entities.vocabs.IVocab;
import com.zenvitor.android.common.entities.vocabs.IVocabMask;
import com.zenvitor.android.common.models.vocabs.VocabData;
import com.zenvitor.android.common.models.vocabs.VocabTranslation;
import com.zenvitor.android.entities.profile.ProfileContext;
import com.zenvitor.android.entities.profile.ProfileUpdate;
import com.zenvitor.android.help_classes.AppLogger;
import com.zenvitor.android.controller.ProfileHolder;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

// Resolves vocab masks through a translation store and remembers the masks resolved per pronunciation.
public class VocabCache extends ProfileHolder {
	private final TranslationStore store;
	/**
	 * Lists are only added to in resolve and are emptied by saveTranslation. References that the
	 * collector has cleared are skipped, not removed.
	 */
	private Map<String, List<SoftReference<IVocabMask>>> masks = new HashMap<String, List<SoftReference<IVocabMask>>>();
	
	VocabCache(ProfileContext context, TranslationStore store) {
		super(context);
		this.store = store;
	}
	
	/**
	 * getTranslations is checked for null before size is read, so a ConcurrentTranslationStore
	 * that has not stored anything yet gives false instead of throwing.
	 */
	public boolean hasTranslations() {
		return store != null && store.getTranslations() != null && store.getTranslations().size() > 0;
	}
	
	/**
	 * Builds a new map from the update's translations, lets the store's entries win on equal keys,
	 * and then hands the merged map back to the update. Any exception, such as a null map from the
	 * update, is logged, and the update's translations are not replaced.
	 */
	public void applyTo(ProfileUpdate update) {
		try {
			if (update == null || store == null)
				return;
			Map<String, String> localTran = new HashMap<String, String>(update.getTranslations());
			localTran.putAll(store.getTranslations());
			update.setTranslations(localTran);
		}catch(Exception e) {
			AppLogger.logUntaggedError(e);
		}
	}

	public synchronized void saveTranslation(IVocabMask mask, IVocab localVocab) {
		// The meaning goes into the store before the masks are reset, so a later loadTranslation
		// for this pronunciation already finds it.
		store.store(mask.getPronunciation(), localVocab.getMeaning());
        List<SoftReference<IVocabMask>> maskList = masks.get(mask.getPronunciation());
        if (maskList != null) {
            // The loop runs over a copy taken before the stored list is cleared, so changes to
            // that list during the resets do not affect it. The map keeps the now empty list, and
            // masks already collected are skipped.
            List<SoftReference<IVocabMask>> oldRefList = new ArrayList<SoftReference<IVocabMask>>(maskList);
            maskList.clear();
            for (SoftReference<IVocabMask> oldRef : oldRefList) {
                IVocabMask oldMask = oldRef.get();
                if (oldMask != null)
                    oldMask.reset();
            }
        }
    }
	
	public synchronized void resolve(IVocabMask mask, String rawData) {
        List<SoftReference<IVocabMask>> maskRefs = masks.get(mask.getPronunciation());
        boolean resolved = false;
        if (maskRefs != null) {
            for (SoftReference<IVocabMask> maskRef : maskRefs) {
                IVocabMask foundMask = maskRef.get();
                if (foundMask == null)
                    continue;
                // A match needs the same content order and audio tag names that are equal ignoring
                // case. For example, tags "EN" and "en" match.
                if (
					foundMask.getContentOrder() == mask.getContentOrder() &&
                	foundMask.getAudioTagName().equalsIgnoreCase(mask.getAudioTagName())
                   ) {
                    mask.setText(foundMask.getTranslation());
                    resolved = true;
                    break;
                }
            }
        }
		
        if (!resolved) {
            loadTranslation(mask, rawData);
        }
        // Every resolve call registers the mask, found or not, so a pronunciation's list grows by
        // one each time. resolveOnce does the same lookup but never registers the mask.
        if (maskRefs == null) {
            maskRefs = new ArrayList<SoftReference<IVocabMask>>();
            masks.put(mask.getPronunciation(), maskRefs);
        }
        maskRefs.add(new SoftReference<IVocabMask>(mask));
	}
    
    public synchronized void resolveOnce(IVocabMask mask, String rawData) {
        List<SoftReference<IVocabMask>> maskRefs = masks.get(mask.getPronunciation());
        boolean resolved = false;
        if (maskRefs != null) {
            for (SoftReference<IVocabMask> maskRef : maskRefs) {
                IVocabMask registeredMask = maskRef.get();
                if (registeredMask == null)
                    continue;
                if (
					registeredMask.getContentOrder() == mask.getContentOrder() &&
                    registeredMask.getAudioTagName().equalsIgnoreCase(mask.getAudioTagName())
                   ) {
                    mask.setText(registeredMask.getTranslation());
                    resolved = true;
                    break;
                }
            }
        }
        if (!resolved) {
            loadTranslation(mask, rawData);
        }
    }
	
	private void loadTranslation(IVocabMask mask, String rawData) {
		// getProfile2 comes from ProfileHolder. The lookup result, together with the mask's
		// current text, then selects the vocab from the profile's preferences.
		String 	translation = store.lookup(mask.getPronunciation(), this.getProfile2());
		// A null lookup leaves the mask's text unchanged.
		if (translation != null) {
            IVocab localVocab = getProfile2().getSettings().getPrefs().findVocab(mask.getText(), translation);
            try {
                // A local vocab puts rawData into the mask unchanged. Otherwise the vocab's data
                // is parsed into VocabData. Any exception in this block, including a null vocab,
                // is logged, and the mask's text is left as it was.
                if (localVocab.isLocal()) {
                    mask.setText(rawData);
                } else {
                    VocabData vocabData = new VocabData(localVocab.getData());
                    VocabTranslation vocabTranslation = vocabData.getTranslations().get(mask.getAudioTagName());
                    if (vocabTranslation != null) {
                        mask.setText(pickText(mask, vocabTranslation, mask.getAudioTagName()));
                    } else {
                        // Falls back to English, then to the first available language
                        Map<String, VocabTranslation> translations = vocabData.getTranslations();
                        String localLang = "en";
                        vocabTranslation = translations.get(localLang);
                        if (vocabTranslation == null) {
                            // Only the first entry is taken, and which entry that is depends on
                            // the map's iteration order. With no translations at all,
                            // vocabTranslation stays null and the mask is not touched.
                            for (Map.Entry<String, VocabTranslation> valEntry : translations.entrySet()) {
                                vocabTranslation = valEntry.getValue();
                                localLang = valEntry.getKey();
                                break;
                            }
                        }
                        if (vocabTranslation != null)
                            mask.setText(pickText(mask, vocabTranslation, localLang));
                    }
                }
            }catch(Exception e){
                AppLogger.logUntaggedError(e);
            }
        }
	}

    private String pickText(IVocabMask mask, VocabTranslation translation, String lang) {
        String translatedText = "";
        // TEXT and TRANSLATION both give the translation text. COMMENTS gives the comment for
        // lang, or the text when that comment is empty. Any other content order returns an empty
        // string.
        switch (mask.getContentOrder()) {
            case TEXT:
            case TRANSLATION:
                translatedText = translation.getText();
                break;
            case TRANSCRIPTION:
                translatedText = translation.getTranscription();
                break;
            case COMMENTS:
                translatedText = translation.getComment(lang);
                if (TextUtils.isEmpty(translatedText))
                    translatedText = translation.getText();
                break;
        }
        return translatedText;
    }

	
}
