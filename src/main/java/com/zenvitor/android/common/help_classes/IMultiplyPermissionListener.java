package com.zenvitor.android.common.help_classes;

import com.zenvitor.android.common.help_classes.permissions.IPermissionListener;

/**
 * Интерфейс получения множества пермишнов
 * 
 */
public interface IMultiplyPermissionListener extends IPermissionListener {
}
