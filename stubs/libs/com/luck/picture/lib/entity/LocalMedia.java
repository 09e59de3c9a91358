// Stand-in for PictureSelector's LocalMedia: a picked image; getCompressPath() is the cropped,
// compressed JPEG copy in the cache.
package com.luck.picture.lib.entity;

public class LocalMedia {
	private final String compressPath;

	public LocalMedia(String compressPath) {
		this.compressPath = compressPath;
	}

	public String getCompressPath() {
		return compressPath;
	}
}
