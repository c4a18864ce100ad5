/*
 * Static helpers for the pay screens: they read app, channel and user identifiers from SdkContext
 * and save the last successful pay method through PayCacheStore. They also map pay type strings to
 * display names, denomination indexes and icon resource names, and fill the {0} and {1}
 * placeholders in widget text. The helpers keep no state of their own. The mapping methods match
 * exact strings and fall back to a default for anything unknown.
 */
package com.valnetec.sdk.pay.callback;

import android.content.Context;
import android.widget.Button;
import android.widget.TextView;

import com.valnetec.sdk.login.SdkContext;
import com.valnetec.sdk.pay.model.PayChannel;
import com.valnetec.sdkmodel.cache.PayCacheStore;

import org.json.JSONException;
import org.json.JSONObject;

public class PayUtils {
	/**
	 * 获取appid
	 * @return
	 */
	public static String getAppid() {
		return SdkContext.getInstance().getAppId();
	}

	/**
	 * 获取渠道号
	 * @return
	 */
	public static String getChannelid() {
		return SdkContext.getInstance().getChannelId();
	}

	/**
	 * 获取当前时间戳
	 * @return
	 */
	public static String getTime() {
		// Milliseconds since the epoch, turned into a decimal string by concatenation.
		return "" + System.currentTimeMillis();
	}
	
	/**
	 * 获取当前UID
	 * @return
	 */
	public static String getUid() {
		// Returns an empty string, not null, when nobody is logged in.
		if (SdkContext.getInstance().getLoginedUser() == null) {
			return "";
		}
		return SdkContext.getInstance().getLoginedUser().getUid();
	}
	
	/**
	 * 获取当前商户号（appid + channelid）
	 * @return
	 */
	public static String getMerchantId() {
		// Example: app id "100" and channel id "7" give "100_7".
		return getAppid() + "_" + getChannelid();
	}
	
	/**
	 * 保存最近成功支付的记录
	 * @param context
	 * @param pay_type
	 * @param pay_name
	 */
	public static void savePayCache(Context context, String pay_type, String pay_name) {
		// If a put fails, the exception is printed and the record is still saved with whatever
		// keys went in.
		JSONObject record = new JSONObject();
		try {
			record.put("pay_type", pay_type);
			record.put("pay_name", pay_name);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		PayCacheStore.getInstance(context).saveCacheUserPayOne(record);
	}
	
	/**
	 * 根据pay_type，将支付类型转化为简单的支付方式名字
	 * @param pay_type
	 * @return
	 */
	public static String type2name(String pay_type) {
		// pay_type must not be null, since equals is called on it. Unknown types and coco_coin
		// both map to an empty string, and the four phone card types share one name.
		if (pay_type.equals("alipay_mobile")) {
			return "支付宝";
		} else if (pay_type.equals("union_pay_mobile")) {
			return "银行卡";
		} else if (pay_type.equals("wx_wap")) {
			return "微信";
		} else if (pay_type.equals("coco_coin")) {
			return "";
		} else if (pay_type.equals("easyown_card")
				|| pay_type.equals("tele_card")
				|| pay_type.equals("unicom_card")
				|| pay_type.equals("smscard")) {
			return "话费卡";
		} else if (pay_type.equals("jiuyou_card")) {
			return "久游卡";
		} else if (pay_type.equals("junnet_card")) {
			return "骏网卡";
		} else if (pay_type.equals("netease_card")) {
			return "网易卡";
		} else if (pay_type.equals("perfect_card")) {
			return "完美卡";
		} else if (pay_type.equals("qq_card")) {
			return "Q币卡";
		} else if (pay_type.equals("snda_card")) {
			return "盛大卡";
		} else if (pay_type.equals("sohu_card")) {
			return "搜狐卡";
		} else if (pay_type.equals("tianhong_card")) {
			return "天宏一卡通";
		} else if (pay_type.equals("tianxia_card")) {
			return "天下一卡通";
		} else if (pay_type.equals("zhengtu_card")) {
			return "征途卡";
		} else if (pay_type.equals("zongyou_card")) {
			return "纵游一卡通";
		} else {
			return "";
		}
	}
	
	/**
	 * 面额类型转换
	 * @param type
	 * @return
	 */
	public static int selectDenoIndex(String type) {
		// Example: "sohu_card" gives 5 and qq_card gives 0. Any type not listed, including game
		// cards such as snda_card, gives 7.
		int index = 0;
		if (type.equals("qq_card")) {
			index = 0;
		} else if (type.equals("zhengtu_card")) {
			index = 1;
		} else if (type.equals("perfect_card")) {
			index = 2;
		} else if (type.equals("netease_card")) {
			index = 3;
		} else if (type.equals("jiuyou_card")) {
			index = 4;
		} else if (type.equals("sohu_card")) {
			index = 5;
		} else if (type.equals("smscard")) {
			index = 6;
		} else {
			index = 7;
		}
		return index;
	}
	
	/**
	 * 获取不同支付方式对应的图标
	 * @param channel
	 * @return
	 */
	public static String getIcon(PayChannel channel) {
		// Enum constants are compared by identity; any channel not listed, or null, gets an empty
		// string rather than a resource name.
		if (channel == PayChannel.COCO_ALI) {
			// 支付宝支付
			return ("cc_pay_ali4");
		} else if (channel == PayChannel.COCO_UNION) {
			// 银行卡支付
			return ("cc_pay_union4");
		} else if (channel == PayChannel.COCO_COIN) {
			// 游币支付
			return ("cc_pay_coin4");
		} else if (channel == PayChannel.COCO_GAME_CARD) {
			//游戏点卡支付
			return ("cc_pay_game4");
		} else if (channel == PayChannel.COCO_SMS_CARD) {
			//话费卡支付
			return ("cc_pay_sms4");
		} else if (channel == PayChannel.COCO_WX_WAP) {
			//微信支付
			return ("cc_pay_weichat4");
		}
		return "";
	}
	
	/**
	 * 设置Button类的文本替换
	 * @param button
	 * @param replaceAttr
	 */
	public static void setButtonReplace(Button button, String replaceAttr) {
		// Every occurrence of {0} is replaced; any other placeholder is left alone.
		String text = button.getText().toString().replace("{0}", replaceAttr);
		button.setText(text);
	}
	
	/**
	 * 设置TextView类的文本替换
	 * @param textView
	 * @param replaceAttr0
	 * @param replaceAttr1
	 */
	public static void setTextReplace(TextView textView, String replaceAttr0, String replaceAttr1) {
		// Example: text "{0} of {1}" with "10" and "20" becomes "10 of 20". With replaceAttr1
		// null, {1} stays as written, which is how CocoCoinPage calls it.
		String text = textView.getText().toString();
		if (text != null)
			text = text.replace("{0}", replaceAttr0);
		if (replaceAttr1 != null)
			text = text.replace("{1}", replaceAttr1);
		textView.setText(text);
	}
}
