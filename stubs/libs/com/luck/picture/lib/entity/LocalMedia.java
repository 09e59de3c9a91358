// Stand-in for PictureSelector's LocalMedia: a picked image. getPath() is where it came from (file path
// or content Uri text), getCompressPath() the cropped, compressed JPEG copy in the cache.
package com.luck.picture.lib.entity;

public class LocalMedia {
	private final String path;
	private final String compressPath;

	public LocalMedia(String path, String compressPath) {
		this.path = path;
		this.compressPath = compressPath;
	}

	public String getPath() {
		return path;
	}

	public String getCompressPath() {
		return compressPath;
	}
}
