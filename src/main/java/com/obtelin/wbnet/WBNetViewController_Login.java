package com.obtelin.wbnet;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

/**
 * The WB ID login: email and password, Next to sign in, links to register and to reset the
 * password. Kept as one shared instance, like the account-creation steps: CloseDialog clears it.
 * While the reset dialog is open this dialog is hidden, and the reset dialog reports back through
 * onAcceptClickedWithView and onCancelClickedWithView.
 */
public class WBNetViewController_Login extends WBNetViewController_DialogBase{

    private EditText EmailTextField;
    private EditText PasswordTextField;

    private TextView CancelButton;
    private TextView NextButton;
    private TextView RegisterLink;
    private TextView ForgotPasswordLink;

    private WBNetController netController;

    static private WBNetViewController_Login instance = null;

    private WBNetViewController_Login(){

    }

    static public  WBNetViewController_Login GetDialogObject(){
        if(instance==null){
           instance = new WBNetViewController_Login();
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

    /**
     * The fields are read before the dialog closes; the controller signs in with them.
     */
    public void NextButtonPressed() {
        String email = EmailTextField.getText().toString();
        String password = PasswordTextField.getText().toString();
        CloseDialog();
        if (netController!=null) {
            netController.onAcceptClickedWithViewemail(email, password);
        }
        WBNetUtils.log("WBNetViewController_Login.NextButtonPressed");
    }

    /**
     * Cancelling ends the WB ID screens: the controller drops the login and the engine hears
     * that the dialog closed.
     */
    public void closeButtonPressed(){
        CloseDialog();
        if(netController!=null){
            netController.onCancelClickedWithView();
            netController.NativeDialogClosed();
        }
        WBNetUtils.log("WBNetViewController_Login.closeButtonPressed");
    }

    public void registerLinkPressed(){
        CloseDialog();
        if(netController!=null){
            netController.RegisterAccount();
        }
        WBNetUtils.log("WBNetViewController_Login.registerLinkPressed");
    }

    public void forgotPasswordLinkPressed(){
        HideDialog();
        if(netController!=null){
            netController.ResetPassword(this, EmailTextField.getText().toString());
        }
        WBNetUtils.log("WBNetViewController_Login.forgotPasswordLinkPressed");
    }

    /**
     * From the reset dialog: the reset request goes out for that email, and this dialog shows
     * again under the status.
     */
    public void onAcceptClickedWithView(String Email) {
        ShowDialog();
        if (netController!=null) {
            netController.onResetPasswordClickedWithView(Email);
        }
        WBNetUtils.log("WBNetViewController_Login.onAcceptClickedWithView");
    }

    public void onCancelClickedWithView() {
        ShowDialog();
        WBNetUtils.log("WBNetViewController_Login.onCancelClickedWithView");
    }

    @Override
    public void init(WBNetController pcontroller,Context context, String account){
        netController=pcontroller;
        // Back goes through closeButtonPressed, so the controller hears of the cancel.
        View layout = prepareDialog(context, R.layout.login);

        CancelButton = (TextView)layout.findViewById(R.id.LoginCancel);
        CancelButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                closeButtonPressed();
            }
        });

        NextButton = (TextView)layout.findViewById(R.id.LoginNextButton);
        NextButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                NextButtonPressed();
            }
        });

        RegisterLink = (TextView)layout.findViewById(R.id.RegisterLink);
        RegisterLink.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                registerLinkPressed();
            }
        });

        ForgotPasswordLink = (TextView)layout.findViewById(R.id.LoginForgotPasswordLink);
        ForgotPasswordLink.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                forgotPasswordLinkPressed();
            }
        });

        TextWatcher fieldsChanged = new TextWatcher(){
            public void afterTextChanged(Editable arg0) {}
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                updateContinueButton();
            }
        };
        EmailTextField = (EditText)layout.findViewById(R.id.LoginInputEmail);
        EmailTextField.setText(account);
        EmailTextField.addTextChangedListener(fieldsChanged);
        PasswordTextField = (EditText)layout.findViewById(R.id.LoginInputPassword);
        PasswordTextField.addTextChangedListener(fieldsChanged);
        updateContinueButton();

        mDialog.setContentView(layout);
        mDialog.show();
    }

    /**
     * Next shows once both fields hold text. INVISIBLE keeps its place in the layout.
     */
    public void updateContinueButton() {
        boolean filled = EmailTextField.getText().length() > 0 && PasswordTextField.getText().length() > 0;
        NextButton.setVisibility(filled ? View.VISIBLE : View.INVISIBLE);
    }
}
