package com.obtelin.wbnet;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

/**
 * Terms step of account creation under GDPR (when the activity's JavaCallback_IsGDPREnabled says
 * so). Nothing starts ticked: agreeing to the terms of service and the privacy policy, which
 * covers WB keeping the account's email, is needed for Next; the newsletter is a separate, free
 * choice. Next records both consents in the controller (agree to share the email, agree to
 * receive email, which is also the newsletter opt-in), hands them to the activity through
 * SetGDPRParametrs and goes on to the password step; cancel goes back to login.
 */
public class WBNetViewController_CreateAccountGDPR extends WBNetViewController_DialogBase{

    private CheckBox AgreeCheckBox;
    private CheckBox ReceiveCheckBox;

    private TextView CancelButton;
    private TextView NextButton;

    private WBNetController netController;

    static private WBNetViewController_CreateAccountGDPR instance = null;

    private WBNetViewController_CreateAccountGDPR(){

    }

    static public  WBNetViewController_CreateAccountGDPR GetDialogObject(){
        if(instance==null){
           instance = new WBNetViewController_CreateAccountGDPR();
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
        boolean share = AgreeCheckBox.isChecked();
        boolean receive = ReceiveCheckBox.isChecked();
        CloseDialog();
        if (netController!=null) {
            netController.setAgreeToShareEmailCheckBox(share);
            netController.setAgreeToRecieveEmailCheckBox(receive);
            netController.OptInNewsletter = receive;
            netController.SetGDPRParametrs();
            netController.CreateAccountPassword();
        }
        WBNetUtils.log("WBNetViewController_CreateAccountGDPR.NextButtonPressed");
    }

    public void closeButtonPressed(){
        CloseDialog();
        if(netController!=null){
            netController.onCancelClickedReturnLogin();
        }
        WBNetUtils.log("WBNetViewController_CreateAccountGDPR.closeButtonPressed");
    }

    @Override
    public void init(WBNetController pcontroller,Context context){
        netController=pcontroller;
        // A dialog belongs to the context it was made for.
        if(mDialog == null || mainContext != context){
            mDialog = new Dialog(context, R.style.dialog_enterenail);
        }
        mainContext=context;
        // Back goes through closeButtonPressed, so the controller hears of the cancel.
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

        View layout = LayoutInflater.from(context).inflate(R.layout.createaccountprotocol, null);

        CancelButton = (TextView)layout.findViewById(R.id.CreateAccountProCancel);
        CancelButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                closeButtonPressed();
            }
        });

        NextButton = (TextView)layout.findViewById(R.id.CreateAccountProNextButton);
        NextButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                NextButtonPressed();
            }
        });

        openOnClick(layout.findViewById(R.id.readTermsOfServieceLink), R.string.termsOfService_url);
        openOnClick(layout.findViewById(R.id.readPrivacyPolicyLink), R.string.privacyPolicy_url);

        // Next shows only while the terms are agreed to.
        AgreeCheckBox = (CheckBox)layout.findViewById(R.id.agreeToTermsCheckBoxButton);
        AgreeCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton button, boolean isChecked) {
                NextButton.setVisibility(isChecked ? View.VISIBLE : View.INVISIBLE);
            }
        });
        NextButton.setVisibility(View.INVISIBLE);

        ReceiveCheckBox = (CheckBox)layout.findViewById(R.id.receiveCheckBoxButton);

        mDialog.setContentView(layout);
        mDialog.show();
    }

    /** A link opens its page in the browser. */
    private void openOnClick(View link, final int urlId) {
        link.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                mainContext.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(mainContext.getString(urlId))));
            }
        });
    }
}
