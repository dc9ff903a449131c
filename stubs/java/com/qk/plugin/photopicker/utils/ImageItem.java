package com.qk.plugin.photopicker.utils;

/**
 * 替身：客服插件图片选择器的一张图片，按路径排序。
 */
public class ImageItem implements Comparable<ImageItem> {
    private String imagePath;

    public String getImagePath() {
        return imagePath;
    }

    public void setImagePath(String imagePath) {
        this.imagePath = imagePath;
    }

    @Override
    public int compareTo(ImageItem other) {
        return String.valueOf(imagePath).compareTo(String.valueOf(other.imagePath));
    }
}
