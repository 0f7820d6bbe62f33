/*
 * Shows the email and password held in the controller for one last check before the account is
 * made. Next closes the dialog and asks the controller to create the account; cancel or back
 * closes it and sends the controller to login. One instance sits in a static field from
 * GetDialogObject until CloseDialog clears it, so the next GetDialogObject after a close builds a
 * new object that needs init again.
 */
package com.obtelin.wbnet;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

/**
 * Last step of account creation: shows the email and password the account will be made with.
 * Next has the controller create it, cancel goes back to login. It uses the warning step's
 * layout (a title, a text and two buttons).
 */
public class WBNetViewController_CreateAccountConfirmCredentials extends WBNetViewController_DialogBase{

    private TextView CredentialsText;
    private TextView CancelButton;
    private TextView NextButton;

    private WBNetController netController;

    static private WBNetViewController_CreateAccountConfirmCredentials instance = null;

    private WBNetViewController_CreateAccountConfirmCredentials(){

    }

    static public  WBNetViewController_CreateAccountConfirmCredentials GetDialogObject(){
        if(instance==null){
           instance = new WBNetViewController_CreateAccountConfirmCredentials();
        }
        return instance;
    }

    public void CloseDialog(){
        if(mDialog!=null){
            mDialog.dismiss();
            mDialog=null;
            // Dropping the instance along with the dialog means a closed step is never reused. A
            // second call finds mDialog null and does nothing.
            instance=null;
        }
    }

    public void NextButtonPressed() {
        // The dialog closes first, so this step is gone whatever the controller shows next.
        // netController is null only if init never ran.
        CloseDialog();
        if (netController!=null) {
            netController.CreateAccount();
        }
        WBNetUtils.log("WBNetViewController_CreateAccountConfirmCredentials.NextButtonPressed");
    }

    public void closeButtonPressed(){
        CloseDialog();
        if(netController!=null){
            netController.onCancelClickedReturnLogin();
        }
        WBNetUtils.log("WBNetViewController_CreateAccountConfirmCredentials.closeButtonPressed");
    }

    @Override
    public void init(WBNetController pcontroller,Context context){
        netController=pcontroller;
        // Back goes through closeButtonPressed, so the controller hears of the cancel.
        View layout = prepareDialog(context, R.layout.createnewaccountwarning);

        CredentialsText = (TextView)layout.findViewById(R.id.CreateAccountWarningText);
        // Both values are read once, when init runs, so later changes in the controller do not
        // update the text.
        CredentialsText.setText(context.getString(R.string.createAccountEmail_emailPlaceholderText) + ": "
                + pcontroller.email + "\n"
                + context.getString(R.string.createAccountPassword_passwordPlaceholderText) + ": "
                + pcontroller.password);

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
        // Stays showing until CloseDialog dismisses it and drops the singleton.
        mDialog.show();
    }
}
