package com.zenvitor.standin;

/** Stand-in part: one area of the app's servers. */
public interface Part {
    /** Answers the request and returns true when it is this part's; returns false otherwise. */
    boolean handle(Exchange ex);
}
