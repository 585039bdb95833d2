// Stand-in for IronSource's obfuscated error type: a() is the code, b() the message.
package com.ironsource.mediationsdk.d;

public class b_2 {
    private final int code;
    private final String message;

    public b_2(int code, String message) {
        this.code = code;
        this.message = message;
    }

    public int a() { return code; }

    public String b() { return message; }

    @Override
    public String toString() { return code + ": " + message; }
}
