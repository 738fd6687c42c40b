/*
 * Displays one local image: the file path arrives in the "imgURL" extra and is loaded into the
 * ImageView, and the back button closes the screen.
 */
package com.brasatia.qiyifinance.activity.home;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.brasatia.qiyifinance.base.BaseActivity2;
import com.brasatia.qiyifinance.utils.ImageLoaderUtils;
import com.brasatia.qiyiplus.R;

public class SearchContactCompanyAty extends BaseActivity2 {

    private ImageButton rightButton;
    private ImageButton leftButton;
    private TextView titleText;
    private ImageView imageView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void initLayout(Bundle savedInstanceState){
        setContentView(R.layout.activity_img_scan);
    }

    @Override
    public void initData(){

    }

    @Override
    public void initView() {
        leftButton = (ImageButton)findViewById(R.id.imgbtn_left);
        rightButton = (ImageButton)findViewById(R.id.imgbtn_right);
        titleText = (TextView)findViewById(R.id.txtv_title);
        imageView = (ImageView)findViewById(R.id.iv_img_scan);
        titleText.setText("查看图片");

        String imgUrl = getIntent().getStringExtra("imgURL");

        ImageLoaderUtils.showPic(imageView, "file:///"+imgUrl,
                ImageLoaderUtils.initOptions(R.drawable.img_tax_title));
    }

    @Override
    public void processingLogic() {
        leftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
