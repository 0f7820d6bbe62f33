/*
 * Runs a sign-in and sign-up flow for the host Activity. WsdlManager handles AMS authentication,
 * account creation, subscription, opt-in and password reset, and AgoraHydraManager fetches or
 * creates the Agora account and its display name. Both managers call back into the completion
 * methods here, and each one starts the next request: authenticationComplete,
 * getSubscriptionInformationComplete, setOptInComplete, getAccountComplete, then
 * HandleAccountResponse. WS_State records the current step and decides what
 * onAcceptClickedWithViewemail sends. currentDialog holds the dialog for that step and is always
 * built on the UI thread. Results reach the host through WBNetlistener, and several host checks
 * are called by reflection.
 */
package com.obtelin.wbnet;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;

public class WBNetController {

	/**
	 * Stored credentials. CreateAccount and createAccountComplete reuse them later to create the
	 * account and then sign in with it.
	 */
	public String email;
	public String password;
	public int age;
	/**
	 * Set by authenticationComplete and passed to the subscription and opt-in calls that follow.
	 */
	public String authenticationTicket;
	public long logintime;
	public String wbId;
	public String agoraGUID;
	/**
	 * Set by createAccountComplete and cleared by getSubscriptionInformationComplete, so the
	 * opt-in is sent only once, for a fresh account.
	 */
	public boolean newAccount;
	public String profileName;
	/**
	 * Value sent by amsSetOptIn. It starts true.
	 */
	public boolean OptInNewsletter;

	// Account Info
	
	public String realm;
	public String title;
	public String uniqueId;
	public String platformId;
	public String blowfishKey;

	/**
	 * When true, HandleAccountResponse signs out quietly instead of opening the display-name
	 * dialog.
	 */
	private boolean autoLoginFlag;

	// Email Authetication
	public static final int emailAuthenticationSucess = 18;
	public static final int emailAuthenticationFail = 19;
	/**
	 * Only read and reset in this class. emailAuthenticationComplete compares it with the two
	 * constants above and puts it back to -1 after each use.
	 */
	public int emailAuthentication_State = -1;
	public static final int timeout = 20;
	
	// Required Interface objects
	
	Activity mainActivity;
	WsdlManager mWsdlManager;
	AgoraHydraManager mAgoraHydraManager;
	private Context mainContext;
	/**
	 * Lets the anonymous Runnables pass this controller, since inside them "this" is the Runnable.
	 */
	WBNetController Me;
	WBNetlistener mListener;

	// States

	public static final int WS_INVALID = -1;
	public static final int WS_NONE = 0;

	public static final int WS_AMS_AUTHENTICATING_EMAIL = 1;
	public static final int WS_AMS_AUTHENTICATING_ACCOUNT = 2;
	public static final int WS_AMS_CREATING_ACCOUNT = 3;
	public static final int WS_AMS_GETTING_SUBSCRIPTION = 4;
	public static final int WS_AMS_RESET_PASSWORD = 5;

	public static final int WS_AGORA_GETTING_ACCOUNT = 6;
	public static final int WS_AGORA_CREATING_ACCOUNT = 7;
	public static final int WS_AGORA_UPDATING_MEMBER = 8;
	public static final int WS_AGORA_GETTING_MEMBERS = 9;

	/**  Steps in the login sequence **/
	public static final int WS_AMS_LOGIN = 10;
	public static final int WS_AMS_CREATING_ACCOUNT_EMAIL = 11;
	public static final int WS_AMS_CREATING_ACCOUNT_PASSWORD = 12;
	public static final int WS_AMS_CREATING_ACCOUNT_DATE = 13;
	public static final int WS_AMS_CREATING_ACCOUNT_IN_TOS = 14;
	public static final int WS_AMS_NEW_ACCOUNT_WARNING = 15;
	public static final int WS_AGORA_EnterDisplayName = 16;
	public static final int WS_AMS_CREATING_ACCOUNT_CREDENTIALS = 17;

	/**
	 * Current step in the flow. Starts at WS_INVALID and is rewritten by each method that opens a
	 * dialog or starts a request.
	 */
	int WS_State;


	/**
	 * The most recently built dialog, replaced each time a step opens a new one. The three helpers
	 * below do nothing while it is null.
	 */
	private WBNetViewController_DialogBase currentDialog;
	
	public boolean hasCurrentDialog() {
		if( currentDialog != null )
			return currentDialog.isDialogShowing();
		
		return false;				
	}
	
	public void showCurrentDialog( ) {
		if( currentDialog != null )
			currentDialog.ShowDialog();
	}
	
	public void hideCurrentDialog( ) {
		if( currentDialog != null )
			currentDialog.HideDialog();
	}
	
	/**
	 * The context must be an Activity that also implements WBNetlistener, or the casts below throw
	 * ClassCastException. Both managers get this controller as their delegate, which is how their
	 * results come back to the completion methods.
	 */
	public WBNetController( Context context) {
		// Initialize
		realm = "WBID";
		title = "Pinball";
		uniqueId = "YOUR_UNIQUE_ID";
		platformId = "YOUR_PLATFORM_ID";
		blowfishKey = "YOUR_BLOWFISH_KEY";
		profileName = "";
		WS_State = WS_INVALID;
		age = 0;
		newAccount = false;
		autoLoginFlag = false;
		OptInNewsletter = true;
		mainContext =  context;
		currentDialog = null;
		mainActivity = (Activity) mainContext;
		mListener = (WBNetlistener) mainActivity;
		mWsdlManager = new WsdlManager();
		mWsdlManager.initWithDelegate( this);
		mAgoraHydraManager = new AgoraHydraManager();
		mAgoraHydraManager.initWithDelegate(this);
		Me = this;
		// OK on any of this controller's messages tells the engine the WB ID screens are done.
		MessageDialog.mNetController = this;
	}

	// /////AMS////////////////////////////////////////////////////////////////////////////////////////////////////////

	public boolean autoLogin(final String sEmail, final String sPassword) {
		// Clears the previous session first, so loggedIn stays false until a new account response
		// arrives.
		logout();
		this.WS_State = WS_AMS_AUTHENTICATING_ACCOUNT;
		this.email = sEmail;
		this.password = sPassword;
		autoLoginFlag = true;

		// The request is posted to the UI thread and the method returns true at once. The outcome
		// arrives later through authenticationComplete.
		mainActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				mWsdlManager.amsAuthenticate(realm, title, uniqueId, sEmail,sPassword);
			}
		});

		return true;
	}

	// ///////// Login //////////////////////////////////////////////////

	public void createSpinnerUI() {
	}

	public void removeSpinnerUI() {
	}

	private boolean bIsGDPREnabled = false;
	/**
	 * If the host reports no network, no login dialog is opened and the login-failed message is
	 * shown instead.
	 */
	public boolean spawnLoginDialog(final String sEmail) {
		this.WS_State = WS_AMS_AUTHENTICATING_ACCOUNT;
		autoLoginFlag = false;
		this.email = sEmail;

		if (isNetworkAvailable(mainContext))
		{
			mainActivity.runOnUiThread(new Runnable() {
				@Override
				public void run() 
				{
					Log.e("DEB", "In_UI__Thread___WBNetController__WBNetViewController_Login__");
					
					currentDialog = WBNetViewController_Login.GetDialogObject();
					currentDialog.init(Me, mainContext, sEmail);
				} 
			});
		}
		else 
		{
			MessageDialog.mNetController = this;
			mainActivity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					MessageDialog.showMessage(mainContext,com.obtelin.wbnet.R.string.logInFailed);
				} 
			});
		}
		return true;
	}

	/**
	 * Reopens the login dialog with the stored email cleared.
	 */
	public void onCancelClickedReturnLogin() {
		this.email = "";
		spawnLoginDialog(this.email);
	};

	//cancel login
	public void onCancelClickedWithView(){
		this.WS_State = WS_NONE;
	}
	
	/**
	 * Reply to amsAuthenticate. On failure the status is closed and login-failed is shown. On
	 * success the ticket is kept and used at once for the subscription request.
	 */
	public void authenticationComplete (boolean success,String AuthenticationTicket)
	{
		if (!success)
		{
			Log.e("______Logging_____Failed______", "______Logging_____Failed______");
			StatusDialog.closeDialog();
			mainActivity.runOnUiThread(new Runnable() 
			{
				@Override
				public void run() {
					MessageDialog.showMessage(mainContext,com.obtelin.wbnet.R.string.logInFailed);
				} 
			});			
		}
		else
		{
			this.authenticationTicket = AuthenticationTicket;
			mWsdlManager.amsGetSubscriptionInformation(realm, title,uniqueId, email,AuthenticationTicket);											
		}
		
	}

	public void getSubscriptionInformationComplete (boolean success,String sRealm,String sTitle, String sWBid)
	{
		// The failure branch runs only when success is false and all three strings are empty. For
		// example, success false with sWBid "x" goes to the else branch: wbId becomes "x" and
		// setOptInComplete(false) still asks Agora for the account. All three strings must be
		// non-null here.
		if (!success && sRealm.equals("") && sTitle.equals("") && sWBid.equals("") )
		{
			Log.e("______Logging_____Failed______", "______Logging_____Failed______SubscriptionInformationComplete");
			StatusDialog.closeDialog();
			mainActivity.runOnUiThread(new Runnable() 
			{
				@Override
				public void run() {
					MessageDialog.showMessage(mainContext,com.obtelin.wbnet.R.string.logInFailed);
				} 
			});

		}
		else
		{
			wbId = sWBid;

			// The opt-in request replaces the direct call below only right after account creation.
			// Its reply is expected through setOptInComplete.
			if (success && this.newAccount) {
				this.newAccount = false;
				mWsdlManager.amsSetOptIn(realm, title, uniqueId, email, authenticationTicket, OptInNewsletter);
			}
			else{
				setOptInComplete(success);
			}
		}

	}
	/**
	 * Ignores success: either way the flow moves on to the Agora account lookup, whose reply
	 * arrives in getAccountComplete.
	 */
	public void setOptInComplete (boolean success){
		mAgoraHydraManager.getAccountForWBID(wbId, platformId, blowfishKey);
	}

	/**
	 * Returns false and sends nothing unless loggedIn holds. The member list arrives later through
	 * hydraGetMembersComplete.
	 */
	public boolean hydraGetMembers(ArrayList<String> accountTypes) {
		boolean result = false;

		if (this.loggedIn()) {
			mAgoraHydraManager.hydraGetMembers(accountTypes, wbId, agoraGUID,platformId, blowfishKey);
			result = true;
		}

		return result;
	}

	public void hydraGetMembersComplete(boolean success, String members) {
		mListener.WbhydraGetMembersComplete(success, members);
	}

	/**
	 * Same gate as hydraGetMembers. The reply arrives through hydraUpdateMemberHashTableComplete.
	 */
	public boolean hydraUpdateMemberHashTable(String memberName,
			HashMap<String, Object> hashTable) {
		boolean result = false;

		if (this.loggedIn()) {
			mAgoraHydraManager.hydraUpdateMemberHashTable(memberName, wbId,	agoraGUID, platformId, blowfishKey, hashTable);
			result = true;
		}

		return result;
	}

	public void hydraUpdateMemberHashTableComplete(boolean success) {
		mListener.WbhydraUpdateMembersComplete(success);
	}

	/**
	 * Needs a non-empty wbId, a non-empty agoraGUID and a non-empty profileName. For example,
	 * right after logout wbId is "" and agoraGUID is null, so the result is false.
	 */
	public boolean loggedIn() {
		return wbId != null && agoraGUID != null && !wbId.isEmpty()
				&& agoraGUID.length() != 0 && !profileName.equals("");
	}

	/**
	 * Leaves wbId as "" and agoraGUID as null. Either value fails loggedIn.
	 */
	public void logout() {
		wbId = "";
		agoraGUID = null;
		profileName = "";
	}

	public void onAcceptClickedWithViewemail(String email,
			String password) {
		// Any state other than these three cases does nothing. The email check sends an empty
		// password, while login and creation send the typed one.
		switch (WS_State) {
		case WS_AMS_AUTHENTICATING_EMAIL:
			StatusDialog.showStatusMessage(mainContext, R.string.popupTitle_checkingEmailAddress);
			this.email = email;
			this.password = password;
			mWsdlManager.amsAuthenticate(realm, title, uniqueId, email, "");
			break;
		case WS_AMS_AUTHENTICATING_ACCOUNT:
			StatusDialog.showStatusMessage(mainContext, R.string.popupTitle_loggingIn);
			this.email = email;
			this.password = password;
			mWsdlManager.amsAuthenticate(realm, title, uniqueId, email, password);
			break;
		case WS_AMS_CREATING_ACCOUNT:
			StatusDialog.showStatusMessage(mainContext, R.string.popupTitle_creatingAccount);
			this.email = email;
			this.password = password;
			// Twelve "wbnet" values fill the remaining account fields after the email and
			// password.
			mWsdlManager.amsCreateAccount(realm, title, uniqueId, email, password,
					"wbnet", "wbnet", "wbnet", "wbnet", "wbnet", "wbnet",
					"wbnet", "wbnet", "wbnet", "wbnet","wbnet","wbnet");
			break;
		}
	}

	/**
	 * An empty id returns false and sends nothing, though autoLoginFlag is already set to true.
	 * WS_State changes only if the manager accepts the lookup.
	 */
	public boolean autoLoginWithWBID(final String sWBID) {
		boolean result = true;
		this.autoLoginFlag = true;

		if (sWBID.length() > 0) {
			logout();
			this.wbId = sWBID;
			mainActivity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if (mAgoraHydraManager.getAccountForWBID(sWBID,platformId, blowfishKey)) {
						WS_State = WS_AGORA_GETTING_ACCOUNT;
					}
				}
			});

		} else
			result = false;

		return result;
	}

	/**
	 * When no account is found, a new Agora account is created for wbId. Its reply arrives in the
	 * Object overload of createAccountComplete.
	 */
	public void getAccountComplete(boolean success, Object userAccountInfo) {
		if (!success) {
			mAgoraHydraManager.createAccountForWBID(wbId, platformId,blowfishKey);
		} else {
			HandleAccountResponse(userAccountInfo);
		}
	}

	/**
	 * After AMS account creation, marks the account as new so the subscription step sends the
	 * opt-in, then signs in with the stored credentials. A failure closes the status and shows
	 * that the log in failed.
	 */
	public void createAccountComplete(boolean success) {
		if (success) {
			this.newAccount = true;
			mWsdlManager.amsAuthenticate(realm, title, uniqueId, email,password);
		} else {
			StatusDialog.closeDialog();
			mainActivity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					MessageDialog.showMessage(mainContext,com.obtelin.wbnet.R.string.logInFailed);
				}
			});
		}
	}

	/**
	 * Reply to the Agora account creation. On failure the session is cleared on the UI thread
	 * before the message is shown.
	 */
	public void createAccountComplete(boolean success, Object userAccountInfo) {
		if (!success) {
			Log.d("devagora", "createAccount failed ");
			StatusDialog.closeDialog();
			mainActivity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					logout();
					MessageDialog.showMessage(mainContext,com.obtelin.wbnet.R.string.logInFailed);
				}
			});
		} else {
			HandleAccountResponse(userAccountInfo);
		}
	}

	public void NativeDialogClosed() {
		mListener.OnNativeDialogClosed();
	}

	/**
	 * Reply to the display-name update sent by onContinueClickedWithDisplayName. On failure
	 * profileName is cleared: with a network the name dialog opens again, without one the session
	 * is cleared.
	 */
	public void updateNameComplete(boolean success, String Name) {
		StatusDialog.closeDialog();
		if (!success) {
			this.profileName = "";
			if (!isNetworkAvailable(mainActivity)) {
				mainActivity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						logout();
						MessageDialog.showMessage(mainContext,com.obtelin.wbnet.R.string.logInFailed);
					}
				});
			} else {
				EnterDisplayNameDialog();
			}
		}
		else
		{
			mListener.WbLoginCompelete() ;
		}
	}

	/**
	 * Calls the host's public no-argument JavaCallback_SetGDPRParametrs by reflection. If that
	 * method is missing or throws, only a stack trace is printed.
	 */
	public static void SetGDPRParametrsTest(Context context) 
	{
		Class<?> cls = context.getClass();
		
		try {
			Method method = cls.getMethod("JavaCallback_SetGDPRParametrs");
			method.invoke(context);
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (InvocationTargetException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Returns false when the host has no public JavaCallback_IsGDPREnabled or when calling it
	 * throws. Otherwise it returns the host's answer.
	 */
	public static boolean IsGDPRAvailable(Context context) 
	{
		boolean result = false;
		
		Class<?> cls = context.getClass();
		
		try {
			Method method = cls.getMethod("JavaCallback_IsGDPREnabled");
			result = (Boolean) method.invoke(context);
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (InvocationTargetException e) {
			e.printStackTrace();
		}
		
		return result;
	}
	
	/**
	 * Only stored and read through the getters and setters near the end of the class.
	 */
	private boolean isAgreeToShareEmailCheckBox;
	private boolean isAgreeToRecieveEmailCheckBox;
	/**
	 * Example: "G1,;Ann" gives agoraGUID "G1" and profileName "Ann". "G1" alone, or "G1,;" where
	 * split drops the trailing empty part, leaves profileName unchanged.
	 */
	public void HandleAccountResponse(Object userAccountInfo) {
		//Response is of the format 'agoraGUID,;profileName'. 'agoraGuid' will be empty in case operation returns no GUID
		String response = (String) userAccountInfo;
		String[] parts = response.split(",;");

		this.agoraGUID = parts[0];
		if (parts.length > 1)
			this.profileName = parts[1];
		// Agora server returned empty string as profile name and a valid GUID
		if (this.profileName.equals("") && !this.agoraGUID.equals("")) {
			if (!autoLoginFlag) {
				StatusDialog.closeDialog();
				EnterDisplayNameDialog();
			} else {
				logout();
				StatusDialog.closeDialog();
			}
		} else {
			// A name is accepted only if it has none of the listed characters and every character
			// is in the range 0x20 to 0x7F. For example, "Ann_1" passes, while "A|b" and "é" fail.
			if (profileName.indexOf("\"") == -1 && profileName.indexOf("\\") == -1
					&& profileName.indexOf("~") == -1
					&& profileName.indexOf("`") == -1
					&& profileName.indexOf("|") == -1
					&& profileName.indexOf("{") == -1
					&& profileName.indexOf("}") == -1
					&& profileName.indexOf("=") == -1
					&& profileName.indexOf("^") == -1
					&& profileName.indexOf("[") == -1
					&& profileName.indexOf("]") == -1
					&& profileName.matches("[\\x20-\\x7F]*")) {
				mListener.WbLoginCompelete() ;
				StatusDialog.closeDialog();

			} else// invalid character in name
			{
				// Reopens the name dialog with false, so it opens as for an invalid name.
				if (!autoLoginFlag) {
					StatusDialog.closeDialog();
					EnterDisplayNameDialog(false);
				} else {
					logout();
					StatusDialog.closeDialog();
				}
			}
		}
	}

	public void EnterDisplayNameDialog() {
		EnterDisplayNameDialog(true);
	}
	
	/**
	 * The flag goes to the dialog factory. The no-argument form passes true.
	 */
	public void EnterDisplayNameDialog(final boolean IsValidName) {
		this.WS_State = WS_AGORA_EnterDisplayName;
		mainActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				currentDialog = WBNetViewController_EnterDisplayName.GetEnterDisplayNameObject(IsValidName);
				currentDialog.init(Me, mainContext);
			}
		});
	}

	public void onContinueClickedWithDisplayName(String displayName) {
		// The update carries a single "name" entry holding the chosen name.
		HashMap<String, Object> hashTable = new HashMap<String, Object>();
		Log.d("devagora", "DisplayName: " + displayName);
		StatusDialog.showStatusMessage(mainContext, R.string.popupTitle_checkingDisplayName);
		hashTable.put("name", displayName);
		// Set before the server confirms the update, and before the request goes out: the answer
		// comes on another thread and may come at once. updateNameComplete clears it again on
		// failure.
		this.profileName = displayName;
		mAgoraHydraManager.hydraUpdateMember(wbId, agoraGUID, platformId,	blowfishKey, hashTable);
	}

	/**
	 * Returns true without waiting. The reply arrives in resetPasswordComplete.
	 */
	public boolean resetPassword(String email) {
		this.WS_State = WS_AMS_RESET_PASSWORD;
		this.email = email;
		mWsdlManager.amsResetPassword(realm, title, uniqueId, email);
		return true;
	}

	public void resetPasswordComplete(boolean status) {
		// The login dialog shows again under the status: its Next signs in.
		this.WS_State = WS_AMS_AUTHENTICATING_ACCOUNT;
		StatusDialog.closeDialog();
	}

// Applicaton Level///////////////////////////////////////////////////////////////////////////

	@SuppressWarnings( "rawtypes" )

	public static boolean isNetworkAvailable(Context context)
	{
		// Stays false when the host lacks a public JavaCallback_IsNetConnected or the call throws,
		// so callers then act as if there were no network.
		boolean result = false;
		
		Class cls = context.getClass();

		try {
			Method method;
			method = cls.getMethod("JavaCallback_IsNetConnected");
			result = (Boolean) method.invoke(context);
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (InvocationTargetException e) {
			e.printStackTrace();
		}
		
		return result;
	}

	/**
	 * A stored email sends the user to the new-account warning first. An empty or null email goes
	 * straight to the email-entry dialog.
	 */
	public boolean RegisterAccount()
	{
		if (this.email != null && !this.email.equals("")) 
		{
			// Account with selected Email Found
			NewAccountWarning();
		} 
		else 
		{
			CreateAccountEmail();
		}
		return true;
	}

	public boolean NewAccountWarning()
	{
		// Copied before posting, so the dialog gets the email as it was when this method was
		// called.
		final String sEmail = this.email;

		this.WS_State = WS_AMS_NEW_ACCOUNT_WARNING;
        mainActivity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
                    currentDialog = WBNetViewController_CreateAccountWorning.GetDialogObject();
                    currentDialog.init(Me, mainContext,sEmail);
                }
            });

        return true;
    }

	public boolean CreateAccountEmail() {

        // This state makes the next onAcceptClickedWithViewemail run the email check instead of a
        // login.
        this.WS_State = WS_AMS_AUTHENTICATING_EMAIL;
        MessageDialog.mNetController = this;

        mainActivity.runOnUiThread (new Runnable() {
			@Override
			public void run() {
                currentDialog = WBNetViewController_CreateAccountEmail.GetDialogObject();
                currentDialog.init(Me, mainContext);
            }
        });
        return true;
    }

	public boolean CreateAccountPassword() {

        String sEmail = this.email;

        this.WS_State = WS_AMS_CREATING_ACCOUNT_PASSWORD;

        mainActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
                currentDialog = WBNetViewController_CreateAccountPassword.GetDialogObject();
                currentDialog.init(Me, mainContext);
            }
        });
        return true;
    }

	public boolean CreateAccountDate() {

        this.WS_State = WS_AMS_CREATING_ACCOUNT_DATE;

        mainActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
                currentDialog = WBNetViewController_CreateAccountDate.GetDialogObject();
                currentDialog.init(Me, mainContext);
            }
        });
        return true;
    }

	
	public boolean CreateAccountTOS() {
		WS_State = WS_AMS_CREATING_ACCOUNT_IN_TOS;
		// Checked on the calling thread and kept in a field that the Runnable reads to choose
		// between the GDPR dialog and the TOS dialog.
		bIsGDPREnabled = IsGDPRAvailable( mainContext );
		
		mainActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
			if( bIsGDPREnabled )
			{
				currentDialog = WBNetViewController_CreateAccountGDPR.GetDialogObject();
			}
			else
			{
				currentDialog = WBNetViewController_CreateAccountTOS.GetDialogObject();
			}
			
			currentDialog.init(Me, mainContext);
			}
		});
		return true;
	}
	
	
	
	public boolean CreateAccountConfirmCredentials() {
        this.WS_State = WS_AMS_CREATING_ACCOUNT_CREDENTIALS;

        mainActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
                currentDialog = WBNetViewController_CreateAccountConfirmCredentials.GetDialogObject();
                currentDialog.init(Me, mainContext);
            }
        });
        return true;
    }

	/**
	 * status and sEmail are not read; the outcome comes from emailAuthentication_State. The
	 * success constant means the email is taken and a message is shown. The fail constant means it
	 * is free, so creation continues to the terms dialog. Any other value shows login-failed.
	 */
	public void emailAuthenticationComplete ( boolean status,String sEmail )
	{
		this.WS_State = WS_NONE;
		if ( emailAuthentication_State == emailAuthenticationSucess )
		{
			StatusDialog.closeDialog();
			mainActivity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					MessageDialog.showMessage(mainContext,com.obtelin.wbnet.R.string.popupMessage_emailAlreadyInUse);
				}
			});
			
			this.emailAuthentication_State = -1;
		}
		else if (  emailAuthentication_State == emailAuthenticationFail )
		{
			StatusDialog.closeDialog();
			CreateAccountTOS();
			this.emailAuthentication_State = -1;
		}
		else{
			StatusDialog.closeDialog();
			
			mainActivity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					MessageDialog.showMessage(mainContext, com.obtelin.wbnet.R.string.logInFailed);
				}
			});
			this.emailAuthentication_State = -1;
			
		}
	}
	
	/**
	 * Reuses the accept handler with the email and password stored by the earlier steps. The state
	 * must be set first so that the creation branch runs.
	 */
	public void CreateAccount() {
		this.WS_State = WS_AMS_CREATING_ACCOUNT;
		onAcceptClickedWithViewemail(email,password);
		
	}

	/**
	 * The dialog gets the given login controller as its delegate, not this controller.
	 */
	public boolean ResetPassword(final WBNetViewController_Login delegateController, final String email)
	{
		mainActivity.runOnUiThread (new Runnable() {
			@Override
			public void run() {
				currentDialog = WBNetViewController_ResetPassword.GetResetPasswordDialogObject();
				currentDialog.init(delegateController, mainContext, email);
			}
		});
		return true;
	}
	
	public void onResetPasswordClickedWithView(String email) 
	{
		// The status is shown before the request, and resetPasswordComplete closes it.
		StatusDialog.showStatusMessage(mainContext,R.string.popupTitle_sendingPasswordRequestEmail);
		resetPassword(email);
	}

	public void SetGDPRParametrs()
	{
		SetGDPRParametrsTest( mainContext );
	}

	public boolean getAgreeToShareEmailCheckBox()
	{
		return isAgreeToShareEmailCheckBox;
	}

	public boolean getAgreeToRecieveEmailCheckBox()
	{
		return isAgreeToRecieveEmailCheckBox;
	}

	public void setAgreeToShareEmailCheckBox(boolean isAgreeToShareEmailCheckBox )
	{
		this.isAgreeToShareEmailCheckBox = isAgreeToShareEmailCheckBox;
	}

	public void setAgreeToRecieveEmailCheckBox(boolean isAgreeToRecieveEmailCheckBox )
	{
		this.isAgreeToRecieveEmailCheckBox = isAgreeToRecieveEmailCheckBox;
	}
	
	public String GetEncryptDictionary( HashMap<String, String> dict )
	{
		// Uses blowfishKey as it is now, so setWBBlowfishKey must be called before this to take
		// effect.
		return Blowfish.encodeValue(dict, blowfishKey);
	}
	
	// ***********************************
	// ****** setters for wb settings ****
	// ***********************************
	
	public void setWBTitle(String title)
	{
		// These setters replace the values the constructor set. Requests read the fields when they
		// are sent, so a change affects only later requests.
		this.title = title;
	}
	public void setWBRealm(String realm)
	{
		this.realm = realm;
	}
	public void setWBPlatformId(String Id)
	{
		this.platformId = Id;
	}
	public void setWBBlowfishKey(String key)
	{
		this.blowfishKey = key;
	}
}
