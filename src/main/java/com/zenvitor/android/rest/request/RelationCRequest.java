/*
 * Relation request fixed to RelationsType.FLAG_2 that takes only a from identifier and passes null
 * as the target.
 */
package com.zenvitor.android.rest.request;

import com.zenvitor.android.common.servers.central.RelationsType;
import com.zenvitor.android.controller.AccessSource;

public class RelationCRequest extends RelationRequest {
    public RelationCRequest(AccessSource accessSource, String from) {
        super(accessSource, RelationsType.FLAG_2, from, null);
    }
}
