// Stand-in for the Shanyan one-key login SDK's the phone-number pre-fetch listener, under the obfuscated name the code uses.
package com.chuanglan.shanyan_sdk.f;

public interface c_2 {
    void a(int code, String result);
}
