package com.fensazo.src;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.fensazo.smart.SmartApplication;
import com.google.android.gms.auth.api.phone.SmsRetriever;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Takes the code out of an SMS that the SMS retriever hands over, keeps it in the preference
 * "password" and passes it on as the local broadcast "getOtp" with the extra "otp".
 */
public class GBMessageReceiver extends BroadcastReceiver {

    private static final Pattern OTP = Pattern.compile("\\b\\d{4,6}\\b");

    @Override
    public void onReceive(Context context, Intent intent) {
        Bundle extras = intent.getExtras();
        if (!SmsRetriever.SMS_RETRIEVED_ACTION.equals(intent.getAction()) || extras == null) {
            return;
        }
        Status status = (Status) extras.get(SmsRetriever.EXTRA_STATUS);
        if (status != null && status.getStatusCode() == CommonStatusCodes.SUCCESS) {
            Matcher otp = OTP.matcher(String.valueOf(extras.getString(SmsRetriever.EXTRA_SMS_MESSAGE)));
            if (otp.find()) {
                SmartApplication.writeSharedPreferences("password", otp.group());
                LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("getOtp").putExtra("otp", otp.group()));
            }
        }
    }
}
