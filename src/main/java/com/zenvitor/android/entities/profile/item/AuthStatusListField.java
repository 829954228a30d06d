/*
 * Pairs a profile property name with a default list of AuthStatus values by passing both to
 * PropertyPrototype.
 */
package com.zenvitor.android.entities.profile.item;

import com.zenvitor.android.entities.profile.AuthStatus;

import java.util.List;

public class AuthStatusListField  extends PropertyPrototype<List<AuthStatus>> {
    public AuthStatusListField(String aName, List<AuthStatus> aDefaultValue) {
        super(aName, aDefaultValue);
    }
}
