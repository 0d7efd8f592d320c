/*
 * Opens the sport goal list dialog when its row in SportSettingFragment is clicked, listing the
 * fragment's displayedGoals. The chosen position goes to a SportGoalDialogListener, which reaches
 * back to the fragment through this listener.
 */
package app.sport.setting;

import android.view.View;

import com.ixtetec.device.dialog.IxtetecAppDialog;
import com.ixtetec.framework.base.BaseActivity;

import java.util.List;

public class SportGoalListener implements View.OnClickListener {
    public final SportSettingFragment fragment;

    public SportGoalListener(SportSettingFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View view) {
        BaseActivity activity = SportSettingFragment.hostActivityForDialog(fragment);
        String title = "运动目标设定";
        List items = SportSettingFragment.getDisplayedGoals(fragment);
        IxtetecAppDialog.ItemSelectListener listener = new SportGoalDialogListener(this);
        IxtetecAppDialog.showListDialog(activity, title, items, -1, listener);
    }
}
