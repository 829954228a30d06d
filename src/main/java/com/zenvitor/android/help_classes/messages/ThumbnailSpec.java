/*
 * Holds the image size and box sizes that computeCropSize reads, and receives the crop offset that
 * method writes. Its getters clamp the box to the image, so fitted sizes never exceed the image
 * and ratios never exceed 1.0, which keeps thumbnails from being upscaled. Setters chain, except
 * the offset setters, which write into the shared Point returned by getOffset.
 */
package com.zenvitor.android.help_classes.messages;

import android.graphics.Point;

public class ThumbnailSpec {
    private int width;
    private int height;
    private int boxWidth;
    private int boxHeight;
    private int largeBoxHeight;
    /**
     * computeCropSize compares getScaleFactor against this value; both callers also set it to 3
     * explicitly.
     */
    private int scaleMode = 3;
    /**
     * Starts at 0,0 and stays there unless computeCropSize sets an axis, which is why
     * createMessageImage crops only when a component is positive.
     */
    private Point offset = new Point();

    public int getScaleMode() {
        return scaleMode;
    }

    public ThumbnailSpec setScaleMode(int scaleMode) {
        this.scaleMode = scaleMode;
        return this;
    }

    public int getWidth() {
        return width;
    }

    public ThumbnailSpec setWidth(int width) {
        this.width = width;
        return this;
    }

    public int getHeight() {
        return height;
    }

    public ThumbnailSpec setHeight(int height) {
        this.height = height;
        return this;
    }

    public int getFitWidth() {
        // Smaller of box width and image width: box 150 with width 140 gives 140.
        return boxWidth > getWidth() ? getWidth() : boxWidth;
    }

    public float getWidthRatio() {
        // Example: box 150 over width 1280 gives 0.1171875; box 150 over width 140 gives 1.0.
        return boxWidth > getWidth() ? 1.0f : (float) boxWidth / (float) getWidth();
    }

    public float getHeightRatio() {
        return boxHeight > getHeight() ? 1.0f : (float) boxHeight / (float) getHeight();
    }

    public float getLargeBoxHeightRatio() {
        return largeBoxHeight > getHeight() ? 1.0f : (float) largeBoxHeight / (float) getHeight();
    }

    public ThumbnailSpec setBoxWidth(int boxWidth) {
        this.boxWidth = boxWidth;
        return this;
    }

    public int getFittedBoxHeight() {
        return boxHeight > getHeight() ? getHeight() : boxHeight;
    }

    public ThumbnailSpec setBoxHeight(int boxHeight) {
        this.boxHeight = boxHeight;
        return this;
    }

    public ThumbnailSpec setLargeBoxHeight(int largeBoxHeight) {
        this.largeBoxHeight = largeBoxHeight;
        return this;
    }

    public int getFittedLargeBoxHeight() {
        return largeBoxHeight > getHeight() ? getHeight() : largeBoxHeight;
    }

    public int getScaleFactor() {
        // Integer division of the longer side by the shorter, so 1280x720 gives 1, 1280x400 gives
        // 3 and square images give 1.
        return getWidth() > getHeight() ? getWidth() / getHeight() : getHeight() / getWidth();
    }

    public Point getOffset() {
        return offset;
    }

    public void setOffsetX(int offsetX) {
        offset.x = offsetX;
    }

    public void setOffsetY(int offsetY) {
        offset.y = offsetY;
    }

}
