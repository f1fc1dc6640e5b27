/*
 * Stand-in for the store's licence-checking library: a policy that keeps nothing, since no
 * licence response ever arrives.
 */
package com.google.android.vending.licensing;

import android.content.Context;

public class ServerManagedPolicy implements Policy {

    public ServerManagedPolicy(Context context, Obfuscator obfuscator) {
    }
}
