/*
 * Logging entry point: log ignores its tag and message and writes nothing.
 */
package com.taldelia.waagent;

public class MyLogClass {

    public static void log(String sTag, String string) {
    }

}
