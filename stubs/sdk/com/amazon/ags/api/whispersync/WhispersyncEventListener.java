// Stand-in for Amazon GameCircle's WhispersyncEventListener: told about Whispersync events.
package com.amazon.ags.api.whispersync;

public interface WhispersyncEventListener {
    void onNewCloudData();

    void onDataUploadedToCloud();

    void onFirstSynchronize();

    void onThrottled();

    void onDiskWriteComplete();
}
