/*
 * Runs the first sign-up step: a modal dialog with an email field and a confirm field, and an edit
 * to either one rechecks both. Each edit calls updateCheckmarks, which puts a check icon on a
 * field whose text is a valid address and stores the confirm text. The confirm field also needs to
 * equal the first field to get its icon. Each edit then calls updateContinueButton, which shows
 * Next only when both fields are valid and equal. Next closes the dialog and hands the stored
 * email to the controller. Cancel or Back closes the dialog and tells the controller of the cancel
 * and the closing, and one instance at a time lives in a static field that is cleared on close.
 */
package com.obtelin.wbnet;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class WBNetViewController_CreateAccountEmail extends WBNetViewController_DialogBase{
    
    private EditText EmailTextField;
    private EditText ComfrimEmailTextField;    
    
    private TextView CancelButton;
    private TextView NextButton;
    
    private WBNetController netController;
    
    /**
     * Shared instance; CloseDialog resets it to null, so the first GetDialogObject call after a
     * close builds a new controller that holds no dialog.
     */
    static private WBNetViewController_CreateAccountEmail instance = null;
    
    private WBNetViewController_CreateAccountEmail(){
        
    }
    
    static public  WBNetViewController_CreateAccountEmail GetDialogObject(){
        if(instance==null){
           instance = new WBNetViewController_CreateAccountEmail();
        }
        return instance;
    }
    
    /**
     * Does nothing when no dialog is held, so a second call, such as Back after Cancel, neither
     * dismisses twice nor clears the instance again.
     */
    public void CloseDialog(){
        if(mDialog!=null){
            mDialog.dismiss();
            mDialog=null;
            instance=null;
        }
    }
    
    
    
    /**
     * Text of the confirm field as of the last edit; Next is visible only while this equals a
     * valid first field, so it is the address passed on.
     */
    private String mEmail;
    /**
     * The dialog is closed before the controller is notified, and the password argument is always
     * empty at this step.
     */
    public void NextButtonPressed() {
        CloseDialog();	    
     	if (netController!=null) {
     	    netController.onAcceptClickedWithViewemail(mEmail, "");
     	}
     	WBNetUtils.log("WBNetViewController_CreateAccountEmail.NextButtonPressed");
    }
    
    public void closeButtonPressed(){
        CloseDialog();
        if(netController!=null){
            netController.onCancelClickedWithView();
            netController.NativeDialogClosed();
        }
        
        WBNetUtils.log("WBNetViewController_CreateAccountEmail.cancelButtonPressed");
    }
    
    /**
     * Either field feeds both checkmarks and the match test, so an edit to either one recomputes
     * everything.
     */
    public void confirmEmailTextFieldChanged() {
    	updateCheckmarks();
     	updateContinueButton();
     	WBNetUtils.log("WBNetViewController_CreateAccountEmail.confirmEmailTextFieldChanged");
    }
    
    public void emailTextFieldChanged() {
    	updateCheckmarks();
        updateContinueButton();
        WBNetUtils.log("WBNetViewController_CreateAccountEmail.emailTextFieldChanged");
    }
    
    /**
     * Reuses a dialog already held, else makes one with the dialog style; it must run before any
     * edit handling, since updateCheckmarks and updateContinueButton read the views bound here.
     */
    @Override
    public void init(WBNetController pcontroller,Context context){
        netController=pcontroller;
        mainContext=context;
        if(mDialog == null){
            mDialog = new Dialog(context, R.style.dialog_enterenail);
            
        }
        // Not cancelable, so Back is not a silent dismiss; the listener sends it to
        // closeButtonPressed on ACTION_DOWN only, so one press cancels once.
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
        View layout = dialoglayout.inflate(R.layout.createaccountemail , null);

        
        CancelButton = (TextView)layout.findViewById(R.id.CreateAccountEmailCancel);
        CancelButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                closeButtonPressed();
            }
        });
        
        NextButton = (TextView)layout.findViewById(R.id.CreateAccountEmailNextButton);
        NextButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                NextButtonPressed();
            }
        });
                
        EmailTextField = (EditText)layout.findViewById(R.id.CreateAccountEmailInputEmail);
        EmailTextField.addTextChangedListener(new TextWatcher(){ 
            public void afterTextChanged(Editable arg0) {}
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                        emailTextFieldChanged();
                    } 
        }); 
        
        ComfrimEmailTextField = (EditText)layout.findViewById(R.id.CreateAccountConfirmEmail);
        ComfrimEmailTextField.addTextChangedListener(new TextWatcher(){ 
             public void afterTextChanged(Editable arg0) {}
             public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
             public void onTextChanged(CharSequence s, int start, int before, int count) {
                          confirmEmailTextFieldChanged();
                     } 
        }); 
        
        mDialog.setContentView(layout);
    	mDialog.show();
    }

    public boolean isValidEmail(String email){  
        Log.i("ss", "______________________________Checking email format...");
        
        Pattern p = Pattern.compile("\\w+([-+.]\\w+)*@\\w+([-.]\\w+)*\\.\\w{2,}([-.]\\w+)*");  //判断邮箱的正则表达式
        Matcher m = p.matcher(email);  
        if(m.matches()) return true;  
        else return false;  
    }
    
    /**
     * Passes the address on for a password reset, then reshows the dialog; ShowDialog does nothing
     * once CloseDialog has cleared mDialog.
     */
    public void onAcceptClickedWithView(String Email) {
    	if (netController!=null) {
    	    netController.onResetPasswordClickedWithView(Email);
    	}
    	ShowDialog();
    	WBNetUtils.log("WBNetViewController_CreateAccountEmail.onAcceptClickedWithView");
    }
    
    public void onCancelClickedWithView() {
    	ShowDialog();
    	WBNetUtils.log("WBNetViewController_CreateAccountEmail.onCancelClickedWithView");
    }
    
    public void updateCheckmarks() {
    	String email = EmailTextField.getText().toString();
    	// 0 and View.INVISIBLE only serve as a valid/invalid flag here; the check icon is added or
    	// removed as the field's end drawable, not by visibility.
    	int isButtonHiddeneEmail = (isValidEmail(email)) ? 0 : View.INVISIBLE;
    	if(isButtonHiddeneEmail == 0)
    	{
    		EmailTextField.setCompoundDrawablesWithIntrinsicBounds(null, null,mainContext.getResources().getDrawable(R.drawable.btn_check_on), null);
    	}
    	else
    	{
    		EmailTextField.setCompoundDrawablesWithIntrinsicBounds(null, null,null,null);
    	}
    	String ConfirmString = ComfrimEmailTextField.getText().toString();
    	int isButtonHiddeneemailconfirm = (isValidEmail(ConfirmString) && email.equals(ConfirmString)) ? 0 : View.INVISIBLE;
    	if(isButtonHiddeneemailconfirm == 0)
        {
                ComfrimEmailTextField.setCompoundDrawablesWithIntrinsicBounds(null, null,mainContext.getResources().getDrawable(R.drawable.btn_check_on), null);
        }
        else
        {
                ComfrimEmailTextField.setCompoundDrawablesWithIntrinsicBounds(null, null,null,null);
        }
          mEmail = ConfirmString;
    	
    } 

    
    /**
     * Reads both fields afresh instead of relying on the checkmarks, so the button follows the
     * current text.
     */
    public void updateContinueButton() {
        if(isValidEmail(EmailTextField.getText().toString())&&isValidEmail(ComfrimEmailTextField.getText().toString())
            &&EmailTextField.getText().toString().equals(ComfrimEmailTextField.getText().toString()))
        {
            NextButton.setVisibility(View.VISIBLE);
        }
        else
        {
            NextButton.setVisibility(View.INVISIBLE);
        }
     }
    
    
}
