/*
 * Shows one image full screen, taken from the "image_path" Intent extra, and closes when its
 * layout area is tapped. initView sets the layout, title and back button, and initData then loads
 * the image into the injected ImageView with Picasso.
 */
package cn.obrotec.sa.ui;

import android.view.View;
import android.widget.ImageView;

import cn.obrotec.sa.ui.view.ImageShowTransform;
import cn.obrotec.sa.util.StringUtil;

import com.example.myphone.R;
import com.squareup.picasso.Picasso;
import com.umeng.message.PushAgent;

import java.io.File;

import roboguice.inject.InjectView;

/**
 * 查看图片界面
 */
public class ImageViewScreen extends Screen {
    @InjectView(R.id.image_view_image_view_screen)
    private ImageView imageView;

    @Override
    protected void initView() {
        this.setContentView(R.layout.image_view_screen);
        this.setScreenTitle("查看图片");
        this.registerTitleBack();
        PushAgent.getInstance(this).onAppStart();
    }

    @Override
    protected void initData() {
        String imagePath = getIntent().getStringExtra("image_path");
        // With an empty or missing path, nothing is loaded.
        if (StringUtil.isNotEmpty(imagePath)) {
            File file = new File(imagePath);
            // Only the string branch applies ImageShowTransform; both branches show the error
            // drawable if loading fails.
            if (file.exists()) {
                //本地图片存在
                Picasso.with(this).load(file).error(R.drawable.feedback_list_screen_error_image).into(imageView);
            } else {
                //网络图片或者本地图片删除
                Picasso.with(this).load(imagePath).transform(new ImageShowTransform()).error(R.drawable.feedback_list_screen_error_image).into(imageView);
            }
        }
    }

    /**
     * Dispatches on view id; any id other than the layout area is ignored.
     */
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.linear_layout_image_view_screen:
                //当点击图片区域时,退出Activity
                finish();
                break;

        }
    }


}
