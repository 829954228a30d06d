/*
 * Orders phrasebooks by when each was last used, most recent first, with the timestamps kept per
 * profile in SharedPreferences. The constructor opens a preferences file named after the user id
 * and starts loading the stored timestamps on a thread pool. Comparisons made before that load
 * finishes see 0 for every id. recordUsage stamps the current time for one phrasebook and writes
 * the whole map back as a string set.
 */
package com.zenvitor.android.servers.mode;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.zenvitor.android.entities.phrasebook.PhrasebookViewModel;
import com.zenvitor.android.entities.profile.ProfileContext;
import com.zenvitor.android.entities.profile.ProfileView;
import com.zenvitor.android.help_classes.AppLogger;
import com.zenvitor.android.servers.ThreadPools;

import java.util.Calendar;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class PhraseBookUsageSorter implements Comparator<PhrasebookViewModel> {
	private final ProfileContext profile;
	/**
	 * Maps a phrasebook id to its last use, in epoch milliseconds.
	 */
	private HashMap<Integer, Long> usageTimes = new HashMap<Integer, Long>();
	private SharedPreferences preferences;
	
	public PhraseBookUsageSorter(Context context, ProfileContext profile) {
		this.profile = profile;
		ProfileView pv = this.profile.getDetails();
		// Without profile details, one shared fallback file name is used.
		preferences = context.getSharedPreferences(pv != null ? pv.getUserId() : "", Context.MODE_PRIVATE);
		loadUsageAsync();
	}
	
	private void loadUsageAsync(){
		ThreadPools.executor.execute(new Runnable(){
			@Override
			public void run() {
				Set<String> usages = null;
				try {
					usages = preferences.getStringSet("PhraseBookUsage", new HashSet<String>());
				} catch (ClassCastException e) {
					AppLogger.logUntaggedError(e);
				}
				
				if(!usages.isEmpty()){
					for(String usage : usages){
						// Each entry has the form id,millis; for example, "12,1500" maps id 12 to
						// 1500. An entry with a non-numeric part is logged and skipped.
						String[] usageP = TextUtils.split(usage, ",");
						try{
							Integer phBooId = new Integer(usageP[0]); 
							Long timeStamp = new Long(usageP[1]);
							usageTimes.put(phBooId, timeStamp);
						}
						catch (NumberFormatException e){
							AppLogger.logUntaggedError(e);
						}
					}
				}
			}
		});
	}

	/**
	 * A phrasebook that was never used counts as 0, so it sorts after every used one.
	 */
	private long getUsage(int phBookId){
		Long usage = usageTimes.get(phBookId);
		return usage == null ? 0 : usage;
	}

	public int compare(PhrasebookViewModel g1, PhrasebookViewModel g2){
		int phbookTag1 = g1.getPhraseBook().getId();
		int phbookTag2 = g2.getPhraseBook().getId();
		
		long t1 = getUsage(phbookTag1);
		long t2 = getUsage(phbookTag2);
		// Sorts in descending order: for times 200 and 100, compare returns -1, so the more recent
		// phrasebook goes first.
		return t1 < t2 ? 1 : (t1 == t2 ? 0 : -1);
	}
	
	public void recordUsage(PhrasebookViewModel pvm){
		int phbookTag = pvm.getPhraseBook().getId();
		usageTimes.put(phbookTag, Calendar.getInstance().getTimeInMillis());
		
		// The full map is rewritten each time because putStringSet replaces the whole set; apply
		// writes asynchronously.
		Set<String> usages = new HashSet<String>(usageTimes.size());
		
		for(Map.Entry<Integer, Long> usage : usageTimes.entrySet() ){
			String u =  usage.getKey().toString() + "," + usage.getValue().toString();
			usages.add(u);
		}
			
		preferences.edit().putStringSet("PhraseBookUsage", usages).apply();
	}
}
