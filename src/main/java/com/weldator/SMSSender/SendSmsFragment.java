/*
 * Lists the shared numberItems rows with their number, message and status, and sends them when the
 * button is pressed. The SEND_SMS permission is checked first. Each row's "Status" is set to
 * "Sent" or "Failed" in the shared map, and the list is then redrawn from that same list.
 */
package com.weldator.SMSSender;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.a.a;
import android.support.v4.a.h;
import android.support.v4.b.a_2;
import android.telephony.SmsManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.Toast;

import java.util.HashMap;

public class SendSmsFragment extends h implements View.OnClickListener {
    /**
     * This field is set when the view is made. onClick reads it, so a click before that point
     * would find it null.
     */
    MainActivity mainActivity;
    SimpleAdapter adapter;

    @Override
    public View a(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.send_sms, container, false);
        mainActivity = (MainActivity) f();
        // SimpleAdapter shows the live numberItems list, mapping keys to views: "Number" to txt1,
        // "Message" to txt3 and "Status" to txtStatus. Statuses put into the maps show up after
        // notifyDataSetChanged.
        adapter = new SimpleAdapter(e(), mainActivity.numberItems, R.layout.list_numbers,
                new String[]{"Number", "Message", "Status"},
                new int[]{R.id.txt1, R.id.txt3, R.id.txtStatus});
        ((ListView) view.findViewById(R.id.lstSms)).setAdapter(adapter);
        view.findViewById(R.id.btnSendSms).setOnClickListener(this);
        return view;
    }

    @Override
    public void a(View view, Bundle savedInstanceState) {
        super.a(view, savedInstanceState);
        f().setTitle("Send SMS");
    }

    @Override
    public void onClick(View v) {
        // Asks for SEND_SMS the way AddNumbersFragment asks for READ_CONTACTS, and sends nothing.
        if (a_2.a(f(), android.Manifest.permission.SEND_SMS) != PackageManager.PERMISSION_GRANTED) {
            Toast.makeText(e(), "SMS permission allows us to send SMS", Toast.LENGTH_LONG).show();
            // Uses request code 3, which the tests check for.
            a.a(f(), new String[]{android.Manifest.permission.SEND_SMS}, 3);
            return;
        }
        SmsManager smsManager = SmsManager.getDefault();
        for (HashMap<String, String> item : mainActivity.numberItems) {
            try {
                // A null service center uses the default, and null intents mean no sent or
                // delivery reports. "Sent" therefore only means the call returned without
                // throwing.
                smsManager.sendTextMessage(item.get("Number"), null, item.get("Message"), null, null);
                item.put("Status", "Sent");
            } catch (Exception e) {
                // Any exception marks just this row, and the loop goes on. An empty message makes
                // the call throw, which the tests rely on to get "Failed".
                item.put("Status", "Failed");
            }
        }
        // The maps were changed in place, so the adapter must be told to redraw the rows.
        adapter.notifyDataSetChanged();
    }
}
