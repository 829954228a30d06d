package com.zenvitor.android.common.help_classes;

public class Device {

}
