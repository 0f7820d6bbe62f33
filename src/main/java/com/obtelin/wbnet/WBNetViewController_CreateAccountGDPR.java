package com.obtelin.wbnet;

import android.content.Context;

/**
 * Terms step of account creation under GDPR (when the activity's JavaCallback_IsGDPREnabled says
 * so): the terms step, where nothing starts ticked. Agreeing to the terms of service and the
 * privacy policy, which covers WB keeping the account's email, is needed for Next; the newsletter
 * is a separate, free choice. Next records both consents in the controller (agree to share the
 * email, agree to receive email) and hands them to the activity through SetGDPRParametrs before
 * the terms step goes on.
 */
public class WBNetViewController_CreateAccountGDPR extends WBNetViewController_CreateAccountTOS{

    static private WBNetViewController_CreateAccountGDPR instance = null;

    private WBNetViewController_CreateAccountGDPR(){

    }

    static public  WBNetViewController_CreateAccountGDPR GetDialogObject(){
        if(instance==null){
           instance = new WBNetViewController_CreateAccountGDPR();
        }
        return instance;
    }

    @Override
    public void CloseDialog(){
        if(mDialog!=null){
            super.CloseDialog();
            instance=null;
        }
    }

    @Override
    public void NextButtonPressed() {
        if (netController!=null) {
            netController.setAgreeToShareEmailCheckBox(AgreeCheckBox.isChecked());
            netController.setAgreeToRecieveEmailCheckBox(ReceiveCheckBox.isChecked());
            netController.SetGDPRParametrs();
        }
        WBNetUtils.log("WBNetViewController_CreateAccountGDPR.NextButtonPressed");
        super.NextButtonPressed();
    }

    @Override
    public void init(WBNetController pcontroller,Context context){
        super.init(pcontroller, context);
        ReceiveCheckBox.setChecked(false);
    }
}
