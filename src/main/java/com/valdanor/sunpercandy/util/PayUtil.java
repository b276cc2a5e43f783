/*
 * Starts an Egame payment for one item, reading the activity's PAY_CODE and PRO_RMB arrays at that
 * index. The SDK's answer comes back to the activity with the same index: success goes to
 * paySuccess, and both failure and cancel go to payFailed.
 */
package com.valdanor.sunpercandy.util;

import cn.egame.terminal.paysdk.EgamePay;
import cn.egame.terminal.paysdk.EgamePayListener;

import com.valdanor.sunpercandy.NewPopEM;

import java.util.HashMap;
import java.util.Map;

public class PayUtil {
	/** Pays item index through Egame, with its pay code and price (fen); the answer goes to the activity. */
	public static void showPayDialog(final NewPopEM activity, final int index) {
		Map<String, String> params = new HashMap<String, String>();
		params.put(EgamePay.PAY_PARAMS_KEY_TOOLS_ALIAS, activity.PAY_CODE[index]);
		params.put(EgamePay.PAY_PARAMS_KEY_TOOLS_PRICE, String.valueOf(activity.PRO_RMB[index]));
		EgamePay.pay(activity, params, new EgamePayListener() {
			@Override
			public void paySuccess(Map<String, String> params) {
				activity.paySuccess(index);
			}

			@Override
			public void payFailed(Map<String, String> params, int errorInt) {
				activity.payFailed(index);
			}

			@Override
			public void payCancel(Map<String, String> params) {
				activity.payFailed(index);
			}
		});
	}
}
