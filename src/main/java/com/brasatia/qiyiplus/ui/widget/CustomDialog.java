/*
 * Title-less dialog whose options take effect only at show time: the two setters just record
 * flags, and showDialog applies content, transparent background, gravity and width and then shows.
 * Set the flags before calling showDialog.
 */
package com.brasatia.qiyiplus.ui.widget;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

/**
 * 自定义内容弹窗：无标题、透明底，内容由 showDialog 传入；可显示在底部、可铺满屏宽
 */
public class CustomDialog extends Dialog {

    private boolean showInBottom = false;
    private boolean fillWindowWidth = false;

    public CustomDialog(Context context) {
        super(context);
        // requestWindowFeature must come before any setContentView, so it runs in the constructor.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
    }

    public void setShowInBottom(boolean showInBottom) {
        this.showInBottom = showInBottom;
    }

    public void setFillWindowWidth(boolean fillWindowWidth) {
        this.fillWindowWidth = fillWindowWidth;
    }

    public void showDialog(View content) {
        setContentView(content);
        Window window = getWindow();
        // Transparent so the content's own shape and margins show instead of the default dialog
        // frame.
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        if (showInBottom) {
            window.setGravity(Gravity.BOTTOM);
        }
        if (fillWindowWidth) {
            window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        }
        show();
    }
}
