// Stand-in for IronSource's Placement.
package com.ironsource.mediationsdk.model;

public class Placement {
    private final int id;
    private final String name;
    private final String rewardName;
    private final int rewardAmount;

    public Placement(int id, String name, String rewardName, int rewardAmount) {
        this.id = id;
        this.name = name;
        this.rewardName = rewardName;
        this.rewardAmount = rewardAmount;
    }

    /**
     * Only the name has a getter; the SDK's Placement also exposes the reward name and amount.
     */
    public String getPlacementName() { return name; }

    @Override
    public String toString() { return "placement " + id + " '" + name + "': " + rewardAmount + " " + rewardName; }
}
