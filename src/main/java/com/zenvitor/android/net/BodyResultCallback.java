/*
 * Applies the same JSON code handling as the result-string callback, but for code 0 it passes on
 * the whole response body rather than the "data" field. The result goes to an overridable
 * onResponse hook instead of an abstract method. parseResponse reads and parses the body, and
 * onSuccessRaw casts the value back to String and goes through onSuccess to onResponse. The code
 * is kept in a local variable, so nothing is stored between calls.
 */
package com.zenvitor.android.net;

import android.text.TextUtils;

import com.zenvitor.android.entities.profile.ProfileContext;
import com.zenvitor.android.entities.profile.SessionManager;
import com.zenvitor.android.globle.AppUtils;
import com.zenvitor.android.help_classes.ProgramHelper;
import com.zenvitor.android.intents.SplashIntent;
import com.zenvitor.android.rest.request.session.GetSessionRequest;
import com.zenvitor.android.rest.response.LoginResponse;
import com.zenvitor.android.util.DisplayFormatter;
import com.zenvitor.android.util.UiHelper;
import com.zenvitor.travel.android.R;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Response;

import org.json.JSONObject;

public abstract class BodyResultCallback extends BaseCallback {



    @Override
    public Object parseResponse(Response response) throws Exception {
        return parseBody(response);
    }

    /**
     * For code 0 returns the full body text, so {"code":0,"data":[]} comes back unchanged. Codes
     * 300001, 300002 and any other code return null, as does an empty or null body, which is not
     * parsed.
     */
    public String parseBody(Response response)throws Exception {
        String result_str = null;
        String body = readBodyString(response);
        if(!TextUtils.isEmpty(body)){
            JSONObject jsonObject = new JSONObject(body);
            int SystemCode = jsonObject.optInt("code", 0);
            switch (SystemCode) {
                case 0:
                    if (body != null && !"".equals(body) && !"[]".equals(body)) {//有结果集
                        result_str = body;
                    }
                    break;
                // Looks up the current account and sends its id through
                // SessionManager.sendMessageText; the result stays null.
                case 300001://SESSION_ID  无效 重新登录
                    ProfileContext profileContext =  SessionManager.getCurrentAccount();
                    SplashIntent splashIntent = new SplashIntent(ProgramHelper.getAppContext());
                    splashIntent.setErrorResponse(-1);
                    splashIntent.setTitle(ProgramHelper.getString(R.string.connection_lost)); splashIntent.setWhat(ProgramHelper.getString(R.string.account_click_time));
                    SessionManager.sendMessageText(profileContext.getId());
                    break;
                // Starts a background session fetch when no session id is stored; the result stays
                // null.
                case 300002://刷新session
                    fetchSession();
                    break;
            }
        }
        return result_str;

    }


    @Override
    public void onSuccessRaw(Object data, Call call, Response response) {
        onSuccess((String) data, call, response);
    }

    public void onSuccess(String data, Call call, Response response) {
        onResponse(data, call, response);
    }

    /**
     * Empty by default; subclasses override it to receive the body string, which may be null.
     */
    public void onResponse(String data, Call call, Response response) {
    }

    /**
     * An IOException is only printed and null is returned, which parseBody treats like an empty
     * body.
     */
    private String readBodyString(Response response) {
        String s = null;
        try {
            s  = response.body().string();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return s;
    }
    /**
     * Runs only when no session id is stored and the profile is complete. It then fetches a
     * session on a new thread and saves a non-empty one under "MyCurrentSession" in preference
     * file "session"; IOExceptions are only printed.
     */
    private void fetchSession() {

        String session = AppUtils.getSessionId(ProgramHelper.getAppContext());
        if (session == null || "".equals(session)) {
           if (DisplayFormatter.isProfileComplete()){
               new Thread(new Runnable() {

                   @Override
                   public void run() {

                       GetSessionRequest getSessionRequest = new GetSessionRequest(SessionManager.getCurrentAccount().getLanguageTools());
                       try {
                           LoginResponse mLoginResponse = getSessionRequest.execute();
                           if (mLoginResponse != null) {
                               String session = mLoginResponse.getSession();
                               if (session != null && !"".equals(session)) {
                                   UiHelper.savePreferenceIn(ProgramHelper.getAppContext(), "MyCurrentSession", session, "session");
                               }
                           }
                       } catch (IOException e) {
                           e.printStackTrace();
                       }

                   }
               }).start();
           }
        }
    }
}
