package com.qk.plugin.photopicker.utils;

import java.util.ArrayList;
import java.util.List;

/**
 * 替身：客服插件图片选择器的相册（一个目录下的图片）。
 */
public class ImageBucket {
    public List<ImageItem> imageList = new ArrayList<ImageItem>();
}
