/*
 * Builds, encodes and sends the payment requests: payment list, order creation, coin payment,
 * WeChat result query and order-success report. It also verifies an RSA signature over the last
 * random string. Every request except succOrder serializes its fields to text, Base64-encodes it,
 * swaps byte pairs with ckEncode and puts the result under a data key, and the matching callback
 * classes decide whether to reverse this on the reply. The static randomString holds the rndstr
 * from the latest getPayList, makePayment or queryWXPayResult call. rsaSignatureVerification
 * checks against it, so any request made in between replaces the value being checked.
 */
package com.valnetec.sdk.pay.net;

import android.content.Context;
import android.text.TextUtils;
import android.util.Base64;

import com.valnetec.sdk.channel.ChannelInfo;
import com.valnetec.sdk.pay.callback.PayUtils;
import com.valnetec.sdk.pay.model.PayChannel;
import com.valnetec.sdk.pay.model.PayOrder;
import com.valnetec.sdk.pay.model.PaymentMethod;
import com.valnetec.sdk.text.Logger;
import com.valnetec.sdk.text.SdkUtils;
import com.valnetec.sdk.ui.widget.LoadingDialog;
import com.valnetec.sdkmodel.callback.CocoCoinListener;
import com.valnetec.sdkmodel.net.PayHttpClient;
import com.valnetec.sdkmodel.net.HttpRequest;
import com.valnetec.sdkmodel.util.Base64Codec;
import com.valnetec.sdkmodel.util.DigestUtil;
import com.valnetec.sdkmodel.common.StatisticsHelper;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.security.InvalidKeyException;
import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.Signature;
import java.security.SignatureException;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.X509EncodedKeySpec;

import org.json.JSONException;
import org.json.JSONObject;

public class PayNetwork {

    private static final String TAG = "CCPayModel";

    /**
     * Written by generateRandomString and read by rsaSignatureVerification.
     */
    public static String randomString = "";

    /**
     * Produces twelve decimal digits, each Math.random()*10 truncated to 0–9, for example
     * "503918274660". As a side effect it stores the result in randomString before returning it.
     */
    private static String generateRandomString() {
        int[] i = new int[12];
        StringBuffer buffer = new StringBuffer();
        for (int a = 0; a < i.length; a++) {
            i[a] = (int) (Math.random() * 10);
            buffer.append(i[a]);
        }
        randomString = buffer.toString();
        return randomString;
    }

    /**
     * Percent-encodes with UTF-8; if that charset is unsupported, the input is returned unchanged
     * instead of failing the request.
     */
    private static String urlEncode(String str) {
        String s = null;
        try {
            s = URLEncoder.encode(str, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            s = str;
        }
        return s;
    }

    /**
     * Adds each of the three channel fields only when ChannelInfo returns a non-empty value, so
     * absent ones are left out rather than sent empty; payCoco adds the same keys by hand.
     */
    private static void appendChannelInfo(JSONObject o) {
        try {
            if (!TextUtils.isEmpty(ChannelInfo.getSubChannel())) {
                o.put("67", ChannelInfo.getSubChannel());
            }
            if (!TextUtils.isEmpty(ChannelInfo.getAdditional())) {
                o.put("68", ChannelInfo.getAdditional());
            }
            if (!TextUtils.isEmpty(ChannelInfo.getTAG())) {
                o.put("69", ChannelInfo.getTAG());
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    // 日志中去掉卡号、卡密和加密数据
    private static String withoutSecrets(JSONObject source) {
        try {
            // Works on a copy parsed from the text, so the caller's object, which is still sent,
            // keeps the removed fields; if parsing fails, the log line gets an empty string.
            JSONObject copy = new JSONObject(source.toString());
            copy.remove("cardnum");
            copy.remove("cardpass");
            copy.remove("data");
            return copy.toString();
        } catch (JSONException e) {
            return "";
        }
    }

    /**
     * 双字节交换编码：相邻两个字节互换，末尾几个字节保持不变
     */
    public static String ckEncode(String str) {
        byte[] res = str.getBytes();
        // The unswapped tail is four bytes for even lengths and three for odd ones. For example,
        // with 10 bytes a=5 and i runs 0, 2, 4, so pairs (0,1), (2,3) and (4,5) swap and bytes 6–9
        // stay: "ABCDEFGHIJ" becomes "BADCFEGHIJ". Inputs shorter than five bytes come back
        // unchanged.
        int a = res.length % 2 == 0 ? 5 : 4;
        // Which pairs are swapped depends only on the length, so running ckEncode on its own
        // output restores the input; the response callbacks use this to undo it.
        for (int i = 0; i < res.length - a; i += 2) {
            byte b = res[i];
            res[i] = res[i + 1];
            res[i + 1] = b;
        }
        return new String(res);
    }

    /**
     * 获取支付列表
     */
    public static void getPayList(CocoCoinListener onResult, Context mContext) {
        // The dialog stays up until PayListCallback dismisses it when the response arrives.
        LoadingDialog.loading("加载支付方式...");
        // Starts from the statistics object for this context and adds request fields to it. A
        // JSONException stops further fields, but the request is still sent with those already
        // added.
        JSONObject jsonObject = StatisticsHelper.Statistical(mContext);
        try {
            jsonObject.put("5", "1.2.6a");
            jsonObject.put("app_id", urlEncode(PayUtils.getAppid()));
            jsonObject.put("channel_id", urlEncode(PayUtils.getChannelid()));
            // Replaces randomString, so a later signature check uses this request's value.
            jsonObject.put("rndstr", generateRandomString());
            jsonObject.put("user_id", urlEncode(PayUtils.getUid()));
            appendChannelInfo(jsonObject);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        String fmt = jsonObject.toString();
        String imgurl = "http://pay.ucenter.appget.cn/p/gp";
        // The payload goes out as Base64 of the JSON text with byte pairs swapped, and
        // PayListCallback undoes both steps in reverse order.
        String encodeBase64 = Base64Codec.encode(fmt.getBytes());
        String content = ckEncode(encodeBase64);
        JSONObject jsonObject1 = new JSONObject();

        try {
            jsonObject1.put("data", content);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        PayHttpClient.sendNetworkRequest(new HttpRequest(imgurl, jsonObject1), new PayListCallback(onResult));
    }

    /**
     * 支付信息
     */
    public static void makePayment(PayOrder order, PaymentMethod method, String cardno, String password, final CocoCoinListener onResult) {

        LoadingDialog.loading("获取订单中");

        // The outer envelope carries the version and encrypt flags in plain form, and later the
        // encoded inner payload under data.
        JSONObject envelope = new JSONObject();

        try {
            envelope.put("v", "4");
            envelope.put("encrypt", "1");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        JSONObject jsonObject = new JSONObject();

        try {
            jsonObject.put("v", "4");
            jsonObject.put("method", urlEncode("billing.makePayment"));
            jsonObject.put("includeReceipt", "1");
            jsonObject.put("product_id", urlEncode(""));
            jsonObject.put("merchant_id", urlEncode(PayUtils.getMerchantId()));
            jsonObject.put("user_id", urlEncode(PayUtils.getUid()));
            jsonObject.put("subject", urlEncode(order.subject));
            jsonObject.put("body", urlEncode(order.body));
            jsonObject.put("total_fee", urlEncode(order.totalFee));
            jsonObject.put("expand_info_01", urlEncode(order.expandInfo));
            jsonObject.put("expand_info_02", urlEncode(""));
            jsonObject.put("expand_info_03", urlEncode(""));
            jsonObject.put("expand_info_04", urlEncode(""));
            // Replaces randomString, as in getPayList.
            jsonObject.put("rndstr", generateRandomString());
            // Both card channels send the fixed type prepaid_card and put the method's paymentType
            // in cardtype, together with the card number, password and the order's cardAmount.
            // Every other channel sends paymentType directly as payment_type.
            if (method.channel == PayChannel.COCO_SMS_CARD || method.channel == PayChannel.COCO_GAME_CARD) {
                jsonObject.put("payment_type", urlEncode("prepaid_card"));
                jsonObject.put("cardtype", urlEncode(method.paymentType));
                jsonObject.put("cardnum", urlEncode(cardno));
                jsonObject.put("cardpass", urlEncode(password));
                jsonObject.put("cardAmt", urlEncode(order.cardAmount));
            } else {
                jsonObject.put("payment_type", urlEncode(method.paymentType));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // The inner payload is logged without cardnum and cardpass, and the envelope after it
        // without data, so neither log line carries the card fields or their encoded form.
        Logger.d(TAG + withoutSecrets(jsonObject));
        String encodeBase64 = Base64Codec.encode(jsonObject.toString().getBytes());
        String content = ckEncode(encodeBase64);
        try {
            envelope.put("data", content);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Logger.i(TAG + withoutSecrets(envelope));
        // MakePaymentCallback dismisses the loading dialog and decodes the reply before handing
        // JSON text to onResult.
        PayHttpClient.sendNetworkRequest(
                new HttpRequest("https://pay.app.punchbox.org/billing/services/?method=billing.makePayment", envelope),
                new MakePaymentCallback(onResult));
    }

    /**
     * 币支付
     */
    public static void payCoco(String price, String product_id, final CocoCoinListener onResult) {

        LoadingDialog.loading("支付中...");

        // These keys name the fields of the hand-built JSON text, and arr fixes the order in which
        // they are later written out as key=value pairs.
        String KT4 = "4";
        String KT5 = "5";
        String KT6 = "6";
        String KT7 = "7";
        String KT9 = "9";
        String KT24 = "24";
        String KT26 = "26";
        String KT28 = "28";
        String KT29 = "29";
        String KT30 = "30";
        String KT31 = "31";
        String KT32 = "32";
        String time = "time";
        String KT47 = "47";
        String KT48 = "48";
        String KT49 = "49";
        String KT50 = "50";
        String KT52 = "52";
        String KT99 = "99";
        String KT67 = "67";
        String KT68 = "68";
        String KT69 = "69";
        String[] arr = new String[]{KT4, KT5, KT6, KT7, KT9, KT24, KT26, KT28, KT29, KT30, KT31, KT32, time, KT47, KT48, KT49, KT50, KT52, KT99, KT67, KT68, KT69};
        // Each step appends one quoted key:value pair and a trailing comma. The product id, app
        // id, channel id and user id are URL-encoded, while price and the time value are inserted
        // as given.
        String str1 = "{" + "\"" + KT4 + "\"" + ":" + "\"" + "xxxxx" + "\"" + ",";
        String str2 = str1 + "\"" + KT5 + "\"" + ":" + "\"" + "1.2.6a" + "\"" + ",";
        String str3 = str2 + "\"" + KT6 + "\"" + ":" + "\"" + "0" + "\"" + ",";
        String str4 = str3 + "\"" + KT7 + "\"" + ":" + "\"" + urlEncode(PayUtils.getAppid()) + "\"" + ",";
        String str5 = str4 + "\"" + KT9 + "\"" + ":" + "\"" + urlEncode(PayUtils.getChannelid()) + "\"" + ",";
        String str6 = str5 + "\"" + KT24 + "\"" + ":" + "\"" + urlEncode(product_id) + "\"" + ",";
        String str7 = str6 + "\"" + KT26 + "\"" + ":" + "\"" + "xxxxx" + "\"" + ",";
        String str8 = str7 + "\"" + KT28 + "\"" + ":" + "\"" + urlEncode(PayUtils.getUid()) + "\"" + ",";
        String str9 = str8 + "\"" + KT29 + "\"" + ":" + "\"" + price + "\"" + ",";
        String str10 = str9 + "\"" + KT30 + "\"" + ":" + "\"" + "1" + "\"" + ",";
        String str11 = str10 + "\"" + KT31 + "\"" + ":" + "\"" + "1" + "\"" + ",";
        String str12 = str11 + "\"" + KT32 + "\"" + ":" + "\"" + "1" + "\"" + ",";
        String str13 = str12 + "\"" + time + "\"" + ":" + "\"" + PayUtils.getTime() + "\"" + ",";
        String str14 = str13 + "\"" + KT47 + "\"" + ":" + "\"" + "xxxxx" + "\"" + ",";
        String str15 = str14 + "\"" + KT48 + "\"" + ":" + "\"" + "xxxxx" + "\"" + ",";
        String str16 = str15 + "\"" + KT49 + "\"" + ":" + "\"" + "xxxxx" + "\"" + ",";
        String str17 = str16 + "\"" + KT50 + "\"" + ":" + "\"" + "xxxxx" + "\"" + ",";
        String str18 = str17 + "\"" + KT52 + "\"" + ":" + "\"" + "xxxxx" + "\"" + ",";
        //加入渠道号
        String str19 = str18;
        // Channel fields are added only when non-empty, mirroring appendChannelInfo.
        if (!TextUtils.isEmpty(ChannelInfo.getSubChannel())) {
            str19 = str18 + "\"" + KT67 + "\"" + ":" + "\"" + ChannelInfo.getSubChannel() + "\"" + ",";
        }
        String str20 = str19;
        if (!TextUtils.isEmpty(ChannelInfo.getAdditional())) {
            str20 = str19 + "\"" + KT68 + "\"" + ":" + "\"" + ChannelInfo.getAdditional() + "\"" + ",";
        }
        String str21 = str20;
        if (!TextUtils.isEmpty(ChannelInfo.getTAG())) {
            str21 = str20 + "\"" + KT69 + "\"" + ":" + "\"" + ChannelInfo.getTAG() + "\"" + ",";
        }

        // Drops the final comma and closes the object; for example, with no channel fields the
        // text ends with the pair for key 52 followed by the closing brace.
        String fmt = str21.substring(0, str21.length() - 1) + "}";

        // The digest is taken over this exact text before key 99 is added, so it covers every
        // other field in the order written above.
        String MD5 = DigestUtil.getMessageDigest(fmt.getBytes());
        JSONObject jsonObjectTemp = null;
        try {
            jsonObjectTemp = new JSONObject(fmt);
            jsonObjectTemp.put(KT99, MD5);
        } catch (JSONException e1) {
            e1.printStackTrace();
        }

        String jsonOrder = "";

        // Keys missing from the object, such as 67 to 69 when no channel value was set, make
        // getString throw. The exception is caught and that pair skipped, so the result holds only
        // present keys, in arr order, and ends with a trailing ampersand.
        for (int i = 0; i < arr.length; i++) {
            try {
                jsonOrder += arr[i] + "=" + jsonObjectTemp.getString(arr[i]) + "&";
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        String base64 = "";

        // Only a non-empty query string is Base64-encoded before the pair swap.
        if (!"".equals(jsonOrder)) {
            base64 = Base64Codec.encode(jsonOrder.getBytes());
        }

        String content = ckEncode(base64);
        // The request is sent with PayCallback, which passes the reply to onResult without
        // ckEncode or Base64 decoding.
        JSONObject jsonObject = new JSONObject();

        try {
            jsonObject.put("data", content);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        //payCoco
        PayHttpClient.sendNetworkRequest(new HttpRequest("http://pay.ucenter.appget.cn/p/r", jsonObject), new PayCallback(onResult));
    }

    //查询微信支付结果
    public static void queryWXPayResult(String orderId, final CocoCoinListener onResult) {
        // Follows the getPayList encoding but shows no loading dialog, which matches
        // WxResultCallback not dismissing one.
        JSONObject jsonObject = new JSONObject();

        try {
            jsonObject.put("5", "1.2.6a");
            jsonObject.put("app_id", urlEncode(PayUtils.getAppid()));
            jsonObject.put("channel_id", urlEncode(PayUtils.getChannelid()));
            // Replaces randomString as well.
            jsonObject.put("rndstr", generateRandomString());
            jsonObject.put("user_id", urlEncode(PayUtils.getUid()));
            jsonObject.put("order_id", urlEncode(orderId));
            // rand_str is a separate 32-character value from SdkUtils, independent of rndstr and
            // of randomString.
            jsonObject.put("rand_str", urlEncode(SdkUtils.getRandomString(32)));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        String fmt = jsonObject.toString();
        String url = "http://pay.ucenter.appget.cn/p/gwxos";
        String encodeBase64 = Base64Codec.encode(fmt.getBytes());
        String content = ckEncode(encodeBase64);

        JSONObject envelope = new JSONObject();

        try {
            envelope.put("data", content);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // WxResultCallback hands the raw reply to onResult and cancels the WeChat payment when the
        // response code is non-zero.
        PayHttpClient.sendNetworkRequest(
                new HttpRequest(url, envelope),
                new WxResultCallback(onResult));
    }

    /**
     * Base64 text of an X.509-encoded RSA public key, decoded again on each verification.
     */
    private final static String PUBLIC_KEY =
            "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQCwVbVVQzYeXINWtFoZg+to1W6feKZnGMcFqAKjtsZwTLuKmL+d2DgDRTI1mGCS9/gTqXCOj0VY7Q9GGVPIvCY12Jcx4xWmNrWOLydhkSIxBMqMU9ZG+bmloaeppk4znPQy8oxTOP0dl/psxPnDXmdzD/WpNxxSjD81i9If26Q4nQIDAQAB";

    //签名验证
    public static boolean rsaSignatureVerification(String signature) {

        // Accepts the signature only if it is Base64 text of a SHA1withRSA signature made with
        // this key over the bytes of randomString. For example, after a request sent rndstr
        // "503918274660", only a signature over those twelve characters passes.
        try {
            int flag = Base64.DEFAULT; // base64 flag
            X509EncodedKeySpec pubX509 = new X509EncodedKeySpec(
                    Base64.decode(PUBLIC_KEY, flag));

            KeyFactory factory = KeyFactory.getInstance("RSA");
            PublicKey key = factory.generatePublic(pubX509);
            Signature sig = Signature.getInstance("SHA1WithRSA");

            sig.initVerify(key);
            sig.update(randomString.getBytes());

            // verify returns false for a well-formed but wrong signature. The catches below also
            // return false for key, algorithm and signature errors, and for malformed Base64,
            // which Base64.decode reports as IllegalArgumentException.
            return sig.verify(Base64.decode(signature,
                    flag));
        } catch (InvalidKeyException e) {
            e.printStackTrace();
            return false;
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
            return false;
        } catch (InvalidKeySpecException e) {
            e.printStackTrace();
            return false;
        } catch (SignatureException e) {
            e.printStackTrace();
            return false;
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Encodes only the order id, Base64 then ckEncode, and sends it under order_id, with no data
     * envelope and no random string. SuccOrderCallback ignores the reply, so the caller gets no
     * result.
     */
    public static void succOrder(String orderid) {
        Logger.d(TAG + "post the succ order id");
        JSONObject jsonObject = new JSONObject();
        String content = Base64Codec.encode(orderid.getBytes());
        content = ckEncode(content);
        try {
            jsonObject.put("order_id", content);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        //succOrder
        PayHttpClient.sendNetworkRequest(new HttpRequest("http://pay.joy.punchbox.org/billing/submit-order-state", jsonObject), new SuccOrderCallback());

    }
}
