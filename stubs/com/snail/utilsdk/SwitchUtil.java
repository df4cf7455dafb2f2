// Stand-in for the maker's utility SDK switch store (com.snail.utilsdk.SwitchUtil): debug switches,
// off unless the JVM/system property of the same name is "true" (e.g. -Dtestmode=true, -DisLog=true).
package com.snail.utilsdk;

public final class SwitchUtil {
    private SwitchUtil() {
    }

    public static boolean isEnabled(String name) {
        return Boolean.getBoolean(name);
    }
}
