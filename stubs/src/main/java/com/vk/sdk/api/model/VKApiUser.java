// Stand-in for the VK SDK's VKApiUser, with the fields the code reads.
package com.vk.sdk.api.model;

public class VKApiUser {
    public int id;
    public String photo_100;
}
