/*
 * Bottom-sheet menu callback for the picker: item 0 opens the image manager with source 2, item 1
 * with source 1, any other position does nothing, and dismissal clears the picker's menuDialog
 * reference.
 */
package com.zenvitor.android.controllers.moments;

import android.app.Activity;

import com.zenvitor.android.common.ui.popup_menu.BottomSheetMenuDialog;

class ImageSourceMenuListener
  implements BottomSheetMenuDialog.IMenuListener
{
  Activity activity;
  int maxCount;
  MomentImagePicker picker;
  
  @Override
  public void onItemSelected(int position)
  {
    if (position == 0) {
      MomentImagePicker.openImageManager(this.picker, this.activity, this.maxCount, 2);
    } else if (position == 1) {
      MomentImagePicker.openImageManager(this.picker, this.activity, this.maxCount, 1);
    }
  }
  
  @Override
  public void onMenuDismissed()
  {
    this.picker.menuDialog = null;
  }
}
