/*
 * Two integer constants that distinguish a create mode from an open mode.
 */
package com.zendaro.reversetime;

public class SelectionMode {
    public static final int MODE_CREATE = 0;
    public static final int MODE_OPEN = 1;
}
