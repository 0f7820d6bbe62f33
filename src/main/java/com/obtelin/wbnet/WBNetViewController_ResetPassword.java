/*
 * Holds one lazily made dialog at a time: GetResetPasswordDialogObject creates it, init builds the
 * view and remembers the login dialog, and CloseDialog drops both the dialog and the shared
 * instance, so the next Get starts fresh. Each button first closes this dialog and then calls back
 * into the login dialog, which shows itself again.
 */
package com.obtelin.wbnet;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

/**
 * Asks for the email whose password is to be reset. Its delegate is the login dialog it was
 * opened from: Next hands the email to the login dialog's onAcceptClickedWithView (which sends
 * the request), cancel calls its onCancelClickedWithView. Either way this dialog closes.
 */
public class WBNetViewController_ResetPassword extends WBNetViewController_DialogBase{

    private EditText EmailTextField;

    private TextView CancelButton;
    private TextView NextButton;

    private WBNetViewController_Login loginController;

    static private WBNetViewController_ResetPassword instance = null;

    private WBNetViewController_ResetPassword(){

    }

    static public  WBNetViewController_ResetPassword GetResetPasswordDialogObject(){
        if(instance==null){
           instance = new WBNetViewController_ResetPassword();
        }
        return instance;
    }

    /**
     * A second call finds mDialog null and does nothing, so the instance is only cleared once.
     */
    public void CloseDialog(){
        if(mDialog!=null){
            mDialog.dismiss();
            mDialog=null;
            instance=null;
        }
    }

    public void NextButtonPressed() {
        // Read before CloseDialog clears the instance, so the email reaches the login dialog as
        // typed.
        String email = EmailTextField.getText().toString();
        CloseDialog();
        if (loginController!=null) {
            loginController.onAcceptClickedWithView(email);
        }
        WBNetUtils.log("WBNetViewController_ResetPassword.NextButtonPressed");
    }

    public void closeButtonPressed(){
        CloseDialog();
        if(loginController!=null){
            loginController.onCancelClickedWithView();
        }
        WBNetUtils.log("WBNetViewController_ResetPassword.closeButtonPressed");
    }

    @Override
    public void init(WBNetViewController_Login pcontroller,Context context, String accountpath){
        // Kept so both buttons can report back; with no login dialog they only close this one.
        loginController=pcontroller;
        // Back goes through closeButtonPressed, so the login dialog shows again.
        View layout = prepareDialog(context, R.layout.resetpassword);

        CancelButton = (TextView)layout.findViewById(R.id.ResetPasswrodCancel);
        CancelButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                closeButtonPressed();
            }
        });

        NextButton = (TextView)layout.findViewById(R.id.ResetPasswordNextButton);
        NextButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                NextButtonPressed();
            }
        });

        // Next shows while the field holds text.
        EmailTextField = (EditText)layout.findViewById(R.id.ResetPasswordEmail);
        EmailTextField.addTextChangedListener(new TextWatcher(){
            public void afterTextChanged(Editable arg0) {}
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                NextButton.setVisibility(s.length() > 0 ? View.VISIBLE : View.INVISIBLE);
            }
        });
        // Hidden before the prefill so that the setText below fires the watcher: a non-empty
        // accountpath such as a@b shows Next at once, and an empty one leaves it hidden. Swapping
        // the two lines would hide Next over a filled field.
        NextButton.setVisibility(View.INVISIBLE);
        EmailTextField.setText(accountpath);

        mDialog.setContentView(layout);
        mDialog.show();
    }
}
