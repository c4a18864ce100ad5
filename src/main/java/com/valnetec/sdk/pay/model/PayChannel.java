package com.valnetec.sdk.pay.model;

public enum PayChannel {
	
	/**短信充值卡*/
	COCO_SMS_CARD,
	
	/**游戏点卡*/
	COCO_GAME_CARD,
	
	/**支付宝*/
	COCO_ALI,

	/**WAP微信*/
	COCO_WX_WAP,
	
	/**银联支付*/
	COCO_UNION,

	/**余额支付*/
	COCO_COIN,

	/**其他支付方式*/
	COCO_OTHER,
}
