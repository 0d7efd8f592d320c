/*
 * Builds the body of a confirm/cancel dialog from the ixtetec_dialog_confirm layout and shows it
 * inside a non-cancelable AlertDialog with a bottom animation and a custom background. The static
 * helpers share a map of dialog ids, so a given id can be on screen only once. The id is reserved
 * before showing and released when a button fires its wrapper callback, dismiss is called, or the
 * activity is destroyed with the dialog still open. Each
 * helper replaces the layout's callback with a wrapper that releases the id, calls the caller's
 * callback, then closes the dialog. The resource-id overloads resolve strings and delegate to the
 * String versions.
 */
package com.ixtetec.device.dialog;

import android.support.v4.app.FragmentActivity;
import android.support.v7.app.AlertDialog;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.ixtetec.device.R;
import com.ixtetec.device.view.ui.IxtetecOnMultiClickListener;
import com.ixtetec.device.view.ui.IxtetecRelativeLayout;
import com.ixtetec.framework.base.basefragment.BaseFragment;

import java.util.HashMap;
import java.util.Map;

public class DialogConfirm extends IxtetecRelativeLayout{
    // common dialog
    public final static int ID_SPORT_GOON = 0;
    public final static int ID_BT_LOGIN_FAIL = 1;
    public final static int ID_DEV_UPDATE_FAIL = 2;
    public final static int ID_DEV_SETTING_DIALOG = 3;
    public final static int ID_DEV_UPDATE_TIPS = 4;
    public final static int DIALOG_ID_USER_AGREE = 5;
    public final static int DEL_ALARM = 6;

    /**
     * Shared by all helpers. A key is present while a dialog with that id is shown. Only the key
     * matters, and the stored value is always true.
     */
    private static final Map<Integer, Boolean> mDialogIDs = new HashMap<>();

    //////////////////////////////////// static public method //////////////////////////////////////
    public static DialogConfirm CreateDialog(FragmentActivity context, String title, String content, final int id, final Callback callback){
        //if context is finish, do not show dialog
        if(context.isFinishing())
            return null;

        // An id of -1 skips the registry, so any number of such dialogs can be open at once. For
        // example, with two calls using ID_BT_LOGIN_FAIL, the first reserves key 1 and shows; the
        // second returns null until the first is confirmed or cancelled.
        if(id != -1){
            if(mDialogIDs.containsKey(id))
                return null;
            mDialogIDs.put(id,true);
        }

        final AlertDialog.Builder builder = new AlertDialog.Builder(context);
        DialogConfirm confirm = new DialogConfirm(context, null, title, content, null);
        builder.setView(confirm);
        // Back presses and outside touches cannot close the dialog, so the registry entry is
        // normally released through the button wrappers below.
        builder.setCancelable(false);
        final AlertDialog dialog = builder.create();
        dialog.getWindow().setWindowAnimations(R.style.BottomDialog_Animation);
        dialog.getWindow().setBackgroundDrawableResource(R.drawable.dialog_bg);
        // The order matters here. The id is released before the caller's callback runs, so the
        // callback may open a new dialog with the same id, and the dialog is dismissed last.
        confirm.SetCallback(new Callback(){
            @Override
            public void OnConfirm(){
                mDialogIDs.remove(id);
                callback.OnConfirm();
                dialog.dismiss();
            }

            @Override
            public void OnCancel(){
                mDialogIDs.remove(id);
                callback.OnCancel();
                dialog.dismiss();
            }
        });
        // Stored so the instance dismiss method can release this id and close this dialog.
        confirm.mDialog = dialog;
        confirm.mId = id;
        releaseOnDetach(context, confirm, id);
        dialog.show();
        return confirm;
    }

    /**
     * Works like CreateDialog but returns the AlertDialog and leaves mDialog and mId unset on the
     * layout. Closing therefore goes through the buttons or the returned dialog.
     */
    public static AlertDialog ShowDialog(FragmentActivity context, String title, String content, final int id, final Callback callback){
        //if context is finish, do not show dialog
        if(context.isFinishing())
            return null;

        if(id != -1){
            if(mDialogIDs.containsKey(id))
                return null;
            mDialogIDs.put(id,true);
        }

        final AlertDialog.Builder builder = new AlertDialog.Builder(context);
        DialogConfirm confirmLayout = new DialogConfirm(context, null, title, content, null);
        builder.setView(confirmLayout);
        builder.setCancelable(false);
        final AlertDialog dialog = builder.create();
        releaseOnDetach(context, confirmLayout, id);
        dialog.getWindow().setWindowAnimations(R.style.BottomDialog_Animation);
        dialog.getWindow().setBackgroundDrawableResource(R.drawable.dialog_bg);
        confirmLayout.SetCallback(new Callback(){
            @Override
            public void OnConfirm(){
                mDialogIDs.remove(id);
                callback.OnConfirm();
                dialog.dismiss();
            }

            @Override
            public void OnCancel(){
                mDialogIDs.remove(id);
                callback.OnCancel();
                dialog.dismiss();
            }
        });
        dialog.show();

        return dialog;
    }

    public static AlertDialog ShowDialog(FragmentActivity context, int titleResID, int contentResID, final int id, final Callback callback){
        // A title resource of -1 yields a null title, which init turns into a hidden title view.
        // The content resource must be a real string.
        String title = titleResID == -1 ? null : context.getResources().getString(titleResID);
        String content = context.getResources().getString(contentResID);

        return ShowDialog(context, title, content, id, callback);
    }

    /**
     * This variant also replaces the button labels. They are set after the constructor, so they
     * override the labels from the layout.
     */
    public static AlertDialog ShowDialog(FragmentActivity context, String title, String content, String confirm, String cancel, final int id, final Callback callback){
        //if context is finish, do not show dialog
        if(context.isFinishing())
            return null;

        if(id != -1){
            if(mDialogIDs.containsKey(id))
                return null;
            mDialogIDs.put(id,true);
        }

        final AlertDialog.Builder builder = new AlertDialog.Builder(context);
        DialogConfirm confirmLayout = new DialogConfirm(context, null, title, content, null);
        confirmLayout.SetConfirmText(confirm);
        confirmLayout.SetCancelText(cancel);
        builder.setView(confirmLayout);
        builder.setCancelable(false);
        final AlertDialog dialog = builder.create();
        releaseOnDetach(context, confirmLayout, id);
        dialog.getWindow().setWindowAnimations(R.style.BottomDialog_Animation);
        dialog.getWindow().setBackgroundDrawableResource(R.drawable.dialog_bg);
        confirmLayout.SetCallback(new Callback(){
            @Override
            public void OnConfirm(){
                mDialogIDs.remove(id);
                callback.OnConfirm();
                dialog.dismiss();
            }

            @Override
            public void OnCancel(){
                mDialogIDs.remove(id);
                callback.OnCancel();
                dialog.dismiss();
            }
        });
        dialog.show();

        return dialog;
    }

    /**
     * All four resource ids are resolved with getString, and only titleResID may be -1.
     */
    public static AlertDialog ShowDialog(FragmentActivity context, int titleResID, int contentResID, int confirmText, int cancelText, final int id, final Callback callback){
        String title = titleResID == -1 ? null : context.getResources().getString(titleResID);
        String content = context.getResources().getString(contentResID);
        String confirm = context.getResources().getString(confirmText);
        String cancel = context.getResources().getString(cancelText);

        return ShowDialog(context, title, content, confirm, cancel, id, callback);
    }

    // Releases the id when the window goes away because the activity is destroyed (finished or
    // rotated) without a button being pressed. A dismiss through a button or dismiss() has
    // already released it, and its callback may have reserved the id again for a new dialog.
    private static void releaseOnDetach(final FragmentActivity context, View view, final int id){
        view.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener(){
            @Override
            public void onViewAttachedToWindow(View v){
            }

            @Override
            public void onViewDetachedFromWindow(View v){
                if(id != -1 && context.isDestroyed())
                    mDialogIDs.remove(id);
            }
        });
    }

    ////////////////////////////////////////// data //////////////////////////////////////////
    private String mTitle;
    private String mContent;

    //view
    private TextView mViewTitle;
    private TextView mViewContent;
    private TextView mViewConfirm;
    private TextView mViewCancel;

    private Callback mCallback = null;
    private AlertDialog mDialog; // if you use CreateDialog, not null.
    /**
     * Key released by dismiss. It is set only by CreateDialog.
     */
    private int mId;

    ////////////////////////////////////////// func //////////////////////////////////////////

    // constructor
    public DialogConfirm(FragmentActivity context, BaseFragment fragment, String title, String content, Callback callback){
        super(context, fragment);

        // Inflated without a parent and added as the only child, so findView looks up ids inside
        // this layout.
        mView = LayoutInflater.from(mContext).inflate(R.layout.ixtetec_dialog_confirm, null);
        addView(mView);

        mTitle = title;
        mContent = content;
        mCallback = callback;

        findView();
        init();
    }

    //find view
    private void findView(){
        mViewTitle = mView.findViewById(R.id.dialog_confirm_title);
        mViewContent  = mView.findViewById(R.id.dialog_confirm_content);
        mViewCancel = mView.findViewById(R.id.cancel);
        mViewConfirm = mView.findViewById(R.id.confirm);
    }

    // initial data
    private void init(){
        // set button listener
        mViewConfirm.setOnClickListener(OnConfirm);
        mViewCancel.setOnClickListener(OnCancel);

        mViewTitle.setText(mTitle);
        // INVISIBLE still reserves the title's space in the layout, so the content does not move
        // up when there is no title.
        if(mTitle == null)
            mViewTitle.setVisibility(INVISIBLE);
        else
            mViewTitle.setVisibility(VISIBLE);
        mViewContent.setText(mContent);
    }

    public void SetCallback(Callback callback){
        mCallback = callback;
    }

    public void SetConfirmText(String text){
        mViewConfirm.setText(text);
    }

    public void SetCancelText(String text){
        mViewCancel.setText(text);
    }

    /**
     * Unlike the constructor text, this accepts a CharSequence and turns on link movement, so
     * clickable spans in it respond to taps.
     */
    public void SetContentText(CharSequence charSequence){
        mViewContent.setText(charSequence);
        mViewContent.setMovementMethod(LinkMovementMethod.getInstance());
    }

    public AlertDialog GetDialog(){
        return mDialog;
    }

    /**
     * Releases the id before closing. The layout must come from CreateDialog so that mDialog is
     * set.
     */
    public void dismiss(){
        //delete id
        mDialogIDs.remove(mId);

        mDialog.dismiss();
    }

    ////////////////////////////////////////// listener //////////////////////////////////////////
    // confirm button
    private IxtetecOnMultiClickListener OnConfirm = new IxtetecOnMultiClickListener(){
        @Override
        public void onMultiClick(View v){
            if(null != mCallback)
                mCallback.OnConfirm();
        }
    };

    // cancel button
    private IxtetecOnMultiClickListener OnCancel = new IxtetecOnMultiClickListener() {
        @Override
        public void onMultiClick(View v){
            if(null != mCallback)
                mCallback.OnCancel();
        }
    };

    /**
     * The helper wrappers call these before the dialog closes.
     */
    public interface Callback{
        void OnConfirm();
        void OnCancel();
    }
}
