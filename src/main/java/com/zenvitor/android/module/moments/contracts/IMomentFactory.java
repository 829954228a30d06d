/*
 * Lookup contract for moments: status lists given hidden ids, one status by id, and Moment or
 * MomentRequestEntry results found from audio with country and city, from a draft post, or from a
 * type and id.
 */
package com.zenvitor.android.module.moments.contracts;

import com.zenvitor.android.help_classes.json.DraftPost;
import com.zenvitor.android.module.moments.data.Moment;
import com.zenvitor.android.module.moments.data.MomentAudio;
import com.zenvitor.android.module.moments.data.MomentRequestEntry;

import java.util.List;

public interface IMomentFactory {
    List<IMomentStatus> findMoments(List<String> hidden_ids);
    IMomentStatus findMoment(String momentId);

    Moment findMomentByQuery(MomentAudio audio, String country, String city);
    Moment findMomentByPlace(DraftPost data);
    MomentRequestEntry findMomentByTypeAndId(int para, String extra);
}
