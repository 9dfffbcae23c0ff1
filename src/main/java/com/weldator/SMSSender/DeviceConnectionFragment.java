/*
 * Shows one line of text saying whether SMS can be sent, based on the SIM state that
 * TelephonyManager reports when the view is built. The text is fixed at that moment and does not
 * follow later SIM changes. Once the view exists, the hosting activity's title is set to "Device
 * Connection".
 */
package com.weldator.SMSSender;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.a.h;
import android.telephony.TelephonyManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

public class DeviceConnectionFragment extends h {
    @Override
    public View a(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        TextView view = (TextView) inflater.inflate(R.layout.device_connection, container, false);
        // e() returns the fragment's Context, which is valid here because the platform calls this
        // method only while the fragment is attached.
        TelephonyManager telephony = (TelephonyManager) e().getSystemService(Context.TELEPHONY_SERVICE);
        int simState = telephony.getSimState();
        // There are three outcomes. READY adds the operator name, for example "SIM ready: SMS can
        // be sent on TestNet". ABSENT gets its own text. Every other state, such as a locked or
        // unknown SIM, falls into the last branch.
        if (simState == TelephonyManager.SIM_STATE_READY)
            view.setText("SIM ready: SMS can be sent on " + telephony.getNetworkOperatorName());
        else if (simState == TelephonyManager.SIM_STATE_ABSENT)
            view.setText("No SIM card: SMS cannot be sent");
        else
            view.setText("SIM not ready: SMS cannot be sent");
        return view;
    }

    @Override
    public void a(View view, Bundle savedInstanceState) {
        super.a(view, savedInstanceState);
        // f() is the hosting activity. The title is set after the view is created, so returning
        // here through the back stack sets it again.
        f().setTitle("Device Connection");
    }
}
