/*
 * A waiting screen whose only control is a cancel text that closes it; the static instance field
 * lets other screens reach and close the current one.
 */
package cn.obrotec.sa.ui;

import android.app.Activity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.example.myphone.R;

import roboguice.inject.InjectView;

public class CallBackWaitScreen extends Screen implements View.OnClickListener {
    @InjectView(R.id.text_view_call_back_popwindow_cancel)
    private TextView cancel;
    
    /**
     * Set in initView so other screens can reach and close this one. It points at the last
     * instance created until that instance finishes.
     */
    public static Activity instance;

    @Override
    protected void initView() {
        super.initView();
        // Set before the layout is built, so the reference exists even while the view is still
        // being set up.
        instance=this;
        setContentView(R.layout.call_back_popwindow);
        
        cancel.setOnClickListener(this);
    }

    @Override
    protected void initData() {
        
    }
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning false marks every touch that reaches the activity itself as unhandled.
        return false;
    }
    
    @Override
    public void finish() {
        // Cleared only when it still points at this screen, so if a second screen was opened
        // later, finishing the first does not drop the reference to the second.
        if (instance == this) {
            instance = null;
        }
        super.finish();
    }
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.text_view_call_back_popwindow_cancel:
                finish();
                break;
            default:
                break;
        }
    }
}
