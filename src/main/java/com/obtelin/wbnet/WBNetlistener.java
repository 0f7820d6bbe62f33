/*
 * Callbacks the host implements to learn of dialog closing, member get and update results, and
 * login.
 */
package com.obtelin.wbnet;

public interface WBNetlistener{ 
    
    abstract void  OnNativeDialogClosed();
    
    abstract void WbhydraGetMembersComplete(boolean Success,String Permission);
    
    abstract void WbhydraUpdateMembersComplete(boolean Success);
    
    abstract void WbLoginCompelete();
}
