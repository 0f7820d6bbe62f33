// Stand-in for Amazon GameCircle's Whispersync GameDataMap: the in-memory game data, one developer
// string per key, created on first use.
package com.amazon.ags.api.whispersync;

import com.amazon.ags.api.whispersync.model.SyncableDeveloperString;

import java.util.HashMap;
import java.util.Map;

public class GameDataMap {
    private final Map<String, SyncableDeveloperString> strings = new HashMap<String, SyncableDeveloperString>();

    public synchronized SyncableDeveloperString getDeveloperString(String key) {
        SyncableDeveloperString s = strings.get(key);
        if (s == null) {
            s = new SyncableDeveloperString();
            strings.put(key, s);
        }
        return s;
    }
}
