/*
 * Turns an OkHttp response whose JSON body has "code" and "data" fields into a string result for
 * subclasses. parseResponse reads and parses the body and stores the code in a field. onSuccessRaw
 * casts the parsed value back to String and passes it, with that stored code, through onSuccess to
 * the abstract onResult. Code 0 with non-empty data yields the data; the two session codes run
 * side effects and yield null. Because the code is instance state set during parsing, sharing one
 * instance across concurrent calls would mix their codes.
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
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONObject;

public abstract class BaseResultCallback extends BaseCallback {
    /**
     * Last "code" read by parseBody, 0 when the field is absent; onSuccess reports it to onResult.
     */
    private int code;

    @Override
    public Object parseResponse(Response response) throws Exception {
        return parseBody(response);
    }

    @Override
    public void onSuccessRaw(Object data,Call call, Response response) {
        onSuccess((String)data,call,response);
    }

    /**
     * Returns the "data" field only for code 0 when it is neither empty nor "[]". For example,
     * {"code":0,"data":"[]"} and {"code":300002} both return null. An empty body skips parsing and
     * leaves code at its previous value, and malformed JSON throws JSONException to the caller.
     */
    public String parseBody(Response response)throws Exception {
        String result_str = null;
        String body = readBodyString(response);
        if(!TextUtils.isEmpty(body)){
            JSONObject jsonObject = new JSONObject(body);
            code = jsonObject.optInt("code", 0);
            String data = jsonObject.optString("data", "");
            switch (code) {
                case 0:
                    if (data != null && !"".equals(data) && !"[]".equals(data)) {//有结果集
                        result_str = data;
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

    /**
     * onSuccess passes false for isFromCache, and report_info is null whenever parseBody found no
     * usable data.
     */
    public abstract void onResult(boolean isFromCache,String report_info, Request request, Response rep, int code);

    public void onSuccess(String data,Call call, Response response){
        onResult(false,data,call.request(),response,code);
    }

    @Override
    public void onFailure(Call call, Response response, Exception e) {
        super.onFailure(call, response, e);
    }


    /**
     * Reads the whole body as a string, which consumes it, so it can be read only once; an
     * IOException is printed and rethrown unchecked.
     */
    private String readBodyString(Response response) {
        String s = null;
        try {
            s  = response.body().string();
        } catch (IOException e) {
            e.printStackTrace();
            throw new RuntimeException(e);
        }
        return s;
    }
    /**
     * Does nothing when a session id is already stored or the profile is not complete. Otherwise a
     * new thread runs GetSessionRequest synchronously with the current account's language tools.
     * If that returns a non-empty session, it is stored under key "MyCurrentSession" in preference
     * file "session". IOExceptions are only printed, so callers get no signal of failure.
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
