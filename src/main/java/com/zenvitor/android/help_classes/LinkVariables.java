/*
 * Keeps the app's link variables: a JSON document of link URLs, trust values and post settings,
 * read from a local file and refreshed from a server when its revision changes. Construction
 * starts a background load of the default file. If that file is missing, it is replaced with the
 * bundled raw resource and parsed. If it fails the salted checksum or parsing and can be deleted,
 * it is also replaced this way. update records the host and revision, and once no load is running
 * it downloads a new file when the revision differs from the document's marker; that download then
 * restarts loading. Parsed data sits in the volatile variables field and is read through nested
 * accessor classes that cache each value on first read.
 */
package com.zenvitor.android.help_classes;

import android.content.Context;
import android.content.res.Resources;
import android.net.Uri;
import android.text.TextUtils;

import com.zenvitor.android.cache.media.RemoteMediaCache;
import com.zenvitor.android.common.help_classes.StringHelper;
import com.zenvitor.android.common.serialization.JsonEntry;
import com.zenvitor.android.common.serialization.JsonHelper;
import com.zenvitor.android.common.servers.central.FileImageListener;
import com.zenvitor.android.common.servers.central.FileListener;
import com.zenvitor.android.common.servers.central.remote_files.RemoteFileArgs;
import com.zenvitor.android.common.servers.central.remote_files.RemoteImageArgs;
import com.zenvitor.android.controller.Node;
import com.zenvitor.android.controller.ValueProvider;
import com.zenvitor.android.help_classes.config.AppConfig;
import com.zenvitor.android.servers.ThreadPools;
import com.zenvitor.android.servers.central.files.DirectoryFileGetter;
import com.zenvitor.travel.android.R;

import java.io.File;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.io.FileUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class LinkVariables {	
	private final Context context;
	/**
	 * parseFile replaces this whole document on the loader thread; volatile so readers on other
	 * threads see the new one. It starts as an empty document whose marker is empty.
	 */
	private volatile VariablesData variables;
	/**
	 * Working file under the varinfo path; downloads and the bundled copy are both written here.
	 */
	private final File defaultFile;
	/**
	 * Copy under the developer path that parseFile prefers in developer mode.
	 */
	private final File cacheFile;
	/**
	 * Last revision given to update; cleared when a download starts and replayed when a load
	 * finishes.
	 */
	private volatile String revision;
	/**
	 * Non-null while a load is running; update returns early then, and onPostExecute clears it.
	 */
	private io.fabric.sdk.android.services.concurrency.AsyncTask<File, Integer, File> loader;
	/**
	 * Base URL for downloads and relative image links; update only overwrites it with a non-empty
	 * value.
	 */
	private String host;
	
	public LinkVariables(Context context) {
		this.context = context;
		this.variables = new VariablesData();
		this.defaultFile = new File(StoragePaths.getVarInfoPath(), "link_variables.json");
		this.cacheFile = new File(StoragePaths.getDevPath(), "link_variables.json");
		startLoading();
	}

	/**
	 * Does nothing while a load is in flight, so overlapping calls share one load.
	 */
	private void startLoading() {
		if (loader == null) {
			loader = new io.fabric.sdk.android.services.concurrency.AsyncTask<File, Integer, File>() {
				@Override
				protected File doInBackground(File... aArgs) {
					File filePath = aArgs[0];
					if (filePath.exists()) {
						try {
							parseFile(filePath);
						} catch (Exception e) {
							AppLogger.logUntaggedError(e);
							// After a failed parse the bundled copy is used only if the bad file
							// could be deleted; otherwise the previous variables stay in place.
							if (filePath.delete())
								loadFromRaw(filePath);				
						}
					} else {
						loadFromRaw(filePath);				
					}
					return filePath;
				}
				
				@Override
				protected void onPostExecute(File filePath) {
					super.onPostExecute(filePath);
					// Clearing loader first lets the replayed update get past its in-progress
					// check, so a revision that arrived during the load is compared against the
					// new marker.
					loader = null;
					update(revision, host);
				};
			};
			// Always loads defaultFile on the shared pool; cacheFile is only consulted inside
			// parseFile.
			loader.executeOnExecutor(ThreadPools.executor, defaultFile);		
		}
	}
	
	/**
	 * Fetches the file from host + "/varinfo/link_variables.json?rev=" + revision through the
	 * media cache, and the listener restarts loading when it completes. Nothing happens when rev
	 * is empty or no host URL can be built.
	 */
	private void downloadRemote(String rev, String host){
		if (TextUtils.isEmpty(rev))
			return;				
		try { 
			String lnkVarinfo = buildLinkUrl(String.format("/%s/%s", "varinfo", defaultFile.getName()), host);
			if (!TextUtils.isEmpty(lnkVarinfo)) {
				lnkVarinfo = String.format("%s?rev=%s", lnkVarinfo, this.revision);
				// Deleting first means that if the file is still missing when loading restarts,
				// the bundled resource is copied in instead.
				defaultFile.delete();
				// With revision cleared, the update replayed after the reload only sets the host
				// until update is called with a revision again.
				revision = null;
				RemoteMediaCache.loadFileCached(new RemoteFileArgs(new DirectoryFileGetter(lnkVarinfo, defaultFile.getName())), 
						new FileListener() {
							@Override
							public void onRemoteFile(RemoteFileArgs e) {
								super.onRemoteFile(e);
								startLoading();
							}
				});
			}
		}
		catch (Exception e) {
			AppLogger.logUntaggedError(e);
		}
	}
	
	/**
	 * Synchronized so concurrent callers set host and revision one at a time. Example: with the
	 * document marker "5", update("6", h) starts a download and then requests icons, while
	 * update("5", h) only requests icons. While a load runs, the revision is only stored and is
	 * handled when the load completes.
	 */
	public synchronized void update(String rev, String host){
		if (!StringHelper.isEmpty(host))
			this.host = host;		
		if (TextUtils.isEmpty(rev)) {
			return;	
		}
		this.revision = rev;
        if (loader != null)
            return;
		if (!variables.getMarker().equals(rev)){
			//загрузим файл с сервера
			downloadRemote(rev, this.host);
		}
		// Icons are requested even while a download is pending, using the links of the current
		// document and the latest host.
		applyMarker(this.host);
	}
	
	/**
	 * Link files are fetched from the storage CDN, or from the primary url when the server names
	 * no CDN. A revision that arrived before any host is replayed with the new host.
	 */
	public void saveUrls(String primaryUrl, String storageCdn){
		update(revision, StringHelper.isEmpty(storageCdn) ? primaryUrl : storageCdn);
	}
	
	/**
	 * If the bundled copy fails to parse, the failure is logged and the current variables stay in
	 * place.
	 */
	private void loadFromRaw(File filePath) {
		copyRawResource(filePath);
		try {
			parseFile(filePath);
		} catch (Exception e) {
			AppLogger.logUntaggedError(e);
		}
	}
	
	private void copyRawResource(File filePath) {
		try {
			Resources res = context.getResources();
			InputStream raw = res.openRawResource(R.raw.link_variables);
			FileUtils.copyInputStreamToFile(raw, filePath);
			// Storing this checksum right after copying is what lets parseFile accept the bundled
			// copy.
			AppConfig.instance.setStLong(computeChecksum(filePath));
		} catch (Exception e) {
			AppLogger.logUntaggedError(e);
		}
	}
	
	/**
	 * Throws when the file's salted checksum differs from the one saved in AppConfig, which makes
	 * the loader fall back to the bundled copy. In developer mode an existing cacheFile is parsed
	 * instead, though only filePath's checksum is checked. A cacheFile that fails to read or parse
	 * is ignored in favour of filePath.
	 */
	private void parseFile(File filePath) throws Exception {
		String hash = computeChecksum(filePath);
		String st = AppConfig.instance.getStLong();
		if (!st.equals(hash)) 
			throw new Exception("Invalid cast st");			
		if (AppConfig.instance.getNetworkConfig().isDeveloperMode() && cacheFile.exists()) {
			try {
				this.variables = new VariablesData(FileUtils.readFileToString(cacheFile));
				return;
			}
			catch (Exception e) { }
		}
		this.variables = new VariablesData(FileUtils.readFileToString(filePath));
	}

	// salted hash of the file contents, used to detect a modified file
	public static String computeChecksum(File filePath) throws Exception {
		Md5Hasher hasher = new Md5Hasher();
		String hash = hasher.hashFile(filePath);
		return hasher.hashString("<SALT_PREFIX>" + hash + "<SALT_SUFFIX>");
	}
	
	private void applyMarker(String host){
		this.variables.loadLinkImages(host);
	}
	
	/**
	 * Links starting with "http" are fetched as given; other links are treated as paths on host,
	 * and are skipped when no URL can be built. Empty links are skipped, and errors are logged.
	 * Images are fetched full size, not as previews, and only when the cached copy is stale.
	 */
	private void loadImage(String link, String host, final FileImageListener listener) {
		try {
			if (!TextUtils.isEmpty(link)) {
				if (link.startsWith("http")) {
					RemoteMediaCache.loadFileIfStale(
							new RemoteImageArgs(new DirectoryFileGetter(link)).setPreview(false), 
							listener);
				}
				else {
					String mediaUrl = buildLinkUrl(link, host);
					if (!TextUtils.isEmpty(mediaUrl)) {
						RemoteMediaCache.loadFileIfStale(
								new RemoteImageArgs(new DirectoryFileGetter(mediaUrl)).setPreview(false), 
								listener);
					}
				}
			}
		}
		catch (Exception e) {
			AppLogger.logUntaggedError(e);
		}
	}
	
	/**
	 * Keeps the host's scheme and authority and replaces its path with the lowercased fragment, so
	 * "/Icons/A.png" becomes the host followed by "/icons/a.png". Returns null when host is empty
	 * or building fails.
	 */
	private String buildLinkUrl(String fragment, String host){
		String result = null;
		if (!StringHelper.isEmpty(host)) {
			try {
				result = Uri.parse(host)
					.buildUpon()
					.path(fragment.toLowerCase())
					.build()
					.toString();
			} catch (Exception e) {
				AppLogger.logUntaggedError(e);
			}
		}
		return result;
	}
	
	public VariablesData getVariables(){
		return variables;
	}
	
	/**
	 * Each getter reads its key once and caches it in a field, so a new document means a new
	 * instance. It is an inner class so nested types can reach the outer host and loadImage.
	 */
	public class VariablesData extends JsonEntry{
		private LinkUrls links;
		private TrustValues values;
		private String marker;
		private int onlinePeriod;

		private VariablesData(){
			super(new JSONObject());
		}
		
		private VariablesData(String json) throws JSONException{
			super(new JSONObject(json));
		}
		
		/**
		 * A missing key gives "", which never equals the non-empty revision that update needs, so
		 * update then downloads.
		 */
		public String getMarker(){
			if (marker == null)
				marker = getString("marker", "");
			return marker;
		}
		
		/**
		 * A missing "links" object is replaced by an empty one, so callers never get null.
		 */
		public LinkUrls getLinks(){
			if (links == null) {
				JSONObject o = this.getJsonObject("links");
				if (o == null)
					o = new JSONObject();		
				links = new LinkUrls(o);
			}
			return links;
		}
		
		/**
		 * Same result as getValues.
		 */
		public TrustValues getTrustValues(){
			return getValues();
		}

		public TrustValues getValues(){
			if (values == null){
				JSONObject o = this.getJsonObject("values");
				if (o == null)
					o = new JSONObject();				
				values = new TrustValues(o);			
			}
			return values;
		}
		
		/**
		 * Zero doubles as the not-yet-read marker, so a stored 0 or a missing key is read again on
		 * every call.
		 */
		public int getOnlinePeriod() {
			if (onlinePeriod == 0)
				onlinePeriod = getInt("online_period", 0);
			return onlinePeriod;
		}
		
		private void loadLinkImages(String host){
			getLinks().loadAllIcons(host);
		}
		
		/**
		 * The named getters return raw strings from the links object. The icon loaders resolve
		 * their strings through loadImage, using the outer host as it is when they are called.
		 */
		public class LinkUrls extends JsonEntry {
			LinkUrls(JSONObject jvalue) {
				super(jvalue);
			}
			
			public String getThumbTudou() { return this.getString("rc_vid_tudou");}
			public String getThumbTudouCn() { return this.getString("rc_vid_tudou_cn");}		
			public String getThumbYoutube() { return this.getString("rc_vid_youtube");}
			public String getThumbYoutubeCn() { return this.getString("rc_vid_youtube_cn");}		
			public String getTermOfUse() { return this.getString("term_of_use"); }
            public String getPrivacyPolicy() { return this.getString("privacy_policy"); }
			
			public void loadYoutubeIcon(FileImageListener listener){
				LinkVariables.this.loadImage(this.getString("rc_ic_youtube"), LinkVariables.this.host, listener);
			}
			
			public void loadYoutubeCnIcon(FileImageListener listener){
				LinkVariables.this.loadImage(this.getString("rc_ic_youtube_cn"), LinkVariables.this.host, listener);
			}
			
			public void loadTudouIcon(FileImageListener listener){
				LinkVariables.this.loadImage(this.getString("rc_ic_tudou"), LinkVariables.this.host, listener);
			}
			
			public void loadTudouCnIcon(FileImageListener listener){
				LinkVariables.this.loadImage(this.getString("rc_ic_tudou_cn"), LinkVariables.this.host, listener);
			}
			
			/**
			 * Requests all four icons with listeners that override nothing, using the host passed
			 * in rather than the field.
			 */
			private void loadAllIcons(String host){
				LinkVariables.this.loadImage(this.getString("rc_ic_youtube"), host, new FileImageListener() {});
				LinkVariables.this.loadImage(this.getString("rc_ic_youtube_cn"), host, new FileImageListener() {});
				LinkVariables.this.loadImage(this.getString("rc_ic_tudou"), host, new FileImageListener() {});
				LinkVariables.this.loadImage(this.getString("rc_ic_tudou_cn"), host, new FileImageListener() {});
			}
		}

		/**
		 * Boxed fields use null as the not-yet-read marker, so unlike getOnlinePeriod a stored 0
		 * is cached. The second getInt argument is the fallback used by each getter.
		 */
		public class TrustValues extends JsonEntry {
			
			TrustValues(JSONObject jvalue) {
				super(jvalue);
			}
            private Integer tsMax;
			private Integer tsGood;
			private Integer tsPerfect;
			private Integer tsDef;
			private Integer tsEmail;
			private Integer tsPhone;
			private Integer tsDoc;
			private PostSettings postSettings;
			
			/**
			 * A missing "postsettings" object becomes an empty one, so every PostSettings getter
			 * falls back to its default.
			 */
			public PostSettings getPostSettings(){
				if (postSettings == null) {
					JSONObject o = this.getJsonObject("postsettings");
					if (o == null)
						o = new JSONObject();				
					postSettings = new PostSettings(o);
				}
				return postSettings;
			}

			public int getTsMax(){
				if (tsMax == null)
					tsMax = getInt("ts_max", 7);
				return tsMax;
			}

			public int getTsGood(){
				if (tsGood == null)
					tsGood = getInt("ts_good", 3);
				return tsGood;
			}
			public int getTsPerfect(){
				if (tsPerfect == null)
					tsPerfect = getInt("ts_perfect", 6);
				return tsPerfect;
			}
			
			public int getTsDef(){
				if (tsDef == null)
					tsDef = getInt("ts_def", 1);
				return tsDef;
			}

			public int getTsEmail(){
				if (tsEmail == null)
					tsEmail = getInt("ts_email", 1);
				return tsEmail;
			}

			public int getTsPhone(){
				if (tsPhone == null)
					tsPhone = getInt("ts_phone", 2);
				return tsPhone;
			}

			public int getTsDoc(){
				if (tsDoc == null)
					tsDoc = getInt("ts_doc", 3);
				return tsDoc;
			}
			
		    /**
		     * Same read-once caching; its keys are lowercase with no separators.
		     */
		    public class PostSettings extends JsonEntry {
	        	private Integer textLimit;
	        	private Integer commentTextLimit;
	        	private Integer visualMediaLimit;
	        	private Integer audiosLimit;
	        	private Integer phrasesLimit;
	        	private Integer categoriesLimit;
			    private Integer filterCategoriesLimit;
	        	private Integer categoriesMin;
	        	private Integer followsLimit;	        	
	        	private Boolean videoWithImage;
                private Boolean phraseWithAudio;
	        	private String defaultCategory;
	        	private String[] autoFollows;
	        	private MediaSettings settings;
	        	
	        	PostSettings(JSONObject jvalue) {
					super(jvalue);
				}
            	
            	public MediaSettings getSettings(){
            		if (settings == null) {
            			JSONObject o = this.getJsonObject("settings");
            			if (o == null)
            				o = new JSONObject();     			
            			settings = new MediaSettings(o);
            		}
            		return settings;
            	}
            	
            	/**
            	 * Unlike the other limits, no fallback value is given.
            	 */
            	public int getFollowsLimit() {
            		if (followsLimit == null)
            			followsLimit = getInteger("followslimit");
            		return followsLimit;
            	}
            	
            	public String[] getAutoFollows() {
            		if (autoFollows == null)
            			autoFollows = JsonHelper.toStringArray(getArray("autofollows"));
            		return autoFollows;
            	}
            	
            	/**
            	 * Default is 5*1024 = 5120.
            	 */
            	public int getTextLimit() {
            		if (textLimit == null)
            			textLimit = getInt("textlimit", 5*1024);
            		return textLimit;
            	}

				public Integer getCommentTextLimit() {
					if (commentTextLimit == null)
						commentTextLimit = getInt("commenttextlimit", 2200);
					return commentTextLimit;
				}

				public int getVisualMediaLimit() {
	        		if (visualMediaLimit == null)
	        			visualMediaLimit = getInt("visualmedialimit", 9);
	        		return visualMediaLimit;
	        	}
				
            	public int getAudiosLimit() {
            		if (audiosLimit == null)
            			audiosLimit = getInt("audioslimit", 1);
            		return audiosLimit;
            	}
            	
            	public int getPhrasesLimit() {
            		if (phrasesLimit == null)
            			phrasesLimit = getInt("phraseslimit", 1);
            		return phrasesLimit;
            	}
            	
            	public int getCategoriesLimit() {
            		if (categoriesLimit == null)
            			categoriesLimit = getInt("categorieslimit", 3);
            		return categoriesLimit;
            	}
            	
            	public Integer getCategoriesMin(){
            		if (categoriesMin == null)
            			categoriesMin = getInt("categoriesmin", 1);
            		return categoriesMin;
            	}
            	
            	/**
            	 * Stored as an integer flag: only 1 gives true; 0, a missing key or any other
            	 * number gives false.
            	 */
            	public boolean isVideoWithImage(){
            		if (videoWithImage == null)
            			videoWithImage = getInt("videowithimage", 0) == 1;
            		return videoWithImage;
            	}

                public boolean isPhraseWithAudio(){
					if (phraseWithAudio == null)
						phraseWithAudio = getInt("phrasewithaudio", 0) == 1;
					return phraseWithAudio;
				}

				public int getFilterCategoriesLimit() {
					if (filterCategoriesLimit == null)
						filterCategoriesLimit = getInt("filtercategorieslimit", 3);
					return filterCategoriesLimit;
				}
            	
            	/**
            	 * Same result as getDefaultCategory.
            	 */
            	public String getDefaultInterest() {
            		return getDefaultCategory();
            	}

            	public String getDefaultCategory() {
            		if (defaultCategory == null)
            			defaultCategory = getString("defaultcategory", "E0E");
            		return defaultCategory;
            	}
	        }
			
			/**
			 * A settings object is created on first request and kept in byType, one per type. Each
			 * type's JSON sits under its number written as a string key.
			 */
			public class MediaSettings extends JsonEntry{
				// keyed by media type: 1 = video, 3 = image
				private Map<Integer, MediaSettingsBase> byType = new HashMap<>();
				
				MediaSettings(JSONObject jvalue) {
					super(jvalue);
				}
				/**
				 * The cast holds because key 1 is only ever filled with VideoSettings.
				 */
				public ValueProvider getVideo(){
					MediaSettingsBase item = byType.get(1);
					if (item == null) {
						item = new VideoSettings(getSettingsJson(1));
						byType.put(1, item);
					}
					return (VideoSettings) item;
				}
				
				public Node getImage(){
					MediaSettingsBase item = byType.get(3);
					if (item == null) {
						item = new ImageSettings(getSettingsJson(3));
						byType.put(3, item);
					}
					return (ImageSettings) item;
				}
				/**
				 * A missing entry becomes an empty object, so the settings fall back to their
				 * defaults.
				 */
				private JSONObject getSettingsJson(int type) {
					JSONObject o = this.findJsonObject(String.valueOf(type));
					if (o == null)
						o = new JSONObject();
					return o;
				}
				public class MediaSettingsBase extends JsonEntry {
					
					MediaSettingsBase(JSONObject jvalue) {
						super(jvalue);
					}
				}
				
				public class VideoSettings extends MediaSettingsBase implements ValueProvider {
					private Integer duration;
					VideoSettings(JSONObject jvalue) {
						super(jvalue);
					}
					
					@Override
					public int getValue() {
						if (duration == null)
							duration = getInt("duration", 15);
						return duration;
					}
				}

				/**
				 * Thumbnails use the same type: each is another ImageSettings built from the
				 * object under thumbnails.<n>, with the same 1280 by 1280 defaults.
				 */
				public class ImageSettings extends MediaSettingsBase implements Node {
					private JSONObject thumbnailsJson;
					private Map<Integer, Node> thumbnails = new HashMap<>();	
					private Integer quality;
					private Integer width;
					private Integer height;
					private String suffix;
					private final int defaultWidth = 1280;
					private final int defaultHeight = 1280;
					private final String defaultSuffix = "";
					
					ImageSettings(JSONObject jvalue) {
						super(jvalue);
					}

					@Override
					public int getWidth() {
						if (width == null)
							width = getInt("width", defaultWidth);
						return width;
					}
					
					@Override
					public int getHeight() {
						if (height == null)
							height = getInt("height", defaultHeight);
						return height;
					}
					
					@Override
					public int getQuality() {
						// Stored as a fraction and returned as a whole percentage, truncated: 0.8
						// gives 80 and 0.876 gives 87.
						if (quality == null)
							quality =  (int) (getFloat("quality", 95f / 100 ) * 100);
						return quality;
					}
					
					@Override
					public String getSuffix() {
						if (suffix == null)
							suffix =  getString("suffix", defaultSuffix);
						return suffix;
					}

					@Override
					public Node getFirstThumbnail() {
						return getThumbnail(1);
					}
					
					/**
					 * Misses are cached as null entries too, so containsKey stops a missing
					 * thumbnail from being looked up again.
					 */
					private Node getThumbnail(int picture){
						Node result = null;
						if (thumbnails.containsKey(picture))
							result = thumbnails.get(picture);
						else {
							JSONObject o = getThumbnailJson(picture);
							if (o != null) {
								result = new ImageSettings(o);
								thumbnails.put(picture, result);
							}
							else{
								thumbnails.put(picture, null);
							}
						}
						return result;
					}
					
					private JSONObject getThumbnailJson(int picture) {
						JSONObject thumbnails = getThumbnailsJson();	
						return thumbnails != null ? thumbnails.optJSONObject(String.valueOf(picture)) : null;
					}
					
					private JSONObject getThumbnailsJson() {
						if (thumbnailsJson == null)
							thumbnailsJson = findJsonObject("thumbnails");
						return thumbnailsJson;
					}					
				}
			}
		}
	}
}
