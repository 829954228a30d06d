package com.zenvitor.android.ui.activities;

/**
 * A pending bill that the host opened by inviting a traveler, seen by the host. The host side of
 * a pending bill reads and answers it through the same calls whichever side opened it
 * (InvitationDetails, HosterHandleRequest), so this is the host's pending request screen, kept
 * under its own name for the callers that tell the two apart. Extras: "bill_id", "bill_user_id".
 */
public class ActivityHostPendingInvite extends ActivityHostPendingRequest {
}
