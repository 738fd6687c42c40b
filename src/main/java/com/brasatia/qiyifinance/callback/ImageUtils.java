/*
 * Static helpers for taking, picking, cropping and compressing photos. Each verify method first
 * checks a runtime permission. If the permission is missing, it requests it with its own code (123
 * camera, 456 crop, 789 compress) and returns without doing the work, so the caller must call
 * again after the grant. Camera and crop results return to the Activity through requestCodes 12290
 * and 12291.
 */
package com.brasatia.qiyifinance.callback;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.Base64;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 图片工具类：图片目录、选图、裁剪、压缩
 */
public class ImageUtils {

    /**
     * 图片目录，以分隔符结尾。MyApplication.onCreate 设置并创建。
     */
    public static String imageDirectory;

    /**
     * 按质量压缩图片，写回原文件
     */
    public static void compressPic(Activity activity, String picPath, int quality) {
        // decodeFile gives null for a missing or non-image file, and then nothing is written.
        Bitmap bitmap = BitmapFactory.decodeFile(picPath);
        if (bitmap == null) {
            return;
        }
        try {
            // Opening the same path truncates the source, which works only because the whole image
            // is already decoded in memory. The file is always rewritten as JPEG whatever its
            // original format, and quality runs from 0 to 100.
            FileOutputStream out = new FileOutputStream(picPath);
            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
            out.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * 相册返回的图片路径
     */
    public static String getLocalChoosePicName(Activity activity, Intent data) {
        Uri uri = data.getData();
        if ("file".equals(uri.getScheme())) {
            return uri.getPath();
        }
        String path = null;
        // Queries the DATA column for the content URI; path stays null if the cursor is null or
        // has no row.
        Cursor cursor = activity.getContentResolver().query(uri, new String[]{MediaStore.Images.Media.DATA}, null, null, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                path = cursor.getString(0);
            }
            cursor.close();
        }
        return path;
    }

    /**
     * 调用系统裁剪，结果写入 outPath，返回 requestCode 12291
     */
    public static void progressCutPic(Activity activity, String srcPath, String outPath, int outputX, int outputY) {
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(Uri.fromFile(new File(srcPath)), "image/*");
        intent.putExtra("crop", "true");
        // The aspect ratio equals the output size, so the crop frame always has the requested
        // outputX by outputY shape.
        intent.putExtra("aspectX", outputX);
        intent.putExtra("aspectY", outputY);
        intent.putExtra("outputX", outputX);
        intent.putExtra("outputY", outputY);
        intent.putExtra("scale", true);
        // With return-data false, the result is written to outPath through EXTRA_OUTPUT rather
        // than returned as a bitmap in the result Intent.
        intent.putExtra("return-data", false);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(outPath)));
        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
        activity.startActivityForResult(intent, 12291);
    }

    /**
     * 有相机权限时拍照（写入 imageDirectory + photoFileName，requestCode 12290），否则申请权限（123）
     */
    public static void verifyChoosePicPermissions(Activity activity, String photoFileName) {
        if (ContextCompat.checkSelfPermission(activity, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.CAMERA}, 123);
            return;
        }
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // String concatenation turns an unset imageDirectory into the text "null", so that field
        // must be set before this runs.
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(imageDirectory + photoFileName)));
        activity.startActivityForResult(intent, 12290);
    }

    /**
     * 有存储权限时裁剪相册图片，否则申请权限（456）
     */
    public static void verifyCutPictureIntentPermissions(Activity activity, Intent data, String outPath, int outputX, int outputY) {
        if (!hasStoragePermission(activity, 456)) {
            return;
        }
        String srcPath = getLocalChoosePicName(activity, data);
        // A null path ends the call silently, with no crop started and no error reported.
        if (srcPath == null) {
            return;
        }
        progressCutPic(activity, srcPath, outPath, outputX, outputY);
    }

    /**
     * 有存储权限时裁剪指定文件，否则申请权限（456）
     */
    public static void verifyCutPictureUrlPermissions(Activity activity, String srcPath, String outPath, int outputX, int outputY) {
        if (!hasStoragePermission(activity, 456)) {
            return;
        }
        progressCutPic(activity, srcPath, outPath, outputX, outputY);
    }

    /**
     * 有存储权限时压缩图片，否则申请权限（789）
     */
    public static void verifyCompressPermissions(Activity activity, String picPath, int quality) {
        if (!hasStoragePermission(activity, 789)) {
            return;
        }
        compressPic(activity, picPath, quality);
    }

    /**
     * Shared gate for storage work. It returns true when write access is granted. Otherwise it
     * requests access with the caller's code, so the result callback can tell crop (456) from
     * compress (789), and returns false.
     */
    private static boolean hasStoragePermission(Activity activity, int requestCode) {
        if (ContextCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, requestCode);
            return false;
        }
        return true;
    }

    /**
     * Base64 文本（不含 "data:...," 前缀）转图片
     */
    public static Bitmap base64ToBitmap(String base64Data) {
        // Base64.decode throws IllegalArgumentException on malformed text, and decodeByteArray
        // returns null when the bytes are not an image.
        byte[] bytes = Base64.decode(base64Data, Base64.DEFAULT);
        return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
    }
}
