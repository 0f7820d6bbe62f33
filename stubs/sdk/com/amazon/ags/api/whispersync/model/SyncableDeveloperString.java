// Stand-in for Amazon GameCircle's Whispersync SyncableDeveloperString: a local value and the last
// value seen from the cloud, in conflict while the two differ and the conflict is not resolved.
package com.amazon.ags.api.whispersync.model;

import java.util.Objects;

public class SyncableDeveloperString {
    private String value;
    private String cloudValue;
    private boolean conflict;

    public synchronized String getValue() {
        return value;
    }

    public synchronized void setValue(String value) {
        this.value = value;
    }

    public synchronized boolean inConflict() {
        return conflict;
    }

    public synchronized String getCloudValue() {
        return cloudValue;
    }

    public synchronized void markAsResolved() {
        conflict = false;
    }

    /** Called by WhispersyncClient.newCloudData. */
    public synchronized void receiveCloudValue(String cloudValue) {
        this.cloudValue = cloudValue;
        conflict = !Objects.equals(value, cloudValue);
    }
}
