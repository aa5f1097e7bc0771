// Stand-in for the OPPO push command message, under the obfuscated name the code uses: b() command, c() content, d() response code.
package com.coloros.mcssdk.e;

public class b {
    private final int command;
    private final String content;
    private final int responseCode;

    public b(int command, String content, int responseCode) {
        this.command = command;
        this.content = content;
        this.responseCode = responseCode;
    }

    public int b() {
        return command;
    }

    public String c() {
        return content;
    }

    public int d() {
        return responseCode;
    }
}
