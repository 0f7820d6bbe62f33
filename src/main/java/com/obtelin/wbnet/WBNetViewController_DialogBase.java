package com.obtelin.wbnet;

import android.app.Dialog;
import android.content.Context;

/**
 * Holds the dialog and its context for subclasses. The init overloads do nothing until a subclass
 * overrides them.
 */
public class WBNetViewController_DialogBase {
    
    protected Dialog mDialog = null;
    
    protected Context mainContext = null;
    
    public  void init(WBNetController pcontroller,Context context){
        
    }
    
    public  void init(WBNetController pcontroller,Context context, String account){
        
    }
    public  void init(WBNetViewController_Login pcontroller,Context context, String accountpath){
    
    }
    
    /**
     * These are null-safe. Hide keeps the dialog so it can be shown again.
     */
    public void ShowDialog(){
        if(mDialog!=null)mDialog.show();
    }
    
    public void HideDialog(){
        if(mDialog!=null)mDialog.hide();
    }
    
    public boolean isDialogShowing(){
        if(mDialog!=null)return mDialog.isShowing();
        else return false;
    }
    
}
