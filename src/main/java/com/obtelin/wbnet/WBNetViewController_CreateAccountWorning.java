package com.obtelin.wbnet;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

/**
 * First step of account creation when the login already had an email: it warns that a new WB ID
 * is about to be made instead of signing in with that email. Next goes on to the email step,
 * cancel back to login.
 */
public class WBNetViewController_CreateAccountWorning extends WBNetViewController_DialogBase{

    private TextView WarningText;
    private TextView CancelButton;
    private TextView NextButton;

    private WBNetController netController;

    static private WBNetViewController_CreateAccountWorning instance = null;

    private WBNetViewController_CreateAccountWorning(){

    }

    static public  WBNetViewController_CreateAccountWorning GetDialogObject(){
        if(instance==null){
           instance = new WBNetViewController_CreateAccountWorning();
        }
        return instance;
    }

    public void CloseDialog(){
        if(mDialog!=null){
            mDialog.dismiss();
            mDialog=null;
            instance=null;
        }
    }

    public void NextButtonPressed() {
        CloseDialog();
        if (netController!=null) {
            netController.CreateAccountEmail();
        }
        WBNetUtils.log("WBNetViewController_CreateAccountWorning.NextButtonPressed");
    }

    public void closeButtonPressed(){
        CloseDialog();
        if(netController!=null){
            netController.onCancelClickedReturnLogin();
        }
        WBNetUtils.log("WBNetViewController_CreateAccountWorning.closeButtonPressed");
    }

    @Override
    public void init(WBNetController pcontroller,Context context, String account){
        netController=pcontroller;
        // Back goes through closeButtonPressed, so the controller hears of the cancel.
        View layout = prepareDialog(context, R.layout.createnewaccountwarning);

        WarningText = (TextView)layout.findViewById(R.id.CreateAccountWarningText);
        WarningText.setText(context.getString(R.string.newAccountWarning_messageLabel, account));

        CancelButton = (TextView)layout.findViewById(R.id.CreateAccountWarningCancel);
        CancelButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                closeButtonPressed();
            }
        });

        NextButton = (TextView)layout.findViewById(R.id.CreateAccountWarningNextButton);
        NextButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                NextButtonPressed();
            }
        });

        mDialog.setContentView(layout);
        mDialog.show();
    }
}
