/*
 * Base for plain activities. onCreate registers with App and caches Resources, ShareDataLocal and
 * a LoadingDialog, onResume and onPause set App.isForeground, and onDestroy dismisses the dialog,
 * runs release and unregisters. The empty release hook runs from finish and again from onDestroy,
 * so an override must tolerate two calls.
 */
package cn.meltavo.acerdoctor.comp;

import android.app.Activity;
import android.content.res.Resources;
import android.os.Bundle;

import cn.meltavo.acerdoctor.App;
import cn.meltavo.acerdoctor.view.LoadingDialog;
import cn.meltavo.wall.local.ShareDataLocal;

public abstract class BaseActivity extends Activity {
    public ShareDataLocal sdl;
    public Resources res;
    public LoadingDialog dialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        res = getResources();
        App app = ((App) getApplication());
        app.addActivity(this);

        thisActivity = this;
        sdl = ShareDataLocal.getInstance(this);
    	
        dialog = new LoadingDialog(this);
   
    }

    @Override
    protected void onDestroy() {
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }

        release();
        ((App) getApplication()).removeActivity(this);
        super.onDestroy();

    }
    
    protected Activity thisActivity;
  
    @Override
    protected void onPause() {
		// The flag is one static field shared by every base class; the outgoing activity pauses
		// before the next one resumes, so it ends true.
		App.isForeground = false;
		
		super.onPause();
    }
    
    @Override
    protected void onResume() {
		App.isForeground = true;
		
		super.onResume();
    }

    protected void release(){
    }

    @Override
    public void finish() {
        release();
        super.finish();
    }
}
