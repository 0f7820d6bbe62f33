// Stand-in for the Amazon home widget's HeroWidgetActivityStarterIntent: the activity a widget entry
// starts and the data it hands over.
package com.amazon.device.home;

public class HeroWidgetActivityStarterIntent {
    private final String activityClassName;
    private final String data;

    public HeroWidgetActivityStarterIntent(String activityClassName, String data) {
        this.activityClassName = activityClassName;
        this.data = data;
    }

    public String getActivityClassName() {
        return activityClassName;
    }

    public String getData() {
        return data;
    }
}
