package dk.quarorex.mobilapp.views;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.telephony.SmsMessage;

import dk.quarorex.mobilapp.util.MacroType;

/**
 * This class takes care of incoming SMS messages in the SmsUnitMacroList class.
 */
final class SmsReceiver extends BroadcastReceiver {
	/** The SmsUnitMacroList activity. */
    final SmsUnitMacroList list;

    /**
     * The constructor.
     */
    SmsReceiver(SmsUnitMacroList smsunitmacrolist) {
        super();
        list = smsunitmacrolist;
    }

    /** Override of method from BroadcastReceiver.
     * Method that assigns work items to each incoming SMS. 
     */
    @Override
    public final void onReceive(Context context, Intent intent) {
    	
        if (intent.getAction().equals("android.provider.Telephony.SMS_RECEIVED")) {
        	
            Bundle bundle = intent.getExtras();
            // A message split into several parts comes as one PDU a part; their bodies are joined.
            Object pdus[] = (Object[]) bundle.get("pdus");
            SmsMessage smsmessage = SmsMessage.createFromPdu((byte[]) pdus[0]);
            String body = "";
            for (Object pdu : pdus)
                body += SmsMessage.createFromPdu((byte[]) pdu).getMessageBody();
            
            // An empty mobileNumber never matches; otherwise any sender address containing the
            // number is accepted.
            if (list.mobileNumber.length() > 0 && smsmessage.getOriginatingAddress().contains(list.mobileNumber)) {
            	
                // Replies arriving within 5000 ms of the last send are ignored, though still
                // consumed below.
                if (System.currentTimeMillis() - list.lastSentTime > list.ackTimeout) {
                	
                	// macroType picks the handler; statusMode is checked only when macroType
                	// matches none of the three.
                	if (list.macroType == MacroType.MR_MACRO) {
                		SmsUnitMacroList.handleFinalReply(list, body);
                	} else if (list.macroType == MacroType.MULTI_MACRO) {
                		SmsUnitMacroList.handleMultiMacroReply(list, body);
                	} else if (list.macroType == MacroType.SINGLE_MACRO) {
                		SmsUnitMacroList.handleReplyAndReschedule(list, body);
                	} else if (list.statusMode) {
                    	SmsUnitMacroList.handleStatusReply(list, body);
                	}
                }
                // Stops the ordered broadcast for every message from the unit's number, so
                // lower-priority receivers do not get it.
                abortBroadcast();
            }
        }
    }
}
