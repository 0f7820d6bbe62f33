package com.obtelin.wbnet;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

/**
 * Terms step of account creation (outside GDPR): the user must agree to the terms of service and
 * the privacy policy (the links open them), and chooses whether to get the newsletter, which
 * starts ticked. Next stores that choice in the controller's OptInNewsletter and goes on to the
 * password step; cancel goes back to login.
 */
public class WBNetViewController_CreateAccountTOS extends WBNetViewController_DialogBase{

    protected CheckBox AgreeCheckBox;
    protected CheckBox ReceiveCheckBox;

    private TextView CancelButton;
    private TextView NextButton;

    protected WBNetController netController;

    static private WBNetViewController_CreateAccountTOS instance = null;

    protected WBNetViewController_CreateAccountTOS(){

    }

    static public  WBNetViewController_CreateAccountTOS GetDialogObject(){
        if(instance==null){
           instance = new WBNetViewController_CreateAccountTOS();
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
        boolean receive = ReceiveCheckBox.isChecked();
        CloseDialog();
        if (netController!=null) {
            netController.OptInNewsletter = receive;
            netController.CreateAccountPassword();
        }
        WBNetUtils.log("WBNetViewController_CreateAccountTOS.NextButtonPressed");
    }

    public void closeButtonPressed(){
        CloseDialog();
        if(netController!=null){
            netController.onCancelClickedReturnLogin();
        }
        WBNetUtils.log("WBNetViewController_CreateAccountTOS.closeButtonPressed");
    }

    @Override
    public void init(WBNetController pcontroller,Context context){
        netController=pcontroller;
        // Back goes through closeButtonPressed, so the controller hears of the cancel.
        View layout = prepareDialog(context, R.layout.createaccountprotocol);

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
        ReceiveCheckBox.setChecked(pcontroller.OptInNewsletter);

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
