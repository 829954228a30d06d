/*
 * Relation request fixed to RelationsType.FLAG_32 that takes only a from identifier and passes
 * null as the target.
 */
package com.zenvitor.android.rest.request;

import com.zenvitor.android.common.servers.central.RelationsType;
import com.zenvitor.android.controller.AccessSource;

public class RelationGRequest extends RelationRequest {
    public RelationGRequest(AccessSource accessSource, String from) {
        super(accessSource, RelationsType.FLAG_32, from, null);
    }

}
