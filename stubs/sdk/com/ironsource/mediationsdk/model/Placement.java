// Stand-in for the IronSource mediation SDK: a rewarded-video placement and the reward it gives.
package com.ironsource.mediationsdk.model;

public class Placement {
    private final String name;
    private final String rewardName;
    private final int rewardAmount;

    public Placement(String name, String rewardName, int rewardAmount) {
        this.name = name;
        this.rewardName = rewardName;
        this.rewardAmount = rewardAmount;
    }

    public String getPlacementName() { return name; }
    public int getRewardAmount() { return rewardAmount; }

    @Override
    public String toString() {
        return name + " (" + rewardAmount + " " + rewardName + ")";
    }
}
