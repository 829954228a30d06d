/*
 * Sends a history count request. When the returned count is positive and a last-visit date came
 * back, it deletes the returned types from the profile's DAO and sends a second request carrying
 * that date. It extends MomentTask directly and has no listener. parseResponse always returns
 * null, so only these side effects remain.
 */
package com.zenvitor.android.module.moments.tasks;

import com.zenvitor.android.common.help_classes.StringHelper;
import com.zenvitor.android.common.serialization.JsonEntry;
import com.zenvitor.android.entities.profile.ProfileContext;
import com.zenvitor.android.help_classes.AppLogger;
import com.zenvitor.android.module.moments.data.MomentCountsEntry;
import com.zenvitor.android.module.moments.data.MomentTypesEntry;
import com.zenvitor.android.rest.request.moments.HistoryCountRequest;
import com.zenvitor.android.rest.request.moments.MomentsBaseRequest;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class MomentDeleteTask extends MomentTask<MomentTypesEntry> {
    /** Конструктор */
    public MomentDeleteTask(ProfileContext profile) {
        super(profile);
    }

    /** Создать запрос */
    protected MomentsBaseRequest createRequest() { return new HistoryCountRequest(getProfile()); }

    /** Разобрать данные счетчика */
    protected List<MomentTypesEntry> parseResponse(MomentCountsEntry countsEntry) {
        String date = countsEntry.getLastVisitDate();
        MomentTypesEntry entryTypes = new MomentTypesEntry(countsEntry.toJObject());

        // Both conditions must hold; a zero count or an empty date skips both the delete and the
        // follow-up request.
        if (countsEntry.getCount() > 0 && !StringHelper.isEmpty(date)) {
            // Local types are removed before the follow-up request is sent, so if that request
            // fails the deletion has already happened and only a log entry records the failure.
            getProfile().getIoHelper().getDao().deleteTypes(entryTypes.getTypes());

            // createRequest builds a new HistoryCountRequest on each call, so this second request
            // shares no state with the first.
            MomentsBaseRequest request = createRequest();
            request.setLastVisitDate(date);
            try {
                // Failures are logged and swallowed here, so fetch still treats the parse as
                // successful.
                request.execute();
            } catch (Exception ex) {
                AppLogger.logUntaggedError(ex);
            }
        }

        // fetch returns this null with no error.
        return null;
    }

    /** Создать наборщик данных из JSON */
    protected JsonEntry.IListCreator<MomentTypesEntry> getListCreator() {
        return new JsonEntry.IListCreator<MomentTypesEntry>() {
            @Override
            public MomentTypesEntry createItem(String key, JSONObject oEntry) {
                return new MomentTypesEntry(oEntry);
            }

            @Override
            public List<MomentTypesEntry> createList() {
                return new ArrayList<MomentTypesEntry>();
            }
        };
    }
}
