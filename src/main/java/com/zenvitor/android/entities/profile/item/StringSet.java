/*
 * Collects distinct non-empty strings under the object's lock. Iteration runs over a copy taken
 * under that lock, so later add calls do not change a loop already in progress.
 */
package com.zenvitor.android.entities.profile.item;

import com.zenvitor.android.common.help_classes.StringHelper;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

public class StringSet implements Iterable<String> {

    private final Set<String> values = new HashSet<String>();

    /**
     * Values that StringHelper.isEmpty flags are skipped, and duplicates collapse into one entry.
     */
    public synchronized void add(String aValue) {
        if (!StringHelper.isEmpty(aValue))
            values.add(aValue);
    }

    @Override
    public Iterator<String> iterator() {
        return copyValues().iterator();
    }

    public synchronized boolean isEmpty() {
        return values.isEmpty();
    }

    public synchronized Set<String> copyValues() {
        return new HashSet<String>(values);
    }
}
