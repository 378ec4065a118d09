/*
 * A RemoteAsyncTask whose server address is read from ShareDataLocal each time getServerUrl is
 * called, so a newly stored URL applies to later requests.
 */
package cn.meltavo.acerdoctor.comp;

import android.content.Context;

import cn.meltavo.wall.local.ShareDataLocal;
import cn.meltavo.wall.remote.RemoteAsyncTask;

public class CommAsyncTask extends RemoteAsyncTask {
	
	private Context context;

	public CommAsyncTask(Context context, String processorName,
			TaskFinishedListener listener) {
		super(context, processorName, listener);
		this.context = context;		
	}

	@Override
	public String getServerUrl(Context context) {
		ShareDataLocal sdl = ShareDataLocal.getInstance(context);
		String url = sdl.getServerUrl();
		
		// Writes the address to standard output.
		System.out.println("getServerUrl----------------"+url);
		
		return url;
		
	}

}
