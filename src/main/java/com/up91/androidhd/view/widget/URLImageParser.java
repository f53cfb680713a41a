/*
 * Supplies images for HTML text by downloading them off the main thread. getDrawable returns an
 * empty LevelListDrawable at once and starts ImageGetterTask. When the bitmap arrives, the task
 * adds it as level 1 of that same drawable, sets its size and sets the TextView's text again so
 * the layout makes room.
 */
package com.up91.androidhd.view.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LevelListDrawable;
import android.os.AsyncTask;
import android.text.Html;
import android.widget.TextView;

import java.io.InputStream;
import java.net.URL;

/**
 * 解析HTML中的图片：先返回一个空的Drawable，后台下载图片后填入并刷新TextView。
 */
public class URLImageParser implements Html.ImageGetter {

    private final TextView mTextView;
    private final Context mContext;

    public URLImageParser(TextView textView, Context context) {
        mTextView = textView;
        mContext = context;
    }

    @Override
    public Drawable getDrawable(String source) {
        LevelListDrawable holder = new LevelListDrawable();
        // Each image tag starts its own download. The holder has no bounds yet, so it takes up no
        // space until its image loads.
        new ImageGetterTask(holder).execute(source);
        return holder;
    }

    private class ImageGetterTask extends AsyncTask<String, Void, Bitmap> {
        private final LevelListDrawable mHolder;

        ImageGetterTask(LevelListDrawable holder) {
            mHolder = holder;
        }

        @Override
        protected Bitmap doInBackground(String... params) {
            // try-with-resources closes the stream on success and on failure; any error gives
            // null.
            try (InputStream in = new URL(params[0]).openStream()) {
                return BitmapFactory.decodeStream(in);
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            // A failed download leaves the placeholder empty and zero-sized.
            if (bitmap == null) {
                return;
            }
            Drawable image = new BitmapDrawable(mContext.getResources(), bitmap);
            mHolder.addLevel(1, 1, image);
            // The bounds are the bitmap's pixel size, so a 200×100 bitmap occupies 200×100.
            mHolder.setBounds(0, 0, bitmap.getWidth(), bitmap.getHeight());
            // Level 1 selects the image added for the range 1–1; at level 0 the holder shows
            // nothing.
            mHolder.setLevel(1);
            // 重新设置文本，让TextView按图片的大小重新排版
            mTextView.setText(mTextView.getText());
        }
    }
}
