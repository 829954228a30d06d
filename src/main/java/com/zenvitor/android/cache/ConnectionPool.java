/*
 * Holds open repository connections keyed by an integer id so callers can reuse one per id.
 * Removing an id, or calling closeAll, also closes the connection. Changes to the pool are
 * synchronized, while getConnection reads the concurrent map without taking the lock. After
 * closeAll the pool stays closed and silently ignores later additions.
 */
package com.zenvitor.android.cache;

import com.zenvitor.android.common.data_access_layer.connection.IRepositoryConnection;
import com.zenvitor.android.help_classes.AppLogger;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class ConnectionPool {
	private final Map<Integer, IRepositoryConnection> connections = new ConcurrentHashMap<Integer, IRepositoryConnection>();
	private volatile boolean closed = false;
	
	public IRepositoryConnection getConnection(int uniqueId) {
		return connections.get(uniqueId);
	}
	
	public synchronized void addConnection(int uniqueId, IRepositoryConnection cacheDb) {
		// A connection offered after closeAll is neither stored nor closed here.
		if (closed)
			return;
		
		connections.put(uniqueId, cacheDb);
	}
	
	public synchronized void removeConnection(int uniqueId) {
		IRepositoryConnection connection = connections.remove(uniqueId);
		if (connection != null)
			try {
				connection.close();
			} catch (Exception e) {
				AppLogger.logUntaggedError(e);
			}
	}
	
	public synchronized void closeAll() {
		for (IRepositoryConnection connection : connections.values()) {
			try {
				connection.close();
			} catch (Exception e) {
				AppLogger.logUntaggedError(e);
			}
		}
		connections.clear();
		closed = true;
	}
}
