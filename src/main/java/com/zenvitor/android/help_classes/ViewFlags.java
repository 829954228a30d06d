/*
 * Wraps an int of flags; hasSevenFlag reports whether AbstractFlags.isExactly(7) holds for them.
 */
package com.zenvitor.android.help_classes;

import com.zenvitor.android.common.help_classes.AbstractFlags;

public class ViewFlags extends AbstractFlags<ViewFlags>{
    public ViewFlags(int flags){
        super(flags);
    }

    public boolean hasSevenFlag(){
        return isExactly(7);
    }
}
