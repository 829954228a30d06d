/*
 * Checks that pair translation works by sending the constant text "I" with target "en" through a
 * TranslationDispatcher and reporting to a Callback. start resets the attempt counter and sends
 * the first probe. Each send arms a 60 s timeout and creates a fresh dispatcher. A file or text
 * result ends the probe with onSuccess. An empty result or a timeout resends once, and the second
 * failure reports onTimeout. The attempts field doubles as a done flag: at -1 further sends return
 * early and late results are ignored.
 */
package com.zenvitor.android.analytics;

import android.os.Handler;

import com.zenvitor.android.entities.profile.ProfileContext;
import com.zenvitor.android.servers.translate.Translation;
import com.zenvitor.android.servers.translate.TranslationDispatcher;
import com.zenvitor.android.servers.translate.TranslationResult;

public class LanguageProbe {
    public interface Callback {
        void onSuccess();
        void onTimeout(String param);
        void onProgress(String param);
        boolean isStopped();
    }

    /**
     * Counts sends since start: 1 after the first probe and 2 after the retry. It is set to -1
     * once success or timeout has been reported.
     */
    private int attempts;
    private final int timeoutMs = 60 * 1000; //60s
    private Callback listener;
    private ProfileContext probeProfile;
    /**
     * Created with the constructing thread's looper, so the timeout runs on that thread and that
     * thread must have a looper.
     */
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
                sendProbe(probeProfile);
        }
    };

    private TranslationDispatcher createRequest(final ProfileContext profile) {
        return new TranslationDispatcher(profile, true, true) {
            @Override
            public void onTranslated(String line, String srcLng, String tgtLng, Translation title) {
                super.onTranslated(line, srcLng, tgtLng, title);
            }

            @Override
            public void onPairTranslated(String line, String srcLng, TranslationResult result) {
                super.onPairTranslated(line, srcLng, result);
                // Cancelling the pending timeout first means a result and a timeout can never both
                // trigger a resend.
                handler.removeCallbacks(timeoutTask);
                if (attempts != -1 && result != null && (result.isFile() || result.isText())) {
                    attempts = -1;
                    listener.onSuccess();
                } else if (listener != null && attempts != -1 && !listener.isStopped()) {
                    if (attempts >= 2) {
                        attempts = -1;
                        listener.onTimeout(String.format("text: %s; lng: %s", line, srcLng));
                    } else
                        sendProbe(profile);
                }

            }
        };
    }

    public void start(ProfileContext profile, Callback callback) {
        listener = callback;
        probeProfile = profile;
        attempts = 0;
        sendProbe(profile);
    }

    private void sendProbe(ProfileContext profile) {
        if (attempts == -1)
            return;

        // Removing before posting keeps at most one timeout armed per probe.
        handler.removeCallbacks(timeoutTask);
        handler.postDelayed(timeoutTask, timeoutMs);
        attempts++;
        if (listener != null)
            listener.onProgress(String.format("text: %s; lng to: %s", "I", "en"));
        createRequest(profile).translatePair("I", "en");
    }
}
