package com.zenvitor.android.common.rest;

/**
 * A maintenance rule reported by a server. It travels between components in its toString form.
 */
public interface IMaintenanceRule {
}
