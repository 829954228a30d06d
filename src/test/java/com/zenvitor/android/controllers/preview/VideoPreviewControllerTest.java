package com.zenvitor.android.controllers.preview;

import static org.junit.Assert.assertSame;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The image previewer builds a VideoPreviewController for a video page (file type 1); the
 * controller inflates its page view in the constructor.
 */
@RunWith(RobolectricTestRunner.class)
public class VideoPreviewControllerTest {
    @Test
    public void buildsItsPageView() {
        VideoPreviewController controller = new VideoPreviewController(RuntimeEnvironment.getApplication());
        assertSame(controller, controller.getView().getTag());
    }
}
