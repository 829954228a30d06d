package com.baidu.mapapi.search.core;

/**
 * Stand-in for the outside Baidu map SDK (not served by Maven Central): the outcome of a search.
 */
public class SearchResult {
    public enum ERRORNO {
        NO_ERROR, RESULT_NOT_FOUND, NETWORK_ERROR
    }

    public ERRORNO error = ERRORNO.NO_ERROR;
}

