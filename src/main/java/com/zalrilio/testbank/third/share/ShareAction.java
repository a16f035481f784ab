/*
 * Sends share requests to WeChat through its Open SDK and to QQ and Qzone through the Tencent SDK.
 * The constructor's name argument decides which client is set up: "wx" fills api and "QQ" fills
 * tencent, so only the matching share methods can run on that instance. Each WeChat method wraps
 * the model's content in a media object and puts the title and description on a WXMediaMessage. It
 * then picks chat or Moments from the boolean flag, tags the request with a timestamped
 * transaction and sends it. QQ methods pack the model into a Bundle and post the SDK call to the
 * main thread through ThreadManager, casting context to Activity.
 */
package com.zalrilio.testbank.third.share;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Toast;

import com.zalrilio.testbank.R;
import com.zalrilio.testbank.third.model.WeChatModel;
import com.tencent.connect.share.QQShare;
import com.tencent.connect.share.QzoneShare;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXMusicObject;
import com.tencent.mm.opensdk.modelmsg.WXTextObject;
import com.tencent.mm.opensdk.modelmsg.WXVideoObject;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;

public class ShareAction {

    private static final int THUMB_SIZE = 150;
    private Context context;
    private IWXAPI api;
    private Tencent tencent;

    /**
     * Sets up one client by name and then posts a ShareEvent; a name other than "wx" or "QQ" sets
     * up neither client but still posts the event.
     */
    public ShareAction(Context context, String name) {
        this.context = context;
        if (TextUtils.equals(name, "wx")) {
            api = WeChatModel.getInstance(context).getWxApi();
            // When WeChat is missing, a toast is shown and the constructor returns before the
            // event is posted; api is still assigned in that case.
            if (!api.isWXAppInstalled()) {
                Toast.makeText(context, "您还未安装微信", Toast.LENGTH_SHORT).show();
                return;
            }
        } else if (TextUtils.equals(name, "QQ")) {
            tencent = Tencent.createInstance("YOUR_QQ_APP_ID", context.getApplicationContext());
            // The toast and early return happen only when a valid session has no open id; without
            // a valid session the code falls through and posts the event.
            if (tencent.isSessionValid()) {
                if (tencent.getOpenId() == null) {
                    Toast.makeText(context, "您还未安装QQ", Toast.LENGTH_SHORT).show();
                    return;
                }
            }
        }

        //发送事件
        ShareEvent event = new ShareEvent();
        // The event carries SHARE_SUCCESS and is posted as soon as the object is built, before any
        // share method is called.
        event.eventType = ShareEvent.SHARE_SUCCESS;
        EventBus.getDefault().post(event);
    }

    /**
     * Sends plain text to WeChat, using the model's summary as the text.
     */
    public void shareText2WX(ShareModel shareModel, boolean isSharefriend) {
        WXTextObject textObj = new WXTextObject();
        textObj.text = shareModel.summary;

        WXMediaMessage msg = new WXMediaMessage();
        msg.mediaObject = textObj;
        // A null title or summary becomes an empty string; the image, music and video methods
        // repeat the same substitution.
        if (shareModel.title != null) {
            msg.title = shareModel.title;
        } else {
            msg.title = "";
        }
        if (shareModel.summary != null) {
            msg.description = shareModel.summary;
        } else {
            msg.description = "";
        }

        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = buildTransaction("text");
        req.message = msg;
        // true sends to a chat session and false to the Moments timeline; every WeChat method here
        // maps the flag the same way.
        req.scene = isSharefriend ? SendMessageToWX.Req.WXSceneSession : SendMessageToWX.Req.WXSceneTimeline;
        api.sendReq(req);
    }

    /**
     * Shares a local image file read from filePath.
     */
    public void shareImage2Wx(ShareModel shareModel, boolean isSharefriend) {
        //图片
        Bitmap bmp = BitmapFactory.decodeFile(shareModel.filePath);
        WXImageObject imgObj = new WXImageObject(bmp);

        WXMediaMessage msg = new WXMediaMessage();
        msg.mediaObject = imgObj;
        if (shareModel.title != null) {
            msg.title = shareModel.title;
        } else {
            msg.title = "";
        }
        if (shareModel.summary != null) {
            msg.description = shareModel.summary;
        } else {
            msg.description = "";
        }

        // The 150 by 150 thumbnail must be scaled before the source bitmap is recycled, because a
        // recycled bitmap cannot be scaled; bmpToByteArray then recycles the thumbnail itself.
        Bitmap thumb = Bitmap.createScaledBitmap(bmp, 150, 150, true);
        bmp.recycle();
        msg.thumbData = bmpToByteArray(thumb, true);

        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = buildTransaction("img");
        req.message = msg;
        req.scene = isSharefriend ? SendMessageToWX.Req.WXSceneSession
                : SendMessageToWX.Req.WXSceneTimeline;
        api.sendReq(req);
    }

    /**
     * Shares targetUrl as a music link and uses the launcher icon as the thumbnail.
     */
    public void shareMusic2Wx(ShareModel shareModel, boolean isSharefriend) {
        //微信  音乐类型分享
        //初始化一个WXMusicObject，填写url
        WXMusicObject music = new WXMusicObject();
        music.musicLowBandUrl = shareModel.targetUrl;

        //初始化WXMediaMessage 对象，填写标题、描述
        WXMediaMessage msg = new WXMediaMessage();
        msg.mediaObject = music;
        if (shareModel.title != null) {
            msg.title = shareModel.title;
        } else {
            msg.title = "";
        }
        if (shareModel.summary != null) {
            msg.description = shareModel.summary;
        } else {
            msg.description = "";
        }

        //缩略图
        Bitmap thumb = BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_launcher);
        msg.thumbData = bmpToByteArray(thumb, true);
        //构造一个Req
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = buildTransaction("music");
        req.message = msg;
        req.scene = isSharefriend ? SendMessageToWX.Req.WXSceneSession : SendMessageToWX.Req.WXSceneTimeline;
        //调用api接口，发送数据到微信
        api.sendReq(req);
    }

    /**
     * Shares targetUrl as a video link; unlike the other WeChat methods, it attaches no thumbnail.
     */
    public void shareVideo2WX(ShareModel shareModel, boolean isSharefriend) {
        //初始化一个 WXVideoObject， 填写url
        WXVideoObject video = new WXVideoObject();
        video.videoLowBandUrl = shareModel.targetUrl;

        //用WXVideoObject构造一个WXMediaMessage对象
        WXMediaMessage msg = new WXMediaMessage(video);
        if (shareModel.title != null) {
            msg.title = shareModel.title;
        } else {
            msg.title = "";
        }
        if (shareModel.summary != null) {
            msg.description = shareModel.summary;
        } else {
            msg.description = "";
        }

        //构造一个Req
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = buildTransaction("video");  //transaction字段用于唯一标识一个请求
        req.message = msg;
        req.scene = isSharefriend ? SendMessageToWX.Req.WXSceneSession : SendMessageToWX.Req.WXSceneTimeline;

        //调用api接口，发送数据到微信
        api.sendReq(req);
    }

    public void shareWebPage2WX(ShareModel shareModel, boolean isSharefriend) {
        WXWebpageObject webpage = new WXWebpageObject();
        webpage.webpageUrl = shareModel.targetUrl;

        WXMediaMessage msg = new WXMediaMessage(webpage);
        // Title and summary are copied as they are, without the empty-string substitution the
        // other WeChat methods use.
        msg.title = shareModel.title;
        msg.description = shareModel.summary;

        Bitmap thumb = BitmapFactory.decodeResource(context.getResources(), R.drawable.app_logo);
        // If the logo cannot be decoded, a toast is shown but the request is still sent, just
        // without thumbData.
        if (null == thumb) {
            Toast.makeText(context, "图片不能为空", Toast.LENGTH_SHORT).show();
        } else {
            msg.thumbData = bmpToByteArray(thumb, true);
        }

        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = buildTransaction("webpage");
        req.message = msg;
        //好友会话 或是 朋友圈
        req.scene = (!isSharefriend) ? SendMessageToWX.Req.WXSceneTimeline
                : SendMessageToWX.Req.WXSceneSession;
        api.sendReq(req);
    }

    /**
     * QQ分享
     *
     * @param shareModel
     * @param mIUIListener
     */
    public void share2QQ(ShareModel shareModel, final IUiListener mIUIListener) {
        // Packs the model into QQ share params. type must be non-null because equals is called on
        // it; only "img" selects the image type, and every other value gets the default type.
        final Bundle params = new Bundle();
        if (shareModel.type.equals("img")) {
            params.putInt(QQShare.SHARE_TO_QQ_KEY_TYPE, QQShare.SHARE_TO_QQ_TYPE_IMAGE);
        } else {
            params.putInt(QQShare.SHARE_TO_QQ_KEY_TYPE, QQShare.SHARE_TO_QQ_TYPE_DEFAULT);
        }
        params.putString(QQShare.SHARE_TO_QQ_TITLE, shareModel.title);
        params.putString(QQShare.SHARE_TO_QQ_SUMMARY, shareModel.summary);
        params.putString(QQShare.SHARE_TO_QQ_TARGET_URL, shareModel.targetUrl);
        // The network image url and the local file path are both put every time, even when either
        // field is null.
        params.putString(QQShare.SHARE_TO_QQ_IMAGE_URL, shareModel.imageUri);//网络图片地址

        params.putString(QQShare.SHARE_TO_QQ_IMAGE_LOCAL_URL, shareModel.filePath);
        params.putString(QQShare.SHARE_TO_QQ_APP_NAME, shareModel.appName);
        // The SDK call is posted to the main-thread handler, so it runs later on the UI thread;
        // context must be an Activity or the cast fails at that point.
        ThreadManager.getMainHandler().post(new Runnable() {
            @Override
            public void run() {
                tencent.shareToQQ((Activity) context, params, mIUIListener);
            }
        });
    }

    /***
     * 分享到q空间
     * @param shareModel
     * @param mIUIListener
     */
    public void shareToQZone(final ShareModel shareModel, final IUiListener mIUIListener) {
        final Bundle params = new Bundle();
        // Type 0 is put for the Qzone share. The single image url travels as a one-element list,
        // so a null imageUri yields a list holding null.
        params.putInt(QzoneShare.SHARE_TO_QZONE_KEY_TYPE, 0);//类型

        params.putString(QzoneShare.SHARE_TO_QQ_TITLE, shareModel.title);//标题
        params.putString(QzoneShare.SHARE_TO_QQ_SUMMARY, shareModel.summary);//摘要
        params.putString(QzoneShare.SHARE_TO_QQ_TARGET_URL, shareModel.targetUrl);//内容地址
        final ArrayList<String> imgUrlList = new ArrayList<>();
        imgUrlList.add(shareModel.imageUri);
        params.putStringArrayList(QzoneShare.SHARE_TO_QQ_IMAGE_URL, imgUrlList);
        //分享操作要在主线程中完成
        ThreadManager.getMainHandler().post(new Runnable() {
            @Override
            public void run() {
                tencent.shareToQzone((Activity) context, params, mIUIListener);
            }
        });
    }

    // 把bmp对象转换类型byteArray
    public static byte[] bmpToByteArray(Bitmap bmp, boolean needRecycle) {
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        bmp.compress(Bitmap.CompressFormat.PNG, 100, output);
        if (needRecycle) {
            bmp.recycle();
        }
        byte[] result = output.toByteArray();
        try {
            output.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Appends the current time in milliseconds to the type, so "img" at 12345 ms gives "img12345"
     * and a null type gives just "12345". Two calls with the same type in the same millisecond get
     * the same id.
     */
    private String buildTransaction(final String type) {
        return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
    }
}
