/*
 * Receives the reply of the address lookup service on its handler's thread and logs the message in
 * the bundle. A success code clears its own isAddressRequested flag; being a boolean copied in at
 * construction, that flag is separate from the one in LocationHelper.
 */
package com.dalmenia.betdroid_lib.location;

import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;
import android.util.Log;

import com.dalmenia.betdroid_lib.BwinConstants;

public class AddressResultReceiver extends ResultReceiver {

    boolean isAddressRequested = false;

    AddressResultReceiver(Handler handler, boolean isAddressRequested) {
        super(handler);
        this.isAddressRequested = isAddressRequested;
    }

    @Override
    protected void onReceiveResult(int resultCode, Bundle resultData) {

        // Log the address string
        // or an error message sent from the intent service.
        if (resultCode == BwinConstants.SUCCESS_RESULT) {
            isAddressRequested = false;
        }
        String addressOutput = resultData.getString("com.norvomex.RESULT_DATA_KEY");
        Log.i("dynacon-init", "gps-Location" + addressOutput);
    }
}
