package com.zenvitor.android.travel.model;

/**
 * Posted on the event bus when a trip was added or changed, so trip lists reload.
 */
public class AddTripEvent {
}
