/*
 * Empty interface that declares no methods or constants.
 */
package com.zenvitor.android.common.data_access_layer.connection;

public interface IEntityCache {
}
