/*
 * A single-method contract for getting a sign-in response, which may fail with I/O or JSON errors.
 */
package com.zenvitor.android.rest;

import com.zenvitor.android.rest.response.SignInResponse;

import java.io.IOException;

import org.json.JSONException;

public interface ResponseFetcher {
    public SignInResponse fetch() throws IOException, JSONException;
}
