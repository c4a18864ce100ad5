/*
 * Shows the remembered payment method and the order amount, and offers one-tap payment with that
 * method or a switch to the full payment list. init reads the shared order and the cached method
 * from PayManager, logs a view event for the channel, and fills in the amount, button label and
 * icon. onClick then starts that channel's payment or navigates onward. A static shieldClick flag
 * blocks repeat taps of the pay button, and closing the page finishes the activity and reports
 * cancellation.
 */
package com.valnetec.sdk.pay.ui.page;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.valnetec.sdk.api.SdkApi;
import com.valnetec.sdk.pay.callback.PayResultDispatcher;
import com.valnetec.sdk.pay.channel.AliPay;
import com.valnetec.sdk.pay.channel.UnionPay;
import com.valnetec.sdk.pay.channel.WeChatPay;
import com.valnetec.sdk.pay.callback.PayUtils;
import com.valnetec.sdk.pay.model.PayChannel;
import com.valnetec.sdk.pay.model.PayOrder;
import com.valnetec.sdk.pay.model.PaymentMethod;
import com.valnetec.sdk.pay.paymanager.PayManager;
import com.valnetec.sdk.text.Logger;
import com.valnetec.sdk.text.SdkUtils;
import com.valnetec.sdk.ui.BasePage;
import com.valnetec.sdk.ui.CCActivity;

/**ccPagePriority
 * 我们支持的默认支付方式的提示页
 */
public class PriorityPage extends BasePage {
	private final String tag="CCPagePriority  ";
	/**
	 * The instance is created on the first getInstance call and reused afterwards, so fields keep
	 * their values from the previous showing until init runs again.
	 */
	private static PriorityPage instance;
	
	/**
	 * The flag is static, so it outlives page instances. It is set to true by the pay button and
	 * cleared only through setShieldClick, which SelectPaymentPage.init calls with false.
	 */
	private static boolean shieldClick = false;
	private PaymentMethod cacheType=null;
	private PayOrder payInfo=null;
	private TextView moneyText=null;
	private Button priorityButton=null;
	private Button otherButton=null;
	private ImageView typeIcon=null;
	
	public  static PriorityPage getInstance(){
		if(instance == null){
			instance = new PriorityPage();
		}
		return instance;
	}
	
	public static void setShieldClick(boolean isShield) {
		shieldClick = isShield;
	}
	
	@Override
	public void init() {
		super.init();
		
		// Views are found by resource entry name at run time rather than through generated id
		// constants.
		moneyText = (TextView)rootView.findViewById(context.getResources().getIdentifier("pay_money", "id", context.getPackageName()));
		priorityButton =  (Button)rootView.findViewById(context.getResources().getIdentifier("pay_priority_btn", "id", context.getPackageName()));
		typeIcon = (ImageView)rootView.findViewById(context.getResources().getIdentifier("pay_type_icon", "id", context.getPackageName()));
		otherButton=(Button)rootView.findViewById(context.getResources().getIdentifier("pay_other_btn", "id", context.getPackageName()));

		setButtonListener("pay_priority_btn");
		setButtonListener("pay_other_btn");
		
		payInfo = PayManager.getInstance().getPayInfo();
		// cacheType must be non-null here, because its channel is read immediately.
		cacheType=PayManager.getInstance().getCacheType();
		// A channel outside these five, such as coin, logs no view event but still gets its label
		// and icon shown.
		if(cacheType.channel==PayChannel.COCO_ALI)
		{
			SdkApi.onEvent("PYXALI", null, false);
		}
		else if(cacheType.channel==PayChannel.COCO_UNION)
		{
			SdkApi.onEvent("PYXALICARD", null, false);
		}
		else if(cacheType.channel==PayChannel.COCO_GAME_CARD)
		{
			SdkApi.onEvent("PYXGC_"+PayManager.getInstance().getCacheType().paymentType, null, false);
		}
		else if(cacheType.channel==PayChannel.COCO_SMS_CARD)
		{
			SdkApi.onEvent("PYXMC", null, false);
		}
		else if(cacheType.channel==PayChannel.COCO_WX_WAP)
		{
			SdkApi.onEvent("PYWXW", null, false);
		}
		
		Logger.d(tag + cacheType.paymentType);
		PayUtils.setTextReplace(moneyText, payInfo.totalFee, null);
		PayUtils.setButtonReplace(priorityButton, cacheType.label);
		
		String iconName = PayUtils.getIcon(cacheType.channel);
		typeIcon.setImageResource(context.getResources().getIdentifier(iconName, "drawable", context.getPackageName()));
	}
	
	@Override
	public void onClick(View v) {
		super.onClick(v);
		
		
		String name = SdkUtils.getWidgetName(context, v.getId());

		// Buttons are identified by the resource entry name of the view id, not by the numeric id.
		if(name.equals("pay_priority_btn"))
		{	
			// The guard is set before any payment starts, so a second tap is ignored while the SDK
			// or network call begins. Only the pay button is guarded; the other-methods button is
			// not.
			if(shieldClick == true){
				return;
			}
			
			shieldClick = true;
			Logger.d(tag + "type =" + cacheType.paymentType);
			if(cacheType.channel==PayChannel.COCO_ALI)
			{
				SdkApi.onEvent("PYXALIC", null, false);
				payInfo.setType("alipay_mobile");
				// The result arrives later through AliPayCallback.
				new AliPay(PayManager.getInstance().getContext()).ccAli_Pay(new AliPayCallback(this));
			}
			else if(cacheType.channel==PayChannel.COCO_UNION)
			{
				SdkApi.onEvent("PYXALICARDC", null, false);
				payInfo.setType("union_pay_mobile");
				new UnionPay(CCActivity.getCurrent()).ccunion_pay();
			}
			else if(cacheType.channel==PayChannel.COCO_GAME_CARD)
			{
				SdkApi.onEvent("PYXGCC_" + PayManager.getInstance().getCacheType().paymentType, null, false);
				// Game cards use the cached method's own paymentType as the order type, instead of
				// a fixed string, so the denomination page picks that card's amount table.
				PayManager.getInstance().getPayInfo().setType(PayManager.getInstance().getCacheType().paymentType);
				PayManager.getInstance().go("cc_pay_page_deno", null);
			}
			else if(cacheType.channel==PayChannel.COCO_SMS_CARD)
			{	
				SdkApi.onEvent("PYXMCC", null, false);
				PayManager.getInstance().getPayInfo().setType("smscard");
				PayManager.getInstance().go("cc_pay_page_deno", null);
			}	
			else if(cacheType.channel==PayChannel.COCO_WX_WAP)
			{
				SdkApi.onEvent("PYWXWC", null, false);
				PayManager.getInstance().getPayInfo().setType("wx_wap");
				new WeChatPay(CCActivity.getCurrent()).ccWeChat_Pay();
			}
		}
		else if(name.equals("pay_other_btn"))
		{
			SdkApi.onEvent("PYXO", null, false);
			// Opening the payment list also clears this page's guard, because
			// SelectPaymentPage.init calls setShieldClick(false).
			PayManager.getInstance().goSelectPayment();
		}
	}

	@Override
	protected void onClose() {
		// Finishes the hosting activity if there is one, then reports cancellation to the caller
		// even when there is no current activity.
		if (CCActivity.getCurrent() != null) {
			CCActivity.getCurrent().finish();
		}
		
		SdkApi.onEvent("PYXC", null, false);
		PayResultDispatcher.payCallbackCancel();
	}
	
	
	
}
