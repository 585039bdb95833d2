// Stand-in for the VK SDK's API error (VKError) under its obfuscated name com.vk.sdk.a.c_2.
package com.vk.sdk.a;

public class c_2 {
    public final int errorCode;
    public final String errorMessage;

    public c_2(int errorCode, String errorMessage) {
        this.errorCode = errorCode;
        this.errorMessage = errorMessage;
    }

    @Override
    public String toString() {
        return "VKError " + errorCode + ": " + errorMessage;
    }
}
