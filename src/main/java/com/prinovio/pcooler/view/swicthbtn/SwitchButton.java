package com.prinovio.pcooler.view.swicthbtn;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Switch;

/**
 * Two-state switch of the settings screens. The framework Switch does the work: a tap toggles it
 * and setChecked, isChecked and setOnCheckedChangeListener come from CompoundButton.
 */
public class SwitchButton extends Switch {

    public SwitchButton(Context context) {
        super(context);
    }

    public SwitchButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
