/*
 * Tracks comment, like and follow counts for one profile and tells listeners when they change. The
 * constructor registers a local broadcast receiver for the MomentStateChanged action and builds
 * one counter per type. Listeners attach to the counters for the types they ask for. Each
 * broadcast carrying extras calls onChanged on the listeners of every counter, and unregister
 * detaches the receiver.
 */
package com.zenvitor.android.module.moments.counters;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;

import com.zenvitor.android.controller.ProfileHolder;
import com.zenvitor.android.entities.profile.ProfileContext;
import com.zenvitor.android.help_classes.ProgramHelper;
import com.zenvitor.android.module.moments.HistoryType;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class MomentChangeNotifier extends ProfileHolder {
    public static final HistoryType[] TRACKED_TYPES = new HistoryType[]{HistoryType.FOLLOWS, HistoryType.LIKES, HistoryType.COMMENTS};
    /**
     * Built completely before it is assigned, so readers never see a partial list.
     */
    private volatile List<MomentCounter> counters;
    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if(intent.getExtras() != null)
                notifyListeners();
        }
    };

    public MomentChangeNotifier(ProfileContext profileContext) {
        super(profileContext);
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("MomentStateChanged");
        LocalBroadcastManager.getInstance(ProgramHelper.getProgramController()).registerReceiver(receiver, intentFilter);

        createCounters();
    }

    private void createCounters() {
        List<MomentCounter> list = new ArrayList<MomentCounter>();
        list.add(new MomentCounter(getProfile2(), HistoryType.COMMENTS));
        list.add(new MomentCounter(getProfile2(), HistoryType.LIKES));
        list.add(new MomentCounter(getProfile2(), HistoryType.FOLLOWS));
        this.counters = list;
    }

    /**
     * Adds the listener to every counter tracking any of the given types; with no types it is
     * added nowhere.
     */
    public void addListener(MomentListener listener, HistoryType... moments){
        for(MomentCounter c : countersFor(moments)){
            c.getListeners().add(listener);
        }
    }

    public void removeListener(MomentListener listener, HistoryType... moments){
        for(MomentCounter c : countersFor(moments)){
            c.getListeners().remove(listener);
        }
    }

    private List<MomentCounter> countersFor(HistoryType... moments){
        List<MomentCounter> list = new ArrayList<MomentCounter>();
        for(MomentCounter c : counters)
            if(c.matches(moments))
                list.add(c);
        return list;
    }

    private void notifyListeners(){
        for(MomentCounter c : counters) {
            // The set is per counter, so a listener registered on two counters is called once for
            // each.
            Set<MomentListener> copies = new HashSet<MomentListener>();
            for (MomentListener l : c.getListeners())
                if(copies.add(l))
                    l.onChanged();
        }
    }

    public int getCount(HistoryType... moments){
        int total = 0;
        // Only the exact order FOLLOWS, LIKES, COMMENTS asks the chat notifier for its total; any
        // other list sums the matching counters. For example, LIKES, COMMENTS gives reactions plus
        // comments, while COMMENTS, LIKES, FOLLOWS sums all three counters.
        final boolean getTotal = Arrays.equals(moments, TRACKED_TYPES);
        if(getTotal){
            total = getProfile2().getIoHelper().getChatNotifier().getTotalCount();
        }else {
            for (MomentCounter c : counters)
                total = c.matches(moments) ? total + c.getCount() : total;
        }
        return total;
    }

    public void unregister(){
        LocalBroadcastManager.getInstance(ProgramHelper.getContext()).unregisterReceiver(receiver);
    }
}
