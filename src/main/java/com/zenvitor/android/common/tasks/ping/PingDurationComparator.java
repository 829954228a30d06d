/*
 * Orders service entries by ping duration, shortest first.
 */
package com.zenvitor.android.common.tasks.ping;

import com.zenvitor.android.common.models.ServiceEntry;

import java.util.Comparator;

class PingDurationComparator implements Comparator<ServiceEntry> {
    PingDurationComparator() {}

    @Override
    public int compare(ServiceEntry lhs, ServiceEntry rhs) {
        return compareByPing(lhs, rhs);
    }

    public int compareByPing(ServiceEntry lhs, ServiceEntry rhs) {
        // Example: durations 120 and 80 give 40, so the 80 entry sorts before the 120 one.
        return lhs.getPingResult().duration - rhs.getPingResult().duration;
    }
}
