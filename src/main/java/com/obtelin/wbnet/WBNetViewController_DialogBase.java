package com.obtelin.wbnet;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;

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
     * The cancel of a dialog, which Back also runs when the dialog came from prepareDialog. It
     * does nothing until a subclass overrides it.
     */
    public void closeButtonPressed(){

    }

    /**
     * For init: makes the dialog on first use, or anew for another context (a dialog belongs to
     * the context it was made for), and returns the inflated layout for the caller to bind and
     * set as content. The dialog is not cancelable: Back runs closeButtonPressed instead, on
     * ACTION_DOWN only, so one press cancels once and the controller hears of it.
     */
    protected View prepareDialog(Context context, int layoutId){
        if(mDialog == null || mainContext != context){
            mDialog = new Dialog(context, R.style.dialog_enterenail);
        }
        mainContext=context;
        mDialog.setCancelable(false);
        mDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
                    closeButtonPressed();
                    return true;
                }
                return false;
            }
        });
        return LayoutInflater.from(context).inflate(layoutId, null);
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
