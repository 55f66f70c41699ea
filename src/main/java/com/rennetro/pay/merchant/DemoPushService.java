/*
 * Subclasses the push SDK's PushService without adding any behaviour.
 */
package com.rennetro.pay.merchant;

public class DemoPushService extends com.igexin.sdk.PushService {
	
}
