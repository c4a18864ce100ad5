/*
 * Holds, as a process-wide singleton, the payment channels parsed from the server's pay list.
 * makeAllList reads a JSON array of entries that carry type_ename and type_cname and maps each
 * type to a PayChannel through type2coco. Single channels are kept in fields and card types in
 * lists. getCocoType turns what was stored into the ordered channel list that PayManager uses to
 * choose a page. allType keeps the raw types by position so a cached payment can be matched
 * against them.
 */
package com.valnetec.sdk.pay.paymanager;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.valnetec.sdk.pay.model.PayChannel;
import com.valnetec.sdk.pay.model.PaymentMethod;
import com.valnetec.sdk.text.Logger;

/**
 * 用于缓存支付列表
 * */
public class PayListManager 
{
	//初始化状态
	public int status = 0;
	private static PayListManager instance = null;
	
	//缓存
	private String allList = null; /** 缓存的完整列表 */
	private ArrayList<PaymentMethod> gameCardList= new ArrayList<PaymentMethod>();/** 缓存的游戏卡 */
	private ArrayList<PaymentMethod> smsCardList = new ArrayList<PaymentMethod>();/** 缓存的短信卡 */	
	private PaymentMethod alipay = null;/** 缓存的支付宝 */
	private PaymentMethod union = null;/** 缓存的银联 */
	private PaymentMethod coco = null;/** 缓存的coco币 */
	private PaymentMethod weiChatPay = null;/** 缓存的微信 */
	private ArrayList<PayChannel> cocoType = new ArrayList<PayChannel>();;/** cocotype 列表 */
	/**
	 * Raw types indexed by their position in the pay list. SMS card types are stored as "smscard",
	 * and slots with no entry stay null.
	 */
	private String[] allType; /** type 列表 */
	
	private PayListManager(){}
	
	public static PayListManager getInstance() 
	{
		// Locks on the class so that concurrent first calls create only one instance.
		synchronized(PayListManager.class)
	    {
			if (instance == null) 
			{
				instance = new PayListManager();
			}
			return instance;
	    }
	}
	/**
	 * 销毁Manager
	 * */
	public void clean()
	{
		if(instance!=null)
		{
			// Only the static reference is dropped. The next getInstance call creates an empty
			// manager, while callers that kept the old reference still see its data.
			instance = null;
		}
	}
	
	public PaymentMethod getAlipay() 
	{
		return alipay;
	}

	public String getAllList() 
	{
		return allList;
	}
	
	public String[] getAllType() 
	{
		return allType;
	}

	public PaymentMethod getCoco() 
	{
		return coco;
	}

	/**优先coco支付 在有coco支付的情况下 只有余额大于item额才加入支付列表*/
	public ArrayList<PayChannel> getCocoType() 
	{
		// The same list object is cleared and refilled on every call, so an earlier result changes
		// on the next call. Coins come first, and only when getCocoPay finds that the balance
		// covers the order. An empty list means no channel was stored.
		cocoType.clear();
		if(coco != null && PayManager.getInstance().getCocoPay())
			cocoType.add(PayChannel.COCO_COIN);
		if(alipay != null)
			cocoType.add(PayChannel.COCO_ALI);
		if(weiChatPay != null)
			cocoType.add(PayChannel.COCO_WX_WAP);
		if(union != null)
			cocoType.add(PayChannel.COCO_UNION);
		if(!smsCardList.isEmpty())
			cocoType.add(PayChannel.COCO_SMS_CARD);
		if(!gameCardList.isEmpty())
			cocoType.add(PayChannel.COCO_GAME_CARD);
		return cocoType;
	}

	public ArrayList<PaymentMethod> getGameCardList() 
	{
		return gameCardList;
	}
	
	public ArrayList<PaymentMethod> getSmsCardList() 
	{
		return smsCardList;
	}

	public PaymentMethod getUnion() 
	{
		return union;
	}
	
	public PaymentMethod getWeiChatPay() 
	{
		return weiChatPay;
	}

	public void makeAllList(String allList) 
	{
		this.allList = allList;
		// A new array on each call keeps types from an earlier list out. The single-channel fields
		// are only overwritten by entries present in this list.
		allType = new String[25];
		//最新解析json
		JSONArray jscards = null;
		try 
		{
			jscards = new JSONArray(this.allList);
			Logger.d("CCPayListManager   " + jscards.toString());
		} 
		catch (JSONException e) 
		{
			e.printStackTrace();
		}
		if(gameCardList.size() > 0)
		{
			gameCardList.clear();
		}
		if(smsCardList.size() > 0)
		{
			smsCardList.clear();
		}
		for (int i = 0; i < jscards.length(); i++) 
		{
			try 
			{
				// An entry that fails to parse is logged and skipped, which leaves its allType
				// slot null, and the loop goes on to the next entry.
				JSONObject json = jscards.getJSONObject(i);
				String type = json.getString("type_ename");
				String type_name = json.getString("type_cname");
				PayChannel cocoType = type2coco(type);
				if(cocoType == PayChannel.COCO_SMS_CARD)
				{
					allType[i] = "smscard";
				}
				else 
					allType[i] = type;
				PaymentMethod spec = new PaymentMethod(type, type_name, cocoType);
				// A later entry for the same single channel replaces an earlier one. COCO_OTHER
				// entries are recorded only in allType.
				if (cocoType == PayChannel.COCO_ALI) 
				{
					alipay = spec;
				} 
				else if (cocoType == PayChannel.COCO_UNION) 
				{
					union = spec;
				} 
				else if (cocoType == PayChannel.COCO_COIN) 
				{
					coco = spec;
				} 
				else if (cocoType == PayChannel.COCO_SMS_CARD) 
				{
					smsCardList.add(spec);
				} 
				else if (cocoType == PayChannel.COCO_GAME_CARD) 
				{
					gameCardList.add(spec);
				}
				else if(cocoType == PayChannel.COCO_WX_WAP)
				{
					weiChatPay = spec;
				}
				Logger.d("CCPayListManager   " + type);
			} 
			catch (JSONException e) 
			{
				e.printStackTrace();
			}
		}
	}

	public PayChannel type2coco(String type) 
	{
		// Matching is exact and case-sensitive, so "ALIPAY_MOBILE" or any unlisted type yields
		// COCO_OTHER, which tryCachedPay treats as no usable cache.
		if (type.equals("alipay_mobile"))
			return PayChannel.COCO_ALI;
		if (type.equals("union_pay_mobile"))
			return PayChannel.COCO_UNION;
		if (type.equals("coco_coin"))
			return PayChannel.COCO_COIN;
		if (type.equals("easyown_card") || type.equals("tele_card")
				|| type.equals("unicom_card") || type.equals("smscard"))
			return PayChannel.COCO_SMS_CARD;
		if (type.equals("jiuyou_card") || type.equals("junnet_card")
				|| type.equals("netease_card") || type.equals("perfect_card")
				|| type.equals("qq_card") || type.equals("snda_card")
				|| type.equals("sohu_card") || type.equals("tianhong_card")
				|| type.equals("tianxia_card") || type.equals("zhengtu_card")
				|| type.equals("zongyou_card"))
			return PayChannel.COCO_GAME_CARD;
		if (type.equals("wx_wap"))
			return PayChannel.COCO_WX_WAP;
		return PayChannel.COCO_OTHER;
	}
}
