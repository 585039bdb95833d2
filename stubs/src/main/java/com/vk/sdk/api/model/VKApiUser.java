// Stand-in for the VK SDK's VKApiUser, with the obfuscated field names the code reads.
package com.vk.sdk.api.model;

public class VKApiUser {
    /** id */
    public int c;
    /** photo_100 */
    public String k;
}
