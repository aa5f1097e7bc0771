// Stand-in for the Shanyan one-key login SDK's the one-key login result listener, under the obfuscated name the code uses.
package com.chuanglan.shanyan_sdk.f;

public interface f_2 {
    void a(int code, String result);
}
