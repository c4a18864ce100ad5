/*
 * Lists the card denominations that can cover the order amount for an SMS-card or game-card
 * payment. init reads the order type to choose the analytics prefix and the amount table. If the
 * amount is above the largest denomination it shows an error; otherwise it sets up to four
 * buttons, each with a DenoClickListener. Closing the page finishes the activity and reports
 * cancellation.
 */
package com.valnetec.sdk.pay.ui.page;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.valnetec.sdk.api.SdkApi;
import com.valnetec.sdk.pay.callback.PayResultDispatcher;
import com.valnetec.sdk.pay.callback.PayUtils;
import com.valnetec.sdk.pay.model.PayConstants;
import com.valnetec.sdk.pay.model.PayOrder;
import com.valnetec.sdk.pay.paymanager.PayManager;
import com.valnetec.sdk.text.Logger;
import com.valnetec.sdk.ui.BasePage;
import com.valnetec.sdk.ui.CCActivity;

/* *********
 * 面额选择页面
 * */
public class SelectDenoPage extends BasePage {

    private final String tag = "CCPageSelectDeno  ";
    private static SelectDenoPage instance;

    private PayOrder payInfo = null;
    private Button denoButtons[] = null;
    private TextView errorText = null;
    private TextView moneyText = null;
    private TextView smsText = null;
    /**
     * This is package-visible so DenoClickListener can build its click event name from it. init
     * sets it to "PMC" for SMS cards, or to "PGC_" plus the card type.
     */
    String eventPrefix = "";

    public static SelectDenoPage getInstance() {
        if (instance == null) {
            instance = new SelectDenoPage();
        }

        return instance;
    }

    @Override
    public void init() {
        super.init();
        this.payInfo = PayManager.getInstance().getPayInfo();
        Logger.d(tag + "type = " + this.payInfo.type);
        // payInfo.type must be set before this page opens, because a null type throws here.
        if (payInfo.type.equals("smscard")) {
            eventPrefix = "PMC";
            SdkApi.onEvent(eventPrefix, null, false);
        } else {
            eventPrefix = "PGC_" + payInfo.type;
            SdkApi.onEvent("PGCA", null, false);
        }

        // 得到面额按钮
        moneyText = (TextView) this.rootView.findViewById(context.getResources().getIdentifier("pay_money", "id", context.getPackageName()));
        errorText = (TextView) this.rootView.findViewById(context.getResources().getIdentifier("pay_card_error", "id", context.getPackageName()));
        smsText = (TextView) this.rootView.findViewById(context.getResources().getIdentifier("pay_deno_sms_text", "id", context.getPackageName()));
        moneyText.setVisibility(View.VISIBLE);
        if (payInfo.type.equals("smscard")) {
            smsText.setVisibility(View.VISIBLE);
        } else {
            smsText.setVisibility(View.INVISIBLE);
        }


        // A fresh array is made on each init, so the slot-3 check below starts with all four slots
        // empty.
        denoButtons = new Button[4];

        // 金额高于最高面额时显示错误提示，否则列出不低于金额的面额（最多四个）
        int amount = Integer.parseInt(payInfo.totalFee);
        int[] options = PayConstants.amountOptions[PayUtils.selectDenoIndex(payInfo.type)];
        // The table's last entry is treated as the top denomination, which assumes the table is in
        // ascending order.
        if (amount > options[options.length - 1]) {
            errorText.setVisibility(View.VISIBLE);
            moneyText.setVisibility(View.INVISIBLE);
        } else {
            int index = 0;
            for (int i = 0; i < options.length; i++) {
                // If the options were {10, 30, 50, 100, 200, 300} and the amount were 40, then 10
                // and 30 are skipped, and 50, 100, 200 and 300 fill slots 0 to 3. Once slot 3 is
                // filled, any later options are ignored.
                if (options[i] >= amount && denoButtons[3] == null) {
                    // Slots use the ids cc_pay_deno_0 to cc_pay_deno_3 and are filled in order,
                    // whichever option index matched.
                    denoButtons[index] = (Button) this.rootView.findViewById(context.getResources().getIdentifier("cc_pay_deno_" + index, "id", context.getPackageName()));
                    setDenoButton(denoButtons[index], options[i] + "", new DenoClickListener(this, options[i] + ""));
                    index++;
                    String event = eventPrefix + "_" + options[i];
                    SdkApi.onEvent(event, null, false);
                }
            }
        }
    }

    private void setDenoButton(Button button, String text, DenoClickListener listener) {
        button.setText(text + "元面额卡");
        button.setVisibility(View.VISIBLE);
        button.setOnClickListener(listener);

    }

    @Override
    protected void onClose() {
        if (CCActivity.getCurrent() != null) {
            CCActivity.getCurrent().finish();
        }

        PayResultDispatcher.payCallbackCancel();
    }
}
