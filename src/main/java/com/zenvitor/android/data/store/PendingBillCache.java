/*
 * Keeps pending bills in the tphostpending table, one row per bill with its integer id, status,
 * host id and detail JSON. The table is held near UserStore's rowLimit of 200 rows. insertPending
 * checks that limit through hasFullPending; once it is reached, it drops the ten rows with the
 * lowest _id before adding the new one. Two readers page the data: listPending loads every bill
 * with status 0, -2 or -3 and cuts a zero-based page from it with sliceWindow. listHostPending
 * pages status 1 bills of the given hosts and tops up short pages with status -1, 4 or 5 bills.
 * updatePending and hasPending act on one row by bill id.
 */
package com.zenvitor.android.data.store;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.zenvitor.android.entities.profile.HostPending;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class PendingBillCache extends UserStore {

    //for pagging
    final int pageSize = 10;

    public PendingBillCache(final Context context, final String userId) {
        super(context, userId);
    }

    //insert into bill table
    public boolean insertPending(final String dataJson, final String currentUserId) {
        // res stays false for empty input, a missing pending id or status, or a failed insert.
        boolean res = false;
        if(dataJson != null && !"".equals(dataJson)) {
            if(currentUserId != null && !"".equals(currentUserId)) {
                SQLiteDatabase db = store.getWritableDatabase();
                HostPending hostPending = HostPending.parse(dataJson);
                // Pending id and bill status are both stored as integers, so a value that is not a
                // decimal number makes Integer.parseInt throw NumberFormatException out of this
                // method.
                if(hostPending != null && hostPending.getPendingId() != null && !"".equals(hostPending.getPendingId())
                        && hostPending.getBillStatus() != null && !"".equals(hostPending.getBillStatus())) {
                    // When the table already holds rowLimit rows, the ten oldest rows by _id are
                    // deleted first. At 200 rows the table goes to 190 and then 191, so the next
                    // nine inserts skip the cleanup.
                    if (hasFullPending()) {
                        //remove old data
                        clearOldPending();
                        ContentValues values = new ContentValues();
                        values.put("bill_id", Integer.parseInt(hostPending.getPendingId()));
                        // The row belongs to currentUserId, while host_id comes from the pending
                        // entry's own user id.
                        values.put("user_id", currentUserId);
                        values.put("bill_status", Integer.parseInt(hostPending.getBillStatus()));
                        values.put("host_id", hostPending.getPendingUserId());
                        values.put("host_pending", hostPending.getDetailJson());
                        //add new data
                        long id = db.insert("tphostpending", null, values);
                        if (id != -1) {
                            res = true;
                        }
                    } else {
                        // These checks repeat the outer condition, so this branch stores the same
                        // values as the one above, only without the cleanup.
                        if (hostPending.getPendingId() != null && !"".equals(hostPending.getPendingId())) {
                            if (hostPending.getBillStatus() != null && !"".equals(hostPending.getBillStatus())) {

                                ContentValues values = new ContentValues();
                                values.put("bill_id", Integer.parseInt(hostPending.getPendingId()));
                                values.put("user_id", currentUserId);
                                values.put("bill_status", Integer.parseInt(hostPending.getBillStatus()));
                                values.put("host_id", hostPending.getPendingUserId());
                                values.put("host_pending", hostPending.getDetailJson());
                                //add new data
                                long id = db.insert("tphostpending", null, values);
                                if (id != -1) {
                                    res = true;
                                }
                            }
                        }
                    }
                }
            }
        }
        return res;
    }

    //list pending bills of the given page
    public List<HostPending> listPending(final String pageNumber) {

        List<HostPending> bills = null;
        // A page number that is null, empty or not all digits returns null rather than an empty
        // list.
        if (pageNumber != null && !"".equals(pageNumber)) {
            if (pageNumber.matches("[0-9]+")) {
                SQLiteDatabase db = store.getReadableDatabase();

                bills =  new ArrayList<>();

                // Selects every bill with status 0, -2 or -3, ordered by status from highest to
                // lowest and by bill id newest first within a status. Status 0 bills therefore
                // come before -2, and -2 before -3.
                Cursor billCursor = db.query("tphostpending", new String[] {"bill_id",
                                "host_pending"},
                                "bill_status" + " in (0,-2,-3)", null, null, null, "bill_status" + " DESC, " + "bill_id" + " DESC");
                if (billCursor != null) {
                    while (billCursor.moveToNext()) {
                        JSONObject obj = new JSONObject();
                        try {
                            // The bill id goes in as text and the stored detail as a string. Rows
                            // that HostPending.fromJson rejects, or that throw, are skipped.
                            obj.put("bill_id", "" + billCursor.getInt(0));
                            if(billCursor.getString(1) != null) {
                                obj.put("host_pending", billCursor.getString(1));
                            }
                            HostPending bill = HostPending.fromJson(obj);
                            if(bill != null) {
                                bills.add(bill);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
                billCursor.close();
                db.close();
                // sliceWindow treats this page number as zero-based, so "0" returns items 0 to 9
                // and "1" items 10 to 19. With no matching rows the result is null.
                bills = sliceWindow(pageNumber, bills);
            }
        }
        return bills;
    }

    //list all host pending
    public List<HostPending> listHostPending(final String pageNumber, final String hostPendingQuery) {

        // hostPendingQuery is inserted as-is inside an SQL IN list, so it must already be a
        // comma-separated list of host id values in SQL form.
        List<HostPending> bills = null;
        if (pageNumber != null && !"".equals(pageNumber)) {
            if (pageNumber.matches("[0-9]+")) {
                SQLiteDatabase db = store.getReadableDatabase();
                //init array list and other variables
                int from = (Integer.parseInt(pageNumber) - 1) * pageSize;
                int until = Integer.parseInt(pageNumber) * pageSize;
                int skip = 0;

                bills =  new ArrayList<>();
                //first get other status 1
                String query1 = "host_id" + " in (" + hostPendingQuery +
                        ") and " + "bill_status" + " in (1)";

                Cursor billCursor = db.query("tphostpending", new String[] {"bill_id",
                                "host_pending"},
                        query1, null, null, null, "bill_id" + " DESC");

                if (billCursor != null) {
                    while (billCursor.moveToNext()) {
                        // skip counts status 1 rows passed so far. Rows before from are skipped,
                        // and reading stops once until rows have been counted. A row whose parsing
                        // throws is not counted.
                        if (skip < from)  {
                            skip = skip + 1;
                            continue;
                        } else if (skip >= until) {
                            break;
                        }

                        JSONObject obj = new JSONObject();
                        try {
                            obj.put("bill_id", "" + billCursor.getInt(0));
                            if(billCursor.getString(1) != null) {
                                obj.put("host_pending", billCursor.getString(1));
                            }
                            HostPending bill = HostPending.fromJson(obj);

                            if(bill != null) {
                                bills.add(bill);
                            }

                            skip = skip + 1;
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } // end of first while
                }

                billCursor.close();

                //second check and fill from other status when other status array size < 10
                if (bills.size() < pageSize) {
                    List<HostPending> others =  new ArrayList<>();
                    String query2 = "host_id" + " in (" + hostPendingQuery +
                            ") and " + "bill_status" + " in (-1,4,5)";

                    Cursor billCursor2 = db.query("tphostpending", new String[] {"bill_id",
                                    "host_pending"},
                            query2, null, null, null, "bill_id" + " DESC");

                    if(billCursor2 != null) {
                        // from minus skip is how many of the other bills belong to earlier pages.
                        // Page 2 with only 4 status 1 bills: skip ends at 4, nothing is added, and
                        // skip2 is 6, so the page shows other bills 7 to 16. Page 1 with the same
                        // data: skip reaches 4 after adding all four, skip2 is 0, and other bills
                        // 1 to 6 fill the page.
                        int skip2 = Math.max(0, from - skip);
                        while (billCursor2.moveToNext()) {
                            if (skip2 > 0) {
                                skip2 = skip2 - 1;
                                continue;
                            }
                            JSONObject obj = new JSONObject();
                            try {
                                obj.put("bill_id", "" + billCursor2.getInt(0));
                                if(billCursor2.getString(1) != null) {
                                    obj.put("host_pending", billCursor2.getString(1));
                                }

                                HostPending other = HostPending.fromJson(obj);
                                if (other != null) {
                                    // The page is capped at pageSize here, so the loop ends as
                                    // soon as ten bills are collected.
                                    if (bills.size() < pageSize) {
                                        bills.add(other);
                                    } else {
                                        break;
                                    }
                                }
                            }
                            catch (Exception ex) {
                                ex.printStackTrace();
                            }
                        } //end of second while

                        billCursor2.close();

                        //finally fill our other list
                        if (others.size() > 0) {
                            bills.addAll(others);
                        }
                    }
                }

                // Slicing with page "0" keeps at most the first ten items, which the list already
                // is. The visible effect is that an empty page comes back as null.
                bills = sliceWindow("0", bills);

            } // end of int check
        }
        return bills;
    }

    //return the items of the given page
    private List<HostPending> sliceWindow(final String pageNumber, final List<HostPending> items) {
        // Cuts a zero-based page out of items: from is pageNumber times pageSize, and until is one
        // page further. If items end inside the page, only the rest is copied, so page 1 of 15
        // items gives items 10 to 14. If items end at or before from, the list is empty. A null or
        // empty page number or item list gives null.
        List<HostPending> slices = null;
        if (pageNumber != null && !"".equals(pageNumber)) {
            if (items != null && items.size() > 0) {
                slices = new ArrayList<>();
                int from = Integer.parseInt(pageNumber) * pageSize;
                int until = (Integer.parseInt(pageNumber) + 1) * pageSize;
                int length = items.size();

                //now slice them
                if (length >= from && length <= until) {
                    for (int i = from; i < length; i++) {
                        slices.add(items.get(i));
                    }
                } else if (length > until) {
                    for (int i = from; i < until; i++) {
                        slices.add(items.get(i));
                    }
                }
            }
        }
        return slices;
    }

    //return the items of the previous page
    private List<HostPending> sliceWindowPrev(final String pageNumber, final List<HostPending> items) {
        // Same slicing with one-based page numbers: page 1 gives items 0 to 9 and page 2 items 10
        // to 19. Page numbers start at 1 here.
        List<HostPending> slices = null;
        if (pageNumber != null && !"".equals(pageNumber)) {
            if (items != null && items.size() > 0) {
                slices = new ArrayList<>();
                int from = (Integer.parseInt(pageNumber) - 1) * pageSize;
                int until = Integer.parseInt(pageNumber) * pageSize;
                int length = items.size();

                //now slice them
                if (length >= from && length <= until) {
                    for (int i = from; i < length; i++) {
                        slices.add(items.get(i));
                    }
                } else if (length > until) {
                    for (int i = from; i < until; i++) {
                        slices.add(items.get(i));
                    }
                }
            }
        }

        return slices;
    }

    //update bill info
    public boolean updatePending(final String updateBillId, final String updateDetail) {
        // The bill id must be all digits. The new status is stored as the parsed entry's status
        // text. True means at least one row with that bill id was changed.
        if(updateBillId != null && updateDetail != null && updateBillId.matches("[0-9]+")) {
            SQLiteDatabase db = store.getWritableDatabase();
            HostPending hostPending = HostPending.parse(updateDetail);
            if(hostPending != null) {
                ContentValues values = new ContentValues();
                values.put("bill_status", hostPending.getBillStatus());
                values.put("host_pending", hostPending.getDetailJson());
                long id = db.update("tphostpending", values, String.format("%s=?", "bill_id"), new String[]{updateBillId});
                if (id > 0) {
                    return true;
                }
            }
        }
        return false;
    }

    //check if a bill id exists already
    public boolean hasPending(final String billId) {
        // Returns true only when the decimal form of the stored integer id equals the argument
        // text exactly. The finally block closes the cursor on every path, including the early
        // return.
        if (billId != null && !"".equals(billId) ) {
            if(billId.matches("[0-9]+")) {
                SQLiteDatabase db = store.getWritableDatabase();
                Cursor billCursor = db.query("tphostpending", new String[]{"bill_id",
                                "host_pending"},
                        String.format("%s=?", "bill_id"), new String[]{billId}, null, null, null);
                if (billCursor != null) {
                    try {
                        if (billCursor.moveToNext()) {
                            String id = ""+billCursor.getInt(0);
                            if (id != null) {
                                if (billId.equals(id)) {
                                    return true;
                                }
                            }
                        }
                    } finally {
                        billCursor.close();
                    }
                }
            }
        }
        return false;
    }

    //check if have full list records
    public boolean hasFullPending() {
        // Every bill id is read into a list only to count them. The table counts as full once the
        // count reaches rowLimit, 200 as set in UserStore.
        List<String> currPending =  new ArrayList<>();
        SQLiteDatabase db = store.getReadableDatabase();
        //count the stored rows and check against the limit
        String flagQuery = String.format("select %s from %s", "bill_id", "tphostpending");
        Cursor flagCursor = db.rawQuery(flagQuery, null);
        while (flagCursor.moveToNext()) {
            String pid = ""+flagCursor.getInt(0);
            currPending.add(pid);
        }
        flagCursor.close();

        if (currPending.size() >= rowLimit) {
            return true;
        } else {
            return false;
        }
    }

    //clear old pending
    public void clearOldPending() {
        // Runs pageSize, ten, deletes, each removing the row with the smallest _id at that moment,
        // so the ten oldest rows by _id go. With fewer rows, min(_id) of an empty table is NULL
        // and the extra deletes match nothing.
        SQLiteDatabase db = store.getWritableDatabase();
        for (int i=0; i<pageSize; i++) {
            db.delete("tphostpending", "_id = (select min(_id) from tphostpending)", null);
        }
    }
}
