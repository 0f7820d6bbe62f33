// Stand-in for Google Play services: thrown when the Play services app needs an update or repair.
// Declared so callers can catch it; the stand-ins here never throw it.
package com.google.android.gms.common;

public class GooglePlayServicesRepairableException extends Exception {
}
