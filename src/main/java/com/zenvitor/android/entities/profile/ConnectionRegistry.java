/*
 * Keeps one ConnectionPool per instance and lets callers fetch, add or drop connections by an int
 * target. getConnectionWithFactory builds a new DbConnection from the given factory, registers it
 * under that target and returns it. clearConnections closes every pooled connection and is open
 * only to subclasses.
 */
package com.zenvitor.android.entities.profile;

import com.zenvitor.android.cache.ConnectionPool;
import com.zenvitor.android.cache.DbFactory;
import com.zenvitor.android.common.data_access_layer.connection.DbConnection;
import com.zenvitor.android.common.data_access_layer.connection.IRepositoryConnection;

public abstract class ConnectionRegistry {

	private ConnectionPool connections = new ConnectionPool();

	public IRepositoryConnection getConnection(int target){
		return connections.getConnection(target);
	}

	public IRepositoryConnection getConnectionWithFactory(int target, DbFactory factory){
		DbConnection conn = factory.createConnection();
		connections.addConnection(target, conn);
		return conn;
	}

	public void removeConnection(int target){
		connections.removeConnection(target);
	}

	protected void clearConnections() {
		connections.closeAll();
	}
}
