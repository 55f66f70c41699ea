/*
 * Service of the JPush common-service type, adding no behavior of its own.
 */
package com.rennetro.pay.merchant;

import cn.jpush.android.service.JCommonService;

public class PushService extends JCommonService {
}
