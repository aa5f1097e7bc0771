// Stand-in for the Shanyan one-key login SDK's auth-page UI config and its builder (b_3), under the obfuscated names the code uses; with no auth page here, the settings are taken and not kept.
package com.chuanglan.shanyan_sdk.g;

import android.graphics.drawable.Drawable;
import android.view.View;

public class b_2 {

    public static class b_3 {
        public b_3 a(String first, String second) { return this; }
        public b_3 f(int value) { return this; }
        public b_3 b(String text) { return this; }
        public b_3 i(int value) { return this; }
        public b_3 g(int value) { return this; }
        public b_3 h(int value) { return this; }
        public b_3 e(boolean value) { return this; }
        public b_3 a(Drawable drawable) { return this; }
        public b_3 d(boolean value) { return this; }
        public b_3 a(float value) { return this; }
        public b_3 c(boolean value) { return this; }
        public b_3 i(boolean value) { return this; }
        public b_3 a(boolean value) { return this; }
        public b_3 m(int value) { return this; }
        public b_3 l(int value) { return this; }
        public b_3 n(int value) { return this; }
        public b_3 j(int value) { return this; }
        public b_3 k(int value) { return this; }
        public b_3 f(boolean value) { return this; }
        public b_3 a(String text) { return this; }
        public b_3 c(int value) { return this; }
        public b_3 b(Drawable drawable) { return this; }
        public b_3 d(int value) { return this; }
        public b_3 a(int value) { return this; }
        public b_3 b(int value) { return this; }
        public b_3 e(int value) { return this; }
        public b_3 b(String first, String second) { return this; }
        public b_3 c(String first, String second) { return this; }
        public b_3 a(int first, int second) { return this; }
        public b_3 a(String t1, String t2, String t3, String t4, String t5) { return this; }
        public b_3 o(int value) { return this; }
        public b_3 g(boolean value) { return this; }
        public b_3 q(int value) { return this; }
        public b_3 p(int value) { return this; }
        public b_3 h(boolean value) { return this; }
        public b_3 b(boolean value) { return this; }
        public b_3 r(int value) { return this; }
        public b_3 a(View view, boolean b1, boolean b2, View.OnClickListener listener) { return this; }
        public b_3 a(View view) { return this; }
        /** build */
        public b_2 a() {
            return new b_2();
        }
    }
}
