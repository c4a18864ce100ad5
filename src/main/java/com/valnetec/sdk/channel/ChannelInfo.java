package com.valnetec.sdk.channel;

import android.app.Activity;
import android.content.Context;

import com.valnetec.sdkmodel.common.ManifestReader;

/**
 * Channel settings of the game, read from the manifest meta-data by init. Missing values are "".
 */
public class ChannelInfo {

	/**
	 * The sub-channel in use; SdkContext writes the one it was initialised with.
	 */
	public static String subChannel = "";
	private static String channel = "";
	private static String thirdPartyId = "";
	private static String automaticTag = "";
	private static String tag = "";
	private static String additional = "";

	public static void init(Activity activity) {
		channel = getMetaDataValue(activity, "cocos_channel_id");
		subChannel = getMetaDataValue(activity, "cocos_sub_channel");
		thirdPartyId = getMetaDataValue(activity, "cocos_three_id");
		automaticTag = getMetaDataValue(activity, "cocos_automatic");
		tag = getMetaDataValue(activity, "cocos_tag");
		additional = getMetaDataValue(activity, "cocos_additional");
	}

	public static String getMetaDataValue(Context context, String key) {
		return ManifestReader.getInstance(context).getMetaData(key);
	}

	public static String getChannel() {
		return channel;
	}

	public static String getSubChannel() {
		return subChannel;
	}

	/**
	 * Account id given by the Cocos Play runtime; "" outside it.
	 */
	public static String getThirdPartyId() {
		return thirdPartyId;
	}

	/**
	 * "YES" lets a cached launch under Cocos Play log in without a tap.
	 */
	public static String getAutomaticTag() {
		return automaticTag;
	}

	/**
	 * Extra channel data sent with the payment requests.
	 */
	public static String getAdditional() {
		return additional;
	}

	public static String getTAG() {
		return tag;
	}
}
