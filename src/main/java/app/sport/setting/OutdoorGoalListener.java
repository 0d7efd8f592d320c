/*
 * Opens the outdoor goal list dialog when its row is clicked, filled with the fragment's
 * goalItems. The choice goes to an OutdoorGoalDialogListener, which keeps this listener and so the
 * fragment.
 */
package app.sport.setting;

import android.view.View;

import com.ixtetec.device.dialog.IxtetecAppDialog;
import com.ixtetec.framework.base.BaseActivity;

import java.util.List;

public class OutdoorGoalListener implements View.OnClickListener {
    public final SportSettingFragment fragment;

    public OutdoorGoalListener(SportSettingFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View view) {
        BaseActivity activity = SportSettingFragment.hostActivity(fragment);
        String title = "户外运动目标设定";
        List items = SportSettingFragment.getGoalItems(fragment);
        IxtetecAppDialog.ItemSelectListener listener = new OutdoorGoalDialogListener(this);
        IxtetecAppDialog.showListDialog(activity, title, items, -1, listener);
    }
}
