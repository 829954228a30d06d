/*
 * Maps each EPermission value to a permission object supplied by a subclass. create switches on
 * the value and calls the matching abstract factory method, so each app subclass decides the
 * concrete class, where its answer is kept and what it shows. The base class only routes.
 */
package com.zenvitor.android.common.help_classes.permissions;

/**
 * Makes the app's permissions; the app says where each keeps its answer and what it shows.
 */
public abstract class PermissionFactory {

    protected abstract PermissionStorage createStoragePermission();

    protected abstract PermissionCamera createCameraPermission();

    protected abstract PermissionRecordAudio createRecordAudioPermission();

    protected abstract PermissionAccounts createAccountsPermission();

    protected abstract PermissionReadContacts createReadContactsPermission();

    protected abstract PermissionSMS createSmsPermission();

    protected abstract PermissionLocation createLocationPermission();

    protected abstract Permission createGpsPermission();

    protected abstract Permission createPhonePermission();

    /**
     * The permission standing for the value.
     */
    public Permission create(EPermission permission) {
        // Switching on a null value throws NullPointerException before any case is tried.
        switch (permission) {
            case ACCESS_GPS:
                return createGpsPermission();
            case LOCATION:
                return createLocationPermission();
            case RECORD_AUDIO:
                return createRecordAudioPermission();
            case STORAGE:
                return createStoragePermission();
            case CAMERA:
                return createCameraPermission();
            case READ_CONTACTS:
                return createReadContactsPermission();
            case SMS:
                return createSmsPermission();
            case PHONE:
                return createPhonePermission();
            default:
                // Any value without a case ends here, and the exception message is the constant's
                // name.
                throw new IllegalArgumentException(permission.name());
        }
    }
}
