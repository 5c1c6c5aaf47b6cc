/*
 * Builds its view in code with no layout: one padded TextView holding the info's toString text,
 * titled by the transaction type.
 */
package com.dalmenia.betdroid_lib.nativeNetwork.ui;

import android.os.Bundle;
import android.widget.TextView;

import com.dalmenia.betdroid_lib.initialize.loadtask.configs.SingleInitConfig;
import com.dalmenia.betdroid_lib.nativeNetwork.model.GetDepositWithDrawInfo;
import com.dalmenia.betdroid_lib.wrapper_handler.nevada.ui.NevadaBaseActivity;

/** Shows the deposit or withdrawal options last loaded from the cashier (SingleInitConfig deposit info). */
public class NevadaPaymentActivity extends NevadaBaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        GetDepositWithDrawInfo info = SingleInitConfig.instance().getDepositInfo();
        if (info == null) {
            // Nothing loaded yet, so the screen closes at once instead of showing empty text.
            finish();
            return;
        }
        // The title is the enum name, "Deposit" or "Withdrawal".
        setTitle(info.getTransactionType().name());
        TextView textView = new TextView(this);
        // Converts 16 dp to pixels, e.g. 16 × 2.0 density gives 32 px; the cast drops any
        // fraction.
        int padding = (int) (16 * getResources().getDisplayMetrics().density);
        textView.setPadding(padding, padding, padding, padding);
        textView.setText(info.toString());
        setContentView(textView);
    }
}
