/*
 * Fragment-capable activity that registers with App and caches Resources, ShareDataLocal and its
 * parent group in onCreate, sets App.isForeground on resume and pause, and unregisters after
 * super.onDestroy.
 */
package cn.meltavo.acerdoctor.comp;

import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import cn.meltavo.acerdoctor.App;
import cn.meltavo.wall.local.ShareDataLocal;

public abstract class BaseFragmentActivity extends FragmentActivity {
    public Resources res;
    public ShareDataLocal sdl;
    public BaseActivityGroup parent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The parent must be a BaseActivityGroup or the cast throws ClassCastException; without a
        // parent the field is null.
        parent = (BaseActivityGroup) getParent();
        res = getResources();
        sdl = ShareDataLocal.getInstance(this);
        ((App) getApplication()).addActivity(this);
    }
    @Override
    protected void onPause() {
		App.isForeground = false;
		super.onPause();
    }
    
    @Override
    protected void onResume() {
		App.isForeground = true;
		
		super.onResume();
    }
    
    @Override  
    protected void onDestroy() {
        super.onDestroy();
        ((App) getApplication()).removeActivity(this);
    }
}
