/*
 * Abstract base implementing IConnectionFactory, adding no members of its own.
 */
package com.zenvitor.android.common.data_access_layer.connection;

public abstract class ConnectionFactory implements IConnectionFactory {
}
