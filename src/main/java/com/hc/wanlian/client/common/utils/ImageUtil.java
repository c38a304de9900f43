/*
 * Loads images into ImageViews from URLs. Three entry points use one default drawable as both
 * placeholder and error image. loadImageWithResources and loadImageDefaultWithResources hand the
 * URL to Picasso, while loadNetworkImageWithResources downloads the bytes itself through
 * TaskExecutor and delivers the bitmap back through a Handler. Each path returns at once for a
 * null or empty URL, leaving the view as it was.
 */
package com.hc.wanlian.client.common.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.widget.ImageView;

import com.hc.wanlian.client.R;
import com.hc.wanlian.client.common.BaseApplication;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;

public class ImageUtil
{
    private final static String imageDir = Environment.getExternalStorageDirectory().getPath() + "/wanlian.client/images/";

    /**
     * 加载图片(使用默认占位图)
     * 
     * @param imageView
     *            图片View
     * @param url
     *            图片地址
     */
    public static void loadImage(ImageView imageView, String url)
    {
        loadImageWithResources(imageView, url, R.drawable.default_image, R.drawable.default_image);
    }

    /**
     * 加载图片(使用默认占位图)
     * 
     * @param imageView
     *            图片View
     * @param url
     *            图片地址
     */
    public static void loadImageDefault(ImageView imageView, String url)
    {
        loadImageDefaultWithResources(imageView, url, R.drawable.default_image, R.drawable.default_image);
    }

    /**
     * 直接从网络下载并显示图片
     * 
     * @param imageView
     */
    public static void loadNetworkImage(ImageView imageView, String url)
    {
        loadNetworkImageWithResources(imageView, url, R.drawable.default_image, R.drawable.default_image);
    }

    public static void loadImageWithResources(final ImageView imageView, final String url, final int placeholden, final int errorDisplay)
    {
        if (TextUtils.isEmpty(url))
        {
            return;
        }

        // Picasso shows the placeholder while loading and the error drawable if the load fails.
        com.squareup.picasso.Picasso.with(BaseApplication.getInstance()).load(url).placeholder(placeholden).error(errorDisplay).into(imageView);
    }

    public static void loadNetworkImageWithResources(final ImageView imageView, final String url, final int placeholden, final int errorDisplay)
    {
        if (TextUtils.isEmpty(url))
        {
            return;
        }

        // The placeholder is set right away on the calling thread, before the download starts.
        imageView.setImageResource(placeholden);
        // The no-argument Handler binds to the calling thread's Looper, so this method must be
        // called from a thread that has one, normally the UI thread, and the view updates then run
        // there.
        final Handler handler = new Handler()
        {
            public void handleMessage(Message msg)
            {
                // A null bitmap, which decodeStream gives for undecodable data, leaves the
                // placeholder in place.
                if (msg.obj != null)
                {
                    Bitmap bitmap = (Bitmap) msg.obj;
                    imageView.setImageBitmap(bitmap);
                    imageView.invalidate();
                }
            }
        };

        Runnable task = new Runnable()
        {
            @Override
            public void run()
            {
                try
                {
                    URL urlObject = new URL(url);
                    URLConnection connection = urlObject.openConnection();
                    // With caches off, each call fetches the image again from the network.
                    connection.setUseCaches(false);
                    connection.connect();

                    InputStream in = new BufferedInputStream(connection.getInputStream(), 8 * 1024)
                    {
                    };

                    Bitmap bitmap = BitmapFactory.decodeStream(in);
                    in.close();
                    Message message = handler.obtainMessage();
                    message.obj = bitmap;

                    handler.sendMessage(message);
                }
                catch (IOException e)
                {
                    // A malformed URL also lands here, since MalformedURLException is an
                    // IOException, and ends with the error drawable.
                    LogUtil.logError("ImageUtil", e.getLocalizedMessage());
                    // 视图只能在主线程中修改
                    handler.post(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            imageView.setImageResource(errorDisplay);
                        }
                    });
                }
            }
        };

        TaskExecutor.getInstance().execute(task);
    }

    public static void loadImageDefaultWithResources(final ImageView imageView, final String url, final int placeholden, final int errorDisplay)
    {
        if (TextUtils.isEmpty(url))
        {
            return;
        }

        // Behaves the same as loadImageWithResources.
        com.squareup.picasso.Picasso.with(BaseApplication.getInstance()).load(url).placeholder(placeholden).error(errorDisplay).into(imageView);
    }
}
