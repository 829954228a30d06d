/*
 * Turns a mention tag such as "<u42|a%20b/>" into a TextEntry showing "@a b", with a MentionSpan
 * that carries user id "42" and the listener. Text that does not match the whole pattern returns
 * null. A name that fails URL decoding is logged and also returns null.
 */
package com.zenvitor.android.help_classes.smiles;

import com.zenvitor.android.common.help_classes.spannable.IMentionSpanListener;
import com.zenvitor.android.common.help_classes.spannable.ISpannableReplacer;
import com.zenvitor.android.common.help_classes.spannable.MentionSpan;
import com.zenvitor.android.common.help_classes.spannable.TextEntry;
import com.zenvitor.android.help_classes.AppLogger;

import java.net.URLDecoder;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class MentionReplacer implements ISpannableReplacer {
    /**
     * Group 1 takes the digits of the user id. Group 2 is greedy, so it runs to the last "/>" in
     * the text.
     */
    public static final Pattern mentionPattern = Pattern.compile("<u(\\d+)\\|(.*)/>");

    private IMentionSpanListener listener;
    public MentionReplacer(IMentionSpanListener listener){
        this.listener = listener;
    }

    @Override
    public TextEntry createEntry(String text) {
        Matcher matcher = mentionPattern.matcher(text);
        if (matcher.matches()) {
            try {
                String userId = matcher.group(1);
                String userName = matcher.group(2);
                return new TextEntry(String.format("@%s", URLDecoder.decode(userName, "UTF-8")), new MentionSpan(userId, listener));
            } catch (Exception e) {
                AppLogger.logUntaggedError(e);
            }
        }
        return null;
    }

    @Override
    public int getGroupIndex() {
        return 0;
    }
}
