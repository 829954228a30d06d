/*
 * Binds a list of HomeProfileBean rows to a RecyclerView, with one layout and holder type for
 * positions 0 and 2 and another for every other position. Both bind branches choose the avatar and
 * flag from the profile's visibility flag, restriction and type bits, suspension fields and avatar
 * URL. They then set the name, the city, the host or traveller sign and the online icon. Tapping
 * an avatar opens the profile screen for that user id, and tapping a row goes to the
 * ItemClickListener when one is set. Avatars and flags can arrive later through listeners; each
 * holder tags its view with the expected URL or country code and posts an image only if the tag
 * still matches.
 */
package com.zenvitor.android.ui.custom.travel_view;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.zenvitor.android.bean.HomeProfileBean;
import com.zenvitor.android.common.help_classes.ImageHelper;
import com.zenvitor.android.common.models.IconListener;
import com.zenvitor.android.controllers.AvatarIconListener;
import com.zenvitor.android.db.LocalDataStore;
import com.zenvitor.android.entities.profile.ProfileContext;
import com.zenvitor.android.entities.profile.ProfileContextImpl;
import com.zenvitor.android.help_classes.ProgramHelper;
import com.zenvitor.android.messages.AvatarLoader;
import com.zenvitor.android.messages.CountryItem;
import com.zenvitor.android.servers.web.geo.CountryEntry;
import com.zenvitor.android.ui.activities.ActivityProfileFromAvartar;
import com.zenvitor.android.util.DateFormatter;
import com.zenvitor.android.util.DisplayFormatter;
import com.zenvitor.travel.android.R;

import java.util.List;

public class ProfileAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Value of getShowHide that marks a profile as shown; any other value gets the deleted-user
     * avatar.
     */
    private final String visibleFlag = "0";
    private final String activeFlag = "0";
    private final String displayMode = "1";
    /**
     * Used when the restrictions string is null or empty; 0 has bit 0x1 clear, so such a profile
     * is not treated as banned.
     */
    private final int defaultRestrictions = 0;
    /**
     * Fallback for an empty profile type in the NormalViewHolder branch; its 0x80 bit is clear.
     */
    private final int defaultProfileType = 1;
    private final  Context context;
    private final ProfileContextImpl profileSession;
    private LayoutInflater inflater;
    /**
     * Kept as passed, not copied, and getItemCount reads its size, so it must not be null.
     */
    private List<HomeProfileBean> profiles;
    /**
     * Read at bind time, so rows bound before setItemClickListener is called get no row click
     * handler until they are bound again.
     */
    private ItemClickListener itemClickListener;

    public ProfileAdapter(ProfileContext profilea, Context context, List<HomeProfileBean> profileBeen) {
        inflater = LayoutInflater.from(context);
        profiles = profileBeen;
        this.context = context;
        // The cast requires the caller to pass a ProfileContextImpl. Any other ProfileContext fails
        // here with ClassCastException.
        profileSession = (ProfileContextImpl) profilea;
    }

    @Override
    public int getItemCount() {
        return profiles.size();
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        // Both holder types go through the same binding steps; only this branch forces the online
        // icon visible.
        if (holder instanceof BlankViewHolder) {
            final BlankViewHolder myHolder = (BlankViewHolder) holder;
            if (profiles != null && profiles.size() > 0) {
                final HomeProfileBean profile = profiles.get(position);
                if (profile != null) {
                    // Clearing the tag first means a pending avatar callback for this holder's
                    // previous profile no longer matches and is dropped, unless an avatar URL is
                    // set again below.
                    myHolder.avatarView.setTag(null);
                    // getShowHide, and getSusp and getSuspsrv where they are reached, are compared
                    // with equals on the returned value, so they must not be null.
                    if (profile.getShowHide().equals(visibleFlag)) {
                        // A non-empty restrictions or type string must be a decimal integer,
                        // because Integer.parseInt throws NumberFormatException otherwise.
                        int restrictions = profile.getRestrictions() == null || "".equals(profile.getRestrictions()) ?
                                defaultRestrictions : Integer.parseInt(profile.getRestrictions());
                        // An empty type falls back to defaultRestrictions (0) here and to
                        // defaultProfileType (1) in the other branch; both have bit 0x80 clear, so
                        // the banned test below comes out the same.
                        int profileType = profile.getProfileType() == null || "".equals(profile.getProfileType()) ?
                                defaultRestrictions : Integer.parseInt(profile.getProfileType());
                        // Bit 0x1 of restrictions or bit 0x80 of the type marks a banned profile.
                        // Example: restrictions "3" gives 3 & 1 = 1, and type "128" gives 128 &
                        // 0x80 = 0x80; either one shows the banned avatar and the default flag.
                        if ((restrictions & 1)!=0 || (profileType & 0x80)!=0) {
                            myHolder.avatarView.setImageResource(R.drawable.ic_user_avatar_banned);
                            myHolder.flagView.setImageResource(R.drawable.ic_flag_default);
                        } else if (!profile.getSusp().equals("0") || !profile.getSuspsrv().equals("0")) {
                            myHolder.avatarView.setImageBitmap(ImageHelper.getAppResourceBitmap(R.drawable.avatar_group));
                            myHolder.loadFlag(profile.getNationality());
                        } else {
                            final String avatarUrl = profile.getAvatarUrl();
                            if (avatarUrl != null && !"".equals(avatarUrl)) {
                                // The tag records which URL this view now expects, and loadAvatar
                                // applies only images whose URL matches it.
                                myHolder.avatarView.setTag(avatarUrl);
                                myHolder.loadAvatar(avatarUrl);
                                myHolder.loadFlag(profile.getNationality());
                            } else {
                                myHolder.avatarView.setImageBitmap(ImageHelper.getAppResourceBitmap(R.drawable.default_male));
                                myHolder.loadFlag(profile.getNationality());
                            }
                        }
                    } else {
                        // A hidden profile shows the deleted-user avatar and the default flag
                        // whatever its other fields hold.
                        myHolder.avatarView.setImageResource(R.drawable.ic_user_dele);
                        myHolder.flagView.setImageResource(R.drawable.ic_flag_default);
                    }
                    // Name and city are set for every profile, including hidden and banned ones.
                    myHolder.nameView.setText(DisplayFormatter.joinNames(profile.getFirstName(), profile.getLastName()));
                    DisplayFormatter.setCityText(profile.getCountry(),profile.getCity(),myHolder.areaView);
                    //是否是当地接待，还是旅行者
                    if ("0".equals(profile.getTravelTag())) {
                        myHolder.signView.setImageResource(R.drawable.ic_chat_host);
                    } else {
                        myHolder.signView.setImageResource(R.drawable.ic_chat_travel);
                    }
                    // When getOnlineState is null the icon is left as it was, which for a recycled
                    // holder is the previous row's icon; otherwise the state comes from
                    // getLastOnline, with "1" meaning online.
                    if (profile.getOnlineState() != null) {
                        if (DateFormatter.getOnlineFlag(profile.getLastOnline()).equals("1")) {
                            myHolder.onlineView.setImageResource(R.drawable.on_line_icon);
                        } else {
                            myHolder.onlineView.setImageResource(R.drawable.off_line_icon);
                        }
                    }
                    // The NormalViewHolder branch leaves its icon's visibility as inflated.
                    myHolder.onlineView.setVisibility(View.VISIBLE);
                    // A new listener is set at each bind and captures this bind's profile, so a
                    // recycled row opens the user it currently shows.
                    myHolder.avatarView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // In offline mode the profile screen opens only when
                            // LocalDataStore.clearUser returns true for this user; otherwise a
                            // toast says the feature is unavailable.
                            if (ProgramHelper.getProgramController().isOfflineMode() && !LocalDataStore.clearUser(ProgramHelper.getAppContext(), profile.getUserId())) {
                                Toast.makeText(ProgramHelper.getAppContext(), ProgramHelper.getString(R.string.feature_is_not_available_in_offline_mode), Toast.LENGTH_LONG).show();
                            } else {
                                Intent intent = new Intent(context, ActivityProfileFromAvartar.class);
                                intent.putExtra("user_id", profile.getUserId());
                                context.startActivity(intent);
                            }
                        }
                    });
                    if (itemClickListener != null) {
                        myHolder.itemView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // The position is read at click time, not taken from the bind
                                // call, so it reflects the row's place in the latest layout.
                                int position = myHolder.getLayoutPosition();
                                itemClickListener.onItemClick(myHolder.itemView, position);
                            }
                        });
                    }
                }
            }
        } else if (holder instanceof NormalViewHolder) {
            final NormalViewHolder myHolder = (NormalViewHolder) holder;
            if (profiles != null && profiles.size() > 0) {
                // Binding here follows the BlankViewHolder branch step for step; the tag, bit and
                // suspension rules described there apply unchanged.
                final HomeProfileBean profile = profiles.get(position);
                if (profile != null) {
                    myHolder.avatarView.setTag(null);
                    if (profile.getShowHide().equals(visibleFlag)) {
                        int restrictions = profile.getRestrictions() == null || "".equals(profile.getRestrictions()) ?
                                defaultRestrictions : Integer.parseInt(profile.getRestrictions());
                        int profileType = profile.getProfileType() == null || "".equals(profile.getProfileType()) ?
                                defaultProfileType : Integer.parseInt(profile.getProfileType());
                        if ((restrictions & 1)!=0 || (profileType & 0x80)!=0) {
                            myHolder.avatarView.setImageResource(R.drawable.ic_user_avatar_banned);
                            myHolder.flagView.setImageResource(R.drawable.ic_flag_default);
                        } else if (!profile.getSusp().equals("0") || !profile.getSuspsrv().equals("0")) {
                            myHolder.avatarView.setImageBitmap(ImageHelper.getAppResourceBitmap(R.drawable.avatar_group));
                            myHolder.loadFlag(profile.getNationality());
                        } else {
                            final String avatarUrl = profile.getAvatarUrl();
                            if (avatarUrl != null && !"".equals(avatarUrl)) {
                                myHolder.avatarView.setTag(avatarUrl);
                                myHolder.loadAvatar(avatarUrl);
                                myHolder.loadFlag(profile.getNationality());
                            } else {
                                myHolder.avatarView.setImageBitmap(ImageHelper.getAppResourceBitmap(R.drawable.default_male));
                                myHolder.loadFlag(profile.getNationality());
                            }
                        }
                    } else {
                        myHolder.avatarView.setImageResource(R.drawable.ic_user_dele);
                        myHolder.flagView.setImageResource(R.drawable.ic_flag_default);
                    }
                    myHolder.nameView.setText(DisplayFormatter.joinNames(profile.getFirstName(), profile.getLastName()));
                    DisplayFormatter.setCityText(profile.getCountry(),profile.getCity(),myHolder.areaView);
                    //是否是当地接待，还是旅行者
                    if ("0".equals(profile.getTravelTag())) {
                        myHolder.signView.setImageResource(R.drawable.ic_chat_host);
                    } else {
                        myHolder.signView.setImageResource(R.drawable.ic_chat_travel);
                    }
                    if (profile.getOnlineState() != null) {
                        if (DateFormatter.getOnlineFlag(profile.getLastOnline()).equals("1")) {
                            myHolder.onlineView.setImageResource(R.drawable.on_line_icon);
                        } else {
                            myHolder.onlineView.setImageResource(R.drawable.off_line_icon);
                        }
                    }
                    myHolder.avatarView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (ProgramHelper.getProgramController().isOfflineMode() && !LocalDataStore.clearUser(ProgramHelper.getAppContext(), profile.getUserId())) {
                                Toast.makeText(ProgramHelper.getAppContext(), ProgramHelper.getString(R.string.feature_is_not_available_in_offline_mode), Toast.LENGTH_LONG).show();
                            } else {
                                Intent intent = new Intent(context, ActivityProfileFromAvartar.class);
                                intent.putExtra("user_id", profile.getUserId());
                                context.startActivity(intent);
                            }
                        }
                    });
                    if (itemClickListener != null) {
                        myHolder.itemView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                int position = myHolder.getLayoutPosition();
                                itemClickListener.onItemClick(myHolder.itemView, position);
                            }
                        });
                    }
                }
            }
        }
    }

    /**
     * Inflating with a null parent means the root's layout_width and layout_height attributes are
     * not applied. A view type other than 0 or 1 would give null, but getItemViewType returns only
     * those two.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder = null;
        if (viewType == 1) {
            View view = inflater.inflate(R.layout.item_recyclerview, null);
            holder = new BlankViewHolder(view);
        } else if (viewType == 0) {
            View view = inflater.inflate(R.layout.item_recyclerview_normal, null);
            holder = new NormalViewHolder(view);
        }
        return holder;
    }

    @Override
    public int getItemViewType(int position) {
        // Positions 0 and 2 give type 1 (the blank layout); 1, 3 and every later position give
        // type 0. With a single profile, only position 0 exists and it is type 1.
        return ((position == 0) || (position == 2)) ? 1 : 0;
    }

    public void setItemClickListener(ItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    public interface ItemClickListener {
        void onItemClick(View view, int position);
    }

    /**
     * Holder for type 0 rows; it owns the Handler that moves image callbacks onto its thread and
     * keeps the latest flag listener.
     */
    public class NormalViewHolder extends RecyclerView.ViewHolder {
        ImageView signView;
        CircleImageView avatarView;
        CircleImageView flagView;
        TextView nameView;
        TextView areaView;
        ImageView onlineView;
        /**
         * Created with the looper of the thread that builds the holder, so posted image updates
         * run on that thread.
         */
        Handler handler = new Handler();
        /**
         * Kept in a field so the holder itself references the listener it passed to addListener
         * until the next loadFlag replaces it.
         */
        AvatarIconListener flagCallback;

        public NormalViewHolder(View view) {
            super(view);
            signView = (ImageView) view.findViewById(R.id.iv_sign);
            avatarView = (CircleImageView) view.findViewById(R.id.iv_head);
            flagView = (CircleImageView) view.findViewById(R.id.civ_flag);
            nameView = (TextView) view.findViewById(R.id.tv_name);
            areaView = (TextView) view.findViewById(R.id.tv_area);
            onlineView = (ImageView) view.findViewById(R.id.iv_online_point);
        }

        /**
         * A listener is registered for the image, and then getDrawable is checked for one that is
         * already available. Both paths post the bitmap and apply it only if the view's tag still
         * equals avatarUrl. If nothing is available yet, the male start-screen placeholder shows
         * until the listener fires.
         */
        public void loadAvatar(final String avatarUrl) {
            AvatarLoader loader = new AvatarLoader(avatarUrl);
            loader.loadIcon(new IconListener() {
                @Override
                public void onIconLoaded(final BitmapDrawable drawable) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (avatarView.getTag() != null && avatarUrl.equals(avatarView.getTag())) {
                                avatarView.setImageBitmap(drawable.getBitmap());
                            }
                        }
                    });
                }
            });
            // Both this check and the listener can apply a bitmap; each one re-checks the tag
            // before drawing.
            final BitmapDrawable avatar = loader.getDrawable();
            if (avatar != null) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (avatarView.getTag() != null && avatarUrl.equals(avatarView.getTag())) {
                            avatarView.setImageBitmap(avatar.getBitmap());
                        }
                    }
                });
            } else {
                avatarView.setImageResource(R.drawable.ic_startscreen_avatar_male);
            }

        }

        /**
         * A null or empty nationality leaves the flag unchanged. "CHN" uses the bundled flag and
         * clears the tag, so any pending flag callback is dropped. Other codes are looked up in
         * the profile cache, and a code not found there also leaves the flag as it was.
         */
        public void loadFlag(String nationality) {
            if (nationality!=null && !"".equals(nationality)) {
                if (nationality.equals("CHN")) {
                    flagView.setTag(null);
                    flagView.setImageResource(R.drawable.ic_china);
                } else {
                    // getCacheHelper is reached through the ProfileContextImpl that the
                    // constructor cast.
                    final CountryEntry country = profileSession.getCacheHelper().getLanguageItem(nationality);
                    if (country != null) {
                        final CountryItem countryItem = new CountryItem(profileSession, country);
                        // The tag is the country code that both callbacks below compare against.
                        flagView.setTag(countryItem.getCode());
                        flagCallback = new AvatarIconListener() {
                            @Override
                            public void onIconLoaded(final BitmapDrawable drawable) {
                                handler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (flagView.getTag() != null && countryItem.getCode().equals(flagView.getTag())) {
                                            flagView.setImageBitmap(drawable.getBitmap());
                                        }
                                    }
                                });
                            }
                        };
                        countryItem.addListener(flagCallback);
                        // A flag the country item already holds is posted at once; otherwise the
                        // default flag shows until the listener delivers one.
                        final BitmapDrawable flagBitmap = countryItem.getFlag();
                        if (flagBitmap != null) {
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    if (flagView.getTag() != null && countryItem.getCode().equals(flagView.getTag())) {
                                        flagView.setImageBitmap(flagBitmap.getBitmap());
                                    }
                                }
                            });
                        } else {
                            // The default flag also replaces any image left over from the row's
                            // previous profile.
                            flagView.setImageResource(R.drawable.ic_flag_default);
                        }
                    }
                }
            }
        }
    }

    /**
     * Holder for type 1 rows; it has the same fields as NormalViewHolder plus blankView, which
     * binding never touches.
     */
    public class BlankViewHolder extends RecyclerView.ViewHolder {
        ImageView blankView;
        ImageView signView;
        // 头像
        CircleImageView avatarView;
        CircleImageView flagView;
        TextView nameView;
        TextView areaView;
        ImageView onlineView;
        /**
         * The Handler and the flag listener work as they do in NormalViewHolder.
         */
        Handler handler = new Handler();
        AvatarIconListener flagCallback;

        public BlankViewHolder(View view) {
            super(view);
            blankView = (ImageView) view.findViewById(R.id.iv_blank);
            signView = (ImageView) view.findViewById(R.id.iv_sign);
            avatarView = (CircleImageView) view.findViewById(R.id.iv_head);
            flagView = (CircleImageView) view.findViewById(R.id.civ_flag);
            nameView = (TextView) view.findViewById(R.id.tv_name);
            areaView = (TextView) view.findViewById(R.id.tv_area);
            onlineView = (ImageView) view.findViewById(R.id.iv_online_point);
        }

        /**
         * Follows the same loading rules as NormalViewHolder.loadAvatar: the tag must still equal
         * avatarUrl when the posted bitmap runs.
         */
        public void loadAvatar(final String avatarUrl) {
            AvatarLoader loader = new AvatarLoader(avatarUrl);
            loader.loadIcon(new IconListener() {
                @Override
                public void onIconLoaded(final BitmapDrawable drawable) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (avatarView.getTag() != null && avatarUrl.equals(avatarView.getTag())) {
                                avatarView.setImageBitmap(drawable.getBitmap());
                            }
                        }
                    });
                }
            });
            final BitmapDrawable avatar = loader.getDrawable();
            if (avatar != null) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (avatarView.getTag() != null && avatarUrl.equals(avatarView.getTag())) {
                            avatarView.setImageBitmap(avatar.getBitmap());
                        }
                    }
                });
            } else {
                avatarView.setImageResource(R.drawable.ic_startscreen_avatar_male);
            }
        }

        /**
         * Follows the same rules as NormalViewHolder.loadFlag, written with an early return for a
         * null or empty nationality.
         */
        public void loadFlag(String nationality) {
			if (nationality == null || "".equals(nationality)) {
				return;
			}
			if(nationality.equals("CHN")){
				flagView.setTag(null);
				flagView.setImageResource(R.drawable.ic_china);
			}else{
				final CountryEntry oldCountry = profileSession.getCacheHelper().getLanguageItem(nationality);
				if (oldCountry != null) {
					final CountryItem countryItem = new CountryItem(profileSession, oldCountry);
					flagView.setTag(countryItem.getCode());
					flagCallback = new AvatarIconListener() {
						@Override
						public void onIconLoaded(final BitmapDrawable drawable) {
							handler.post(new Runnable() {
								@Override
								public void run() {
									if (flagView.getTag() != null
											&& countryItem.getCode().equals(
											flagView.getTag())) {
										flagView.setImageBitmap(drawable
												.getBitmap());
									}
								}
							});
						}
					};
					countryItem.addListener(flagCallback);
					// The flag is read after the listener is added, so the row is covered whether
					// the image is already held or comes later.
					final BitmapDrawable flagBitmap = countryItem.getFlag();
					if (flagBitmap != null) {
						handler.post(new Runnable() {
							@Override
							public void run() {
								if (flagView.getTag() != null
										&& countryItem.getCode().equals(
										flagView.getTag())) {
									flagView.setImageBitmap(flagBitmap
											.getBitmap());
								}
							}
						});
					} else {
						flagView.setImageResource(R.drawable.ic_flag_default);
					}
				}
			}
        }
    }
}
