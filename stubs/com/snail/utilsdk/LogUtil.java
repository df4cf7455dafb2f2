// Stand-in for the maker's utility SDK logger under the name LogUtil: the same logger as LogUtils.
package com.snail.utilsdk;

public class LogUtil extends LogUtils {
}
