/*
 * Binds one chat row. On bind, the controller registers as file listener on the entry and fills
 * the name, message, time, trust badge and avatar. When all chats are visible, the name is
 * prefixed with the room's ignored or removed state. The row also shows one country flag, a host
 * location and up to two trip destinations, then ends with one of three indicators: progress,
 * unread badge or date. Host and trip labels come from the room's preferences, config, members and
 * notifications, formatted through DisplayFormatter with the account read at construction. Clicks
 * and long presses go to an ItemActionListener, and long presses are not reported in selection
 * mode. RemoteFileListener callbacks swap the avatar between a downloaded image and a placeholder.
 */
package com.zenvitor.android.controllers;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.zenvitor.android.common.controllers.ControllerAdvanced;
import com.zenvitor.android.common.controllers.IControllerPrototype;
import com.zenvitor.android.common.servers.central.remote_files.RemoteFileArgs;
import com.zenvitor.android.entities.profile.ProfileAccessor;
import com.zenvitor.android.entities.profile.ProfileContext;
import com.zenvitor.android.entities.profile.ProfileHelper;
import com.zenvitor.android.entities.profile.ProfileView;
import com.zenvitor.android.entities.profile.SessionManager;
import com.zenvitor.android.help_classes.ImageLoaderHelper;
import com.zenvitor.android.help_classes.ItemActionListener;
import com.zenvitor.android.help_classes.TrustBadgeController;
import com.zenvitor.android.help_classes.config.AppConfig;
import com.zenvitor.android.messages.CountryItem;
import com.zenvitor.android.messages.RemoteFileListener;
import com.zenvitor.android.messages.ServerUploadModel;
import com.zenvitor.android.servers.chat.MessageEntry;
import com.zenvitor.android.util.DisplayFormatter;
import com.zenvitor.chat.model.HostLocation;
import com.zenvitor.chat.model.HostProfile;
import com.zenvitor.chat.model.TravelCount;
import com.zenvitor.chat.model.TravelPlan;
import com.zenvitor.chat.state.ChatRoom;
import com.zenvitor.travel.android.R;

import java.util.Iterator;
import java.util.List;

/**
 * View fields are looked up once in initViews and reused for every bound model, so bindData sets
 * or resets each view it touches.
 */
public class FreeChatItemController2 extends ControllerAdvanced<ServerUploadModel> implements View.OnClickListener, View.OnLongClickListener, RemoteFileListener {
	private TrustBadgeController confirmStateHelper;
	private TextView systemText;
	private ImageView avatarImage;
	private TextView nameText;
    private TextView messageText;
    private TextView fluentLangValues;
    private TextView fluentLangValues1;
    private TextView fluentLangValues2;
    private TextView fluentLangValues3;
    private TextView fluentLangValues4;
    private TextView learningLangValues;
    private TextView learningLangValues1;
    private TextView learningLangValues2;
    private TextView lastSeenText;
    private TextView badgeText;
    private View infoPanel;
    private ProgressBar progressBar;
    private ImageView flagImage;
    private ImageView trustIcon;
    /**
     * Optional. When it is null, clicks report nothing, but a long press on the row is still
     * consumed.
     */
    private ItemActionListener clickListener;
    /**
     * Set only in the constructor. When true, onLongClick neither reports nor consumes a long
     * press. getParent passes it on to new instances.
     */
    private boolean inSelectionMode;
    /**
     * Account passed to buildCityLabel. It is read once in the constructor and not refreshed on
     * bind.
     */
    ProfileContext profile;
    public FreeChatItemController2 setListener(ItemActionListener clickListener){
    	this.clickListener = clickListener;
    	return this;
	}

    public FreeChatItemController2(Context context) {
   		// Defaults to normal mode, where long presses on the row are reported.
   		this(context, false);
    }

    public FreeChatItemController2(Context context, boolean inSelectionMode) {
        super(context, R.layout.tp_control_freechatitem);
   		this.inSelectionMode = inSelectionMode;
        profile = SessionManager.getCurrentAccount();
    }

    @Override
    public void initViews() {
        super.initViews();
        avatarImage = (ImageView)getView().findViewById(R.id.imgAva);
        systemText = (TextView) getView().findViewById(R.id.txtSystem);
        nameText = (TextView)getView().findViewById(R.id.txtName);
        messageText = (TextView)getView().findViewById(R.id.txtMessage);
        fluentLangValues = (TextView) getView().findViewById(R.id.txtFluentLangValues);
        fluentLangValues1 = (TextView) getView().findViewById(R.id.txtFluentLangValues1);
        fluentLangValues2 = (TextView) getView().findViewById(R.id.txtFluentLangValues2);
        fluentLangValues3 = (TextView) getView().findViewById(R.id.txtFluentLangValues3);
        fluentLangValues4 = (TextView) getView().findViewById(R.id.txtFluentLangValues4);
        learningLangValues = (TextView)getView().findViewById(R.id.txtLearningLangValues);
        learningLangValues1 = (TextView) getView().findViewById(R.id.txtLearningLangValues1);
        learningLangValues2 = (TextView) getView().findViewById(R.id.txtLearningLangValues2);
        flagImage = (ImageView)getView().findViewById(R.id.imgFlag);
        trustIcon = (ImageView) getView().findViewById(R.id.iv_trust);
        lastSeenText = (TextView)getView().findViewById(R.id.txtLastSeen);
        badgeText = (TextView)getView().findViewById(R.id.txtBadge);
        progressBar = (ProgressBar)getView().findViewById(R.id.progress);
        infoPanel = getView().findViewById(R.id.pnlInfo2);
        confirmStateHelper = new TrustBadgeController(
                (ImageView)getView().findViewById(R.id.imgConfirmState),
                R.drawable.ic_settings_trust,
                R.drawable.ic_settings_suspicious
        );
	}
	
	@Override
	protected void initListeners() {
		super.initListeners(); 
		// The row and the avatar both route to onClick, which tells them apart by id. Only the row
		// gets long presses.
		getView().setOnClickListener(this);
		getView().setOnLongClickListener(this);
		// onClick reports avatar taps as onItemLongPress, not as a selection. onRemoteFile later
		// removes or restores this listener depending on download state.
		avatarImage.setOnClickListener(this);
	}

	@Override
	protected void onBind(ServerUploadModel dataModel) {
		super.onBind(dataModel);
		// The listener is added before bindData, so this controller is already registered when
		// entry.unregisterListener starts the avatar load. onUnbind removes it again.
		model.getLink().setFileListener(this);
        bindData();
	}

	@Override
	protected void onUnbind(ServerUploadModel dataModel) {
		super.onUnbind(dataModel);
		// Guarded because model may be null at unbind. Without a model there is no entry to detach
		// the listener from.
		if (model != null) {
            model.getLink().clearFileListener(this);
        }
	} 

	private void bindData(){
		MessageEntry entry = (MessageEntry) model.getLink();
		ChatRoom room = entry.getChatRoom();
        // The label starts as the alias and gains a prefix only when the config shows all chats,
        // with flag 8 taking priority over flag 16. Example: alias abc with only flag 16 set gives
        // "[removed] abc".
        String lable = entry.getAlias();
		// hostProfile, travel and travels are null-checked before use. hostAddress is read only
		// when the host count is at least 1.
		HostProfile hostProfile = room.getPreferences();
        TravelCount travel = room.getNotifications();
        HostLocation hostAddress = room.getConfig();
        List<TravelPlan> travels = room.getMembers();
        if(AppConfig.instance.getNetworkConfig().isSeeAllChats()) {
            if(room.isFlag8Set())
                lable = String.format("[ignored] %s", entry.getAlias());
            else if(room.isFlag16Set())
                lable = String.format("[removed] %s", entry.getAlias());
        }
        nameText.setText(lable);
		// This local shadows the field of the same name, so the account field is reached as
		// this.profile below.
		ProfileView profile = entry.getCurrentView();
   		messageText.setText(entry.getDisplayText(), TextView.BufferType.SPANNABLE);
   		lastSeenText.setText(entry.getTimeText());
   		// The trust badge is refreshed on each bind. Next, the banned avatar is shown only when
   		// flag 128 is set and see-all-chats is off. Otherwise unregisterListener runs on the
   		// entry.
   		confirmStateHelper.updateBadge(profile);
   		// flag 128: banned profile
   		if (ProfileHelper.hasFlags((ProfileAccessor) profile, 128) && !AppConfig.instance.getNetworkConfig().isSeeAllChats())
   			avatarImage.setImageBitmap(ImageLoaderHelper.loadBitmapFromResource(R.drawable.ic_user_avatar_banned));
   		else
   			entry.unregisterListener();
		// flag 64: bot profile
		if (ProfileHelper.hasFlags((ProfileAccessor) profile, 64)){
            // Bot profiles (flag 64) hide the info panel but keep its space (INVISIBLE), show the
            // about text and use the big bot flag. The flag loop and the host and trip logic are
            // skipped for them.
            infoPanel.setVisibility(View.INVISIBLE);
            systemText.setVisibility(View.VISIBLE);
            systemText.setText(entry.getAboutText());
            flagImage.setImageResource(R.drawable.ic_flag_bot_big);
        }
		else {
            systemText.setVisibility(View.GONE);
			learningLangValues.setText(entry.getLocations());
			fluentLangValues.setText(entry.getLocationList());
			infoPanel.setVisibility(View.VISIBLE);
   			// Only the first non-null country item is used, because the loop breaks after it. If
   			// there is no non-null item, flagImage keeps whatever image and visibility it had
   			// before.
   			Iterator<CountryItem> cit = entry.getCountryItems().iterator();
   			while(cit.hasNext()){
   				CountryItem c = cit.next();
   				if (c == null)
   					continue;
   				flagImage.setVisibility(View.VISIBLE);
   				Bitmap bitmap = null;
   				// A null flag and a flag without a bitmap both lead to waiting for the listener.
   				if (c.getFlag() != null)
   					bitmap = c.getFlag().getBitmap();
   				// The entry is copied into a final local so the callback, when it fires later, can
   				// check that this controller is still bound to the same entry. If the row was
   				// rebound to another entry in the meantime, the late flag is ignored.
   				final MessageEntry boundEntry = entry;
   				if (bitmap == null)
   					c.addListener(new AvatarIconListener() {
   						@Override
   						public void onBitmapLoaded(BitmapDrawable bitmap) {
   							if (model != null && model.getLink() == boundEntry)
   								flagImage.setImageBitmap(bitmap.getBitmap());
   						}
   					});
   				else
   					flagImage.setImageBitmap(bitmap);
   				break;
   			}
            // Host section. hostCount is a numeric string. Above 1, the row shows the host city
            // label plus a +N counter for the other hosts, e.g. "3" gives +2. Exactly 1 shows the
            // label with no counter. Zero, negative, empty or null shows ------ with both extra
            // views hidden.
            if(hostProfile != null){
                // The star badge is set from the VIP and auth flags whenever a host profile
                // exists.
                DisplayFormatter.setStarBadge(trustIcon, hostProfile.getIsVip(), hostProfile.getAuthFlag());
                if(hostProfile.getHostCount()!=null&&!"".equals(hostProfile.getHostCount())) {
                    if(Integer.parseInt(hostProfile.getHostCount()) > 1) {
                        String country = DisplayFormatter.buildCityLabel(this.profile, hostAddress.getHostCountry(), hostAddress.getHostProvince(), hostAddress.getHostCity());
                        // An empty or null label falls back to ------.
                        if (country!=null&&!"".equals(country))
                            learningLangValues.setText(country);
                        else
                            learningLangValues.setText("------");
                        // learningLangValues1 is shown only for labels longer than 6 characters.
                        // learningLangValues2 carries the counter in both cases.
                        if(country.length() > 6) {
                            learningLangValues1.setVisibility(View.VISIBLE);
                            learningLangValues2.setVisibility(View.VISIBLE);
                            learningLangValues2.setText("+" + (Integer.parseInt(hostProfile.getHostCount()) - 1));
                        }else{
                            learningLangValues1.setVisibility(View.GONE);
                            learningLangValues2.setVisibility(View.VISIBLE);
                            learningLangValues2.setText("+" + (Integer.parseInt(hostProfile.getHostCount()) - 1));
                        }
                    } else if(Integer.parseInt(hostProfile.getHostCount()) == 1) {
                        String hostLocation = DisplayFormatter.buildCityLabel(this.profile,  hostAddress.getHostCountry(), hostAddress.getHostProvince(), hostAddress.getHostCity());
                        if (hostLocation!=null&&!"".equals(hostLocation))
                            learningLangValues.setText(hostLocation);
                        else
                            learningLangValues.setText("------");
                        // Same 6-character rule as above, but with a single host the counter view
                        // stays hidden.
                        if(hostLocation.length() > 6){
                            learningLangValues1.setVisibility(View.VISIBLE);
                            learningLangValues2.setVisibility(View.GONE);
                        } else{
                            learningLangValues1.setVisibility(View.GONE);
                            learningLangValues2.setVisibility(View.GONE);
                        }
                    } else{
                        learningLangValues.setText("------");
                        learningLangValues1.setVisibility(View.GONE);
                        learningLangValues2.setVisibility(View.GONE);
                    }
                }else{
                    learningLangValues.setText("------");
                    learningLangValues1.setVisibility(View.GONE);
                    learningLangValues2.setVisibility(View.GONE);
                }
            }else{
                // Without host preferences the trust icon is also hidden, and this is the only
                // branch that hides it explicitly.
                learningLangValues.setText("------");
                learningLangValues1.setVisibility(View.GONE);
                learningLangValues2.setVisibility(View.GONE);
                trustIcon.setVisibility(View.GONE);
            }
            // Trip section. The first two trip plans fill the two destination slots. Sizes 2 and
            // above take identical paths and show at most two plans. Size 1 fills the first slot
            // and blanks the second slot and the counter. Null or empty shows ------ in the first
            // slot.
            if(travels!=null&&travels.size()>0) {
                if(travels.size()>2){
                    // Each destination shows its label, or ------ when the label is empty. Its
                    // companion view (fluentLangValues1 for the first, fluentLangValues3 for the
                    // second) appears only for labels over 6 characters and is left untouched when
                    // the label is empty.
                    String goingToCity = DisplayFormatter.buildCityLabel(this.profile, travels.get(0).getGoingToCountry(), travels.get(0).getGoingToProvince(), travels.get(0).getGoingToCity());
                    if (goingToCity!=null&&!"".equals(goingToCity)) {
                        fluentLangValues.setText(goingToCity);
                        if(goingToCity.length() > 6){
                            fluentLangValues1.setVisibility(View.VISIBLE);
                        } else{
                            fluentLangValues1.setVisibility(View.GONE);
                        }
                    }else
                        fluentLangValues.setText("------");
                    String goingToCity1 = DisplayFormatter.buildCityLabel(this.profile, travels.get(1).getGoingToCountry(), travels.get(1).getGoingToProvince(), travels.get(1).getGoingToCity());
                    if(goingToCity1!=null&&!"".equals(goingToCity1)) {
                        fluentLangValues2.setText(goingToCity1);
                        if(goingToCity1.length() > 6){
                            fluentLangValues3.setVisibility(View.VISIBLE);
                        } else{
                            fluentLangValues3.setVisibility(View.GONE);
                        }
                    } else
                        fluentLangValues2.setText("------");
                    // The counter uses the room's travel count rather than the list size. A count
                    // of "5" shows +3, while 2 or less, or a null travel object, hides it.
                    if(travel!=null&&Integer.parseInt(travel.getTravelCount())>2){
                        fluentLangValues4.setVisibility(View.VISIBLE);
                        fluentLangValues4.setText("+"+(Integer.parseInt(travel.getTravelCount())-2));
                    }else{
                        fluentLangValues4.setVisibility(View.GONE);
                    }
                }else if(travels.size()==2){
                    String goingToCity = DisplayFormatter.buildCityLabel(this.profile, travels.get(0).getGoingToCountry(), travels.get(0).getGoingToProvince(), travels.get(0).getGoingToCity());
                    if(goingToCity!=null&&!"".equals(goingToCity)) {
                        fluentLangValues.setText(goingToCity);
                        if(goingToCity.length() > 6){
                            fluentLangValues1.setVisibility(View.VISIBLE);
                        } else{
                            fluentLangValues1.setVisibility(View.GONE);
                        }
                    }else
                        fluentLangValues.setText("------");
                    String goingToCity1 = DisplayFormatter.buildCityLabel(this.profile, travels.get(1).getGoingToCountry(), travels.get(1).getGoingToProvince(), travels.get(1).getGoingToCity());
                    if(goingToCity1!=null&&!"".equals(goingToCity1)){
                        fluentLangValues2.setText(goingToCity1);
                        if(goingToCity1.length() > 6){
                            fluentLangValues3.setVisibility(View.VISIBLE);
                        } else{
                            fluentLangValues3.setVisibility(View.GONE);
                        }
                    }else
                        fluentLangValues2.setText("------");
                    if(travel!=null&&Integer.parseInt(travel.getTravelCount())>2){
                        fluentLangValues4.setVisibility(View.VISIBLE);
                        fluentLangValues4.setText("+"+(Integer.parseInt(travel.getTravelCount())-2));
                    }else{
                        fluentLangValues4.setVisibility(View.GONE);
                    }
                }else if(travels.size() == 1){
                    String goingToCity = DisplayFormatter.buildCityLabel(this.profile, travels.get(0).getGoingToCountry(), travels.get(0).getGoingToProvince(), travels.get(0).getGoingToCity());
                    if (goingToCity!=null&&!"".equals(goingToCity)) {
                        fluentLangValues.setText(goingToCity);
                        if(goingToCity.length() > 6){
                            fluentLangValues1.setVisibility(View.VISIBLE);
                        } else{
                            fluentLangValues1.setVisibility(View.GONE);
                        }
                    }else
                        fluentLangValues.setText("------");
                    // With one trip, the second slot and the counter are blanked by text rather
                    // than hidden, and fluentLangValues4 keeps its previous visibility.
                    fluentLangValues2.setText("");
                    fluentLangValues3.setVisibility(View.GONE);
                    fluentLangValues4.setText("");
                }
                else{
                    fluentLangValues.setText("------");
                    fluentLangValues1.setVisibility(View.GONE);
                    fluentLangValues2.setText("");
                    fluentLangValues3.setVisibility(View.GONE);
                    fluentLangValues4.setText("");
                }
            }else{
                // No trips: the first slot shows ------ and the other trip views are reset so a
                // reused row shows nothing from earlier binds.
                fluentLangValues.setText("------");
                fluentLangValues1.setVisibility(View.GONE);
                fluentLangValues2.setText("");
                fluentLangValues3.setVisibility(View.GONE);
                fluentLangValues4.setText("");
            }
		}
		// The indicator is chosen after the content, for bots and regular profiles alike.
		// Restricted entries show progress. Otherwise a positive count shows the badge with that
		// number (4 shows "4"), and zero or less shows the date.
		if (entry.isRestricted()){
   			setIndicator(IndicatorState.PROGRESS);
   		}
   		else{
   			int badgeCount = entry.getCount();
   			if (badgeCount > 0){
   				setIndicator(IndicatorState.BADGE);
   				badgeText.setText(String.valueOf(badgeCount));
   			}
   			else
   				setIndicator(IndicatorState.DATE);
   		} 
	}
	
	/**
	 * Three mutually exclusive indicator states, applied by setIndicator.
	 */
	public enum IndicatorState {
		PROGRESS,
		BADGE,
		DATE
	}
	
	/**
	 * Each state makes exactly one of last-seen text, badge and progress bar visible. Last-seen is
	 * hidden with INVISIBLE so it keeps its space, while the badge and progress bar use GONE. The
	 * method is public, and the next bind recomputes the state.
	 */
	public void setIndicator(IndicatorState state){
		switch (state) {
		case PROGRESS: {
			lastSeenText.setVisibility(View.INVISIBLE);
			badgeText.setVisibility(View.GONE);
    		progressBar.setVisibility(View.VISIBLE);
    		break;
		}
		case BADGE: {
			lastSeenText.setVisibility(View.INVISIBLE);
			progressBar.setVisibility(View.GONE);
			badgeText.setVisibility(View.VISIBLE);
			break;
		}
		case DATE: {
			progressBar.setVisibility(View.GONE);
			badgeText.setVisibility(View.GONE);
			lastSeenText.setVisibility(View.VISIBLE);
			break;
		}
		default:
			break;
		}
	}

    @Override
    public void onRemoteFile(RemoteFileArgs arg) {
        // A downloaded file replaces the avatar and re-enables avatar taps. Otherwise the
        // placeholder is shown and taps are turned off, so a row without a downloaded avatar
        // cannot report onItemLongPress.
        if (arg.isDownloaded()) {
            avatarImage.setOnClickListener(this);
            avatarImage.setImageBitmap(ImageLoaderHelper.loadBitmapFromFile(arg.getFile()));
        }
        else {
            avatarImage.setOnClickListener(null);
            onStart();
        }
    }

    @Override
    public void onStart(){
        // Placeholder avatar, shown when onRemoteFile reports a file that is not downloaded.
        avatarImage.setImageBitmap(ImageLoaderHelper.loadBitmapFromResource(R.drawable.ic_head_portrait_placeholder_figure));
    }

    @Override
    public void onFileReady(RemoteFileArgs arg) {
        // Only for downloaded files, a redraw of the message text is queued to run 100 ms later on
        // the view's UI thread.
        if (arg.isDownloaded())
            messageText.postDelayed(new Runnable() {
                @Override
                public void run() {
                    messageText.postInvalidate();
                }
            }, 100);
    }

	@Override
	public void onClick(View v) {
		// Row taps select the item, and the avatar id is checked second. Taps on any other view
		// are ignored.
		if (v.getId() == getView().getId()){
			if (clickListener != null)
            	clickListener.onItemSelected(model.getLink()); 
		}
		else if (v.getId() == avatarImage.getId()){
			if (clickListener != null)
            	clickListener.onItemLongPress(model.getLink()); 
		}
	}

	@Override
	public boolean onLongClick(View v) {
		// Returns true only when the row's long press was handled, which keeps Android from also
		// delivering a click. In selection mode, or for other views, it returns false and the
		// normal click follows.
		boolean result = false;
		if (!inSelectionMode && v.getId() == getView().getId()){
			if (clickListener != null)
            	clickListener.onItemButtonClick(model.getLink(), nameText);
			result = true;
		}
		return result;
	}


    @Override
    public IControllerPrototype getParent() {
        // New instances keep the selection mode and the listener, and their constructor reads the
        // current account again.
        FreeChatItemController2 controller = new FreeChatItemController2(context, inSelectionMode);
        controller.setListener(clickListener);
        return controller;
    }
}
