package com.valvanex.android.sale_help.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.telephony.SmsMessage;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Reads the check code (the first run of 4 to 6 digits) out of a received SMS and hands it on.
 */
public class SMSCodeBroadcast extends BroadcastReceiver {
    /**
     * The lookarounds stop a code being cut out of a longer number: "12345678" gives no match,
     * while "code 482913." gives 482913.
     */
    private static final Pattern CODE = Pattern.compile("(?<!\\d)\\d{4,6}(?!\\d)");
    private final AfterReceive afterReceive;

    public SMSCodeBroadcast(Context context, AfterReceive afterReceive) {
        this.afterReceive = afterReceive;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // An intent without pdus is ignored.
        Object[] pdus = (Object[]) intent.getSerializableExtra("pdus");
        if (pdus == null) {
            return;
        }
        // A long SMS arrives as several PDUs, so their bodies are joined first and a code split
        // across them is still found.
        StringBuilder body = new StringBuilder();
        for (Object pdu : pdus) {
            SmsMessage message = SmsMessage.createFromPdu((byte[]) pdu);
            if (message != null) {
                body.append(message.getMessageBody());
            }
        }
        Matcher matcher = CODE.matcher(body);
        if (matcher.find()) {
            afterReceive.autoFill(matcher.group());
        }
    }

    public interface AfterReceive {
        void autoFill(String code);
    }
}
