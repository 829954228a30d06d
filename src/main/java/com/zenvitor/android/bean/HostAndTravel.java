/*
 * Empty base type; HostByTravelerBean extends it and declares every field itself.
 */
package com.zenvitor.android.bean;

public class HostAndTravel {
}
