/*
 * Relation request fixed to RelationsType.FLAG_16 that passes both the from and to identifiers on
 * to RelationRequest.
 */
package com.zenvitor.android.rest.request;

import com.zenvitor.android.common.servers.central.RelationsType;
import com.zenvitor.android.controller.AccessSource;

public class RelationFRequest extends RelationRequest {
    public RelationFRequest(AccessSource accessSource, String from, String to) {
        super(accessSource, RelationsType.FLAG_16, from, to);
    }
}
