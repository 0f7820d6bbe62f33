package com.obtelin.wbnet;

public final class R {
    public static final class dimen {
        public static final int title_app=0x7f090000;
    }
    public static final class drawable {
        public static final int btn_check_on=0x7f020000;
        public static final int checkbox_style=0x7f020001;
        public static final int close=0x7f020002;
        public static final int ic_launcher=0x7f02001c;
        public static final int wb_background=0x7f020022;
    }
    public static final class layout {
        public static final int createaccount=0x7f030000;
        public static final int enteremail=0x7f030001;
        public static final int enterpassword=0x7f030002;
        public static final int messagedialog=0x7f030004;
        public static final int resetpassword=0x7f030006;
        public static final int statusdialog=0x7f030008;
        public static final int termsofservice=0x7f030009;
        public static final int viewaccountcontroller=0x7f03000a;
        public static final int viewcontroller=0x7f03000b;
    }
    public static final class string {
        public static final int app_name=0x7f0a0000;
        public static final int cancel=0x7f0a0001;
        public static final int checkingEmailAddress=0x7f0a0005;
        public static final int createAccount_ageLabel=0x7f0a001e;
        public static final int createAccount_andLabel=0x7f0a000c;
        public static final int createAccount_confirmPasswordLabel=0x7f0a0008;
        public static final int createAccount_createAccountButton=0x7f0a000e;
        public static final int createAccount_iAgreeLabel=0x7f0a000a;
        public static final int createAccount_passwordDescriptionLabel=0x7f0a0009;
        public static final int createAccount_passwordLabel=0x7f0a0007;
        public static final int createAccount_privacyPolicyButton=0x7f0a000b;
        public static final int createAccount_termsOfServiceButton=0x7f0a000d;
        public static final int createAccount_titleLabel=0x7f0a0006;
        public static final int creatingAccount=0x7f0a000f;
        public static final int enterEmail_continueButton=0x7f0a0004;
        public static final int enterEmail_instructionsLabel=0x7f0a0003;
        public static final int enterEmail_titleLabel=0x7f0a0002;
        public static final int enterPassword_emailHeaderLabel=0x7f0a0012;
        public static final int enterPassword_forgotPasswordButton=0x7f0a0013;
        public static final int enterPassword_loginButton=0x7f0a0014;
        public static final int enterPassword_passwordHeaderLabel=0x7f0a001b;
        public static final int enterPassword_titleLabel=0x7f0a0011;
        public static final int loading=0x7f0a0010;
        public static final int logInFailed=0x7f0a0016;
        public static final int loggingIn=0x7f0a0015;
        public static final int privacyPolicy_titleLabel=0x7f0a001d;
        public static final int privacyPolicy_url=0x7f0a0020;
        public static final int resetPassword_confirmButton=0x7f0a0019;
        public static final int resetPassword_resetPasswordDesciptionLabel=0x7f0a0018;
        public static final int resetPassword_resetPasswordLabel=0x7f0a0017;
        public static final int sendingPasswordRequestEmail=0x7f0a001a;
        public static final int termsOfService_titleLabel=0x7f0a001c;
        public static final int termsOfService_url=0x7f0a001f;
        public static final int timeout=0x7f0a0021;
    }
    public static final class color {
        public static final int linkcolor=0x7f080000;
    }
    public static final class style {
        public static final int AppBaseTheme=0x7f070001;
        public static final int AppTheme=0x7f070002;
        public static final int CustomCheckboxTheme=0x7f070005;
        public static final int dialog_enterenail=0x7f070003;
        public static final int dialog_msg=0x7f070004;
    }
    public static final class id {
        public static final int LinearLayout1=0x7f0b0046;
        public static final int TableRow01=0x7f0b0007;
        public static final int TableRow02=0x7f0b0009;
        public static final int TableRow03=0x7f0b000b;
        public static final int TableRow04=0x7f0b0010;
        public static final int TableRow05=0x7f0b0016;
        public static final int TableRow06=0x7f0b0018;
        public static final int TableRowClose=0x7f0b0005;
        public static final int TextView01=0x7f0b0011;
        public static final int accountViewlogText=0x7f0b005e;
        public static final int actionLabel=0x7f0b0049;
        public static final int actionProgressBar=0x7f0b0058;
        public static final int ageCheckmarkLabel=0x7f0b0015;
        public static final int ageLabel=0x7f0b000f;
        public static final int ageTextField=0x7f0b0014;
        public static final int agoraGUIDLabel=0x7f0b0060;
        public static final int agreeToTermsCheckBoxButton=0x7f0b0019;
        public static final int andLabel=0x7f0b001c;
        public static final int autoLoginButton=0x7f0b0063;
        public static final int closeButton=0x7f0b0006;
        public static final int closeButtonRow=0x7f0b001f;
        public static final int confirmPasswordCheckmarkLabel=0x7f0b0013;
        public static final int confirmpasswordTextField=0x7f0b0012;
        public static final int createAccountButton=0x7f0b001e;
        public static final int descText01=0x7f0b004e;
        public static final int dlgok=0x7f0b004a;
        public static final int emailleabel=0x7f0b000a;
        public static final int enterPasswordEmailleabel=0x7f0b002c;
        public static final int enterPasswordTextField=0x7f0b002e;
        public static final int enterPasswordTitleLabel=0x7f0b002a;
        public static final int enteremailCloseButton=0x7f0b0020;
        public static final int enteremailTextField=0x7f0b0024;
        public static final int enteremailcontinue=0x7f0b0028;
        public static final int enteremailinstrLabel=0x7f0b0026;
        public static final int entermailTableRow01=0x7f0b0021;
        public static final int entermailTableRow02=0x7f0b0023;
        public static final int entermailTableRow03=0x7f0b0025;
        public static final int entermailTableRow04=0x7f0b0027;
        public static final int entermailtitleLabel=0x7f0b0022;
        public static final int enterpasswrodCancel=0x7f0b0029;
        public static final int forgotPasswordLink=0x7f0b002f;
        public static final int headerEmailLabel=0x7f0b002b;
        public static final int iAgreeLabel=0x7f0b001a;
        public static final int loadingProgressBar=0x7f0b005b;
        public static final int loadingProgressLabel=0x7f0b005c;
        public static final int loginButton=0x7f0b0030;
        public static final int passwordCheckmarkLabel=0x7f0b000e;
        public static final int passwordDescriptionLabel=0x7f0b0017;
        public static final int passwordHeaderLabel=0x7f0b002d;
        public static final int passwordLabel=0x7f0b000c;
        public static final int passwordTextField=0x7f0b000d;
        public static final int readPrivacyPolicyLink=0x7f0b001b;
        public static final int readTermsOfServieceLink=0x7f0b001d;
        public static final int resetPasswordCancel=0x7f0b004c;
        public static final int resetconfirmButton=0x7f0b0050;
        public static final int resetpasswordLabel=0x7f0b004f;
        public static final int resetpasswordtitleLabel=0x7f0b004d;
        public static final int signupButton=0x7f0b0064;
        public static final int tableRow1=0x7f0b0031;
        public static final int tableRow2=0x7f0b0032;
        public static final int termsWebView=0x7f0b005a;
        public static final int termstitleLabel=0x7f0b0059;
        public static final int title=0x7f0b0048;
        public static final int titleLabel=0x7f0b0008;
        public static final int viewAccountTitleLabel=0x7f0b005d;
        public static final int viewWBIDLabel=0x7f0b005f;
        public static final int viewloginButton=0x7f0b0062;
        public static final int viewlogtext=0x7f0b0061;
        public static final int wbtitle=0x7f0b0047;
    }
}
