/*
 * Read-only view of a phone-verification session (busy flag, code check, stage and state, timing,
 * verified number, last request, error text), plus reset.
 */
package com.zenvitor.android.help_classes.attach_phone;

public interface AttachSession {
    public boolean isBusy();
    public boolean isValidCode(String code);
    public PhoneVerifier.VerificationResult getStage();
    public PhoneVerifier.VerificationState getState();
    public long getStartTime();
    public long getTimeout();
    public boolean isVerified();
    public String getPhoneNumber();
    public PhoneVerifier.PhoneRecord getRequest();
    public void reset();
    public String getErrorText();
}
