/*
 * Empty class with no fields or methods.
 */
package com.zenvitor.android.travel.model;

public class TravelModel {
	
}
