/*
 * Converts smiley tags between "<s#123>" and "<123>". Adding the marker also drops a single space
 * inside each bracket.
 */
package com.zenvitor.android.help_classes.smiles;

public class SmileTagUtils {
    public static String stripSmileMarker(String message){
        return message.replaceAll("(<)s#(\\d{3}>)", "$1$2");
    }

    public static String addSmileMarker(String message){
        return message.replaceAll("(<)\\s?(\\d{3})\\s?(>)", "$1s#$2$3");
    }
}
