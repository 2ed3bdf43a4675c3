/*
 * Shows the user's downloaded materials in a grid on a screen titled "manage". onCreate sets the
 * layout and calls initViews. initViews builds the toolbar, binds an adapter to the materials list
 * and starts loadMaterials. loadMaterials queries the download database on a new background thread
 * and reports back through a ResultCallback. Both callback branches post their work to handler.
 * There they dismiss the progress dialog if it is showing and switch the no-data layout by the
 * adapter's item count.
 */
package com.syvirel.lyricalvideomaker.slideshow.activity;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.syvirel.lyricalvideomaker.R;
import com.syvirel.lyricalvideomaker.VideoEditorApplication;
import com.syvirel.lyricalvideomaker.adapter.EmojiSettingAdapter2;
import com.syvirel.lyricalvideomaker.event.Event;
import com.syvirel.lyricalvideomaker.event.EventListener;
import com.syvirel.lyricalvideomaker.fileio.IoConstants;
import com.syvirel.lyricalvideomaker.material2.MusicMaterial;
import com.syvirel.lyricalvideomaker.tool.DebugLog;
import com.syvirel.lyricalvideomaker.tool.ProgressWheelDialog;
import com.syvirel.lyricalvideomaker.tool.ResourceToastHelper;

import java.util.ArrayList;
import java.util.List;

public class EmojiSettingActivity extends BaseActivity implements AdapterView.OnItemClickListener,EventListener{
    private Toolbar toolbar;
    private RelativeLayout noDataLayout;
    private GridView gridView;
    
    private Context context;
    ProgressWheelDialog progressDialog = null;
    EmojiSettingAdapter2 adapter;
    List<MusicMaterial> materials = new ArrayList<MusicMaterial>();
    /**
     * Created on the main thread with the activity, so Runnables that the loader thread posts here
     * run on the UI thread, where views may be changed.
     */
    Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            }
        };
    };
    
    @Override
    protected void onCreate(Bundle arg0) {
        super.onCreate(arg0);
        setContentView(R.layout.emoji_setting_activity);
        context = this;
        initViews();
    }
    
    private void initViews() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(getResources().getText(R.string.manage));
        
        setSupportActionBar(toolbar);
        
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        
        toolbar.setNavigationIcon(R.drawable.ic_back_black);
        
        noDataLayout = (RelativeLayout) findViewById(R.id.rl_nodata_material_setting);
        gridView = (GridView) findViewById(R.id.listview_material_setting);
        
        // The adapter is bound to the still-empty list so the grid exists before the load
        // finishes; setMaterials later hands it the loaded list.
        adapter = new EmojiSettingAdapter2(context,materials,5);
        gridView.setAdapter(adapter);
        
        progressDialog = ProgressWheelDialog.createProgressDialog(context);
        progressDialog.setCancelable(true);
        progressDialog.setCanceledOnTouchOutside(false);
        // The callback methods run on the loader thread, so each one only posts a Runnable to
        // handler and does no view work itself.
        loadMaterials(new IoConstants.ResultCallback() {
            
            @Override
            public void onSuccess(Object obj) {
                // loadMaterials passes onSuccess only the List from getDownloadedMaterials, so
                // this unchecked cast matches that source.
                final List<MusicMaterial> list = (List<MusicMaterial>) obj;
                handler.post(new Runnable() {
                    
                    @Override
                    public void run() {
                        // The dismiss is skipped once the activity is finishing, because its
                        // window may already be gone.
                        if(context!=null &&!isFinishing()){
                            if(progressDialog!=null && progressDialog.isShowing()){
                                progressDialog.dismiss();
                            }
                        }
                        // The field is replaced by the loaded list. onSuccess never gets null from
                        // loadMaterials, so the check below passes for that source.
                        materials = list;
                        if (materials != null && adapter != null) {
                            adapter.setMaterials(materials);
                        }
                        // With zero rows getCount is 0 and the no-data layout shows; with three
                        // rows it is hidden.
                        if(adapter != null && adapter.getCount() !=0){
                            noDataLayout.setVisibility(View.GONE);
                        } else {
                            noDataLayout.setVisibility(View.VISIBLE);
                        }
                    }
                });
            }
            
            @Override
            public void onFailed(String error) {
                final String err = error;
                handler.post(new Runnable() {
                    
                    @Override
                    public void run() {
                        if(context!=null &&!isFinishing()){
                            if(progressDialog!=null && progressDialog.isShowing()){
                                progressDialog.dismiss();
                            }
                        }
                        // On failure the adapter keeps what it had, which is nothing on the first
                        // load, so the no-data layout normally shows.
                        if(adapter != null && adapter.getCount() !=0){
                            noDataLayout.setVisibility(View.GONE);
                        } else {
                            noDataLayout.setVisibility(View.VISIBLE);
                        }
                        // err is the text given to onFailed, which is "error" when the query
                        // returns null; -1 is passed as is.
                        ResourceToastHelper.showWithDuration(err, -1, Toast.LENGTH_LONG);
                    }
                });
            }
        });
    }
    
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
    }
    
    @Override
    public void onBackPressed() {
        finish();
    }
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        
        boolean flag = true;
        int i = item.getItemId();
        // The toolbar's up arrow reports android.R.id.home. It is routed to onBackPressed, which
        // finishes, and true marks the item as handled.
        if (i == android.R.id.home) {
            onBackPressed();
        } else {
            flag = super.onOptionsItemSelected(item);
        }
        
        return flag;
    }
    
    /**
     * Each call starts its own unpooled thread and queries with the argument 1. A null result goes
     * to onFailed("error"), and any list, even an empty one, goes to onSuccess. If the query
     * throws, neither callback runs.
     */
    private void loadMaterials(final IoConstants.ResultCallback callback){
        new Thread(new Runnable() {
            @Override
            public void run() {
                List<MusicMaterial> list = VideoEditorApplication.getInstance().getDownloadManager().database.getDownloadedMaterials(1);
                if(list != null){
                    callback.onSuccess(list);
                }else{
                    callback.onFailed("error");
                }
            }
        }).start();
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (adapter != null) {
            adapter.clear();
        }
    }
    
    @Override
    public void onEvent(Event event) {
        // Events are only logged with their id; no other handling happens.
        DebugLog.logInfo("EmojiSettingActivity", "handleMsg:"+event.getEventId());
    }
}
