/*
 * Declares an empty public class in the database utility package, with no fields or methods.
 */
package com.Brivovo.db.utils;

public class OfflineDownLoadDataUtils {
}
