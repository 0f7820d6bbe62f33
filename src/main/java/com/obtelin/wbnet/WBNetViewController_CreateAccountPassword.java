/*
 * Runs the password step of sign-up: a modal dialog with a password field and a confirm field, and
 * an edit to either one rechecks both. updateCheckmarks puts a check icon on a field whose text
 * passes isValidPassword, where the confirm field must also equal the first, and stores the
 * confirm text. updateContinueButton shows Next only when both fields pass and match. Next closes
 * the dialog, gives the stored password to the controller and calls CreateAccountDate. Cancel or
 * Back closes the dialog and calls the controller's return to login, and a static field holds one
 * instance that is cleared on close.
 */
package com.obtelin.wbnet;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

public class WBNetViewController_CreateAccountPassword extends WBNetViewController_DialogBase{
    
    private EditText PasswordField;
    private EditText ComfrimPasswordTextField;
    
    private TextView CancelButton;
    private TextView NextButton;
    
    private WBNetController netController;
    
    /**
     * Set to null by CloseDialog, so GetDialogObject after a close returns a new instance.
     */
    static private WBNetViewController_CreateAccountPassword instance = null;
    
    private WBNetViewController_CreateAccountPassword(){
        
    }
    static public  WBNetViewController_CreateAccountPassword GetDialogObject(){
        if(instance==null){
           instance = new WBNetViewController_CreateAccountPassword();
        }
        return instance;
    }
    
    /**
     * The null check makes every call after the first a no-op until a new dialog is made.
     */
    public void CloseDialog(){
        if(mDialog!=null){
            mDialog.dismiss();
            mDialog=null;
            instance=null;
        }
    }
    
    private String mEmail ;
    /**
     * Confirm field text from the last edit; whenever Next is visible it equals a valid password
     * in the first field.
     */
    private String mPassword ;
    
    /**
     * The password is assigned on the controller before CreateAccountDate runs, and the dialog is
     * already closed by then.
     */
    public void NextButtonPressed() {
        CloseDialog();	    
     	if (netController!=null) {
     	    netController.password = mPassword;
     	    netController.CreateAccountDate();
     	}
     	WBNetUtils.log("WBNetViewController_CreateAccountPassword.NextButtonPressed");
    }
    
    /**
     * Cancelling this step calls onCancelClickedReturnLogin alone; unlike the email step,
     * NativeDialogClosed is not called.
     */
    public void closeButtonPressed(){
        CloseDialog();
        if(netController!=null){
            netController.onCancelClickedReturnLogin();
           
        }        
        WBNetUtils.log("WBNetViewController_CreateAccountPassword.closeButtonPressed");
    }
    
    /**
     * An edit to either field can change the match, so both checkmarks and the button are
     * recomputed.
     */
    public void confirmPasswordTextFieldChanged() {
    	updateCheckmarks();
     	updateContinueButton();
    	WBNetUtils.log("WBNetViewController_CreateAccountPassword.confirmPasswordTextFieldChanged");
    }
    
    public void passwordTextFieldChanged() {
    	updateCheckmarks();
     	updateContinueButton();
     	WBNetUtils.log("WBNetViewController_CreateAccountPassword.passwordTextFieldChanged");
    }
    
    /**
     * Reuses a held dialog or makes one; this must run before any edit, since the check methods
     * read the views bound here.
     */
    @Override
    public void init(WBNetController pcontroller,Context context){
        netController=pcontroller;
        mainContext=context;
        if(mDialog == null){
            mDialog = new Dialog(context, R.style.dialog_enterenail);
        } 
        // Back is routed to closeButtonPressed on ACTION_DOWN only, so one press cancels once
        // instead of silently dismissing.
        mDialog.setCancelable(false);
         mDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {  
             public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                 boolean flg = false;  
                    if (keyCode == KeyEvent.KEYCODE_BACK) {  
                         if (event.getAction() == KeyEvent.ACTION_DOWN) {  
                            closeButtonPressed();  
                             flg = true;  
                         }  
                     }  
                 return flg;  
             }  
        });
    
        LayoutInflater dialoglayout =  LayoutInflater.from(context);;
        View layout = dialoglayout.inflate(R.layout.createaccountpassword , null);

        
        CancelButton = (TextView)layout.findViewById(R.id.CreateAccountPasswordCancel);
        CancelButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                closeButtonPressed();
            }
        });
        
        NextButton = (TextView)layout.findViewById(R.id.CreateAccountPasswordNextButton);
        NextButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                NextButtonPressed();
            }
        });
                
        PasswordField = (EditText)layout.findViewById(R.id.CreateAccountInputPassword);
        PasswordField.addTextChangedListener(new TextWatcher(){ 
            public void afterTextChanged(Editable arg0) {}
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                passwordTextFieldChanged();
                    } 
        }); 
        
        ComfrimPasswordTextField = (EditText)layout.findViewById(R.id.CreateAccountConfirmPassword);
        ComfrimPasswordTextField.addTextChangedListener(new TextWatcher(){ 
             public void afterTextChanged(Editable arg0) {}
             public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
             public void onTextChanged(CharSequence s, int start, int before, int count) {
                 confirmPasswordTextFieldChanged();
                     } 
        }); 
        
        mDialog.setContentView(layout);
    	mDialog.show();
       
    }
    
    /**
     * Examples: abc123 passes; abcdef fails with no digit, abc 123 fails on the space, a1b2c fails
     * at five characters, and null returns false. Length counts chars, and \d and [a-zA-Z] match
     * only ASCII digits and letters.
     */
    public boolean isValidPassword(String password) {
    	// password needs to be between 6 and 32 characters, without spaces, with at least one digit and one letter
    	return (password != null && password.length() >= 6 && password.length() <= 32 && password.indexOf(" ") == -1 && password.matches(".*\\d+.*") && password.matches(".*[a-zA-Z]+.*"));
    }
    
    public void updateCheckmarks() {
    	String Password = PasswordField.getText().toString();
    	// 0 versus View.INVISIBLE is only a flag; the check icon is shown by setting or clearing
    	// the field's end drawable.
    	int isButtonHiddennPassword = (isValidPassword(Password)) ? 0 : View.INVISIBLE;
    	if(isButtonHiddennPassword == 0)
    	{
    	   PasswordField.setCompoundDrawablesWithIntrinsicBounds(null, null,mainContext.getResources().getDrawable(R.drawable.btn_check_on), null);
    	}else{
    	   PasswordField.setCompoundDrawablesWithIntrinsicBounds(null, null,null,null);
    	}
    	
    	String ComfirmString = ComfrimPasswordTextField.getText().toString();
    	// For example, abc123 in both fields marks the confirm field, while abc123 and abc124
    	// leave it unmarked even though both are valid.
    	int isButtonHiddenPasswordConfirm = (isValidPassword(ComfirmString) && Password.equals(ComfirmString)) ? 0 : View.INVISIBLE;
    	if(isButtonHiddenPasswordConfirm == 0)
        {
                ComfrimPasswordTextField.setCompoundDrawablesWithIntrinsicBounds(null, null,mainContext.getResources().getDrawable(R.drawable.btn_check_on), null);
        }
        else
        {
                ComfrimPasswordTextField.setCompoundDrawablesWithIntrinsicBounds(null, null,null,null);
        }
        mPassword = ComfirmString ;
     }

    /**
     * Reads both fields afresh instead of relying on the checkmarks, so the button follows the
     * current text.
     */
    public void updateContinueButton() {
        if(isValidPassword(PasswordField.getText().toString())&&isValidPassword(ComfrimPasswordTextField.getText().toString())
            &&PasswordField.getText().toString().equals(ComfrimPasswordTextField.getText().toString()))
        {
            NextButton.setVisibility(View.VISIBLE);
        }
        else
        {
            NextButton.setVisibility(View.INVISIBLE);
        }
     }
    
}
