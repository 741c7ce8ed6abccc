/*
 * Checks the start path step by step: the manifest's launcher is FirstActivity, and its onCreate
 * records itself in instance and asks to start ChoiceActivity. That screen shows its two buttons,
 * in order, and answers one back press with a toast asking for another.
 */
package com.example.administrator.bluetoothconfigtool;

import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.widget.Button;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

/** J1: the launcher opens ChoiceActivity with its two choices; one back press asks for a second. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void launcherOpensChoiceAndBackAsksAgain() {
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(launcher, 0);
        assertEquals(FirstActivity.class.getName(), info.activityInfo.name);

        FirstActivity first = Robolectric.buildActivity(FirstActivity.class, launcher).setup().get();
        assertSame(first, FirstActivity.instance);
        // Robolectric records the intent instead of opening the screen, so the test builds
        // ChoiceActivity itself from that intent.
        Intent next = shadowOf(first).getNextStartedActivity();
        assertEquals(ChoiceActivity.class.getName(), next.getComponent().getClassName());

        ChoiceActivity choice = Robolectric.buildActivity(ChoiceActivity.class, next).setup().get();
        // The first child of the content frame is the root of ChoiceActivity's layout; its first
        // two children must be the two buttons, in this order.
        ViewGroup choices = (ViewGroup) ((ViewGroup) choice.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals("蓝牙配置", ((Button) choices.getChildAt(0)).getText().toString());
        assertEquals("WiFi配置", ((Button) choices.getChildAt(1)).getText().toString());
        // Calls onKeyDown directly, so only the activity's own back-key handling runs, and it must
        // show the toast on the first press.
        choice.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals("再按一次退出", ShadowToast.getTextOfLatestToast());
    }
}
