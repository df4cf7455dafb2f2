// Stand-in for the maker's utility SDK logger under the name DebugLog: the same logger as LogUtils.
package com.snail.utilsdk;

public class DebugLog extends LogUtils {
}
