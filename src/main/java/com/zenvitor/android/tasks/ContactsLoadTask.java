/*
 * Background task that builds a contact list from the device's contacts provider. It first reads
 * all contacts whose display name contains no '@', sorted by name, and keeps their ids, names and
 * photo values. It then reads the email and phone data rows and matches them to those ids. Only
 * contacts that end up with an email or a phone are returned, in name order. The task returns null
 * when the read-contacts permission is missing or the first query finds nothing.
 */
package com.zenvitor.android.tasks;

import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.provider.ContactsContract;

import com.zenvitor.android.common.help_classes.permissions.EPermission;
import com.zenvitor.android.help_classes.ProgramHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ContactsLoadTask extends AsyncTask<ContactsLoadTask.ContactsParams, Void, ContactsLoadTask.ContactList> {
    public static String idColumn = ContactsContract.Contacts._ID;
    public static String contactIdColumn = ContactsContract.CommonDataKinds.Email.CONTACT_ID;
    public static String mimeTypeColumn = ContactsContract.CommonDataKinds.Email.MIMETYPE;
    public static String emailDataColumn = ContactsContract.CommonDataKinds.Email.DATA1;
    public static String phoneDataColumn = ContactsContract.CommonDataKinds.Phone.DATA1;
    public static String nameColumn = ContactsContract.Contacts.DISPLAY_NAME;
    /**
     * From API 11 the photo column is the thumbnail URI; on older versions it is the photo id.
     */
    public static String photoColumn = Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB ? ContactsContract.Contacts.PHOTO_THUMBNAIL_URI : ContactsContract.Contacts.PHOTO_ID;
    public static String emailMimeType = ContactsContract.CommonDataKinds.Email.CONTENT_ITEM_TYPE;
    public static String phoneMimeType = ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE;

    @Override
    protected ContactList doInBackground(ContactsParams... params) {
        return loadContacts(params);
    }

    protected ContactList loadContacts(ContactsParams... params) {
        if (!ProgramHelper.getProgramController().getPermissionManager().hasPermission(EPermission.READ_CONTACTS))
            return null;

        // A null search term queries every contact rather than the filter URI.
        Cursor cursor = queryContacts(null, nameColumn);
        if (cursor.getCount() == 0) {
            cursor.close();
            return null;
        }

        List<Integer> indexes = new ArrayList<>();
        Map<Integer, String> nameList = new HashMap<>();
        Map<Integer, String> photoList = new HashMap<>();
        int indexColumn = cursor.getColumnIndex(idColumn);
        int nameIndex = cursor.getColumnIndex(nameColumn);
        int photoIndex = cursor.getColumnIndex(photoColumn);
        if (cursor.moveToFirst()) {
            do {
                int id = cursor.getInt(indexColumn);
                indexes.add(id);
                nameList.put(id, cursor.getString(nameIndex));
                photoList.put(id, cursor.getString(photoIndex));
            } while (cursor.moveToNext());
        }

        Cursor data = queryContactData();

        Map<Integer, String> emailList = new HashMap<>();
        Map<Integer, String> phoneList = new HashMap<>();
        indexColumn = data.getColumnIndex(contactIdColumn);
        int mimeTypeIndex = data.getColumnIndex(mimeTypeColumn);
        int emailIndex = data.getColumnIndex(emailDataColumn);
        int phoneIndex = data.getColumnIndex(phoneDataColumn);
        if (data.moveToFirst()) {
            do {
                // Data rows for contacts not found by the first query are skipped. The lookup is a
                // linear scan of the id list for each row.
                if (!indexes.contains(data.getInt(indexColumn)))
                    continue;

                String mimeType = data.getString(mimeTypeIndex);
                // Emails are stored lowercased. An address already held by any contact is not
                // added again, so a shared address goes to the first contact met in data order. A
                // later email or phone for the same contact replaces the earlier one.
                if (mimeType.equals(emailMimeType)) {
                    String email = data.getString(emailIndex);
                    if (!emailList.containsValue(email.toLowerCase()))
                        emailList.put(data.getInt(indexColumn), email.toLowerCase());
                } else if (mimeType.equals(phoneMimeType)) {
                    String phone = data.getString(phoneIndex);
                    phoneList.put(data.getInt(indexColumn), phone);
                }
            } while (data.moveToNext());
        }

        cursor.close();
        data.close();
        List<ContactEntry> contacts = new ArrayList<>();
        Set<Integer> contactIdsWithEmails = emailList.keySet();
        Set<Integer> contactIdsWithPhones = phoneList.keySet();
        for(int id: indexes) {
            if (contactIdsWithEmails.contains(id) || contactIdsWithPhones.contains(id))
                contacts.add(new ContactEntry(String.valueOf(id), photoList.get(id), nameList.get(id), emailList.get(id), phoneList.get(id)));
        }

        return new ContactList(contacts);
    }

    public Cursor queryContacts(String searchTerm, String sortOrder) {
        // A non-null search term switches to the provider's filter URI with the term URI-encoded.
        Uri CONTENT_URI = searchTerm == null ?
                android.provider.ContactsContract.Contacts.CONTENT_URI
                : Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_FILTER_URI, Uri.encode(searchTerm));

        String[] projection = { idColumn, nameColumn, photoColumn };

        // Select only those corresponding to real names
        String selection = nameColumn + " NOT LIKE ?";

        // The search as '@' will match all addresses!
        String[] selectionArgs = { "%@%" };

        ContentResolver cr = ProgramHelper.getAppContext().getContentResolver();
        return cr.query(CONTENT_URI, projection, selection, selectionArgs, sortOrder);
    }

    public Cursor queryContactData() {
        Uri CONTENT_URI = ContactsContract.Data.CONTENT_URI;

        String[] projection = { contactIdColumn, mimeTypeColumn, emailDataColumn, phoneDataColumn };

        // The data query uses the same no-'@' name rule as the contacts query and also limits rows
        // to the email and phone MIME types.
        String selection = nameColumn + " NOT LIKE ? AND ("
                 + mimeTypeColumn + "=? " + " OR " + mimeTypeColumn + "=? )";

        String[] selectionArgs = { "%@%", ContactsContract.CommonDataKinds.Email.CONTENT_ITEM_TYPE, ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE };

        ContentResolver cr = ProgramHelper.getAppContext().getContentResolver();
        return cr.query(CONTENT_URI, projection, selection, selectionArgs, null);
    }

    public static class ContactsParams {}
    public class ContactList {
        private final List<ContactEntry> entries;

        public ContactList(List<ContactEntry> entries) {
            this.entries = entries;
        }
    }

    public class ContactEntry {
        public String id;
        public String name;
        public String email;
        public String phone;
        public String photo;

        /**
         * The parameters come in the order id, photo, name, email, phone, which differs from the
         * field order, and `loadContacts` passes them in that order.
         */
        public ContactEntry(String id, String photo, String name, String email, String phone) {
            this.id = id;
            this.name = name;
            this.email = email;
            this.phone = phone;
            this.photo = photo;
        }
    }
}
