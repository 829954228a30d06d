/*
 * Pairs a set of history types with listeners and reads the matching count from the profile's chat
 * notifier.
 */
package com.zenvitor.android.module.moments.counters;

import com.zenvitor.android.controller.ProfileHolder;
import com.zenvitor.android.entities.profile.ProfileContext;
import com.zenvitor.android.module.moments.HistoryType;
import com.zenvitor.android.servers.web.chat.ChatNotifier;

import java.util.HashSet;
import java.util.Set;

public class MomentCounter extends ProfileHolder {
    private final HistoryType[] moments;
    /**
     * Plain HashSet, changed by the notifier's add and remove calls without locking.
     */
    private Set<MomentListener> listeners = new HashSet<MomentListener>();

    MomentCounter(ProfileContext profileContext, HistoryType... moments) {
        super(profileContext);
        this.moments = moments;
    }

    /**
     * True as soon as any given type equals any tracked type; with no arguments it returns false.
     */
    boolean matches(HistoryType...moments){
        boolean matches = false;
        for(HistoryType g : moments){
            for (HistoryType m : this.moments)
                if (m == g)
                    return true;
        }
        return matches;
    }

    Set<MomentListener> getListeners() {
        return listeners;
    }

    int getCount() {
        int count = 0;
        ChatNotifier notifier = getProfile2().getIoHelper().getChatNotifier();
        // Only the first tracked type picks the count, which fits the notifier building each
        // counter with one type. Other types give 0.
        switch (moments[0]){
            case COMMENTS:
                count = notifier.getCommentsCount();
                break;
            case LIKES:
                count = notifier.getReactionsCount();
                break;
            case FOLLOWS:
                count = notifier.getFollowersCount();
                break;
            default:
                break;
        }
        return count;
    }
}
