// Stand-in for the VK SDK's VKApi: friends(), users() and wall() stand for its method groups (VKApiFriends,
// VKApiUsers, VKApiWall); get(params) is a group's "get", repost(params) its "repost".
package com.vk.sdk.api;

public class VKApi {
    private final String group;

    private VKApi(String group) {
        this.group = group;
    }

    public static VKApi friends() {
        return new VKApi("friends");
    }

    public static VKApi users() {
        return new VKApi("users");
    }

    public static VKApi wall() {
        return new VKApi("wall");
    }

    public VKRequest get(VKParameters params) {
        return new VKRequest(group + ".get", params);
    }

    public VKRequest repost(VKParameters params) {
        return new VKRequest(group + ".repost", params);
    }
}
