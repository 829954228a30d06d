/*
 * Declares an empty abstract base type with no members or behaviour.
 */
package com.zenvitor.android.servers.api_client;

public abstract class ApiBase {
}
