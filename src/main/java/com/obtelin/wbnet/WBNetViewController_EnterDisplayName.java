package com.obtelin.wbnet;

import android.content.Context;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

/**
 * Asks for the profile's display name. Opened marked invalid, it shows the invalid-name prompt
 * in place of the instructions. Continue sends a valid name to the controller; a name that breaks
 * the controller's name rule (a character outside 0x20-0x7F, or one of " \ ~ ` | { } = ^ [ ])
 * reopens the dialog marked invalid. Cancel ends the WB ID screens without a name.
 */
public class WBNetViewController_EnterDisplayName extends WBNetViewController_DialogBase{

    private EditText DisplayNameTextField;
    private TextView PromptLabel;

    private TextView CancelButton;
    private TextView ContinueButton;

    private WBNetController netController;
    private boolean isValidName = true;

    static private WBNetViewController_EnterDisplayName instance = null;

    private WBNetViewController_EnterDisplayName(){

    }

    static public  WBNetViewController_EnterDisplayName GetEnterDisplayNameObject(boolean IsValidName){
        if(instance==null){
           instance = new WBNetViewController_EnterDisplayName();
        }
        instance.isValidName = IsValidName;
        return instance;
    }

    public void CloseDialog(){
        if(mDialog!=null){
            mDialog.dismiss();
            mDialog=null;
            instance=null;
        }
    }

    /** Not empty, and every character in 0x20-0x7F but none of the symbols the controller refuses. */
    public static boolean isValidDisplayName(String name) {
        return name.matches("[\\x20-\\x7F&&[^\"\\\\~`|{}=^\\[\\]]]+");
    }

    public void ContinueButtonPressed() {
        String name = DisplayNameTextField.getText().toString();
        CloseDialog();
        if (netController!=null) {
            if (isValidDisplayName(name)) {
                netController.onContinueClickedWithDisplayName(name);
            } else {
                netController.EnterDisplayNameDialog(false);
            }
        }
        WBNetUtils.log("WBNetViewController_EnterDisplayName.ContinueButtonPressed");
    }

    public void closeButtonPressed(){
        CloseDialog();
        if(netController!=null){
            netController.onCancelClickedWithView();
            netController.NativeDialogClosed();
        }
        WBNetUtils.log("WBNetViewController_EnterDisplayName.closeButtonPressed");
    }

    @Override
    public void init(WBNetController pcontroller,Context context){
        netController=pcontroller;
        // Back goes through closeButtonPressed, so the controller hears of the cancel.
        View layout = prepareDialog(context, R.layout.enterdisplayname);

        CancelButton = (TextView)layout.findViewById(R.id.enterdisplaynameCancel);
        CancelButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                closeButtonPressed();
            }
        });

        ContinueButton = (TextView)layout.findViewById(R.id.CreateEnterDisplayName);
        ContinueButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                ContinueButtonPressed();
            }
        });

        PromptLabel = (TextView)layout.findViewById(R.id.EnterDisplayNameLabel);
        PromptLabel.setText(isValidName ? R.string.createAccountDisplayName_instructionsLabel
                : R.string.createAccountDisplayName_invalidPrompt);

        DisplayNameTextField = (EditText)layout.findViewById(R.id.enterdisplaynameTextField);

        mDialog.setContentView(layout);
        mDialog.show();
    }
}
