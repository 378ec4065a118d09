// Stand-in for the WeChat SDK's BaseResp: WeChat's answer, 0 = done, other = failed.
package com.tencent.mm.sdk.modelbase;

public class BaseResp {

	public int errCode;

	public BaseResp(int errCode) {
		this.errCode = errCode;
	}
}
