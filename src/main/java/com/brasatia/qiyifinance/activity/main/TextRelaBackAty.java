/*
 * Shows the login layout, and its single button returns RESULT_FIRST_USER with an empty intent to
 * the caller, then closes the screen.
 */
package com.brasatia.qiyifinance.activity.main;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.brasatia.qiyifinance.base.BaseActivity;
import com.brasatia.qiyiplus.R;

public class TextRelaBackAty extends BaseActivity{

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
    }

    @Override
    protected void initLayout(Bundle savedInstanceState) {
        setContentView(R.layout.activity_login);
    }

    @Override
    public void initData() {

    }

    @Override
    public void initView() {
        // This button is the only way this screen sets a result. Leaving by the back key gives the
        // caller RESULT_CANCELED instead.
        Button btn = (Button) findViewById(R.id.btn);
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                // RESULT_FIRST_USER, not RESULT_CANCELED, so callers that skip cancelled results
                // will still handle this result.
                setResult(RESULT_FIRST_USER,intent);
                finish();
            }
        });
    }

    @Override
    public void processingLogic() {

    }
}
