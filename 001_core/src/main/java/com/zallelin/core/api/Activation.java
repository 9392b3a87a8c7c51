/*
 * Lists the input and timing kinds an ability can respond to.
 */
package com.zallelin.core.api;

public enum Activation {
    PUNCH,
    SHIFT_PUNCH,
    SHIFT_TAP,
    SHIFT_HOLD,
    SHIFT_RELEASE,
    TICK
}
