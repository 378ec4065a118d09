/*
 * One callback taking a request code, result code and result Intent.
 */
package cn.meltavo.acerdoctor.comp;

import android.content.Intent;

public interface OnTabActivityResultListener {
	public void onTabActivityResult(int requestCode, int resultCode, Intent data);
}
