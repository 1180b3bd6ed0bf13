/*
 * Declares an empty final class with no members.
 */
package com.ixraren.qudian.data.utils;

public final class LogUtils {

}
