package com.zhihu.matisse.engine.impl;

import com.zhihu.matisse.engine.ImageEngine;

/**
 * Stand-in for the outside Matisse picker library: its Glide-backed image engine.
 */
public class GlideEngine implements ImageEngine {
}
