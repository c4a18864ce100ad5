/*
 * Lookup tables: seven status codes with their messages held in two parallel arrays, and eight
 * groups of selectable amounts.
 */
package com.valnetec.sdk.pay.model;

public class PayConstants {

	/* 与 statusMessages 按下标一一对应 */
	public static final String[] statusCodes = {
			"0000",
			"0004",
			"0005",
			"0006",
			"0007",
			"0008",
			"0009",
	};

	/**
	 * To find a message, locate the code's index in statusCodes and read the same index here, so a
	 * new code needs an entry at the same position in both arrays.
	 */
	public static final String[] statusMessages = {
			"获取支付列表成功",
			"APPID错误",
			"CHANNELID错误",
			"USER错误",
			"APPID不存在",
			"CHANNELID不存在",
			"支付列表为空",
	};

	/* 各组可选金额 */
	public static final int[][] amountOptions = {
			{5, 10, 15, 20, 30, 50, 60, 100, 200},
			{5, 10, 15, 18, 20, 25, 30, 50, 60, 68, 100, 120, 180, 208, 250, 300, 468, 500},
			{15, 30, 50, 100},
			{10, 15, 20, 30, 50},
			{5, 10, 30, 50},
			{5, 10, 15, 30, 40, 100},
			{10, 20, 30, 50, 100, 200, 300, 500, 1000},
			{10, 30, 50, 100, 200, 500},
	};
}
