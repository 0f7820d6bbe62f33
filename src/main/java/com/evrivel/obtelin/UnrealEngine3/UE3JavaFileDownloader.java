/*
 * Configures the expansion-file DownloaderService that this app runs. It supplies the licensing
 * public key, the salt array and the alarm receiver class that the base service asks for, and
 * counts each instance in UE3JavaApp.
 */
package com.evrivel.obtelin.UnrealEngine3;

import com.google.android.vending.expansion.downloader.impl.DownloaderService;

public class UE3JavaFileDownloader extends DownloaderService  
{	
	// -------------------------------------------------------
	// MAKE SURE YOU EDIT THIS VALUE!
	public static final String BASE64_PUBLIC_KEY = "MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEA3S0aO4eY1G7a9y+9LOYWX1WD27MDZdtJ2o2CnHvtcBDlJdEOLUOqOf8Ww8haJilc5D+0UBtR5ormW5beLYWDvEbH3RCR/XG/SmL6598CvDSfYgrFFCtoUkDDiL0hyZTOhStaOW8jTl86jvhoPbY8JnbQJTVBaMzIlMya/6WZlPSiuVcFNWQTSutzjSjEfbXRLjFz+rV35izUnnaJQlYc2yxDFKXbeN4dQw9R9gtZlzy1o/xmXQULaMsuXBpC2KfQKgOQ/WFYcJjyEzHL78tk2YWaWd5QzHS8DIMaTj+8Q03gT0KwFByu+jKexhixAZQK9ClvuNIrwmUnKBwnr3ByDwIDAQAB";
	
	// used by the preference obfuscator
	public static final byte[] SALT = new byte[] { /* SALT DATA */
		1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15, 16, 17, 18, 19, 20
	}; 
	// -------------------------------------------------------
	

	public UE3JavaFileDownloader() 
	{
		// count this downloader instance in the app
		UE3JavaApp.IncrementDownloadsCounter();
	}

    @Override
    public String getPublicKey() {
        if (BASE64_PUBLIC_KEY == null) {
            throw new Error("invalid public key");
        }
        return BASE64_PUBLIC_KEY;
    }

    /**
     * Returns the shared static array itself, not a copy.
     */
    @Override
    public byte[] getSALT() {
        return SALT;
    }

    /**
     * Using class.getName() keeps this string in step if UE3JavaDownloaderAlarmReceiver is renamed
     * or moved.
     */
    @Override
    public String getAlarmReceiverClassName() {
        return UE3JavaDownloaderAlarmReceiver.class.getName();
    }	
}
