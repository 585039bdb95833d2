// Stand-in for the VK SDK's API method groups (VKApi) under its obfuscated name com.vk.sdk.a.a_2:
// a() friends, c() users, d() wall; a(params) is the group's "get", b(params) its "repost".
package com.vk.sdk.a;

public class a_2 {
    private final String group;

    private a_2(String group) {
        this.group = group;
    }

    public static a_2 a() {
        return new a_2("friends");
    }

    public static a_2 c() {
        return new a_2("users");
    }

    public static a_2 d() {
        return new a_2("wall");
    }

    public j a(d params) {
        return new j(group + ".get", params);
    }

    public j b(d params) {
        return new j(group + ".repost", params);
    }
}
