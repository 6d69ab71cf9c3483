/*
 * Serializable record of one image's id, paths and selection state.
 */
package com.eldaro.view.photo;

import java.io.Serializable;

public class ImageItem implements Serializable {
	public String imageId;
	public String thumbnailPath;
	public String imagePath;
	public boolean isSelected = false;
}
