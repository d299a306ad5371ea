package com.elranex.carnet.dialog;

import static org.junit.Assert.*;

import android.app.Activity;
import android.content.DialogInterface;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.elranex.carnet.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class BaseDialogTest {

    /** The upgrade dialogs (ActivityMain, AboutActivity, FragmentFind) tell "later" (0) from "now" (1) by which. */
    @Test
    public void leftButtonGivesZeroRightGivesOne() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        final List<Integer> got = new ArrayList<Integer>();
        DialogInterface.OnClickListener l = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                got.add(which);
            }
        };
        BaseDialog d = BaseDialog.getDialog(activity, "检测到新版本3.1", "log", "稍后升级", l, "马上升级", l);
        d.show();
        assertEquals("检测到新版本3.1", ((TextView) d.findViewById(R.id.base_dialog_title)).getText().toString());
        ((Button) d.findViewById(R.id.base_dialog_left)).performClick();
        ((Button) d.findViewById(R.id.base_dialog_right)).performClick();
        assertEquals(2, got.size());
        assertEquals(0, (int) got.get(0));
        assertEquals(1, (int) got.get(1));
    }

    /** The FAQ fail dialog passes no left button: only the right one shows. */
    @Test
    public void nullLeftTextHidesLeftButton() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        BaseDialog d = BaseDialog.getDialog(activity, R.string.dialog_title, "tip", null, null,
                activity.getString(R.string.dialog_ok), null);
        assertEquals(View.GONE, d.findViewById(R.id.base_dialog_left).getVisibility());
        assertEquals(View.VISIBLE, d.findViewById(R.id.base_dialog_right).getVisibility());
        assertEquals("提示", ((TextView) d.findViewById(R.id.base_dialog_title)).getText().toString());
    }
}
