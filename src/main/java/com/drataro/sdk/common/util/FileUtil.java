package com.drataro.sdk.common.util;

/**
 * Declares no members.
 */
public class FileUtil {
}
