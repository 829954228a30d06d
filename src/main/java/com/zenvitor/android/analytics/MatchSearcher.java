/*
 * Runs a short chain of host-count searches and reports whether they return results. start
 * searches with the default criteria. A non-empty result on the first attempt triggers a second
 * search with the next filter from a rotating queue, unless the listener has paused searching; a
 * non-empty result from the second or any later attempt reports onMatchFound. An empty or failed
 * result reports onNoMatch with that criteria's label. A one-minute timeout, re-armed on each
 * search, reports onNoMatch("timeout") once at least two searches have started.
 */
package com.zenvitor.android.analytics;

import android.os.Handler;

import com.zenvitor.android.entities.EntityTypes;
import com.zenvitor.android.entities.profile.ProfileContext;
import com.zenvitor.android.help_classes.SearchCriteria;
import com.zenvitor.android.messages.RemoteFileModel;
import com.zenvitor.android.servers.ThreadPools;
import com.zenvitor.android.servers.central.TravelHostCountTask;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;

public class MatchSearcher {

	public interface SearchListener {
		void onMatchFound();

		void onNoMatch(String info);
		void onSearching(String info);

		boolean isSearchPaused();
	}

	/**
	 * 60 * 1000 = 60000 ms, counted from the start of each search.
	 */
	private final int searchTimeoutMillis = 60 * 1000;

	private SearchListener listener;
	// -1 marks a stopped search
	private int attempts;

	private Handler handler = new Handler();

	private Runnable timeoutTask = new Runnable() {
		@Override
		public void run() {
			// With attempts at 1 this does nothing, so a first search that never returns ends with
			// no callback.
			if (attempts >= 2) {
				attempts = -1;
				if (listener != null)
					listener.onNoMatch("timeout");
			}
		}
	};

	private final SearchCriteria defaultFilter;
	private final List<SearchCriteria> filters;
	private final Queue<SearchCriteria> pending;
	/**
	 * One request model shared by every search.
	 */
	private final RemoteFileModel request = new RemoteFileModel(0, EntityTypes.HomeSection.FindPal);

	public MatchSearcher() {
		defaultFilter = new SearchCriteria();
		defaultFilter.setUserData("empty");

		filters = createFilters();
		pending = new LinkedList<SearchCriteria>();
	}

	/**
	 * Refills the queue with every filter when it is empty, so filters cycle in order: text,
	 * gender, language, nationality, location, age, all, then text again.
	 */
	public SearchCriteria nextFilter() {
		if (pending.size() == 0)
			pending.addAll(filters);

		return pending.poll();
	}

	public void start(ProfileContext profile, SearchListener listener) {
		this.listener = listener;
		// Resetting from -1 to 0 lets a stopped searcher start again. pending is not reset, so the
		// filter rotation carries on from where it left off.
		attempts = 0;

		search(profile, defaultFilter);
	}

	private void search(final ProfileContext profile, final SearchCriteria criteria) {
		if (attempts == -1)
			return ;

		handler.removeCallbacks(timeoutTask);
		handler.postDelayed(timeoutTask, searchTimeoutMillis);
		// The default search makes attempts 1 and the next search makes it 2.
		attempts++;

		TravelHostCountTask task = new TravelHostCountTask(profile) {
			@Override
			protected void onPostExecute(TravelHostCountTask.TravelHostCountResult n) {
				onCountsFetched(n);
			}

			protected void onCountsFetched(TravelHostCountTask.TravelHostCountResult result) {
				super.onPostExecute(result);
				// Results that arrive after the timeout has set attempts to -1 are dropped.
				if (attempts == -1) {
					return;
				}
				boolean success = result != null && result.getItems() != null && result.getItems().size() > 0;

				if (success) {
					// Trace: default search (attempts 1) is non-empty, so nextFilter is searched
					// (attempts 2); if that is non-empty too, onMatchFound is called.
					if (attempts >= 2) {
						handler.removeCallbacks(timeoutTask);
						if (listener != null)
							listener.onMatchFound();
					} else {
						// If the listener has paused searching, the chain stops with no callback,
						// because the pending timeout ignores attempt counts below 2.
						boolean canContinue = listener != null ? !listener.isSearchPaused() : true;
						if (canContinue)
							search(profile, nextFilter());
					}
				} else {
					handler.removeCallbacks(timeoutTask);
					if (listener != null)
						listener.onNoMatch((String) criteria.getUserData());
				}
			}
		};
		
		if (listener != null)
			listener.onSearching((String)criteria.getUserData());
		
		// Changes the shared criteria object, so the setting stays on the stored filters and the
		// default criteria.
		criteria.setTrustEnabled(false);
		TravelHostCountTask.TravelHostCountParams params = new TravelHostCountTask.TravelHostCountParams("", criteria, 20, 0, request, false).setForceRefresh(false);
		task.executeOnExecutor(ThreadPools.EXECUTOR, params);
	}

	/**
	 * Each filter's userData is a readable label of its own conditions, passed back through
	 * onSearching and onNoMatch; the last filter combines all six conditions.
	 */
	private static List<SearchCriteria> createFilters() {
		List<SearchCriteria> filters = new ArrayList<SearchCriteria>();

		SearchCriteria text = new SearchCriteria();
		text.setText("mi");
		text.setUserData("text = mi");
		filters.add(text);

		SearchCriteria gender = new SearchCriteria();
		gender.setGender(EntityTypes.Gender.MALE);
		gender.setUserData("gender = male");
		filters.add(gender);

		SearchCriteria language = new SearchCriteria();
		language.setFluentLanguages(new String[] { "en" });
		language.setUserData("native_lang = en");
		filters.add(language);

		SearchCriteria nationality = new SearchCriteria();
		nationality.setNationalities(new String[] { "USA" });
		nationality.setUserData("nationality = USA");
		filters.add(nationality);

		SearchCriteria location = new SearchCriteria();
		location.setCurrentLocations(new String[] { "USA" });
		location.setUserData("location = USA");
		filters.add(location);

		SearchCriteria age = new SearchCriteria();
		age.setAgeFrom(20);
		age.setAgeTo(50);
		age.setUserData("age from 20 to 50");
		filters.add(age);

		SearchCriteria all = new SearchCriteria();
		all.setText("mi");
		all.setGender(EntityTypes.Gender.MALE);
		all.setFluentLanguages(new String[] { "en" });
		all.setNationalities(new String[] { "USA" });
		all.setCurrentLocations(new String[] { "USA" });
		all.setAgeFrom(20);
		all.setAgeTo(50);
		all.setUserData("text = mi; gender = male; native_lang = en; nationality = USA; location = USA; age from 20 to 50");
		filters.add(all);

		return filters;
	}

}
