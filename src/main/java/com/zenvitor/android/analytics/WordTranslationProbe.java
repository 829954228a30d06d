/*
 * Checks single-word translation by cycling through twelve text/target phrases and reporting to a
 * Callback. start resets the attempt counter and calls sendNext. sendNext arms a 60 s timeout,
 * takes the next phrase from a refilling queue and sends it through one shared
 * TranslationDispatcher. A non-empty translated text ends the probe with onSuccess. An empty
 * result or a timeout sends the next phrase once, and a second failure reports onTimeout with that
 * text and target. At attempts -1 the probe is finished, so later sends return early and late
 * results are ignored.
 */
package com.zenvitor.android.analytics;

import android.os.Handler;
import android.text.TextUtils;

import com.zenvitor.android.entities.profile.ProfileContext;
import com.zenvitor.android.servers.translate.Translation;
import com.zenvitor.android.servers.translate.TranslationDispatcher;
import com.zenvitor.android.servers.translate.TranslationResult;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class WordTranslationProbe {
    public interface Callback {
        void onSuccess();
        void onTimeout(String param);
        void onProgress(String param);
        boolean isStopped();
    }

    /**
     * 1 after the first send, 2 after the retry, -1 when finished. For example, the first phrase
     * fails (1, resend, 2) and the second fails, which reports onTimeout.
     */
    private int attempts;
    private final int timeoutMs = 60 * 1000; //60s
    private List<TranslationDispatcher.TranslationParams> phrases;
    /**
     * Working copy of phrases that persists across start calls, so a new run continues the
     * rotation rather than restarting at the first phrase.
     */
    private LinkedList<TranslationDispatcher.TranslationParams> phraseQueue;
    private TranslationDispatcher service;
    private Callback listener;
    private ProfileContext probeProfile;
    private Handler handler = new Handler();
    private Runnable timeoutTask = new Runnable() {
        @Override
        public void run() {
            // A timeout before the second attempt sends a retry.
            if (attempts >= 2) {
                attempts = -1;
                if (listener != null)
                    listener.onTimeout("timeout");
            } else
                sendNext(probeProfile);
        }
    };

    public WordTranslationProbe() {
        phrases = buildPhrases();
        phraseQueue = new LinkedList<TranslationDispatcher.TranslationParams>();
    }

    /**
     * Creates the dispatcher on first use and reuses it afterwards. Profiles passed on later calls
     * are not used, and retries inside onTranslated keep the first profile.
     */
    public TranslationDispatcher getService(final ProfileContext profile) {
        if (service == null) {
            service = new TranslationDispatcher(profile, true, true) {
                @Override
                public void onTranslated(String line, String srcLng, String tgtLng, Translation title) {
                    super.onTranslated(line, srcLng, tgtLng, title);
                    // Cancelling the pending timeout before deciding means a result and a timeout
                    // never both trigger a send.
                    handler.removeCallbacks(timeoutTask);
                    if (title != null && !TextUtils.isEmpty(title.getText())) {
                        // The -1 check stops a result that arrives after onTimeout from also
                        // reporting success.
                        if (listener != null && attempts != -1)
                            listener.onSuccess();
                        attempts = -1;
                    } else if (listener != null && attempts != -1 && !listener.isStopped()) {
                        if (attempts >= 2) {
                            attempts = -1;
                            listener.onTimeout(String.format("text: %s; lng to: %s", line, tgtLng));
                        } else
                            sendNext(profile);
                    }
                }

                @Override
                public void onPairTranslated(String line, String srcLng, TranslationResult result) {
                    super.onPairTranslated(line, srcLng, result);
                }
            };
        }
        return service;
    }

    /**
     * Refills the queue from phrases when it is empty, then removes its head. Successive calls
     * therefore return the twelve phrases in order and wrap around; the 13th call returns the
     * first phrase again.
     */
    public TranslationDispatcher.TranslationParams nextPhrase() {
        if (phraseQueue.size() == 0)
            phraseQueue.addAll(phrases);
        return phraseQueue.poll();
    }

    /**
     * Assigns the phrases field as well as returning it; each entry sets only a text, a target and
     * the source language.
     */
    private List<TranslationDispatcher.TranslationParams> buildPhrases() {
        phrases = new ArrayList<TranslationDispatcher.TranslationParams>();
        phrases.add(new TranslationDispatcher.TranslationParams().setText("yes").setTarget("zh-CN").setLang(""));
        phrases.add(new TranslationDispatcher.TranslationParams().setText("yes").setTarget("th").setLang(""));
        phrases.add(new TranslationDispatcher.TranslationParams().setText("yes").setTarget("ru").setLang(""));
        phrases.add(new TranslationDispatcher.TranslationParams().setText("是").setTarget("en").setLang(""));
        phrases.add(new TranslationDispatcher.TranslationParams().setText("是").setTarget("ru").setLang(""));
        phrases.add(new TranslationDispatcher.TranslationParams().setText("是").setTarget("th").setLang(""));
        phrases.add(new TranslationDispatcher.TranslationParams().setText("дом").setTarget("zh-CN").setLang(""));
        phrases.add(new TranslationDispatcher.TranslationParams().setText("дом").setTarget("th").setLang(""));
        phrases.add(new TranslationDispatcher.TranslationParams().setText("дом").setTarget("en").setLang(""));
        phrases.add(new TranslationDispatcher.TranslationParams().setText("ใช่").setTarget("zh-CN").setLang(""));
        phrases.add(new TranslationDispatcher.TranslationParams().setText("ใช่").setTarget("en").setLang(""));
        phrases.add(new TranslationDispatcher.TranslationParams().setText("ใช").setTarget("ru").setLang(""));
        return phrases;
    }

    public void start(ProfileContext profile, Callback callback) {
        listener = callback;
        probeProfile = profile;
        attempts = 0;
        sendNext(profile);
    }

    private void sendNext(ProfileContext profile) {
        if (attempts == -1)
            return;

        // Replacing any pending timeout keeps exactly one armed per send.
        handler.removeCallbacks(timeoutTask);
        handler.postDelayed(timeoutTask, timeoutMs);
        attempts++;
        // Fetched after the counter increment, so the progress message always names the phrase
        // actually being sent.
        TranslationDispatcher.TranslationParams phrase = nextPhrase();
        if (listener != null)
            listener.onProgress(String.format("text: %s; lng to: %s", phrase.getText(), phrase.getTarget()));
        getService(profile).translate(phrase.getText(), phrase.getLang(), phrase.getTarget());
    }
}
