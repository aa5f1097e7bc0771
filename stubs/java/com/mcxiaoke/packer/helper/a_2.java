// Stand-in for the packer-ng channel reader (obfuscated name as the code uses it): no channel block is written here, so there is no channel.
package com.mcxiaoke.packer.helper;

import android.content.Context;

public class a_2 {
    /** getChannel */
    public static String a(Context context) {
        return null;
    }
}
