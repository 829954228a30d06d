/*
 * Turns chat service error codes and disconnect statuses into user-facing messages. onError and
 * onDisconnect each map a few known codes to a string resource and ignore all others. They pass
 * the text to dispatchError, which posts it through SessionManager as a ResponseBundle for this
 * profile's user.
 */
package com.zenvitor.android.servers.chat;

import com.zenvitor.android.controller.ProfileHolder;
import com.zenvitor.android.entities.profile.ProfileContext;
import com.zenvitor.android.entities.profile.ResponseBundle;
import com.zenvitor.android.entities.profile.SessionManager;
import com.zenvitor.android.help_classes.ProgramHelper;
import com.zenvitor.android.ui.activities.ActivityAutomatedTests;
import com.zenvitor.android.ui.activities.ActivitySplash;
import com.zenvitor.chat.service.ChatErrorListener;
import com.zenvitor.travel.android.R;

public class ChatErrorHandler extends ProfileHolder implements ChatErrorListener {

    public ChatErrorHandler(ProfileContext context) {
        super(context);
    }

    @Override
    public void onError(int code) {
        switch (code) {
            case 3: {
                String message = ProgramHelper.getString(R.string.another_device_connected_to_account);
                dispatchError(message, code);
            }
            break;
            case 4: {
                String msg = ProgramHelper.getString(R.string.please_sign_in_again_to_continue);
                dispatchError(msg, code);
            }
            break;
            case 10: {
                String msg = ProgramHelper.getString(R.string.authorization_error_on_chat_service);
                dispatchError(msg, code);
            }
            break;
            default:
                break;
        }
    }

    @Override
    public void onDisconnect(int closeStatus) {
        // The two switches map codes differently: here 10 means another device connected, while in
        // onError 10 is an authorization error and 3 is the other-device case.
        switch (closeStatus) {
            case 4: {
                String msg = ProgramHelper.getString(R.string.please_sign_in_again_to_continue);
                dispatchError(msg, closeStatus);
            }
            break;
            case 10: {
                String message = ProgramHelper.getString(R.string.another_device_connected_to_account);
                dispatchError(message, closeStatus);
            }
            break;
            default:
                break;
        }
    }

    private void dispatchError(String what, int code){
        // Nothing is shown while automated tests run or while the splash screen is the current
        // activity.
        if(ActivityAutomatedTests.running.get() || ProgramHelper.getProgramController().getCurrentActivity() instanceof ActivitySplash)
            return;
        ResponseBundle bundle = new ResponseBundle();
        bundle.setUser(getProfile2().getId());
        // Only code 3 gives error response 1. onError(3) yields 1, while onDisconnect(10), despite
        // showing the same message, yields -1.
        bundle.setErrorResponse(code == 3 ? 1 : -1);
        bundle.setWhat(what);
        SessionManager.dispatchMessage(bundle);
    }
}
