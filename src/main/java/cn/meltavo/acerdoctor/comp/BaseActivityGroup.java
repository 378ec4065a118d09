/*
 * Same pattern for an ActivityGroup: onCreate registers with App and caches Resources and
 * ShareDataLocal, onResume and onPause set App.isForeground, and onDestroy unregisters before
 * super.onDestroy.
 */
package cn.meltavo.acerdoctor.comp;

import android.app.Activity;
import android.app.ActivityGroup;
import android.content.res.Resources;
import android.os.Bundle;

import cn.meltavo.acerdoctor.App;
import cn.meltavo.wall.local.ShareDataLocal;

public abstract class BaseActivityGroup extends ActivityGroup {
    protected Activity thisActivity;
    /**
     * Static, so every group shares one reference and each onCreate replaces it; it stays null
     * until the first group is created.
     */
    public static Resources res = null;
    public ShareDataLocal sdl = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        res = getResources();
		sdl = ShareDataLocal.getInstance(this);
        thisActivity = this;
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
        ((App) getApplication()).removeActivity(this);
        super.onDestroy();
    }
}
