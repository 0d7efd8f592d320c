/*
 * A dismissable banner that shows either a bind prompt or a Bluetooth-off message, chosen by a
 * flag. The constructor inflates the layout, stores the flag, looks up the two child views and
 * then sets listeners and the initial text. That order matters because init reads both the views
 * and the flag. SetIsBind later switches text and visibility together, and the close icon asks the
 * owning fragment to remove this view.
 */
package com.ixtetec.device.view.ui;

import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixtetec.device.R;
import com.ixtetec.device.view.fragment.FragmentState;
import com.ixtetec.framework.base.basefragment.BaseFragment;

public class UIDeviceBind extends IxtetecRelativeLayout
{
    private TextView mViewText;
    private ImageView mViewClose;

    private boolean mIsBindDevice = false;

    //region PUBLIC FUNC

    public UIDeviceBind(FragmentActivity context, BaseFragment owner, boolean isBindDevice)
    {
        super(context, owner);

        // mView and mContext come from the parent class. The layout is inflated with a null root,
        // and the result is then added as this layout's only child.
        mView = LayoutInflater.from(mContext).inflate(R.layout.ixtetec_ui_device_bind, null);
        addView(mView);

        mIsBindDevice = isBindDevice;

        findView();
        init();
    }

    //endregion


    //region PRIVATE FUNC

    private void findView()
    {
        mViewText = (TextView)mView.findViewById(R.id.device_bind_text);
        mViewClose = (ImageView)mView.findViewById(R.id.device_bind_close);
    }

    private void init()
    {
        mViewText.setOnClickListener(OnClick);

        mViewClose.setOnClickListener(OnCloseDeviceBind);

        if (mIsBindDevice)
        {
            mViewText.setText(R.string.ixtetec_click_bind1);
        }
        else
        {
            mViewText.setText(R.string.ixtetec_bluetooth_close1);
        }
    }

    /**
     * Unlike the constructor, this also drives visibility. True hides the banner entirely, though
     * the bind text is still set for when it is shown again. False shows it with the Bluetooth-off
     * text. A new instance stays visible, whatever flag it was built with, until this is called.
     */
    public void SetIsBind(boolean isBindDevice)
    {
        mIsBindDevice = isBindDevice;
        if (mIsBindDevice)
        {
            setVisibility(GONE);
            mViewText.setText(R.string.ixtetec_click_bind1);
        }
        else
        {
            setVisibility(VISIBLE);
            mViewText.setText(R.string.ixtetec_bluetooth_close1);
        }
    }
    //endregion


    //region CLICK EVENT

    private final IxtetecOnMultiClickListener OnClick = new IxtetecOnMultiClickListener() {
        @Override
        public void onMultiClick(View v) {


        }
    };

    /**
     * The owner passed to the constructor must be a FragmentState, otherwise this cast throws
     * ClassCastException on the first close tap.
     */
    private IxtetecOnMultiClickListener OnCloseDeviceBind = new IxtetecOnMultiClickListener() {
        @Override
        public void onMultiClick(View v) {

            ((FragmentState)mOwner).RemoveItem(UIDeviceBind.this);
        }
    };

    //endregion


    //region LIFE EVENT

    @Override
    protected void onDetachedFromWindow() {

        super.onDetachedFromWindow();
    }

    //endregion


}
