package com.zenvitor.android.ui.activities;

/**
 * A pending bill that the host opened by inviting a traveler, seen by the host. The host reads it
 * through InvitationDetails and, while it is pending, can only withdraw it (HosterHandleRequest
 * operation -3), as on the host's own invitation screen, which this is, kept under its own name
 * for the callers that tell the two apart. Extras: "bill_id", "bill_user_id".
 */
public class ActivityHostPendingInvite extends ActivityMyInvitationBooking {
}
