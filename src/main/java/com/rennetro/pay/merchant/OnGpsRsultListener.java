/*
 * Callback interface whose single method receives a result passed as a String.
 */
package com.rennetro.pay.merchant;

public interface OnGpsRsultListener {
	void onRsult(String point);
}
