package com.obtelin.wbnet;

public final class R {

	public static final class attr {
		/**
		 * Style of the circle indicator.
		 */
		public static final int vpiCirclePageIndicatorStyle=0x7f010026;
		/**
		 * Whether or not the indicator should be centered.
		 */
		public static final int centered=0x7f010027;
		/**
		 * Color of the active page.
		 */
		public static final int fillColor=0x7f01002b;
		/**
		 * Color of the unselected page.
		 */
		public static final int pageColor=0x7f01002c;
		/**
		 * Radius of the circles.
		 */
		public static final int radius=0x7f01002d;
		/**
		 * Whether or not the selected indicator snaps to the circles.
		 */
		public static final int snap=0x7f01002e;
		/**
		 * Color of the stroke.
		 */
		public static final int strokeColor=0x7f01002f;
		/**
		 * Line width to draw as a stroke.
		 */
		public static final int strokeWidth=0x7f010029;
		public static final int selectedColor=0x7f010028;

		public static final int unselectedColor=0x7f01002a;

		public static final int numPage=0x7f010030;

		public static final int curPage=0x7f010031;

	}

	public static final class color {
		public static final int default_circle_indicator_fill_color=0x7f06001a;
		public static final int default_circle_indicator_page_color=0x7f06001b;
		public static final int default_circle_indicator_stroke_color=0x7f06001c;
		public static final int default_line_indicator_selected_color=0x7f06001d;
		public static final int default_line_indicator_unselected_color=0x7f06001e;
		public static final int default_title_indicator_footer_color=0x7f06001f;
		public static final int default_title_indicator_selected_color=0x7f060020;
		public static final int default_title_indicator_text_color=0x7f060021;
		public static final int default_underline_indicator_selected_color=0x7f060022;
		public static final int vpi__background_holo_dark=0x7f060012;
		public static final int vpi__background_holo_light=0x7f060013;
		public static final int vpi__bright_foreground_disabled_holo_dark=0x7f060016;
		public static final int vpi__bright_foreground_disabled_holo_light=0x7f060017;
		public static final int vpi__bright_foreground_holo_dark=0x7f060014;
		public static final int vpi__bright_foreground_holo_light=0x7f060015;
		public static final int vpi__bright_foreground_inverse_holo_dark=0x7f060018;
		public static final int vpi__bright_foreground_inverse_holo_light=0x7f060019;
		
		public static final int linkcolor=0x7f060011;
	}

	public static final class bool {
		public static final int default_circle_indicator_centered=0x7f0c0000;
		public static final int default_circle_indicator_snap=0x7f0c0001;
		public static final int default_line_indicator_centered=0x7f0c0002;
		public static final int default_title_indicator_selected_bold=0x7f0c0003;
		public static final int default_underline_indicator_fades=0x7f0c0004;
	}

	public static final class dimen {
		public static final int default_circle_indicator_radius=0x7f0b000d;
		public static final int default_circle_indicator_stroke_width=0x7f0b000e;
		public static final int default_line_indicator_gap_width=0x7f0b0010;
		public static final int default_line_indicator_line_width=0x7f0b000f;
		public static final int default_line_indicator_stroke_width=0x7f0b0011;
		public static final int default_title_indicator_clip_padding=0x7f0b0012;
		public static final int default_title_indicator_footer_indicator_height=0x7f0b0014;
		public static final int default_title_indicator_footer_indicator_underline_padding=0x7f0b0015;
		public static final int default_title_indicator_footer_line_height=0x7f0b0013;
		public static final int default_title_indicator_footer_padding=0x7f0b0016;
		public static final int default_title_indicator_text_size=0x7f0b0017;
		public static final int default_title_indicator_title_padding=0x7f0b0018;
		public static final int default_title_indicator_top_padding=0x7f0b0019;
		public static final int title_app=0x7f0b001a;
	}

	public static final class drawable {
		public static final int btn_check_on=0x7f020000;
		public static final int checkbox_style=0x7f020001;
		public static final int close=0x7f020002;
		public static final int gradient=0x7f02003c;
		public static final int ic_launcher=0x7f020040;
		public static final int wb_background=0x7f02004d;
	}

	public static final class id
	{
		public static final int TableRowClose=0x7f0b0005;
		public static final int TextView01=0x7f0b0011;
		public static final int ageCheckmarkLabel=0x7f0b0015;
		public static final int ageLabel=0x7f0b000f;
		public static final int ageTextField=0x7f0b0014;
		public static final int closeButtonRow=0x7f0b001f;
		public static final int confirmPasswordCheckmarkLabel=0x7f0b0013;
		public static final int confirmpasswordTextField=0x7f0b0012;
		public static final int createAccountButton=0x7f0b001e;
		public static final int descText01=0x7f0b004e;
		public static final int emailleabel=0x7f0b000a;
		public static final int enterPasswordEmailleabel=0x7f0b002c;
		public static final int enterPasswordTextField=0x7f0b002e;
		public static final int enterPasswordTitleLabel=0x7f0b002a;
		public static final int enteremailCloseButton=0x7f0b0020;
		public static final int enteremailTextField=0x7f0b0024;
		public static final int enteremailcontinue=0x7f0b0028;
		public static final int enteremailinstrLabel=0x7f0b0026;
		public static final int entermailTableRow03=0x7f0b0025;
		public static final int entermailTableRow04=0x7f0b0027;
		public static final int entermailtitleLabel=0x7f0b0022;
		public static final int enterpasswrodCancel=0x7f0b0029;
		public static final int forgotPasswordLink=0x7f0b002f;
		public static final int headerEmailLabel=0x7f0b002b;
		public static final int loginButton=0x7f0b0030;
		public static final int passwordCheckmarkLabel=0x7f0b000e;
		public static final int passwordDescriptionLabel=0x7f0b0017;
		public static final int passwordHeaderLabel=0x7f0b002d;
		public static final int passwordLabel=0x7f0b000c;
		public static final int passwordTextField=0x7f0b000d;
		public static final int resetPasswordCancel=0x7f0b004c;
		public static final int resetconfirmButton=0x7f0b0050;
		public static final int resetpasswordLabel=0x7f0b004f;
		public static final int resetpasswordtitleLabel=0x7f0b004d;
		public static final int titleLabel=0x7f0b0008;
		public static final int actionLabel=0x7f070068;
		public static final int actionProgressBar=0x7f07007e;
		public static final int agreeToTermsCheckBoxButton=0x7f070033;
		public static final int andLabel=0x7f070036;
		public static final int autoLoginButton=0x7f07008d;
		public static final int closeButton=0x7f07007f;
		public static final int datePicker1=0x7f070024;
		public static final int dlgok=0x7f070069;
		public static final int enterdisplaynameCancel=0x7f07003f;
		public static final int enterdisplaynameTextField=0x7f070043;
		public static final int enterdisplaynameTitleLabel=0x7f070041;
		public static final int entermailTableRow01=0x7f070080;
		public static final int entermailTableRow02=0x7f070082;
		public static final int header=0x7f07001f;
		public static final int iAgreeLabel=0x7f070034;
		public static final int iReceiveLabel=0x7f070039;
		public static final int LinearLayout1=0x7f070065;
		public static final int loadingProgressBar=0x7f070084;
		public static final int loadingProgressLabel=0x7f070085;
		public static final int readPrivacyPolicyLink=0x7f070035;
		public static final int readTermsOfServieceLink=0x7f070037;
		public static final int receiveCheckBoxButton=0x7f070038;
		public static final int RegisterLabel=0x7f07004f;
		public static final int RegisterLink=0x7f070050;
		public static final int TableRow06=0x7f07003e;
		public static final int TableRow01=0x7f070040;
		public static final int TableRow02=0x7f070087;
		public static final int TableRow03=0x7f070042;
		public static final int TableRow04=0x7f070045;
		public static final int TableRow05=0x7f070047;
		
		
		public static final int tableRow1=0x7f070048;
		public static final int tableRow2=0x7f070049;
		public static final int termstitleLabel=0x7f070081;
		public static final int termsWebView=0x7f070083;
		public static final int title=0x7f070067;
		public static final int viewAccountTitleLabel=0x7f070086;
		public static final int viewlogtext=0x7f07008b;
		public static final int viewloginButton=0x7f07008c;
		public static final int wbtitle=0x7f070066;
		public static final int CreateAccountDateTitleLabel=0x7f070021;
		public static final int CreateAccountDateCancel=0x7f070020;
		public static final int CreateAccountDateLabel=0x7f070023;
		public static final int CreateAccountDateNextButton=0x7f070022;
		
		public static final int CreateAccountEmailInputEmail=0x7f070028;
		public static final int CreateAccountEmailTitleLabel=0x7f070026;
		public static final int CreateAccountEmailCancel=0x7f070025;
		public static final int CreateAccountEmailNextButton=0x7f070027;
		
		public static final int CreateAccountInputPassword=0x7f07002d;
		public static final int CreateAccountPasswordTitleLabel=0x7f07002b;
		public static final int CreateAccountPasswordLable1=0x7f07002f;
		public static final int CreateAccountConfirmPassword=0x7f07002e;
		public static final int CreateAccountPasswordNextButton=0x7f07002c;
		public static final int CreateAccountPasswordCancel=0x7f07002a;
		public static final int CreateAccountProCancel=0x7f070030;
		public static final int CreateAccountProNextButton=0x7f070032;
		public static final int CreateAccountProTitleLabel=0x7f070031;
		
		public static final int CreateAccountConfirmEmail=0x7f070029;
		public static final int CreateAccountWarningTitleLabel=0x7f07003b;
		public static final int CreateAccountWarningCancel=0x7f07003a;
		public static final int CreateAccountWarningNextButton=0x7f07003c;
		public static final int CreateAccountWarningText=0x7f07003d;
		
		public static final int CreateEnterDisplayName=0x7f070044;
		public static final int EnterDisplayNameLabel=0x7f070046;
		
		public static final int LoginCancel=0x7f07004a;
		public static final int LoginNextButton=0x7f07004c;
		public static final int LoginInputEmail=0x7f07004d;
		public static final int LoginInputPassword=0x7f07004e;
		public static final int LoginTitleLabel=0x7f07004b;
		public static final int LoginForgotPasswordLink=0x7f070051;
		
		public static final int ResetPasswordHint=0x7f070076;
		public static final int ResetPasswrodCancel=0x7f070072;
		public static final int ResetPasswordTitleLabel=0x7f070073;
		public static final int ResetPasswordNextButton=0x7f070074;
		public static final int ResetPasswordEmail=0x7f070075;
		
		public static final int signupButton=0x7f07008e;
		
		public static final int agoraGUIDLabel=0x7f07008a;
		public static final int accountViewlogText=0x7f070088;
		
		public static final int viewWBIDLabel=0x7f070089;
		
		
	}

	public static final class integer {
		public static final int default_circle_indicator_orientation=0x7f090001;
		public static final int default_title_indicator_footer_indicator_style=0x7f090002;
		public static final int default_title_indicator_line_position=0x7f090003;
		public static final int default_underline_indicator_fade_delay=0x7f090004;
		public static final int default_underline_indicator_fade_length=0x7f090005;
	}

	public static final class layout {
		public static final int createaccount=0x7f030000;
		public static final int enteremail=0x7f030001;
		public static final int enterpassword=0x7f030002;
		public static final int createaccountdate=0x7f03000e;
		public static final int createaccountemail=0x7f03000f;
		public static final int createaccountpassword=0x7f030010;
		public static final int createaccountprotocol=0x7f030011;
		public static final int createnewaccountwarning=0x7f030012;
		public static final int enterdisplayname=0x7f030013;
		public static final int login=0x7f030014;
		public static final int messagedialog=0x7f030016;
		public static final int resetpassword=0x7f03001e;
		public static final int statusdialog=0x7f030020;
		public static final int termsofservice=0x7f030021;
		public static final int viewaccountcontroller=0x7f030022;
		public static final int viewcontroller=0x7f030023;
		public static final int wb_box=0x7f030024;
	}

	public static final class string {
		public static final int app_name=0x7f0a0000;
		public static final int checkingEmailAddress=0x7f0a0005;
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
		public static final int resetPassword_confirmButton=0x7f0a0019;
		public static final int resetPassword_resetPasswordDesciptionLabel=0x7f0a0018;
		public static final int resetPassword_resetPasswordLabel=0x7f0a0017;
		public static final int sendingPasswordRequestEmail=0x7f0a001a;
		public static final int cancel=0x7f08003d;
		public static final int createAccountDateOfBirth_instructionsLabel=0x7f08005b;
		public static final int createAccountDateOfBirth_nextButton=0x7f08005c;
		public static final int createAccountDateOfBirth_prevButton=0x7f08005d;
		public static final int createAccountDateOfBirth_titleLabel=0x7f08005a;
		public static final int createAccountDisplayName_cancelButton=0x7f08006b;
		public static final int createAccountDisplayName_continueButton=0x7f08006a;
		public static final int createAccountDisplayName_displayNameTextField=0x7f080069;
		public static final int createAccountDisplayName_instructionsLabel=0x7f080067;
		public static final int createAccountDisplayName_invalidPrompt=0x7f080068;
		public static final int createAccountDisplayName_titleLabel=0x7f080066;
		public static final int createAccountEmailOptInAndTOS_andLabel=0x7f080060;
		public static final int createAccountEmailOptInAndTOS_emailOptInTextView=0x7f080065;
		public static final int createAccountEmailOptInAndTOS_iAgreeLabel=0x7f08005f;
		public static final int createAccountEmailOptInAndTOS_nextButton=0x7f080063;
		public static final int createAccountEmailOptInAndTOS_prevButton=0x7f080064;
		public static final int createAccountEmailOptInAndTOS_readPrivacyPolicyButton=0x7f080061;
		public static final int createAccountEmailOptInAndTOS_readTermsOfServiceButton=0x7f080062;
		public static final int createAccountEmailOptInAndTOS_titleLabel=0x7f08005e;
		public static final int createAccountEmail_confirmEmailPlaceholderText=0x7f080053;
		public static final int createAccountEmail_emailPlaceholderText=0x7f080052;
		public static final int createAccountEmail_nextButton=0x7f080050;
		public static final int createAccountEmail_prevButton=0x7f080051;
		public static final int createAccountEmail_titleLabel=0x7f08004f;
		public static final int createAccountPassword_confirmPasswordPlaceholderText=0x7f080057;
		public static final int createAccountPassword_instructionsLabel=0x7f080055;
		public static final int createAccountPassword_nextButton=0x7f080058;
		public static final int createAccountPassword_passwordPlaceholderText=0x7f080056;
		public static final int createAccountPassword_prevButton=0x7f080059;
		public static final int createAccountPassword_titleLabel=0x7f080054;
		public static final int createAccount_ageLabel=0x7f08007b;
		public static final int displayname_limits=0x7f080076;
		public static final int loading=0x7f080077;
		public static final int loggingIn=0x7f08003e;
		public static final int logInFailed=0x7f08003f;
		public static final int login_emailPlaceholderText=0x7f080046;
		public static final int login_forgotPasswordButton=0x7f080042;
		public static final int login_instructionsLabel=0x7f080041;
		public static final int login_nextButton=0x7f080043;
		public static final int login_passwordPlaceholderText=0x7f080047;
		public static final int login_prevButton=0x7f080044;
		public static final int login_registerButton=0x7f080045;
		public static final int login_titleLabel=0x7f080040;
		public static final int newAccountWarning_messageLabel=0x7f08004e;
		public static final int newAccountWarning_nextButton=0x7f08004d;
		public static final int popupButtonTitle_ok=0x7f08006c;
		public static final int popupMessage_emailAlreadyInUse=0x7f08006f;
		public static final int popupMessage_invalidDisplayName=0x7f080075;
		public static final int popupTitle_checkingDisplayName=0x7f080073;
		public static final int popupTitle_checkingEmailAddress=0x7f080070;
		public static final int popupTitle_creatingAccount=0x7f080071;
		public static final int popupTitle_emailAlreadyInUse=0x7f08006e;
		public static final int popupTitle_invalidDisplayName=0x7f080074;
		public static final int popupTitle_loggingIn=0x7f080072;
		public static final int popupTitle_sendingPasswordRequestEmail=0x7f08006d;
		public static final int privacyPolicy_titleLabel=0x7f08007a;
		public static final int privacyPolicy_url=0x7f08007d;
		public static final int resetPassword_emailPlaceholderText=0x7f08004c;
		public static final int resetPassword_instructionsLabel=0x7f080049;
		public static final int resetPassword_nextButton=0x7f08004a;
		public static final int resetPassword_prevButton=0x7f08004b;
		public static final int resetPassword_titleLabel=0x7f080048;
		public static final int termsOfService_prevButton=0x7f080079;
		public static final int termsOfService_titleLabel=0x7f080078;
		public static final int termsOfService_url=0x7f08007c;
		public static final int timeout=0x7f08007e;
	}

	public static final class style {
		public static final int AppBaseTheme=0x7f0a0006;
		public static final int AppTheme=0x7f0a0007;
		public static final int CustomCheckboxTheme=0x7f0a000a;
		public static final int dialog_enterenail=0x7f0a0008;
		public static final int dialog_msg=0x7f0a0009;
	}

	public static final class styleable {
		/**
		 * Attributes that can be used with a CirclePageIndicator.
		 * 
		 * @see #CirclePageIndicator_android_orientation
		 * @see #CirclePageIndicator_android_background
		 * @see #CirclePageIndicator_centered
		 * @see #CirclePageIndicator_strokeWidth
		 * @see #CirclePageIndicator_fillColor
		 * @see #CirclePageIndicator_pageColor
		 * @see #CirclePageIndicator_radius
		 * @see #CirclePageIndicator_snap
		 * @see #CirclePageIndicator_strokeColor
		 * @see #CirclePageIndicator_numPage
		 * @see #CirclePageIndicator_curPage
		 */
		public static final int[] CirclePageIndicator={
			0x010100c4, 0x010100d4, 0x7f010027, 0x7f010029,
			0x7f01002b, 0x7f01002c, 0x7f01002d, 0x7f01002e,
			0x7f01002f, 0x7f010030, 0x7f010031
		};
		/**
		 * <p>This symbol is the offset where the {@link android.R.attr#background}
		 * attribute's value can be found in the {@link #CirclePageIndicator}
		 * array.
		 * 
		 * @attr android:background
		 */
		public static final int CirclePageIndicator_android_background=1;
		/**
		 * <p>
		 * This symbol is the offset where the
		 * {@link android.R.attr#orientation} attribute's value can be found in
		 * the {@link #CirclePageIndicator} array.
		 * 
		 * @attr android:orientation
		 */
		public static final int CirclePageIndicator_android_orientation=0;
		/**
		 * <p>
		 * This symbol is the offset where the {@link R.attr#centered}
		 * attribute's value can be found in the {@link #CirclePageIndicator}
		 * array.
		 * 
		 * @attr r.attr.centered
		 */
		public static final int CirclePageIndicator_centered=2;
		/**
		 * <p>
		 * This symbol is the offset where the {@link R.attr#fillColor}
		 * attribute's value can be found in the {@link #CirclePageIndicator}
		 * array.
		 * 
		 * @attr r.attr.fillColor
		 */
		public static final int CirclePageIndicator_fillColor=4;
		/**
		 * <p>
		 * This symbol is the offset where the {@link R.attr#strokeWidth}
		 * attribute's value can be found in the {@link #CirclePageIndicator}
		 * array.
		 * 
		 * @attr r.attr.strokeWidth
		 */
		public static final int CirclePageIndicator_strokeWidth=3;
		/**
		 * <p>
		 * This symbol is the offset where the {@link R.attr#pageColor}
		 * attribute's value can be found in the {@link #CirclePageIndicator}
		 * array.
		 * 
		 * @attr r.attr.pageColor
		 */
		public static final int CirclePageIndicator_pageColor=5;
		/**
		 * <p>
		 * This symbol is the offset where the {@link R.attr#radius}
		 * attribute's value can be found in the {@link #CirclePageIndicator}
		 * array.
		 * 
		 * @attr r.attr.radius
		 */
		public static final int CirclePageIndicator_radius=6;
		/**
		 * <p>
		 * This symbol is the offset where the {@link R.attr#snap}
		 * attribute's value can be found in the {@link #CirclePageIndicator}
		 * array.
		 * 
		 * @attr r.attr.snap
		 */
		public static final int CirclePageIndicator_snap=7;
		/**
		 * <p>
		 * This symbol is the offset where the {@link R.attr#strokeColor}
		 * attribute's value can be found in the {@link #CirclePageIndicator}
		 * array.
		 * 
		 * @attr r.attr.strokeColor
		 */
		public static final int CirclePageIndicator_strokeColor=8;
		/**
		 * <p>
		 * This symbol is the offset where the {@link R.attr#numPage}
		 * attribute's value can be found in the {@link #CirclePageIndicator}
		 * array.
		 */
		public static final int CirclePageIndicator_numPage=9;

		/**
		 * <p>
		 * This symbol is the offset where the {@link R.attr#curPage}
		 * attribute's value can be found in the {@link #CirclePageIndicator}
		 * array.
		 */
		public static final int CirclePageIndicator_curPage=10;
		
		
		/**
		 * Attributes that can be used with a ViewPagerIndicator.
		 * 
		 * @see #ViewPagerIndicator_vpiCirclePageIndicatorStyle
		 */
		public static final int[] ViewPagerIndicator={
			0x7f010026
		};
		/**
		 * <p>
		 * This symbol is the offset where the {@link R.attr#vpiCirclePageIndicatorStyle}
		 * attribute's value can be found in the {@link #ViewPagerIndicator}
		 * array.
		 * 
		 * @attr r.attr.vpiCirclePageIndicatorStyle
		 */
		public static final int ViewPagerIndicator_vpiCirclePageIndicatorStyle=0;
	};
}
