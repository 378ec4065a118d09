/*
 * Parcelable base for value objects that also load from a ParamMap.
 */
package cn.meltavo.acerdoctor.vo;

import android.os.Parcelable;

import cn.meltavo.wall.remote.ParamMap;

public abstract class BaseBean implements Parcelable {

	public abstract void loadFromServerData(ParamMap param);

}
