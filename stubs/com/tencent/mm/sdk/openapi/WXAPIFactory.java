// Stand-in for the WeChat SDK's WXAPIFactory: only keeps the context, as it runs in field
// initialisers before the Activity is attached.
package com.tencent.mm.sdk.openapi;

import android.content.Context;

public class WXAPIFactory {

	public static IWXAPI createWXAPI(Context context, String appId) {
		return new WXPayStandIn.Api(context);
	}
}
