/*
 * Gives the two user roles fixed integer codes: TRAVEL is 1, HOST is 2.
 */
package com.zenvitor.android.globle;

public class RoleTypes {

    public enum Role {
        TRAVEL(1),
        HOST(2);
        public final int value;

        Role(int value) {
            this.value = value;
        }
    }
}
