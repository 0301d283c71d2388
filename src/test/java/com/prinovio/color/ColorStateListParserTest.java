/*
 * Parses the state_color selector with ColorStateListParser.createFromXml, once without a theme
 * and once with the application theme. It checks which color each state set gets and checks that a
 * layout resource is refused.
 */
package com.prinovio.color;

import android.content.res.ColorStateList;
import android.content.res.Resources;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.xmlpull.v1.XmlPullParserException;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

/**
 * createFromXml on the compiled selector res/color/state_color.xml.
 */
@RunWith(RobolectricTestRunner.class)
public class ColorStateListParserTest {

    private static final int PRESSED = android.R.attr.state_pressed;
    private static final int ENABLED = android.R.attr.state_enabled;

    @Test
    public void selectorToColorStateList() throws Exception {
        Resources res = RuntimeEnvironment.getApplication().getResources();
        // Both passes expect the same colors, so none of them may depend on the theme.
        for (Resources.Theme theme : new Resources.Theme[]{null, RuntimeEnvironment.getApplication().getTheme()}) {
            ColorStateList list = ColorStateListParser.createFromXml(res, res.getXml(R.color.state_color), theme);
            // pressed: android:alpha 0.5 wins over app:alpha; the first matching item wins
            assertEquals(0x800000FF, list.getColorForState(new int[]{PRESSED, ENABLED}, 0));
            // Pressed alone still matches the first item, so that item does not also require
            // enabled.
            assertEquals(0x800000FF, list.getColorForState(new int[]{PRESSED}, 0));
            // state_enabled="false" matches without enabled; app:alpha 0.5 scales alpha 0x80
            assertEquals(0x40FF0000, list.getColorForState(new int[]{}, 0));
            // Enabled without pressed passes over the pressed and the disabled items and gets
            // opaque green.
            assertEquals(0xFF00FF00, list.getColorForState(new int[]{ENABLED}, 0));
        }
        // a root that is no selector
        assertThrows(XmlPullParserException.class,
                () -> ColorStateListParser.createFromXml(res, res.getXml(R.layout.activity_about), null));
    }
}
