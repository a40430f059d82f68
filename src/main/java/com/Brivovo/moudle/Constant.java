/*
 * Holds one public, non-final static int that starts at -1 and any code may change.
 */
package com.Brivovo.moudle;

public class Constant {
    public static int DEVICE_FIRM=-1;
}
