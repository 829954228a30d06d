/*
 * Backs a list of booking timeline entries, choosing per row between a status row and a
 * shared-location row by the entry's bill_op_status. getView looks up the view type and inflates
 * or reuses the matching layout with its view holder. It then fills in the status text and colour,
 * an optional reason or message, and the avatar and country flag according to a PermissionChecker
 * access level, and finally equalises the heights of the row's left and right columns. Both
 * holders load images asynchronously and post results through a Handler, tagging each ImageView
 * with the key it expects so that a late result for a recycled row is dropped. Location rows parse
 * the message as a TPLocationBean and wire a tap that opens a location screen or navigation,
 * unless setMode has put the adapter in "pigeonhole" mode.
 */
package com.zenvitor.android.adapters;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zenvitor.android.bean.BookingWaterBeen;
import com.zenvitor.android.common.models.IconListener;
import com.zenvitor.android.controllers.AvatarIconListener;
import com.zenvitor.android.entities.profile.ProfileContext;
import com.zenvitor.android.entities.profile.ProfileContextImpl;
import com.zenvitor.android.globle.Globle;
import com.zenvitor.android.globle.PermissionChecker;
import com.zenvitor.android.help_classes.ProgramHelper;
import com.zenvitor.android.map.TPLocationBean;
import com.zenvitor.android.messages.AvatarLoader;
import com.zenvitor.android.messages.AvatarLoader2;
import com.zenvitor.android.messages.CountryItem;
import com.zenvitor.android.servers.web.geo.CountryEntry;
import com.zenvitor.android.ui.activities.ActivityGoogleNavigation;
import com.zenvitor.android.ui.activities.ActivityHostPendingInvite;
import com.zenvitor.android.ui.activities.ActivityHostPendingRequest;
import com.zenvitor.android.ui.activities.ActivityInvitationBooking;
import com.zenvitor.android.ui.activities.ActivityMyInvitationBooking;
import com.zenvitor.android.ui.activities.ActivityMyRequestBooking;
import com.zenvitor.android.ui.activities.ActivityRequestBooking;
import com.zenvitor.android.ui.activities.ActivityTravelPendingInvite;
import com.zenvitor.android.ui.activities.ActivityTravelPendingRequest;
import com.zenvitor.android.ui.tpactivities.ActivityLocation;
import com.zenvitor.android.util.DateFormatter;
import com.zenvitor.travel.android.R;

import java.util.ArrayList;

/**
 * The adapter keeps no state per position beyond the bean list, so every bind must set or reset
 * each view it touches, because ListView hands back views that showed other rows.
 */
public class AdapterBookingWater extends BaseAdapter {

	/**
	 * Read only when a location row is tapped, not when it is bound; "pigeonhole" turns the tap
	 * into a toast. Null behaves like any other mode that is not pigeonhole.
	 */
	private String mode;
	/**
	 * Used by the loadFlag method of both holders to look up the country entry and build a
	 * CountryItem.
	 */
	private ProfileContextImpl environment;
	/**
	 * The constructor replaces this with the caller's own list reference, not a copy, so changes
	 * the caller makes appear after the next notifyDataSetChanged.
	 */
	private ArrayList<BookingWaterBeen> beans = new ArrayList<BookingWaterBeen>();
	private LayoutInflater inflater;
	private String bookingType;
	/**
	 * View type codes returned by getItemViewType; they must stay below getViewTypeCount, and 0
	 * stays reserved for rows without a status.
	 */
	private final int typeRunning = 1;
	private final int typeBill = 2;
	/**
	 * Source of every intent fired from location-row taps and the argument passed to the GPS
	 * helpers; for type 1 locations its concrete class also picks the activity_name extra.
	 */
	private Activity activity;

	public AdapterBookingWater(ProfileContext environment, ArrayList<BookingWaterBeen> beans, Context context, String mBookingType, Activity activity) {
		this.beans = beans;
		// The constructor accepts a ProfileContext, but it must be a ProfileContextImpl or this cast
		// throws ClassCastException.
		this.environment = (ProfileContextImpl) environment;
		inflater = LayoutInflater.from(context);
		bookingType = mBookingType;
		this.activity = activity;
	}
	/**
	 * Because click handlers read mode at tap time, a change here also affects rows already on
	 * screen, without rebinding.
	 */
	public void setMode(String mode) {
		this.mode = mode;
	}

	@Override
	public int getCount() {
		return beans.size();
	}

	@Override
	public Object getItem(int position) {
		return beans.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so ids shift whenever entries are inserted or removed.
		return position;
	}

	// view types 0 (none), typeRunning and typeBill
	@Override
	public int getViewTypeCount() {
		// ListView keeps a separate recycle pool for each type, which is what lets getView cast a
		// reused view's tag to the holder of the current type.
		return 3;
	}

	@Override
	public int getItemViewType(int position) {
		// Status "7" selects the location layout, and any other non-null status selects the
		// running layout. An empty list, a null bean or a null status gives 0. Example: "-1"
		// returns 1, "7" returns 2.
		if (beans != null && beans.size() > 0) {
			BookingWaterBeen bean = beans.get(position);
			if (bean != null) {
				String type = bean.getBill_op_status();
				if (type != null) {
					if (type.equals("7")) {
						return typeBill;
					}
					return typeRunning;
				}
			}
		}
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View result = null;
		// The type is computed before the layout is chosen, so a non-null convertView is known to
		// come from the same type's pool and to carry the matching holder.
		int type = getItemViewType(position);
		RunningWaterViewHolder holder;
		LocationViewHolder locationHolder;
		BookingWaterBeen itemBeen = beans.get(position);
		if (type == typeRunning) {
			if (convertView == null) {
				// Inflated with a null parent, so the root's XML layout params are not applied.
				result = inflater.inflate(R.layout.layout_booking_runing_water, null);
				holder = new RunningWaterViewHolder(result);
				// The holder rides on the view's tag, so reused rows skip the findViewById
				// lookups.
				result.setTag(holder);
			} else {
				result = convertView;
				holder = (RunningWaterViewHolder) result.getTag();
			}
			if (itemBeen != null) {
				// The time text is set only when formatting yields non-empty text; otherwise the
				// view keeps whatever it showed before.
				String dateFormatter = DateFormatter.formatTime(itemBeen.getDate_time());
				if (dateFormatter != null && !"".equals(dateFormatter)) {
					holder.time.setText(dateFormatter);
				}
				// Restores the layout's original label colours, because several statuses below set
				// a custom colour that would otherwise stick to a recycled row.
				holder.type.setTextColor(holder.typeColors);
				// A type of "1" picks the request wording for both the reason and the status
				// label; any other type uses the host and invite wording in the else branch.
				if (itemBeen.getType().equals("1")) {
					// A non-empty messageEnum is parsed as a number and mapped to one of four
					// fixed cancel reasons; a parse failure or an unmapped value hides the line.
					if(!TextUtils.isEmpty(itemBeen.getMessageEnum())){
						holder.message.setVisibility(View.VISIBLE);
						try {
							// Shifting right then left by 2 clears the two low bits before
							// matching. Example: "9" gives 9>>2=2, then 2<<2=8, the second reason;
							// "6" gives 4, the first; "3" gives 0, which hides the line.
							int flag = Integer.valueOf(itemBeen.getMessageEnum())>>2<<2;
							switch (flag) {
								case 4:
									holder.message.setText(R.string.travel_cancel_booking_reason_first);
									break;
								case 8:
									holder.message.setText(R.string.travel_cancel_booking_reason_second);
									break;
								case 16:
									holder.message.setText(R.string.travel_cancel_booking_reason_third);
									break;
								case 32:
									holder.message.setText(R.string.travel_cancel_booking_reason_fourth);
									break;
								default:
									holder.message.setVisibility(View.GONE);
									break;
							}
						}catch (NumberFormatException e){
							e.printStackTrace();
							holder.message.setVisibility(View.GONE);
						}
					}else{
						// With no enum, the free-text message is shown, or the line is hidden when
						// the message is empty or null.
						if (!TextUtils.isEmpty(itemBeen.getMessage())) {
							holder.message.setVisibility(View.VISIBLE);
							holder.message.setText(itemBeen.getMessage());
						}else{
							holder.message.setVisibility(View.GONE);
						}
					}

					// This check runs after the enum block, so a non-empty message replaces any
					// reason text chosen above.
					if (itemBeen.getMessage() != null && !"".equals(itemBeen.getMessage())) {
						holder.message.setVisibility(View.VISIBLE);
						holder.message.setText(itemBeen.getMessage());
						}
					// "-1" shows canceled in red; "3" shows review, and "4" and "5" show finished,
					// all in teal; "-2", "-3", "0" and "1" keep the colours restored from
					// typeColors. Any other status leaves the label text unchanged.
					if (itemBeen.getBill_op_status().equals("-1")) {
						holder.type.setTextColor(Color.rgb(255, 130, 130));
						holder.type.setText(ProgramHelper.getString(R.string.request_canceled));
						} else if (itemBeen.getBill_op_status().equals("-2")) {
						holder.type.setText(ProgramHelper.getString(R.string.request_rejected));
						} else if (itemBeen.getBill_op_status().equals("-3")) {
						holder.type.setText(ProgramHelper.getString(R.string.request_withdrew));
						} else if (itemBeen.getBill_op_status().equals("3")) {
						holder.type.setTextColor(Color.rgb(45, 205, 220));
						holder.type.setText(ProgramHelper.getString(R.string.trip_review));
					} else if (itemBeen.getBill_op_status().equals("0")) {
							holder.type.setText(ProgramHelper.getString(R.string.request_sent));
					} else if (itemBeen.getBill_op_status().equals("1")) {
						holder.type.setText(ProgramHelper.getString(R.string.request_accepted));
					} else if (itemBeen.getBill_op_status().equals("4")) {
						holder.type.setTextColor(Color.rgb(45, 205, 220));
						holder.type.setText(ProgramHelper.getString(R.string.trip_finished));
					} else if (itemBeen.getBill_op_status().equals("5")) {
						holder.type.setTextColor(Color.rgb(45, 205, 220));
						holder.type.setText(ProgramHelper.getString(R.string.trip_finished));
						} else if (itemBeen.getBill_op_status().equals("7")) {

						}
					} else {
					// Mirrors the request branch, but uses the host cancel-reason strings and the
					// invite status strings, with the same colours per status.
					if(!TextUtils.isEmpty(itemBeen.getMessageEnum())){
						holder.message.setVisibility(View.VISIBLE);
						try {
							int flag = Integer.valueOf(itemBeen.getMessageEnum())>>2<<2;
							switch (flag) {
								case 4:
									holder.message.setText(R.string.host_cancel_booking_reason_first);
									break;
								case 8:
									holder.message.setText(R.string.host_cancel_booking_reason_second);
									break;
								case 16:
									holder.message.setText(R.string.host_cancel_booking_reason_third);
									break;
								case 32:
									holder.message.setText(R.string.host_cancel_booking_reason_fourth);
									break;
								default:
									holder.message.setVisibility(View.GONE);
									break;
							}
						}catch (NumberFormatException e){
							e.printStackTrace();
							holder.message.setVisibility(View.GONE);
						}
					}else{
						if (!TextUtils.isEmpty(itemBeen.getMessage())) {
							holder.message.setVisibility(View.VISIBLE);
							holder.message.setText(itemBeen.getMessage());
						}else{
							holder.message.setVisibility(View.GONE);
						}
					}

					if (itemBeen.getMessage() != null && !"".equals(itemBeen.getMessage())) {
							holder.message.setVisibility(View.VISIBLE);
							holder.message.setText(itemBeen.getMessage());
						}

					if (itemBeen.getBill_op_status().equals("-1")) {
							holder.type.setTextColor(Color.rgb(255, 130, 130));
						holder.type.setText(ProgramHelper.getString(R.string.invite_cd));
						} else if (itemBeen.getBill_op_status().equals("-2")) {
						holder.type.setText(ProgramHelper.getString(R.string.invite_rejected));
						} else if (itemBeen.getBill_op_status().equals("-3")) {
						holder.type.setText(ProgramHelper.getString(R.string.invite_withdrew));
						} else if (itemBeen.getBill_op_status().equals("3")) {
						holder.type.setTextColor(Color.rgb(45, 205, 220));
						holder.type.setText(ProgramHelper.getString(R.string.invite_review));
					} else if (itemBeen.getBill_op_status().equals("0")) {
							holder.type.setText(ProgramHelper.getString(R.string.invite_sent));
					} else if (itemBeen.getBill_op_status().equals("1")) {
						holder.type.setText(ProgramHelper.getString(R.string.invite_accepted));
					} else if (itemBeen.getBill_op_status().equals("4")) {
						holder.type.setTextColor(Color.rgb(45, 205, 220));
						holder.type.setText(ProgramHelper.getString(R.string.invite_finished));
					} else if (itemBeen.getBill_op_status().equals("5")) {
						holder.type.setTextColor(Color.rgb(45, 205, 220));
						holder.type.setText(ProgramHelper.getString(R.string.invite_finished));
						} else if (itemBeen.getBill_op_status().equals("7")) {

						}
					}
				// Levels 8 and 4 put fixed images in both the avatar and the flag. Level 2 loads
				// the flag and shows avatar_group. Level 1 loads the flag and, if the URL is
				// non-empty, the real avatar. Any other value changes neither image.
				int accessLevel = PermissionChecker.computeAccessLevel(itemBeen.getUser_show_hide(), itemBeen.getUser_restrictions(), itemBeen.getUser_profiletype(),itemBeen.getUser_susp(),itemBeen.getUser_suspsrv());
				// Clearing the tag first makes any load still pending for this reused ImageView
				// fail its tag check, so another user's picture cannot land here; only the level 1
				// path sets the tag again.
				holder.avatar.setTag(null);
				if (accessLevel == 8) {
					holder.avatar.setImageResource(R.drawable.ic_user_dele);
					holder.flag.setImageResource(R.drawable.ic_flag_default);
				} else if (accessLevel == 4) {
					holder.avatar.setImageResource(R.drawable.ic_user_avatar_banned);
					holder.flag.setImageResource(R.drawable.ic_flag_default);
				} else if (accessLevel == 2) {
					holder.loadFlag(itemBeen.getCountry());
					holder.avatar.setImageResource(R.drawable.avatar_group);
				} else if (accessLevel == 1) {
					holder.loadFlag(itemBeen.getCountry());
					if (itemBeen.getUrl() != null && !"".equals(itemBeen.getUrl())) {
						String url = itemBeen.getUrl();
						if (url != null && !"".equals(url)) {
							// The tag must be set before loadAvatar, because both its cached path
							// and its callback path compare against it when their posted runnables
							// run.
							holder.avatar.setTag(url);
							holder.loadAvatar(url);
						}
					}
				}
					// Runs after all texts are set, so the measured column heights reflect this
					// row's content.
					holder.alignHeights(holder.llLeft, holder.llRight);

					}
			} else if (type == typeBill) {

				if (convertView == null) {
					// Location rows use their own layout and holder, kept apart from running rows
					// by the view-type pools.
					result = inflater.inflate(R.layout.item_bill_location, null);
					locationHolder = new LocationViewHolder(result);
					result.setTag(locationHolder);
				} else {
					result = convertView;
					locationHolder = (LocationViewHolder) result.getTag();
				}
				if (itemBeen != null) {
					int accessLevel = PermissionChecker.computeAccessLevel(itemBeen.getUser_show_hide(), itemBeen.getUser_restrictions(), itemBeen.getUser_profiletype(),itemBeen.getUser_susp(),itemBeen.getUser_suspsrv());
					locationHolder.avatar.setTag(null);
					if (accessLevel == 8) {
						locationHolder.avatar.setImageResource(R.drawable.ic_user_dele);
						locationHolder.flag.setImageResource(R.drawable.ic_flag_default);
					} else if (accessLevel == 4) {
						locationHolder.avatar.setImageResource(R.drawable.ic_user_avatar_banned);
						locationHolder.flag.setImageResource(R.drawable.ic_flag_default);
					} else if (accessLevel == 2) {
						locationHolder.loadFlag(itemBeen.getCountry());
						locationHolder.avatar.setImageResource(R.drawable.avatar_group);
					} else if (accessLevel == 1) {
						locationHolder.loadFlag(itemBeen.getCountry());
						if (itemBeen.getUrl() != null && !"".equals(itemBeen.getUrl())) {
							String url = itemBeen.getUrl();
							if (url != null && !"".equals(url)) {
								locationHolder.avatar.setTag(url);
								locationHolder.loadAvatar(url);
							}
						}
					}

					// Only status "7" reaches this branch, so the label is set to the location
					// text in red here.
					if (itemBeen.getBill_op_status().equals("7")) {
						locationHolder.type.setTextColor(Color.rgb(255, 130, 130));
						locationHolder.type.setText(ProgramHelper.getString(R.string.location_send));
					}
					locationHolder.time.setText(DateFormatter.formatTime(itemBeen.getDate_time()));
					// The message carries the location as JSON; if it is null or empty, or parses
					// to null, nothing below runs for the title, address, map or tap listener.
					String message = itemBeen.getMessage();
					if (message != null && !"".equals(message)) {
						final TPLocationBean location = TPLocationBean.fromJsonString(message);
						if (location != null) {
							// Type 1 shows a named place and opens ActivityLocation to view it;
							// any other type hides the title and opens navigation instead.
							if (location.getLocationType() == 1) {
								locationHolder.title.setVisibility(View.VISIBLE);
								locationHolder.title.setText(location.getName());
								locationHolder.address.setText(location.getAddress());
								// The map view is tagged with the same URL passed to loadMap, so
								// the loader's tag check accepts only this location's image.
								locationHolder.mapImage.setTag(location.getAddressUrl());
								locationHolder.loadMap(location.getAddressUrl());
								// Every bind installs a new listener, replacing the one from the
								// row this view showed before; location and itemBeen are fixed
								// when the row is bound.
								locationHolder.llMap.setOnClickListener(new View.OnClickListener() {

									@Override
									public void onClick(View v) {
										// In pigeonhole mode the tap shows the archived_navigation
										// toast and returns before any intent is built.
										if (mode != null && mode.equals("pigeonhole")) {
											Toast.makeText(ProgramHelper.getContext(), ProgramHelper.getString(R.string.archived_navigation), Toast.LENGTH_SHORT).show();
											return;
										}
										// Only the eight listed activity classes lead anywhere;
										// for any other activity, or a null one, the tap does
										// nothing. Every branch sends the same extras and differs
										// only in activity_name, the simple class name of the host
										// screen.
										if (activity != null) {
											if (activity instanceof ActivityMyRequestBooking) {
												ActivityMyRequestBooking temp = (ActivityMyRequestBooking) activity;
												Intent intent = new Intent(temp, ActivityLocation.class);
												intent.putExtra("location", "location_look");
												intent.putExtra("activity_name", ActivityMyRequestBooking.class.getSimpleName());
												intent.putExtra("from", "from_bill");
												intent.putExtra("my_avatar", itemBeen.getUrl());
												Bundle bundle = new Bundle();
												// putParcelable requires TPLocationBean to be
												// Parcelable; the receiving screen reads it back
												// under location_result.
												bundle.putParcelable("location_result", location);
												intent.putExtras(bundle);
												activity.startActivity(intent);
											} else if (activity instanceof ActivityInvitationBooking) {
												ActivityInvitationBooking temp = (ActivityInvitationBooking) activity;
												Intent intent = new Intent(temp, ActivityLocation.class);
												intent.putExtra("location", "location_look");
												intent.putExtra("activity_name", ActivityInvitationBooking.class.getSimpleName());
												intent.putExtra("from", "from_bill");
												intent.putExtra("my_avatar", itemBeen.getUrl());
												Bundle bundle = new Bundle();
												bundle.putParcelable("location_result", location);
												intent.putExtras(bundle);
												activity.startActivity(intent);
											} else if (activity instanceof ActivityMyInvitationBooking) {
												ActivityMyInvitationBooking temp = (ActivityMyInvitationBooking) activity;
												Intent intent = new Intent(temp, ActivityLocation.class);
												intent.putExtra("location", "location_look");
												intent.putExtra("activity_name", ActivityMyInvitationBooking.class.getSimpleName());
												intent.putExtra("from", "from_bill");
												intent.putExtra("my_avatar", itemBeen.getUrl());
												Bundle bundle = new Bundle();
												bundle.putParcelable("location_result", location);
												intent.putExtras(bundle);
												activity.startActivity(intent);
											} else if (activity instanceof ActivityRequestBooking) {
												ActivityRequestBooking temp = (ActivityRequestBooking) activity;
												Intent intent = new Intent(temp, ActivityLocation.class);
												intent.putExtra("location", "location_look");
												intent.putExtra("activity_name", ActivityRequestBooking.class.getSimpleName());
												intent.putExtra("from", "from_bill");
												intent.putExtra("my_avatar", itemBeen.getUrl());
												Bundle bundle = new Bundle();
												bundle.putParcelable("location_result", location);
												intent.putExtras(bundle);
												activity.startActivity(intent);
											} else if (activity instanceof ActivityHostPendingInvite) {
												ActivityHostPendingInvite temp = (ActivityHostPendingInvite) activity;
												Intent intent = new Intent(temp, ActivityLocation.class);
												intent.putExtra("location", "location_look");
												intent.putExtra("activity_name", ActivityHostPendingInvite.class.getSimpleName());
												intent.putExtra("from", "from_bill");
												intent.putExtra("my_avatar", itemBeen.getUrl());
												Bundle bundle = new Bundle();
												bundle.putParcelable("location_result", location);
												intent.putExtras(bundle);
												activity.startActivity(intent);
											} else if (activity instanceof ActivityHostPendingRequest) {
												ActivityHostPendingRequest temp = (ActivityHostPendingRequest) activity;
												Intent intent = new Intent(temp, ActivityLocation.class);
												intent.putExtra("location", "location_look");
												intent.putExtra("activity_name", ActivityHostPendingRequest.class.getSimpleName());
												intent.putExtra("from", "from_bill");
												intent.putExtra("my_avatar", itemBeen.getUrl());
												Bundle bundle = new Bundle();
												bundle.putParcelable("location_result", location);
												intent.putExtras(bundle);
												activity.startActivity(intent);
											} else if (activity instanceof ActivityTravelPendingInvite) {
												ActivityTravelPendingInvite temp = (ActivityTravelPendingInvite) activity;
												Intent intent = new Intent(temp, ActivityLocation.class);
												intent.putExtra("location", "location_look");
												intent.putExtra("activity_name", ActivityTravelPendingInvite.class.getSimpleName());
												intent.putExtra("from", "from_bill");
												intent.putExtra("my_avatar", itemBeen.getUrl());
												Bundle bundle = new Bundle();
												bundle.putParcelable("location_result", location);
												intent.putExtras(bundle);
												activity.startActivity(intent);
											} else if (activity instanceof ActivityTravelPendingRequest) {
												ActivityTravelPendingRequest temp = (ActivityTravelPendingRequest) activity;
												Intent intent = new Intent(temp, ActivityLocation.class);
												intent.putExtra("location", "location_look");
												intent.putExtra("activity_name", ActivityTravelPendingRequest.class.getSimpleName());
												intent.putExtra("from", "from_bill");
												intent.putExtra("my_avatar", itemBeen.getUrl());
												Bundle bundle = new Bundle();
												bundle.putParcelable("location_result", location);
												intent.putExtras(bundle);
												activity.startActivity(intent);
											}
										}
									}
								});
							} else {
								locationHolder.title.setVisibility(View.GONE);
								locationHolder.address.setText(location.getAddress());
								locationHolder.mapImage.setTag(location.getAddressUrl());
								locationHolder.loadMap(location.getAddressUrl());
								locationHolder.llMap.setOnClickListener(new View.OnClickListener() {

									@Override
									public void onClick(View v) {
										if (mode != null && mode.equals("pigeonhole")) {
											Toast.makeText(ProgramHelper.getContext(), ProgramHelper.getString(R.string.archived_navigation), Toast.LENGTH_SHORT).show();
											return;
										}
										// With GPS on, this opens navigation with the location and
										// avatar URL. Otherwise it asks Globle to toggle GPS, and
										// this tap does not navigate.
										if (Globle.checkOpenGPS(activity)) {
											Intent intent = new Intent(activity, ActivityGoogleNavigation.class);
											intent.putExtra("my_avatar", itemBeen.getUrl());
											Bundle bundle = new Bundle();
											bundle.putParcelable("location_result", location);
											intent.putExtras(bundle);
											activity.startActivity(intent);
										} else {
											Globle.toggleOpenGPS(activity);
										}
									}
								});
							}
						}
					}

					// Equalises the columns only after the texts and images for this row are set.
					locationHolder.alignHeights(locationHolder.llLeft, locationHolder.llRight);
				}
			}
			// Type 0 rows get a fresh blank View on each call, since nothing is inflated for them
			// and getView must not return null to a ListView.
			return result != null ? result : new View(parent.getContext());
		}

		/**
		 * Caches the running-row views and owns a Handler created on the thread that builds the
		 * holder, the UI thread when getView runs, so loader callbacks from other threads can post
		 * image updates back to it.
		 */
		public class RunningWaterViewHolder {

		private ImageView avatar;
		private TextView type;
		private TextView message;
		private TextView time;
		private View llRight;
		private View llLeft;
		private View viewLineUp;
		private View viewLineDown;
		Handler handler = new Handler();
		private ImageView flag;
		private AvatarIconListener flagCallback;
		private LinearLayout messageParent;
		/**
		 * Captured once from the freshly inflated layout, before any status colour is applied, so
		 * it holds the layout's default label colours.
		 */
		private ColorStateList typeColors;

		RunningWaterViewHolder(View convertView) {
			this.avatar = (ImageView) convertView.findViewById(R.id.iv_avatar);
			this.type = (TextView) convertView.findViewById(R.id.tv_type);
			this.message = (TextView) convertView.findViewById(R.id.tv_message);
			this.time = (TextView) convertView.findViewById(R.id.tv_time);
			llRight = convertView.findViewById(R.id.ll_right);
			llLeft = convertView.findViewById(R.id.ll_left);
			viewLineUp = convertView.findViewById(R.id.viewLineUp);
			viewLineDown = convertView.findViewById(R.id.viewLineDown);
			flag = (ImageView) convertView.findViewById(R.id.iv_flag);
			messageParent = (LinearLayout) convertView.findViewById(R.id.ll_message_parent);
			typeColors = type.getTextColors();
		}

		/**
		 * Registers the listener before reading the loader's drawable, so a result that arrives in
		 * between still reaches the view. A drawable already present is posted rather than set
		 * directly; without one, the default male avatar shows until the listener fires. Both
		 * paths apply the bitmap only while the avatar's tag still equals url.
		 */
		public void loadAvatar(final String url) {
			AvatarLoader loader = new AvatarLoader(url);
			loader.loadIcon(new IconListener() {

				@Override
				public void onIconLoaded(final BitmapDrawable icon) {
					handler.post(new Runnable() {

						@Override
						public void run() {
							// Example: a row is bound to URL A and then recycled for URL B; A's
							// late callback sees tag B and returns without touching the image.
							if (avatar.getTag() == null || !url.equals(avatar.getTag()))
								return;
							avatar.setImageBitmap(icon.getBitmap());
						}
					});
				}
			});
			final BitmapDrawable icon = loader.getDrawable();
			if (icon != null) {
				handler.post(new Runnable() {

					@Override
					public void run() {
						if (avatar.getTag() == null || !url.equals(avatar.getTag()))
							return;
						avatar.setImageBitmap(icon.getBitmap());
					}
				});
			} else {
				avatar.setImageResource(R.drawable.ic_startscreen_avatar_male);
			}
		}

		/**
		 * Looks up the country through environment's cache; an unknown code returns early, leaving
		 * the flag image and tag unchanged. Otherwise the tag becomes the CountryItem code, and
		 * the same register-then-check order as loadAvatar applies, with the default flag as the
		 * placeholder.
		 */
		public void loadFlag(final String countryCode) {
			final CountryEntry country = environment.getCacheHelper().getLanguageItem(countryCode);
			if (country == null) {
				return;
			}

			final CountryItem countryItem = new CountryItem(environment, country);
			flag.setTag(countryItem.getCode());
			// Kept in a field and replaced on each call; the runnable it posts compares against
			// the code captured from this call's CountryItem.
			flagCallback = new AvatarIconListener() {

				@Override
				public void onIconLoaded(final BitmapDrawable icon) {
					handler.post(new Runnable() {

						@Override
						public void run() {
							if (flag.getTag() == null || !countryItem.getCode().equals(flag.getTag()))
								return;
							flag.setImageBitmap(icon.getBitmap());
						}
					});
				}
			};
			countryItem.addListener(flagCallback);

			final BitmapDrawable icon = countryItem.getFlag();
			if (icon != null) {
				handler.post(new Runnable() {

					@Override
					public void run() {
						if (flag.getTag() == null || !countryItem.getCode().equals(flag.getTag()))
							return;
						flag.setImageBitmap(icon.getBitmap());
					}
				});
			} else {
				flag.setImageResource(R.drawable.ic_flag_default);
			}
		}

		/**
		 * Resets both minimums to zero first, so a height forced for a previous row does not
		 * inflate the measurement. measure(0, 0) passes UNSPECIFIED specs, giving each column its
		 * natural height, and both columns then get the larger height as their minimum. Example:
		 * left 120 px and right 80 px give both a minimum of 120.
		 */
		private void alignHeights(final View viewLeft, final View viewRight) {
			viewLeft.setMinimumHeight(0);
			viewRight.setMinimumHeight(0);
			viewLeft.measure(0, 0);
			viewRight.measure(0, 0);
			int max = Math.max(viewLeft.getMeasuredHeight(), viewRight.getMeasuredHeight());

			// Keeps the minimum non-negative; two columns measuring 0 get a minimum of 0.
			max = 0 < max ? max : 0;
			viewLeft.setMinimumHeight(max);
			viewRight.setMinimumHeight(max);
		}
	}

	/**
	 * Plays the same role as RunningWaterViewHolder for location rows, adding a map image with its
	 * own loader and the llMap container that receives the tap.
	 */
	public class LocationViewHolder {
		private ImageView avatar;
		private ImageView flag;
		private TextView type, title, address,time;
		private View llRight, llLeft;
		private View llMap;
		private ImageView mapImage;
		Handler handler = new Handler();
		private AvatarIconListener flagCallback;

		public LocationViewHolder(View convertView) {
			this.avatar = (ImageView) convertView.findViewById(R.id.iv_avatar);
			this.flag = (ImageView) convertView.findViewById(R.id.iv_flag);
			this.type = (TextView) convertView.findViewById(R.id.tv_type);
			this.title = (TextView) convertView.findViewById(R.id.tv_title);
			this.address = (TextView) convertView.findViewById(R.id.tv_address);
			this.time = (TextView) convertView.findViewById(R.id.tv_time);
			llRight = convertView.findViewById(R.id.ll_right);
			llLeft = convertView.findViewById(R.id.ll_left);
			llMap = convertView.findViewById(R.id.ll_map);
			mapImage = (ImageView) convertView.findViewById(R.id.iv_map);
		}

		public void loadAvatar(final String url) {
			AvatarLoader loader = new AvatarLoader(url);
			loader.loadIcon(new IconListener() {

				@Override
				public void onIconLoaded(final BitmapDrawable icon) {
					handler.post(new Runnable() {

						@Override
						public void run() {
							if (avatar.getTag() == null || !url.equals(avatar.getTag()))
								return;
							avatar.setImageBitmap(icon.getBitmap());
						}
					});
				}
			});
			final BitmapDrawable icon = loader.getDrawable();
			if (icon != null) {
				handler.post(new Runnable() {

					@Override
					public void run() {
						if (avatar.getTag() == null || !url.equals(avatar.getTag()))
							return;
						avatar.setImageBitmap(icon.getBitmap());
					}
				});
			} else {
				avatar.setImageResource(R.drawable.ic_startscreen_avatar_male);
			}
		}

		/**
		 * Uses AvatarLoader2's load and getAvatar in the same register-then-check order, keyed on
		 * mapImage's tag, with default_location as the placeholder. getView must set that tag to
		 * the URL first, or the tag check drops the image.
		 */
		public void loadMap(final String url) {
			AvatarLoader2 loader = new AvatarLoader2(url);
			loader.load(new IconListener() {

				@Override
				public void onIconLoaded(final BitmapDrawable icon) {
					handler.post(new Runnable() {

						@Override
						public void run() {
							if (mapImage.getTag() == null || !url.equals(mapImage.getTag()))
								return;
							mapImage.setImageBitmap(icon.getBitmap());
						}
					});
				}
			});
			final BitmapDrawable icon = loader.getAvatar();
			if (icon != null) {
				handler.post(new Runnable() {

					@Override
					public void run() {
						if (mapImage.getTag() == null || !url.equals(mapImage.getTag()))
							return;
						mapImage.setImageBitmap(icon.getBitmap());
					}
				});
			} else {
				mapImage.setImageResource(R.drawable.default_location);
			}
		}

		/**
		 * Works like the running holder's loadFlag but on this row's flag view, with its own
		 * flagCallback and Handler.
		 */
		public void loadFlag(final String countryCode) {
			final CountryEntry country = environment.getCacheHelper().getLanguageItem(countryCode);
			if (country == null) {
				return;
			}

			final CountryItem countryItem = new CountryItem(environment, country);
			flag.setTag(countryItem.getCode());
			flagCallback = new AvatarIconListener() {

				@Override
				public void onIconLoaded(final BitmapDrawable icon) {
					handler.post(new Runnable() {

						@Override
						public void run() {
							if (flag.getTag() == null || !countryItem.getCode().equals(flag.getTag()))
								return;
							flag.setImageBitmap(icon.getBitmap());
						}
					});
				}
			};
			countryItem.addListener(flagCallback);

			final BitmapDrawable icon = countryItem.getFlag();
			if (icon != null) {
				handler.post(new Runnable() {

					@Override
					public void run() {
						if (flag.getTag() == null || !countryItem.getCode().equals(flag.getTag()))
							return;
						flag.setImageBitmap(icon.getBitmap());
					}
				});
			} else {
				flag.setImageResource(R.drawable.ic_flag_default);
			}
		}

		/**
		 * Applies the same height equalising as the running holder, here to the location row's two
		 * columns.
		 */
		private void alignHeights(final View viewLeft, final View viewRight) {
			viewLeft.setMinimumHeight(0);
			viewRight.setMinimumHeight(0);
			viewLeft.measure(0, 0);
			viewRight.measure(0, 0);
			int max = Math.max(viewLeft.getMeasuredHeight(), viewRight.getMeasuredHeight());

			max = 0 < max ? max : 0;
			viewLeft.setMinimumHeight(max);
			viewRight.setMinimumHeight(max);
		}
	}
}
