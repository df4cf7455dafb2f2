// Stand-in for the maker's utility SDK logger under the name SdkLog: the same logger as LogUtils.
package com.snail.utilsdk;

public class SdkLog extends LogUtils {
}
