/*
 * Sends a collection of phrases, with source and target language codes, as a JSON POST to a
 * revision-tracked list URL.
 */
package com.zenvitor.android.rest.request;

import com.zenvitor.android.common.entities.phrasebook.IPhraseId;
import com.zenvitor.android.common.rest.EHttpMethod;
import com.zenvitor.android.common.serialization.JsonHelper;
import com.zenvitor.android.help_classes.AppLogger;

import java.io.UnsupportedEncodingException;
import java.util.Collection;

import org.json.JSONObject;

public class PhrasesPostRequest<T extends IPhraseId> extends RevisionListRequest {

    private final Collection<T> phrases;
    private String languages;
    private String fromLanguage;

    public PhrasesPostRequest(String url, Collection<T> phrases, String fromLng, String lngs, int revision) {
        super(url, revision);
        this.phrases = phrases;
        this.fromLanguage = fromLng;
        this.languages = lngs;
    }

    @Override
    public EHttpMethod getMethod() {
        return EHttpMethod.POST;
    }

    @Override
    public byte[] getBodyBytes() throws UnsupportedEncodingException {
        JSONObject jsonBody = new JSONObject();
        // The puts run in order and share one catch: if serializing the phrases throws, forlng and
        // lngs are skipped and a partial body is still returned.
        try {
            jsonBody.put("phrases", JsonHelper.toJson(phrases));
            jsonBody.put("forlng", fromLanguage);
            jsonBody.put("lngs", languages);
        } catch (Exception e) {
            AppLogger.logUntaggedError(e);
        }
        return jsonBody.toString().getBytes("utf-8");
    }

}
