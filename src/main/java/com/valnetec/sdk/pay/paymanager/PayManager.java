/*
 * Drives one payment as a singleton. Pay stores the order, callback and context, validates them,
 * and asks the network for the pay list. PayListCallback then sets the balance and PayListManager
 * and calls startPay. startPay tries coin payment, then the last cached payment, then AliPay, and
 * finally the channel selection page. Later steps read the order, callback and chosen channel back
 * through the getters, so Pay must run before them.
 */
package com.valnetec.sdk.pay.paymanager;

import android.content.Context;
import android.os.Bundle;

import com.valnetec.sdk.api.SdkApi;
import com.valnetec.sdk.pay.CCPayCallback;
import com.valnetec.sdk.pay.channel.AliPay;
import com.valnetec.sdk.pay.callback.PayResultDispatcher;
import com.valnetec.sdk.pay.callback.PayUtils;
import com.valnetec.sdk.pay.model.PayChannel;
import com.valnetec.sdk.pay.model.PayConstants;
import com.valnetec.sdk.pay.model.PayOrder;
import com.valnetec.sdk.pay.model.PaymentMethod;
import com.valnetec.sdk.pay.net.PayNetwork;
import com.valnetec.sdk.text.Logger;
import com.valnetec.sdk.ui.CCActivity;
import com.valnetec.sdkmodel.cache.PayCacheStore;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 支付管理器类
 * */
public class PayManager
{
	public Context context = null;
	private PayOrder payInfo = null;
	
	private static PayManager instance = null;
	
	private CCPayCallback callback=null;
	private boolean payCache = false;
	private PaymentMethod cacheType = null;
	
	String cocoCoins = null;
	
	private String payTitle = null;
	
	public static PayManager getInstance()
	{
		synchronized(PayManager.class)
	    {
			if (instance == null)
			{
				instance = new PayManager();
			}
			return instance;
	    }
	}

	private PayManager()
	{	
	}	
	/**
	 * 充值咋样调用
	 * @param context
	 */
	public void Pay(Context context, String out_trade_no, String subject, String body, 
			String total_fee, CCPayCallback callback)
	{
		Logger.d("pay run on thread: "+Thread.currentThread().getName());
		this.callback = callback;
		this.context = context;
		// The order is stored before validation, so getPayInfo returns it even when this call
		// fails.
		payInfo = new PayOrder(total_fee, subject, body, out_trade_no);
		if(!checkParams(out_trade_no, subject, body, total_fee))
		{
			PayResultDispatcher.payCallbackFail("参数错误");
			return;
		}
		// A missing or empty user id ends the payment before the list is requested.
		if(PayUtils.getUid() == null || PayUtils.getUid().equals(""))
		{
			PayResultDispatcher.payCallbackFail("用户未登录");
			return;
		}
		loadPayList();
	}

	private void loadPayList()
	{		
		// PayListCallback calls startPay once the list has been checked and stored.
		PayNetwork.getPayList(new PayListCallback(this), context);
	}
	
	/**
	 * Must run after the pay list and balance are set, because every check reads them.
	 */
	final void startPay()
	{
		//coco币支付
		if(getCocoPay())
		{
			go("cc_pay_page_coco", null);
			return;
		}
		//上次支付
		if(tryCachedPay())
		{			
			Logger.d("CCPayManager优先上次支付");
			// A cached coin payment opens the coin page, and any other cached channel opens the
			// priority page. tryCachedPay has just set cacheType.
			if(cacheType.channel == PayChannel.COCO_COIN)
			{
				go("cc_pay_page_coco", null);
			}
			else
			{
				go("cc_pay_page_priority", null);
			}
		}
		//支付宝
		else if(hasAliPay())
		{
			// The order type is set before the AliPay request is built. PayAiCallback handles the
			// result, and the event name joins "SALI" with the order id.
			getInstance().getPayInfo().setType("alipay_mobile");
			new AliPay(getInstance().getContext()).ccAli_Pay(new PayAiCallback(this));
			SdkApi.onEvent("SALI" + getInstance().getPayInfo().orderId, null, false);
		}
		else
		{
			// 优先面板
			goSelectPayment();
		}
	}

	private boolean hasAliPay()
	{
		return false;
	}
	
	//尝试上次支付
	private boolean tryCachedPay()
	{
		// Returns true only when the cached type maps to a known channel, is covered by the coin
		// balance or is within the card limit, and appears in the current allType. In that case it
		// also sets cacheType and payCache.
		String type = null;//支付类型
		String typeName = null;
		JSONObject js = PayCacheStore.getInstance(context).readPayCache();
		if(js!=null)
		{	
			Logger.d("CCPayManager"+js.toString());
			PayChannel coco=null;
			try
			{
				type = js.getString("pay_type");
				typeName = js.getString("pay_name");
				coco = PayListManager.getInstance().type2coco(type);			
			}
			catch (JSONException e)
			{
				e.printStackTrace();
			}
			
			// If the cache fields cannot be read, coco stays null and type may be null, and a null
			// type falls through to the final false.
			if(coco==PayChannel.COCO_OTHER)
				return false;
			
			if(coco==PayChannel.COCO_COIN && !getCocoPay())
			{
				Logger.d("CCPayManager"+"get cache false 1");
				return false;
			}
			//cardlimit
			if(coco==PayChannel.COCO_SMS_CARD || coco==PayChannel.COCO_GAME_CARD)
			{
				// Card payments are capped by the last entry of that card type's amount options.
				// For example, with a last entry of 500 and an order of 600, the cache is skipped.
				int denos[] = PayConstants.amountOptions[PayUtils.selectDenoIndex(type)];
				int size = denos.length;
				//超过限额
				if(Integer.parseInt(payInfo.totalFee) > denos[size-1])
				{
					Logger.d("CCPayManager"+"get cache false 2");
					return false;
				}
			}
			//get type -- cocoType
			String []list = PayListManager.getInstance().getAllType();
			// SMS card types are stored in allType as "smscard", so a cached SMS card matches only
			// if it was cached under that name.
			if(type!=null)
				for(int i=0;i<list.length;i++)
				{
					if(list[i]!=null && list[i].equals(type))
					{
						cacheType = new PaymentMethod(type, typeName, coco);
						payCache = true;
						Logger.d("CCPayManager"+"get cache true");
						return true;
					}
				}	
		}
		Logger.d("CCPayManager"+"get cache false");
		return false;
	}
	/**
	 * 支付返回时调用,如果code出错调用这里进行回调并放回false
	 */
	final boolean checkCode(String code)
	{
		// statusCodes[0] is the only code accepted. Any other code is reported as a failure with
		// its message, so callers just return on false.
		if (code.equals(PayConstants.statusCodes[0]))
			return true;

		PayResultDispatcher.payCallbackFail(getStatusMessage(code));

		return false;
	}
	/**
	 *  验证支付参数
	 */
	private boolean checkParams(String out_trade_no, String subject, String body,
			String total_fee)
	{
		boolean res = true;
		
		// total_fee must be a whole number of at most 9 characters so Integer.parseInt can neither
		// fail nor overflow.
		if(total_fee == null || "".equals(total_fee) || "0".equals(total_fee))
			res =false;
		else if(subject == null)
			res = false;
		else if(body == null)
			res = false;
		else if(out_trade_no == null)
			res = false;
		else if(total_fee.length()>9 || !total_fee.matches("[+-]?[0-9]+"))
			res = false;
		
	    return res;
	}
	/**
	 * 获取状态码对应的提示信息
	 */
	private String getStatusMessage(String code)
	{
		// statusCodes and statusMessages are parallel arrays matched by index. An unknown code
		// gets the generic list error text.
		for (int i = 0; i < PayConstants.statusCodes.length; i++)
		{
			if (PayConstants.statusCodes[i].equals(code))
				return PayConstants.statusMessages[i];
		}
		return "支付列表错误";
	}
	
	public void go(String action,Bundle b)
	{
		CCActivity.to(action, b);
	}
	
	public void goPayFail(String msg)
	{
		Bundle b = new Bundle();
		b.putString("msg", msg);
		go("cc_pay_page_payfailed",b);
	}
	
	public void goSelectPayment()
	{
		// Counts channels, leaving out SMS cards above 1000 and game cards above 500, and more
		// than four picks the larger page. For example, six channels at 800 lose the game card,
		// and 5 > 4 opens selectpayment6; at 1200 both are left out and 4 opens selectpayment.
		ArrayList<PayChannel> channels = PayListManager.getInstance().getCocoType();
		int size = channels.size();
		int totalFee = Integer.parseInt(getInstance().getPayInfo().totalFee);
		for(int i=0; i<channels.size(); i++)
		{
			PayChannel channel = channels.get(i);
			if(channel == PayChannel.COCO_SMS_CARD)
			{
				if(totalFee > 1000)
					size--;
			}
			else if(channel == PayChannel.COCO_GAME_CARD)
			{
				if(totalFee > 500)
					size--;
			}
		}
		if(size > 4)
			go("cc_pay_page_selectpayment6", null);
		else
			go("cc_pay_page_selectpayment", null);
	}
	
	//----------------------------
	public PaymentMethod getCacheType()
	{
		return cacheType;
	}
	
	public CCPayCallback getCallBack()
	{
		return callback;
	}
	
	public String getCocoCoins()
	{
		return cocoCoins;
	}
	
	/**获取coco币自动支付*/
	public boolean getCocoPay()
	{
		// Coin payment needs a balance, a stored coin channel and a balance not below the order
		// fee. A balance of "150" with a fee of "100" gives true, and "80" gives false. payInfo
		// must already be set.
		if(cocoCoins == null || cocoCoins=="0")
			return false;
		int cocoCoins = Integer.parseInt(this.cocoCoins);
		int payMoney = Integer.parseInt(this.payInfo.totalFee);
		if(PayListManager.getInstance().getCoco() != null && cocoCoins >= payMoney)
			return true;
		else
			return false;
	}
	
	public Context getContext()
	{
		return context;
	}

	public PayOrder getPayInfo()
	{
		return payInfo;
	}

	public boolean isPayCache()
	{
		return payCache;
	}	
}
