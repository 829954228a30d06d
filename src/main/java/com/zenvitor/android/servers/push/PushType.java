/*
 * Integer codes for the ptype field of a push payload, matched in PushReceiver.receive. Booking
 * codes form a host group (6x) and an invite group (5x). Within each group the negative values
 * mark canceling, denied and canceled, and the positive ones mark accepted, finished and complete.
 */
package com.zenvitor.android.servers.push;

public class PushType {
    public static final int NONE = 0;
    public static final int PIECE = 1;
    public static final int SIMPLE_CHAT_MESSAGE = 2;
    public static final int LOCALIZED_TEXT = 3;
    public static final int SIMPLE_TEXT = 4;
    public static final int INVITE = 5;
    public static final int REQUEST = 6;

    public static final int MOMENT = 10;




    public static final  int  HOST_CANCELING =  -61;
    public static final  int  HOST_ACCEPTED =   61; //接受
    public static final  int  HOST_DENIED = -62;
    public static final  int  HOST_CANCELED =-63;
    public static final  int  HOST_FINISHED = 64;
    public static final  int  HOST_COMPLETE = 65;

    public static final  int  INVITE_CANCELING = -51;
    public static final  int  INVITE_ACCEPTED =   51;
    public static final  int  INVITE_DENIED = -52;
    public static final  int  INVITE_CANCELED =-53;
    public static final  int  INVITE_FINISHED = 54;
    public static final  int  INVITE_COMPLETE = 55;
}
