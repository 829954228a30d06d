/*
 * Supplies the common permission framework with nine concrete permissions: storage, camera,
 * microphone, accounts, contacts, SMS, location, GPS and phone. Each factory method returns an
 * anonymous subclass. Its isGranted and setGranted read and write one boolean in the client config
 * held by AppConfig.instance, so the granted state lives outside the Permission object. Its
 * getText maps an EPermissionTexts key to a localized string, filling format masks with the common
 * module's app name and a per-resource noun. Apart from the subclass and return type, only the
 * flag pair, the noun and the rationale mask differ between the nine methods.
 */
package com.zenvitor.android.help_classes;

import com.zenvitor.android.common.help_classes.permissions.EPermissionTexts;
import com.zenvitor.android.common.help_classes.permissions.Permission;
import com.zenvitor.android.common.help_classes.permissions.PermissionAccounts;
import com.zenvitor.android.common.help_classes.permissions.PermissionCamera;
import com.zenvitor.android.common.help_classes.permissions.PermissionFactory;
import com.zenvitor.android.common.help_classes.permissions.PermissionGPS;
import com.zenvitor.android.common.help_classes.permissions.PermissionLocation;
import com.zenvitor.android.common.help_classes.permissions.PermissionPhone;
import com.zenvitor.android.common.help_classes.permissions.PermissionReadContacts;
import com.zenvitor.android.common.help_classes.permissions.PermissionRecordAudio;
import com.zenvitor.android.common.help_classes.permissions.PermissionSMS;
import com.zenvitor.android.common.help_classes.permissions.PermissionStorage;
import com.zenvitor.android.help_classes.config.AppConfig;
import com.zenvitor.travel.android.R;

/**
 * Builds one Permission per resource, each with the same three parts. A granted flag is stored in
 * AppConfig's client config, and the user-facing texts are assembled from string
 * resources. The app name comes from the common module's R; every other string comes from this
 * app's R.
 */
public class AppPermissionFactory extends PermissionFactory {
    @Override
    protected PermissionStorage createStoragePermission() {
        return new PermissionStorage() {
            @Override
            protected boolean isGranted() {
                // The flag is read through AppConfig.instance on each call instead of being
                // cached, so a change written to the config elsewhere is seen here.
                // AppConfig.instance and its client config must already exist, otherwise this line
                // throws NullPointerException.
                return AppConfig.instance.getClientConfig().isStorageGranted();
            }

            @Override
            protected void setGranted(boolean granted) {
                // This is the only write path for the storage flag in this class. Nothing is
                // cached locally, so the next isGranted returns whatever the config holds after
                // this write.
                AppConfig.instance.getClientConfig().setStorageGranted(granted);
            }

            @Override
            protected String getText(EPermissionTexts texts) {
                // The variable is final with no initializer, so the compiler checks that every
                // branch, including default, assigns it exactly once before the return.
                final String s;
                switch (texts){
                    // The four button labels (allow, deny, not now, app settings) are plain
                    // resource lookups that do not name the resource. Only the later keys mention
                    // storage.
                    case ALLOW:
                        s = ProgramHelper.getString(R.string.allow);
                        break;
                    case DENY:
                        s = ProgramHelper.getString(R.string.deny);
                        break;
                    case NOT_NOW:
                        s = ProgramHelper.getString(R.string.not_now);
                        break;
                    case APP_SETTINGS:
                        s = ProgramHelper.getString(R.string.app_settings);
                        break;
                    case TOAST_DENIED:
                        // The denied mask gets a single argument, the storage noun. String.format
                        // ignores surplus arguments but throws MissingFormatArgumentException if
                        // the mask asks for more than one.
                        s = String.format(ProgramHelper.getString(R.string.denied_access_mask), ProgramHelper.getString(R.string.storage));
                        break;
                    // Because of the fall-through, both header keys yield the same title. The mask
                    // gets two positional arguments: first the app name from the common module's
                    // R, then the storage noun.
                    case HEADER_BLOCKED:
                    case HEADER_RATIONALE:
                        s = String.format(ProgramHelper.getString(R.string.nf_allow_to_access_your_mask), ProgramHelper.getString(com.zenvitor.android.common.R.string.app_name), ProgramHelper.getString(R.string.storage));
                        break;
                    case MESSAGE_RATIONALE:
                        // Only the app name is passed to the rationale mask here. The storage noun
                        // is not one of its arguments.
                        s = String.format(ProgramHelper.getString(R.string.this_lets_use_storage_mask), ProgramHelper.getString(com.zenvitor.android.common.R.string.app_name));
                        break;
                    case MESSAGE_BLOCKED:
                        // The blocked message is the rationale text, then a blank line ("\n\n"),
                        // then a hint. The hint's mask gets the app_settings label first and the
                        // storage noun second, so the blocked dialog repeats the rationale before
                        // the settings hint.
                        s = String.format(ProgramHelper.getString(R.string.this_lets_use_storage_mask), ProgramHelper.getString(com.zenvitor.android.common.R.string.app_name)) + "\n\n" +
                                String.format(ProgramHelper.getString(R.string.nf_to_enable_this_click_below_and_activate_permission_mask), ProgramHelper.getString(R.string.app_settings),
                                        ProgramHelper.getString(R.string.storage));
                        break;
                    // Any EPermissionTexts constant not listed above gets an empty string rather
                    // than an exception. A caller therefore cannot tell a missing text from a
                    // deliberately blank one.
                    default:
                        s = "";
                }
                return s;
            }
        };
    }

    @Override
    protected PermissionCamera createCameraPermission() {
        return new PermissionCamera() {
            @Override
            protected boolean isGranted() {
                // The same precondition on AppConfig.instance applies here. Reading it each time
                // keeps this result in step with setGranted below.
                return AppConfig.instance.getClientConfig().isCameraGranted();
            }

            @Override
            protected void setGranted(boolean granted) {
                AppConfig.instance.getClientConfig().setCameraGranted(granted);
            }

            @Override
            protected String getText(EPermissionTexts texts) {
                final String s;
                switch (texts){
                    case ALLOW:
                        s = ProgramHelper.getString(R.string.allow);
                        break;
                    case DENY:
                        s = ProgramHelper.getString(R.string.deny);
                        break;
                    case NOT_NOW:
                        s = ProgramHelper.getString(R.string.not_now);
                        break;
                    case APP_SETTINGS:
                        s = ProgramHelper.getString(R.string.app_settings);
                        break;
                    case TOAST_DENIED:
                        // The denied mask's only argument is the camera noun, so the toast text
                        // gets no app name from this call.
                        s = String.format(ProgramHelper.getString(R.string.denied_access_mask), ProgramHelper.getString(R.string.camera));
                        break;
                    case HEADER_BLOCKED:
                    case HEADER_RATIONALE:
                        // One header text serves both the rationale and the blocked case; the app
                        // name is passed first and the camera noun second.
                        s = String.format(ProgramHelper.getString(R.string.nf_allow_to_access_your_mask), ProgramHelper.getString(com.zenvitor.android.common.R.string.app_name), ProgramHelper.getString(R.string.camera));
                        break;
                    case MESSAGE_RATIONALE:
                        s = String.format(ProgramHelper.getString(R.string.that_lets_use_camera_mask), ProgramHelper.getString(com.zenvitor.android.common.R.string.app_name));
                        break;
                    case MESSAGE_BLOCKED:
                        // Both MESSAGE_RATIONALE and MESSAGE_BLOCKED format
                        // that_lets_use_camera_mask, so editing that resource changes both texts.
                        // The blocked one additionally appends a blank line and the settings hint.
                        s = String.format(ProgramHelper.getString(R.string.that_lets_use_camera_mask), ProgramHelper.getString(com.zenvitor.android.common.R.string.app_name)) + "\n\n" +
                                String.format(ProgramHelper.getString(R.string.nf_to_enable_this_click_below_and_activate_permission_mask), ProgramHelper.getString(R.string.app_settings),
                                        ProgramHelper.getString(R.string.camera));
                        break;
                    default:
                        s = "";
                }
                return s;
            }
        };
    }

    @Override
    protected PermissionRecordAudio createRecordAudioPermission() {
        return new PermissionRecordAudio() {
            @Override
            protected boolean isGranted() {
                return AppConfig.instance.getClientConfig().isMicrophoneGranted();
            }

            @Override
            protected void setGranted(boolean granted) {
                // Stores the result in the microphone flag. isGranted above reads the same flag,
                // so the two stay paired.
                AppConfig.instance.getClientConfig().setMicrophoneGranted(granted);
            }

            @Override
            protected String getText(EPermissionTexts texts) {
                final String s;
                switch (texts){
                    case ALLOW:
                        s = ProgramHelper.getString(R.string.allow);
                        break;
                    case DENY:
                        s = ProgramHelper.getString(R.string.deny);
                        break;
                    case NOT_NOW:
                        s = ProgramHelper.getString(R.string.not_now);
                        break;
                    case APP_SETTINGS:
                        s = ProgramHelper.getString(R.string.app_settings);
                        break;
                    case TOAST_DENIED:
                        s = String.format(ProgramHelper.getString(R.string.denied_access_mask), ProgramHelper.getString(R.string.microphone));
                        break;
                    case HEADER_BLOCKED:
                    case HEADER_RATIONALE:
                        s = String.format(ProgramHelper.getString(R.string.nf_allow_to_access_your_mask), ProgramHelper.getString(com.zenvitor.android.common.R.string.app_name), ProgramHelper.getString(R.string.microphone));
                        break;
                    case MESSAGE_RATIONALE:
                        // this_lets_use_mic_mask receives only the app name. The microphone noun
                        // appears in the header, the toast and the second half of the blocked
                        // message instead.
                        s = String.format(ProgramHelper.getString(R.string.this_lets_use_mic_mask), ProgramHelper.getString(com.zenvitor.android.common.R.string.app_name));
                        break;
                    case MESSAGE_BLOCKED:
                        // The result is the formatted rationale, then "\n\n", then the formatted
                        // settings hint with the app_settings label and the microphone noun as its
                        // arguments.
                        s = String.format(ProgramHelper.getString(R.string.this_lets_use_mic_mask), ProgramHelper.getString(com.zenvitor.android.common.R.string.app_name)) + "\n\n" +
                                String.format(ProgramHelper.getString(R.string.nf_to_enable_this_click_below_and_activate_permission_mask), ProgramHelper.getString(R.string.app_settings),
                                        ProgramHelper.getString(R.string.microphone));
                        break;
                    // Keys outside the listed cases yield an empty string, as in the other
                    // permissions.
                    default:
                        s = "";
                }
                return s;
            }
        };
    }

    @Override
    protected PermissionAccounts createAccountsPermission() {
        return new PermissionAccounts() {
            @Override
            protected boolean isGranted() {
                // Reads the accounts flag, which is separate from the contacts flag used by the
                // read-contacts permission below.
                return AppConfig.instance.getClientConfig().isAccountsGranted();
            }

            @Override
            protected void setGranted(boolean granted) {
                AppConfig.instance.getClientConfig().setAccountsGranted(granted);
            }

            @Override
            protected String getText(EPermissionTexts texts) {
                final String s;
                switch (texts){
                    case ALLOW:
                        s = ProgramHelper.getString(R.string.allow);
                        break;
                    case DENY:
                        s = ProgramHelper.getString(R.string.deny);
                        break;
                    case NOT_NOW:
                        s = ProgramHelper.getString(R.string.not_now);
                        break;
                    case APP_SETTINGS:
                        s = ProgramHelper.getString(R.string.app_settings);
                        break;
                    case TOAST_DENIED:
                        s = String.format(ProgramHelper.getString(R.string.denied_access_mask), ProgramHelper.getString(R.string.accounts));
                        break;
                    case HEADER_BLOCKED:
                    case HEADER_RATIONALE:
                        // The header uses the app name and the accounts noun, in that argument
                        // order.
                        s = String.format(ProgramHelper.getString(R.string.nf_allow_to_access_your_mask), ProgramHelper.getString(com.zenvitor.android.common.R.string.app_name), ProgramHelper.getString(R.string.accounts));
                        break;
                    case MESSAGE_RATIONALE:
                        s = String.format(ProgramHelper.getString(R.string.this_lets_use_contacts_mask), ProgramHelper.getString(com.zenvitor.android.common.R.string.app_name));
                        break;
                    case MESSAGE_BLOCKED:
                        // The rationale comes from this_lets_use_contacts_mask and the hint names
                        // the accounts resource. The two halves are joined by a blank line.
                        s = String.format(ProgramHelper.getString(R.string.this_lets_use_contacts_mask), ProgramHelper.getString(com.zenvitor.android.common.R.string.app_name)) + "\n\n" +
                                String.format(ProgramHelper.getString(R.string.nf_to_enable_this_click_below_and_activate_permission_mask), ProgramHelper.getString(R.string.app_settings),
                                        ProgramHelper.getString(R.string.accounts));
                        break;
                    default:
                        s = "";
                }
                return s;
            }
        };
    }

    @Override
    protected PermissionReadContacts createReadContactsPermission() {
        return new PermissionReadContacts() {
            @Override
            protected boolean isGranted() {
                return AppConfig.instance.getClientConfig().isContactsGranted();
            }

            @Override
            protected void setGranted(boolean granted) {
                // setGranted(false) clears the flag the same way true sets it. Nothing in this
                // method consults the system's own permission state.
                AppConfig.instance.getClientConfig().setContactsGranted(granted);
            }

            @Override
            protected String getText(EPermissionTexts texts) {
                final String s;
                switch (texts){
                    case ALLOW:
                        s = ProgramHelper.getString(R.string.allow);
                        break;
                    case DENY:
                        s = ProgramHelper.getString(R.string.deny);
                        break;
                    case NOT_NOW:
                        s = ProgramHelper.getString(R.string.not_now);
                        break;
                    case APP_SETTINGS:
                        s = ProgramHelper.getString(R.string.app_settings);
                        break;
                    case TOAST_DENIED:
                        s = String.format(ProgramHelper.getString(R.string.denied_access_mask), ProgramHelper.getString(R.string.contacts));
                        break;
                    case HEADER_BLOCKED:
                    case HEADER_RATIONALE:
                        s = String.format(ProgramHelper.getString(R.string.nf_allow_to_access_your_mask), ProgramHelper.getString(com.zenvitor.android.common.R.string.app_name), ProgramHelper.getString(R.string.contacts));
                        break;
                    case MESSAGE_RATIONALE:
                        // Only the app name fills the phone-contacts rationale mask.
                        s = String.format(ProgramHelper.getString(R.string.this_lets_use_phone_contacts_mask), ProgramHelper.getString(com.zenvitor.android.common.R.string.app_name));
                        break;
                    case MESSAGE_BLOCKED:
                        // Two newlines separate the rationale from the settings hint, which names
                        // the app settings label and the contacts noun.
                        s = String.format(ProgramHelper.getString(R.string.this_lets_use_phone_contacts_mask), ProgramHelper.getString(com.zenvitor.android.common.R.string.app_name)) + "\n\n" +
                                String.format(ProgramHelper.getString(R.string.nf_to_enable_this_click_below_and_activate_permission_mask), ProgramHelper.getString(R.string.app_settings),
                                        ProgramHelper.getString(R.string.contacts));
                        break;
                    default:
                        s = "";
                }
                return s;
            }
        };
    }

    @Override
    protected PermissionSMS createSmsPermission() {
        return new PermissionSMS() {
            @Override
            protected boolean isGranted() {
                return AppConfig.instance.getClientConfig().isSmsGranted();
            }

            @Override
            protected void setGranted(boolean granted) {
                // Writes only the SMS flag. The other flags in the client config are left
                // untouched.
                AppConfig.instance.getClientConfig().setSmsGranted(granted);
            }

            @Override
            protected String getText(EPermissionTexts texts) {
                final String s;
                switch (texts){
                    case ALLOW:
                        s = ProgramHelper.getString(R.string.allow);
                        break;
                    case DENY:
                        s = ProgramHelper.getString(R.string.deny);
                        break;
                    case NOT_NOW:
                        s = ProgramHelper.getString(R.string.not_now);
                        break;
                    case APP_SETTINGS:
                        s = ProgramHelper.getString(R.string.app_settings);
                        break;
                    case TOAST_DENIED:
                        // The toast text is the denied mask filled with the sms noun.
                        s = String.format(ProgramHelper.getString(R.string.denied_access_mask), ProgramHelper.getString(R.string.sms));
                        break;
                    case HEADER_BLOCKED:
                    case HEADER_RATIONALE:
                        s = String.format(ProgramHelper.getString(R.string.nf_allow_to_access_your_mask), ProgramHelper.getString(com.zenvitor.android.common.R.string.app_name), ProgramHelper.getString(R.string.sms));
                        break;
                    case MESSAGE_RATIONALE:
                        s = String.format(ProgramHelper.getString(R.string.this_lets_use_sms_mask), ProgramHelper.getString(com.zenvitor.android.common.R.string.app_name));
                        break;
                    case MESSAGE_BLOCKED:
                        // The blocked text repeats the SMS rationale, then adds the settings hint
                        // naming the app settings label and the sms noun.
                        s = String.format(ProgramHelper.getString(R.string.this_lets_use_sms_mask), ProgramHelper.getString(com.zenvitor.android.common.R.string.app_name)) + "\n\n" +
                                String.format(ProgramHelper.getString(R.string.nf_to_enable_this_click_below_and_activate_permission_mask), ProgramHelper.getString(R.string.app_settings),
                                        ProgramHelper.getString(R.string.sms));
                        break;
                    default:
                        s = "";
                }
                return s;
            }
        };
    }

    @Override
    protected PermissionLocation createLocationPermission() {
        return new PermissionLocation() {
            @Override
            protected boolean isGranted() {
                // Reads the location flag afresh on every call; there is no local copy that could
                // go stale.
                return AppConfig.instance.getClientConfig().isLocationGranted();
            }

            @Override
            protected void setGranted(boolean granted) {
                AppConfig.instance.getClientConfig().setLocationGranted(granted);
            }

            @Override
            protected String getText(EPermissionTexts texts) {
                final String s;
                switch (texts){
                    case ALLOW:
                        s = ProgramHelper.getString(R.string.allow);
                        break;
                    case DENY:
                        s = ProgramHelper.getString(R.string.deny);
                        break;
                    case NOT_NOW:
                        s = ProgramHelper.getString(R.string.not_now);
                        break;
                    case APP_SETTINGS:
                        s = ProgramHelper.getString(R.string.app_settings);
                        break;
                    case TOAST_DENIED:
                        s = String.format(ProgramHelper.getString(R.string.denied_access_mask), ProgramHelper.getString(R.string.location));
                        break;
                    case HEADER_BLOCKED:
                    case HEADER_RATIONALE:
                        s = String.format(ProgramHelper.getString(R.string.nf_allow_to_access_your_mask), ProgramHelper.getString(com.zenvitor.android.common.R.string.app_name), ProgramHelper.getString(R.string.location));
                        break;
                    case MESSAGE_RATIONALE:
                        // this_lets_use_location_mask gets only the app name.
                        s = String.format(ProgramHelper.getString(R.string.this_lets_use_location_mask), ProgramHelper.getString(com.zenvitor.android.common.R.string.app_name));
                        break;
                    case MESSAGE_BLOCKED:
                        // The same rationale string forms the first half here, so the rationale
                        // and blocked texts always begin identically for location.
                        s = String.format(ProgramHelper.getString(R.string.this_lets_use_location_mask), ProgramHelper.getString(com.zenvitor.android.common.R.string.app_name)) + "\n\n" +
                                String.format(ProgramHelper.getString(R.string.nf_to_enable_this_click_below_and_activate_permission_mask), ProgramHelper.getString(R.string.app_settings),
                                        ProgramHelper.getString(R.string.location));
                        break;
                    default:
                        s = "";
                }
                return s;
            }
        };
    }

    @Override
    protected Permission createGpsPermission() {
        return new PermissionGPS() {
            @Override
            protected boolean isGranted() {
                // Reads the GPS flag, kept apart from the location flag in the client config.
                return AppConfig.instance.getClientConfig().isGpsGranted();
            }

            @Override
            protected void setGranted(boolean granted) {
                AppConfig.instance.getClientConfig().setGpsGranted(granted);
            }

            @Override
            protected String getText(EPermissionTexts texts) {
                final String s;
                switch (texts){
                    case ALLOW:
                        s = ProgramHelper.getString(R.string.allow);
                        break;
                    case DENY:
                        s = ProgramHelper.getString(R.string.deny);
                        break;
                    case NOT_NOW:
                        s = ProgramHelper.getString(R.string.not_now);
                        break;
                    case APP_SETTINGS:
                        s = ProgramHelper.getString(R.string.app_settings);
                        break;
                    case TOAST_DENIED:
                        s = String.format(ProgramHelper.getString(R.string.denied_access_mask), ProgramHelper.getString(R.string.gps));
                        break;
                    case HEADER_BLOCKED:
                    case HEADER_RATIONALE:
                        s = String.format(ProgramHelper.getString(R.string.nf_allow_to_access_your_mask), ProgramHelper.getString(com.zenvitor.android.common.R.string.app_name), ProgramHelper.getString(R.string.gps));
                        break;
                    case MESSAGE_RATIONALE:
                        // The GPS rationale mask is filled with the app name only.
                        s = String.format(ProgramHelper.getString(R.string.this_lets_use_gps_mask), ProgramHelper.getString(com.zenvitor.android.common.R.string.app_name));
                        break;
                    case MESSAGE_BLOCKED:
                        // Rationale, blank line, then the settings hint with the app settings
                        // label and the gps noun as its arguments.
                        s = String.format(ProgramHelper.getString(R.string.this_lets_use_gps_mask), ProgramHelper.getString(com.zenvitor.android.common.R.string.app_name)) + "\n\n" +
                                String.format(ProgramHelper.getString(R.string.nf_to_enable_this_click_below_and_activate_permission_mask), ProgramHelper.getString(R.string.app_settings),
                                        ProgramHelper.getString(R.string.gps));
                        break;
                    default:
                        s = "";
                }
                return s;
            }
        };
    }

    @Override
    protected Permission createPhonePermission() {
        return new PermissionPhone() {
            @Override
            protected boolean isGranted() {
                // Reads the phone flag in the client config. AppConfig.instance must be
                // initialized before this runs.
                return AppConfig.instance.getClientConfig().isPhoneGranted();
            }

            @Override
            protected void setGranted(boolean granted) {
                AppConfig.instance.getClientConfig().setPhoneGranted(granted);
            }

            @Override
            protected String getText(EPermissionTexts texts) {
                final String s;
                switch (texts){
                    case ALLOW:
                        s = ProgramHelper.getString(R.string.allow);
                        break;
                    case DENY:
                        s = ProgramHelper.getString(R.string.deny);
                        break;
                    case NOT_NOW:
                        s = ProgramHelper.getString(R.string.not_now);
                        break;
                    case APP_SETTINGS:
                        s = ProgramHelper.getString(R.string.app_settings);
                        break;
                    case TOAST_DENIED:
                        s = String.format(ProgramHelper.getString(R.string.denied_access_mask), ProgramHelper.getString(R.string.phone));
                        break;
                    case HEADER_BLOCKED:
                    case HEADER_RATIONALE:
                        s = String.format(ProgramHelper.getString(R.string.nf_allow_to_access_your_mask), ProgramHelper.getString(com.zenvitor.android.common.R.string.app_name), ProgramHelper.getString(R.string.phone));
                        break;
                    case MESSAGE_RATIONALE:
                        // this_lets_use_phone_mask takes only the app name.
                        s = String.format(ProgramHelper.getString(R.string.this_lets_use_phone_mask), ProgramHelper.getString(com.zenvitor.android.common.R.string.app_name));
                        break;
                    case MESSAGE_BLOCKED:
                        // The blocked text begins with the phone rationale and ends with the
                        // settings hint naming the phone noun.
                        s = String.format(ProgramHelper.getString(R.string.this_lets_use_phone_mask), ProgramHelper.getString(com.zenvitor.android.common.R.string.app_name)) + "\n\n" +
                                String.format(ProgramHelper.getString(R.string.nf_to_enable_this_click_below_and_activate_permission_mask), ProgramHelper.getString(R.string.app_settings),
                                        ProgramHelper.getString(R.string.phone));
                        break;
                    // Unlisted keys fall back to an empty string.
                    default:
                        s = "";
                }
                return s;
            }
        };
    }
}
