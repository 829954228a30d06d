package com.zenvitor.android.ui.activities;

/**
 * A pending bill that a host opened by inviting the traveler, seen by the traveler. The traveler
 * side of a pending bill reads and answers it through the same calls whichever side opened it
 * (RequestDetails, TravelerHandleRequest), so this is the traveler's pending request screen, kept
 * under its own name for the callers that tell the two apart. Extras: "bill_id", "bill_user_id".
 */
public class ActivityTravelPendingInvite extends ActivityTravelPendingRequest {
}
