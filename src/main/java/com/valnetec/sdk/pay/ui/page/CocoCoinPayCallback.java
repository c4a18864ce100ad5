/*
 * Handles the server reply to a coin payment. Unlike card replies, success here is a top-level
 * status of 1, which reports cc_code "0". Any other status leads to the fail page, and unparsable
 * JSON or a missing status leads there with a data error message.
 */
package com.valnetec.sdk.pay.ui.page;

import com.valnetec.sdk.pay.callback.PayResultDispatcher;
import com.valnetec.sdk.pay.paymanager.PayManager;
import com.valnetec.sdk.text.Logger;
import com.valnetec.sdkmodel.callback.CocoCoinListener;

import org.json.JSONException;
import org.json.JSONObject;

class CocoCoinPayCallback implements CocoCoinListener{

	final CocoCoinPage page ;

	CocoCoinPayCallback(CocoCoinPage page) {
		this.page = page;
	}
	
	@Override
	public void onCallBack(String result) {
		try {
			Logger.d("CCPageCoco  " + result);
			JSONObject data = new JSONObject(result);
			boolean succ = (data.getInt("status") == 1);
			if (succ) {
				PayResultDispatcher.payCallbackSucc("0");
		    	Logger.d("CCPageCoco  " + 
		    			"coco_coin pay succ");
			}
			else {
		    	Logger.d("CCPageCoco  " + 
		    			"coco_coin pay fail");
		    	PayManager.getInstance().goPayFail("支付失败");
			}
		} catch (JSONException e) {
	    	Logger.d("CCPageCoco  " + 
	    			"coco_coin pay fail");
	    	PayManager.getInstance().goPayFail("数据错误");
		}
		

	}

}
