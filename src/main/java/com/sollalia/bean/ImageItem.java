/*
 * Serializable holder for one image's id, its full and thumbnail paths, and a selection flag.
 */
package com.sollalia.bean;

import java.io.Serializable;

/**
 * 封装图片对象
 */
public class ImageItem implements Serializable {
    public String thumbnailPath;
    public String imagePath;
    public String imageId;
    public boolean isSelected = false;
}
