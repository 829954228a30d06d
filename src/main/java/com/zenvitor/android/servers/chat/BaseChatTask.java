/*
 * Base for background tasks that build a ChatSnapshot for the chat list. A subclass gathers room
 * entries in doInBackground and passes each one to dispatchMessage, which places it in the
 * snapshot, a NewItemsSession or a ResultBucket. It then calls loadParticipants and
 * resolveParticipants for participants that have no room. The session given to the constructor is
 * the only state, and onPostExecute forwards the result to deliverResult.
 */
package com.zenvitor.android.servers.chat;

import android.os.AsyncTask;

import com.zenvitor.android.chat.db.UserRepository;
import com.zenvitor.android.db.LocalDataStore;
import com.zenvitor.android.entities.entries.UserSettings;
import com.zenvitor.android.entities.profile.ProfileComponents;
import com.zenvitor.android.entities.profile.ProfileContext;
import com.zenvitor.android.entities.profile.ProfileHelper;
import com.zenvitor.android.entities.profile.ProfileHistorySummary;
import com.zenvitor.android.entities.profile.ProfileView;
import com.zenvitor.android.help_classes.ProgramHelper;
import com.zenvitor.android.help_classes.AppLogger;
import com.zenvitor.android.messages.ProfileItem;
import com.zenvitor.android.models.aliases.EntryTimestamp;
import com.zenvitor.chat.state.ChatRoom;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class BaseChatTask  extends AsyncTask<Void, Void, ChatSnapshot>{
	private ProfileContext session;

	public BaseChatTask(ProfileContext session) {
		this.session = session;
	}

	protected ProfileContext getSession(){
		return session;
	}
	
	protected ProfileComponents getProfileManager(){
		return getSession().getSettings();
	}
	
	/**
	 * Передается {@link IChatItem} для распределения в нужную коллекцию
	 */
	protected static void dispatchMessage(ProfileView pv, ChatSnapshot chatSnapshot, NewItemsSession newItems, ResultBucket bucket, IChatItem item){
		// A profile with flag bit 64, or a room with flag bit 0x20, goes straight to the snapshot.
		// Otherwise the current user's state in the room, read by pv's key, decides, and states
		// other than 1, 2 and 4 drop the item. Flag bit 128 on the profile (isRemoved) only keeps
		// an item out of newItems and the bucket, never out of the snapshot.
		ProfileView profile = item.getView();
		boolean isRemoved = ProfileHelper.hasFlags(profile, 128);
		boolean isWebLock = ProfileHelper.hasFlags(profile, 64);
		if(isWebLock)
			chatSnapshot.addItem(item);
		else{
			ChatRoom room = item.getChatRoom();
			if((room.getFlags() & 0x20) != 0)
				chatSnapshot.addItem(item);
			else{
				switch (room.getStByKey(pv.getKey())) {
				case 1:
					// For state 1, the current user's own item joins the snapshot when its
					// profile's state is also 1; any other state-1 item goes to newItems.
					if(profile.getId() == pv.getId()){
						if(room.getStByKey(profile.getKey()) == 1)
							chatSnapshot.addItem(item);
						else if(!isRemoved)
							newItems.addItem(item);
					}else if(!isRemoved)
						newItems.addItem(item);
					break;
				case 2:
					chatSnapshot.addItem(item);
					break;
				case 4:
					// For state 4, a channel room goes to newItems and any other room goes to the
					// bucket.
					if(!isRemoved)		
						if(room.isChannel())
							newItems.addItem(item);
						else
							bucket.addItem(item);	
					break;
				default:
					break;
				}
			}
		}
	}
	
	/**
	 * Sorts in place in reverse of IChatItem's compareTo order, because the comparator calls
	 * rhs.compareTo(lhs); an exception while sorting is logged instead of thrown.
	 */
	public static void sortMessages(List<IChatItem> list){
		try{
			Collections.sort(list, new Comparator(){
				@Override
				public int compare(Object lhs, Object rhs) {
					return compareItems((IChatItem)lhs, (IChatItem)rhs);
				}

				public int compareItems(IChatItem lhs, IChatItem rhs) {
					return rhs.compareTo(lhs);
				}
				
			});
		}catch(Exception e){
			AppLogger.logUntaggedError(e);
		}
	}
	
	/**
	 * Subclasses override this to receive the finished snapshot on the main thread.
	 */
	protected void deliverResult(ChatSnapshot result){
		super.onPostExecute(result);
	}
	
	@Override
	protected void onPostExecute(ChatSnapshot result) {
		deliverResult(result);
	}
	
	/**
	 * If reading the entity cache throws, an empty map is returned, so the caller processes no
	 * participants.
	 */
	protected Map<String, UserSettings> loadParticipants(String profileKey){
		Map<String, UserSettings> users = null;
		try{
			users = getSession().getEntityCache().getEntryMap(profileKey);
		}catch (Exception e) {
			AppLogger.logUntaggedError(e);
			users = new HashMap<String, UserSettings>();
		}
		return users;
	}
	
	/**
	 * Callers first remove the users whose rooms were already handled, so only participants
	 * without a room reach here. Users found in the local repository become entries at once. The
	 * rest are fetched in one findUsers call, keys it does not return are deleted from the entity
	 * cache, and only the fetched profiles get applyProfileInfo. Example: users {a, b, c}, only a
	 * local, findUsers returns {b}: a and b become entries and c is removed.
	 */
	protected void resolveParticipants(String profileKey, ChatSnapshot chatSnapshot, Map<String, UserSettings> users){
		if(users.size() == 0)
			return;
		
		UserRepository userRep = getSession().getSettings().getAccount();
		// 1. Пользователи, которых неоходимо найти
		List<String> notFound = new ArrayList<String>();
		
		// 2. Выясняем участников
		for(Map.Entry<String, UserSettings> entry : users.entrySet()){
			// Users with order 3 are neither added nor looked up.
			if(entry.getValue().getOrder() == 3)
				continue;
			ProfileView user = userRep.getUser(entry.getKey());
			if(user == null)
				// 3. Помещаем в список поиска
				notFound.add(entry.getKey());
			else{
				ProfileItem profileItem = new ProfileItem(getSession(), user);
				profileItem.addPhraseDate(new EntryTimestamp(entry.getValue()));
				chatSnapshot.addEntry(profileItem);
			}
		}
		
		if(notFound.size() > 0){
			try{
				// 4. Находим данные участников
				Map<String, ProfileView> profiles = userRep.findUsers(notFound);
				// 5. Удаляем из базы пользователей, которых не удалось найти
				for(String key : notFound){
					ProfileView profv = profiles.get(key);
					if(profv == null)
						getSession().getEntityCache().removeEntry(profileKey, key);
				}
				if(profiles != null && profiles.size() > 0){
					// 6. Разбираем результат
					for(Map.Entry<String, ProfileView> entry : profiles.entrySet()){
						UserSettings stats = users.get(entry.getKey());
						if(stats == null)
							continue;
						if(stats.getOrder() == 3)
							continue;
						ProfileItem profileItem = new ProfileItem(getSession(), entry.getValue());
						profileItem.addPhraseDate(new EntryTimestamp(stats));
						profileItem = applyProfileInfo(profileItem);
						chatSnapshot.addEntry(profileItem);
						
					}
				}
			}catch(Exception e){
				AppLogger.logUntaggedError(e);
			}
		}
	}
	
	/**
	 * Copies the locally stored history for the avatar URL onto the item. A null item, or a null
	 * or empty URL, leaves it unchanged, and the same object is returned.
	 */
	protected ProfileItem applyProfileInfo(ProfileItem profile){
		if(profile != null){
			ProfileHistorySummary profileHistory = findProfileRecord(profile.getAvatarUrl());
			if(profileHistory != null){
				profile.setAuthStatus(profileHistory.getFirstHost());
				profile.setHostSummary(profileHistory.getFirstLastHost());
				profile.setTravelCount(profileHistory.getFirstTravel());
				profile.setTravelPlans(profileHistory.getLastTravelInfos());
			}
		}
		return profile;
	}
	
	private ProfileHistorySummary findProfileRecord(String avatarUrl){
		if(avatarUrl != null && !"".equals(avatarUrl))
			return LocalDataStore.getProfile(ProgramHelper.getContext(), avatarUrl);
		return null;
	}
}
