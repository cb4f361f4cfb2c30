/*
 * Shows three full-screen first-run guide images in a PageView. A click on the last page marks the
 * guide as seen and moves on to the login screen.
 */
package cn.obrotec.sa.ui;

import android.content.Intent;
import android.view.View;

import cn.obrotec.sa.ui.view.GuideView;
import cn.obrotec.sa.ui.view.PageView;
import cn.obrotec.sa.util.PreferencesUtil;

import com.example.myphone.R;

import java.util.ArrayList;

/** 首次使用引导页 **/
public class GuideScreen extends Screen {

	private PageView pageView;
	private ArrayList<View> viewList;

    @Override
    protected void initView() {
        setContentView(R.layout.guide_screen);
        pageView = (PageView) findViewById(R.id.page_view_guide_screen);
    }

    @Override
    protected void initData() {

        viewList = new ArrayList<View>();

        GuideView guideView2 = new GuideView(this, null);
        guideView2.findViewById(R.id.image_view_guide_view).setBackgroundResource(R.drawable.guide_2);

        GuideView guideView3 = new GuideView(this, null);
        guideView3.findViewById(R.id.image_view_guide_view).setBackgroundResource(R.drawable.guide_3);

        // Only the last page gets a click listener, while the first two pages pass null.
        GuideView guideView4 = new GuideView(this, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stores is_guided as true before leaving, and finish removes the guide so
                // pressing back from login does not return to it.
                PreferencesUtil.putBoolean("is_guided", true);
                startActivity(new Intent(GuideScreen.this, LoginScreen.class));
                finish();
            }
        });
        guideView4.findViewById(R.id.image_view_guide_view).setBackgroundResource(R.drawable.guide_4);

        viewList.add(guideView2);
        viewList.add(guideView3);
        viewList.add(guideView4);

        // Page order follows the list: guide_2, then guide_3, then the clickable guide_4.
        pageView.initViews(viewList);

    }

}
