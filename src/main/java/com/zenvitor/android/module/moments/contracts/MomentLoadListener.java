/*
 * Callback base for moment loading. The page, list, map and error hooks are all no-ops, so
 * subclasses override only the hooks they need, and each instance carries its own unique id.
 */
package com.zenvitor.android.module.moments.contracts;

import com.zenvitor.android.module.moments.tasks.TaskMomentException;

import java.util.List;
import java.util.Map;

public abstract class MomentLoadListener<T> extends GenericUniqueIdBase<T> {
    public void onPageLoaded(List<T> items, boolean isStatic) {
    }

    public void onListLoaded(List<T> items) {
    }

    public void onMapLoaded(Map<String, T> items) {
    }

    public void onError(TaskMomentException error) {
    }
}
