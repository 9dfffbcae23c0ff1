/*
 * Holds the number, name and check-box views of one row.
 */
package com.weldator.SMSSender;

import android.widget.CheckBox;
import android.widget.TextView;

public class NumberViewHolder {
    TextView numberText;
    TextView nameText;
    CheckBox checkBox;
}
