/*
 * Starts Android share flows through the system chooser for plain text, for one image loaded from
 * a URL, or for a list of image URIs. When SharePackageName is not empty, each intent is limited
 * to that one app. Because the field is static, that choice holds for every later share until it
 * is changed. Each flow passes its own request code to startActivityForResult, 101, 102 or 103, so
 * the calling Activity can tell the results apart.
 */
package com.Brivovo.utils;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;

import java.util.ArrayList;

public class ShareUtils {

    /**
     * Empty or null means any app may handle the share; otherwise setPackage limits the intent to
     * this package, for example WHATSAPP_PackName.
     */
    public static String SharePackageName = "";
    public static String FACEBOOK_PackName = "com.facebook.katana";
    public static String Messager_PackName = "com.facebook.orca";
    public static String TWITTER_PackName = "com.twitter.android";
    public static String WHATSAPP_PackName = "com.whatsapp";
    public static String PINTEREST_PackName = "com.pinterest";
    public static String INS_PackName = "com.instagram.android";

    private static String TEXT = "text/plain";
    private static String IMAGE = "image/*";
    private static String VIDEO = "video/*";
    private static String AUDIO = "audio/*";
    /**
     * MIME type for any file; no method here sets it.
     */
    private static String File = "*/*";



    public static void shareText(Activity context, String title, String info){
        Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
        if(SharePackageName!=null&&!SharePackageName.equals("")){
            shareIntent.setPackage(SharePackageName);
        }
        shareIntent.setType(TEXT);
        shareIntent.putExtra(android.content.Intent.EXTRA_TEXT, info);
        context.startActivityForResult(Intent.createChooser(shareIntent, title),101);
    }


    public static void shareSingleImage(final Activity context, String url, final String info, final String title){

        // The share starts only after Glide has loaded and decoded the image, so it happens some
        // time after this method has returned.
        Glide.with(context).load(url).asBitmap().into(new SimpleTarget<Bitmap>() {

            @Override
            public void onResourceReady(
                    Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {

                // insertImage stores the bitmap in the device image store to get a content URI the
                // receiving app can read. Each share adds a new entry there. A failed save gives
                // null and, like a failed load, starts no share.
                String path=MediaStore.Images.Media.insertImage(context.getContentResolver(), resource, null,null);
                if(path==null){
                    return;
                }
                Uri uri=Uri.parse(path);
                Intent sendIntent = new Intent(android.content.Intent.ACTION_SEND);

                if(SharePackageName!=null&&!SharePackageName.equals("")){
                    sendIntent.setPackage(SharePackageName);
                }
                sendIntent.setType(IMAGE);
                // EXTRA_STREAM carries the content URI from insertImage and EXTRA_TEXT the
                // caption; the receiving app decides whether to use each one.
                sendIntent.putExtra(Intent.EXTRA_STREAM, uri);
                sendIntent.putExtra(Intent.EXTRA_TEXT, info);

                Intent chooserShare = Intent.createChooser(sendIntent, title);
                context.startActivityForResult(chooserShare, 102);

            }});

    }

    /**
     * This overload takes URIs that are already available, so there is no download and no
     * image-store insert, and all the URIs go into one ACTION_SEND_MULTIPLE intent.
     */
    public static void shareSingleImage(final Activity context, ArrayList<Uri> imageUris,  String info, String title) {
        Intent shareIntent = new Intent(Intent.ACTION_SEND_MULTIPLE);
        if(SharePackageName!=null&&!SharePackageName.equals("")){
            shareIntent.setPackage(SharePackageName);
        }
        // The receiving app reads the whole list from EXTRA_STREAM; an empty list still opens the
        // chooser.
        shareIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, imageUris);
        shareIntent.putExtra(Intent.EXTRA_TEXT, info);
        shareIntent.setType(IMAGE);
        context.startActivityForResult(Intent.createChooser(shareIntent, title), 103);
    }
}
