package com.zhihu.matisse.engine;

/**
 * Stand-in for the outside Matisse picker library: the engine that draws the gallery's thumbnails.
 * The stand-in picker draws none, so it asks nothing of it.
 */
public interface ImageEngine {
}
