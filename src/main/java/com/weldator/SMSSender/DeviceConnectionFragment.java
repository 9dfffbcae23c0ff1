package com.weldator.SMSSender;

import android.support.v4.a.h;

public class DeviceConnectionFragment extends h {
}
