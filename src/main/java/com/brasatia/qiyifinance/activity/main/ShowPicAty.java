/*
 * Shows one picture full screen from the path in the KEY_SHOW_PIC extra, which RecordDCAty sends
 * from its view-photo option. A tap on the image closes the screen.
 */
package com.brasatia.qiyifinance.activity.main;

import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import com.brasatia.qiyifinance.base.BaseActivity;
import com.brasatia.qiyiplus.R;

import net.tsz.afinal.FinalBitmap;

public class ShowPicAty extends BaseActivity{
	
	private String picPath;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
    	// The fullscreen flag goes on the window before the base class's onCreate runs.
    	getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        super.onCreate(savedInstanceState);
    }
	
	@Override
    protected void initLayout(Bundle savedInstanceState) {
        setContentView(R.layout.activity_show_pic);
    }
	
	@Override
    public void initData() {
		picPath = getIntent().getStringExtra("KEY_SHOW_PIC");
	}
	
	@Override
    public void initView() {
		ImageView imageView = (ImageView) findViewById(R.id.imgv_show);
		imageView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		FinalBitmap bitmap = FinalBitmap.create(this);
		// FinalBitmap loads the image at picPath into the view; here that is the cropped local
		// file from RecordDCAty.
		bitmap.display(imageView, picPath);
		
	}
	
	@Override
    public void processingLogic() {
		
	}

}
