// Stand-in for mutils' OnLoadOver: called by LoadOver once the activity's views are laid out.
package com.lidroid.mutils.utils;

public interface OnLoadOver {
	void onLoadOver();
}
