/*
 * Relation request fixed to RelationsType.FLAG_1 that passes both the from and to identifiers on
 * to RelationRequest.
 */
package com.zenvitor.android.rest.request;

import com.zenvitor.android.common.servers.central.RelationsType;
import com.zenvitor.android.controller.AccessSource;

public class RelationBRequest extends RelationRequest {
    public RelationBRequest(AccessSource accessSource, String from, String to) {
        super(accessSource, RelationsType.FLAG_1, from, to);
    }
}
