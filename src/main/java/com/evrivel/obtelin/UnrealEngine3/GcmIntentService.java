/*
 * Inherits all behaviour unchanged from the Swrve SDK's GCM intent service and declares nothing.
 */
package com.evrivel.obtelin.UnrealEngine3;

import com.swrve.sdk.gcm.SwrveGcmIntentService;

public class GcmIntentService extends SwrveGcmIntentService {}
