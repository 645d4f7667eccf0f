/*
 * Shows the Selralin configuration screen. onCreate starts a LoadDataTask, initContent loads
 * SelralinConfigFrag, the done button takes its label from the btndone string, and a dialog result
 * of 0 closes the activity.
 */
package com.milafen.kmb;

import android.os.Bundle;

import com.milafen.kmb.fragments.SelralinConfigFrag;
import com.milafen.kmb.share.BaseActivity;
import com.milafen.kmb.share.LoadDataTask;
import com.milafen.kmbui.R;

import app.eld.mandate.SelralinEventSync;

/**
 * Hosts SelralinConfigFrag with SelralinEventSync as its controller. No saved state is passed to the
 * load task.
 */
public class SelralinConfig extends BaseActivity {
    
    @Override
    public final void initController() {
        this.controller = new SelralinEventSync();
    }
    
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        setContentView(R.layout.baselayout);
        
        // instantiate a LoadDataTask and execute
        this.taskHolder.loadDataTask = new LoadDataTask(this);
        this.taskHolder.loadDataTask.execute();
    }

    @Override
    public final void onDestroy() {
        // Only delegates to the base class.
        super.onDestroy();
    }
    
    @Override
    public final void initContent(Bundle savedInstanceState) {
        prepareContentView();
        loadContentFragment(new SelralinConfigFrag(), false);
    }
    
    @Override
    public final String getDoneButtonText() {
        return this.getString(R.string.btndone);
    }
    
    @Override
    public final void onDialogResult(int command) {
        // Only command 0 is handled, by finishing the activity; every other command is ignored.
        switch(command)
        {
        case 0:
            this.finish();
            break;
        }
    } 
}
