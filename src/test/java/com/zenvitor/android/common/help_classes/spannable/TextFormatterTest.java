/*
 * Checks TextFormatter's pattern-driven span helpers. replaceWithSpans removes the markup matched
 * by a pattern and puts a span from a creator over the inner text. applySpans keeps the text as it
 * is and adds a span only where the creator knows the match. mapText rewrites each match through a
 * mapper. setUp gives ContextHelper the application context before each test.
 */
package com.zenvitor.android.common.help_classes.spannable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.CharacterStyle;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;

import com.zenvitor.android.common.help_classes.ContextHelper;

import java.util.regex.Pattern;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class TextFormatterTest {

    @Before
    public void setUp() {
        ContextHelper.initContext(RuntimeEnvironment.getApplication());
    }

    @Test
    public void styleTagsBecomeSpansOverTheirText() {
        // After the tags are removed the text reads Say hello to Ann!. In the stripped text hello
        // sits at 4..9 and Ann at 13..16. Here c4 yields a StyleSpan and c2 a ForegroundColorSpan.
        Spannable out = TextFormatter.replaceWithSpans(new SpannableString("Say <c4>hello</c> to <c2>Ann</c>!"),
                StyleSpanCreator.tagPattern, new StyleSpanCreator());
        assertEquals("Say hello to Ann!", out.toString());
        // Spans are fetched as CharacterStyle and told apart through getUnderlying, so a wrapped
        // span is still identified by its real kind.
        CharacterStyle[] spans = out.getSpans(0, out.length(), CharacterStyle.class);
        assertEquals(2, spans.length);
        for (CharacterStyle span : spans) {
            if (span.getUnderlying() instanceof StyleSpan) {
                assertEquals(4, out.getSpanStart(span));
                assertEquals(9, out.getSpanEnd(span));
            } else {
                assertTrue(span.getUnderlying() instanceof ForegroundColorSpan);
                assertEquals(13, out.getSpanStart(span));
                assertEquals(16, out.getSpanEnd(span));
            }
        }
    }

    @Test
    public void bracesBecomeClickableLinks() {
        final int[] clicks = {0};
        // The braces are removed, leaving Tap here or there., with one clickable span per former
        // pair.
        Spannable out = TextFormatter.replaceWithSpans(new SpannableString("Tap {here} or {there}."),
                BracesSpanCreator.bracesPattern, new BracesSpanCreator(new IBracesSpanListener() {
                    @Override
                    public void onBracesClicked() {
                        clicks[0]++;
                    }
                }));
        assertEquals("Tap here or there.", out.toString());
        BracesSpan[] links = out.getSpans(0, out.length(), BracesSpan.class);
        assertEquals(2, links.length);
        assertEquals("here", out.subSequence(out.getSpanStart(links[0]), out.getSpanEnd(links[0])).toString());
        // onClick with a null view still reaches the listener, and it fires exactly once.
        links[0].onClick(null);
        assertEquals(1, clicks[0]);
    }

    @Test
    public void knownSmileTagsGetAnImageAndUnknownOnesStayText() {
        ImagesTextHolder holder = new ImagesTextHolder();
        // Only the key "<I#001>" gets an image group, backed by a platform star drawable.
        // "<I#999>" has no entry.
        holder.groups.put("<I#001>", new ImageTextGroup(holder, "<I#001>", android.R.drawable.star_on, -1, "<I#001>"));
        SpannableString text = new SpannableString("hi <I#001> and <I#999>");
        // applySpans works in place on the SpannableString, so the text keeps its length and its
        // tags.
        TextFormatter.applySpans(text, ImageTextSpanCreator.smileyPattern, new ImageTextSpanCreator(20, holder));
        ImageSpanCentered[] images = text.getSpans(0, text.length(), ImageSpanCentered.class);
        assertEquals(1, images.length);
        // The span covers "<I#001>" at 3..10, seven characters. The drawable's width of 20 comes
        // from the size passed to the creator.
        assertEquals(3, text.getSpanStart(images[0]));
        assertEquals(10, text.getSpanEnd(images[0]));
        assertEquals(20, images[0].getDrawable().getBounds().width());
    }

    @Test
    public void mapTextReplacesEachMatchAndKeepsTheRest() {
        // \d matches single digits, so 22 becomes two separate replacements, <2><2>.
        assertEquals("a<1>b<2><2>c", TextFormatter.mapText(Pattern.compile("\\d"), "a1b22c", new ITextMapper() {
            @Override
            public String map(String str) {
                return "<" + str + ">";
            }
        }));
    }
}
