/*
 * Lets a type report one integer count through getCount.
 */
package com.zenvitor.android.entities.profile;

public interface ProfileCountable {
    int getCount();
}
