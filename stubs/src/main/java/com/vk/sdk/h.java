// Stand-in for the VK SDK's callback (VKCallback) under its obfuscated name com.vk.sdk.h.
package com.vk.sdk;

import com.vk.sdk.a.c_2;

public interface h<RESULT> {
    void onResult(RESULT res);

    void onError(c_2 error);
}
