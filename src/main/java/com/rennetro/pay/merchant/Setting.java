/*
 * Constant switches; static final booleans are inlined into the code that reads them.
 */
package com.rennetro.pay.merchant;

public class Setting {
    public final static boolean isOPen = true;
    public final static boolean isDebug = true;
}
