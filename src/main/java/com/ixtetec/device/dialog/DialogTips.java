/*
 * Builds a single-button notice from the ixtetec_dialog_tips layout and shows it in a non-cancelable
 * AlertDialog. It keeps its own static map of shown ids, reserving an id before showing and
 * releasing it when the confirm wrapper runs. The layout holds a reference to its AlertDialog via
 * SetDialog, so dismiss works for dialogs from every helper. The title, content and button can
 * still be changed while the dialog is shown.
 */
package com.ixtetec.device.dialog;

import android.content.DialogInterface;
import android.support.v4.app.FragmentActivity;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.ixtetec.device.R;
import com.ixtetec.device.view.ui.IxtetecRelativeLayout;
import com.ixtetec.framework.base.basefragment.BaseFragment;
import com.ixtetec.framework.view.listener.OnStandardClick;

import java.util.HashMap;
import java.util.Map;

public class DialogTips extends IxtetecRelativeLayout{

    /**
     * Separate from DialogConfirm's map, so the same number used in both classes does not block
     * across them. Only keys are checked.
     */
    private static final Map<Integer, Boolean> mDialogIDs = new HashMap<>();

    //////////////////////////////////// static public method //////////////////////////////////////
    public static AlertDialog ShowDialog(FragmentActivity context, String title, String content, final int id, final Callback callback){
        //if context is finish, do not show dialog
        if(context.isFinishing())
            return null;

        // -1 disables the check. Otherwise a second call with an id that is already shown returns
        // null without building anything.
        if(id != -1){
            if(mDialogIDs.containsKey(id))
                return null;
            mDialogIDs.put(id,true);
        }

        final AlertDialog.Builder builder = new AlertDialog.Builder(context);
        DialogTips tipsLayout = new DialogTips(context, null, title, content, null);
        builder.setView(tipsLayout);
        builder.setCancelable(false);
        final AlertDialog dialog = builder.create();
        dialog.getWindow().setWindowAnimations(R.style.BottomDialog_Animation);
        dialog.getWindow().setBackgroundDrawableResource(R.drawable.dialog_bg);
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener(){
            @Override
            public void onDismiss(DialogInterface d){
                mDialogIDs.remove(id);
            }
        });
        // Set before show so that the layout's dismiss and later setter calls act on this dialog.
        tipsLayout.SetDialog(dialog);
        // A null caller callback is allowed here. The wrapper releases the id, calls the callback
        // if present, then closes the dialog.
        tipsLayout.SetCallback(new Callback(){
            @Override
            public void OnConfirm(){
                mDialogIDs.remove(id);
                if(callback != null)
                    callback.OnConfirm();
                dialog.dismiss();
            }
        });

        dialog.show();
        return dialog;
    }

    /**
     * Both resources are resolved directly, so the title from this overload is never null.
     */
    public static AlertDialog ShowDialog(FragmentActivity context, int titleResID, int contentResID, final int id, final Callback callback){
        String title = context.getResources().getString(titleResID);
        String content = context.getResources().getString(contentResID);

        return ShowDialog(context, title, content, id, callback);
    }

    /**
     * Same flow, with a custom confirm label applied before the view is attached to the builder.
     */
    public static AlertDialog ShowDialog(FragmentActivity context, String title, String content, String confirm, final int id, final Callback callback){
        //if context is finish, do not show dialog
        if(context.isFinishing())
            return null;

        if(id != -1){
            if(mDialogIDs.containsKey(id))
                return null;
            mDialogIDs.put(id,true);
        }

        final AlertDialog.Builder builder = new AlertDialog.Builder(context);
        DialogTips tipsLayout = new DialogTips(context, null, title, content, null);
        tipsLayout.SetConfirmText(confirm);
        builder.setView(tipsLayout);
        builder.setCancelable(false);
        final AlertDialog dialog = builder.create();
        dialog.getWindow().setWindowAnimations(R.style.BottomDialog_Animation);
        dialog.getWindow().setBackgroundDrawableResource(R.drawable.dialog_bg);
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener(){
            @Override
            public void onDismiss(DialogInterface d){
                mDialogIDs.remove(id);
            }
        });
        tipsLayout.SetDialog(dialog);
        tipsLayout.SetCallback(new Callback(){
            @Override
            public void OnConfirm(){
                mDialogIDs.remove(id);
                if(callback != null)
                    callback.OnConfirm();
                dialog.dismiss();
            }
        });

        dialog.show();
        return dialog;
    }

    public static AlertDialog ShowDialog(FragmentActivity context, int titleResID, int contentResID, int confirmText, final int id, final Callback callback){
        String title = context.getResources().getString(titleResID);
        String content = context.getResources().getString(contentResID);
        String confirm = context.getResources().getString(confirmText);

        return ShowDialog(context, title, content, confirm, id, callback);
    }

    ////////////////////////////////////////// data //////////////////////////////////////////
    private String mTitle;
    private String mContent;

    //view
    private TextView mViewTitle;
    private TextView mViewContent;
    private TextView mViewConfirm;

    /**
     * Replaced by the wrapper from the static helpers. While it is null, the button does nothing.
     */
    private Callback mCallback = null;
    private AlertDialog mDialog;

    ////////////////////////////////////////// func //////////////////////////////////////////

    // constructor
    public DialogTips(FragmentActivity context, BaseFragment fragment, String title, String content, Callback callback){
        super(context, fragment);

        mView = LayoutInflater.from(mContext).inflate(R.layout.ixtetec_dialog_tips, null);
        addView(mView);

        mTitle = title;
        mContent = content;
        mCallback = callback;

        findView();
        init();
    }

    //find view
    private void findView(){
        mViewTitle = mView.findViewById(R.id.dialog_tips_title);
        mViewContent  = mView.findViewById(R.id.dialog_tips_content);
        mViewConfirm = mView.findViewById(R.id.dialog_tips_confirm);
    }

    // initial data
    private void init(){
        // set button listener
        mViewConfirm.setOnClickListener(OnConfirm);

        // A null title is set as it is, and the title view stays visible.
        mViewTitle.setText(mTitle);
        mViewContent.setText(mContent);
    }

    public void SetCallback(Callback callback){
        mCallback = callback;
    }

    public void SetTitle(String title){
        mTitle = title;
        mViewTitle.setText(mTitle);
    }

    public void SetContent(String content){
        mContent = content;
        mViewContent.setText(mContent);
    }

    public void SetConfirmText(String text){
        mViewConfirm.setText(text);
    }

    /**
     * A disabled view does not deliver clicks, so neither the callback nor the id release can
     * happen until it is enabled again.
     */
    public void SetConfirmEnable(boolean enable){
        mViewConfirm.setEnabled(enable);
    }

    public void SetDialog(AlertDialog dialog){
        mDialog = dialog;
    }

    /**
     * Does nothing when no dialog was set.
     */
    public void dismiss(){
        if(mDialog != null)
            mDialog.dismiss();
    }

    ////////////////////////////////////////// listener //////////////////////////////////////////
    // confirm button
    private OnStandardClick OnConfirm = new OnStandardClick() {
        @Override
        public void click(View v){
            if(null != mCallback)
                mCallback.OnConfirm();
        }
    };

    public interface Callback{
        void OnConfirm();
    }
}
