// Stand-in for mutils' request parameters: string parameters in insertion order (adding a key again
// replaces its value) and named file lists, for NetUtils/NetUtilsPost to send.
package com.lidroid.mutils.network;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

public class ReqParams {
	private final LinkedHashMap<String, String> params = new LinkedHashMap<>();
	private final LinkedHashMap<String, List<File>> files = new LinkedHashMap<>();

	public void addParam(String key, String value) {
		params.put(key, value);
	}

	public void addParams(String key, List<File> fileList) {
		files.put(key, fileList == null ? new ArrayList<>() : new ArrayList<>(fileList));
	}

	public LinkedHashMap<String, String> getParams() {
		return params;
	}

	public LinkedHashMap<String, List<File>> getFiles() {
		return files;
	}
}
