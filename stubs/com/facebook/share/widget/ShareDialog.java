package com.facebook.share.widget;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareLinkContent;

/**
 * Stand-in for the Facebook SDK's share dialog: show starts an activity for result carrying the
 * link, and the result that comes back for this dialog's request code reaches the registered
 * callback: RESULT_OK as onSuccess, RESULT_CANCELED as onCancel, any other as onError.
 */
public class ShareDialog {
    public static final int REQUEST_CODE = 0xface;

    private final Activity mActivity;

    public ShareDialog(Activity activity) {
        mActivity = activity;
    }

    public void registerCallback(CallbackManager callbackManager, final FacebookCallback<Sharer.Result> callback) {
        callbackManager.registerCallback(REQUEST_CODE, new CallbackManager.Callback() {
            @Override
            public void onActivityResult(int resultCode, Intent data) {
                if (resultCode == Activity.RESULT_OK) {
                    callback.onSuccess(new Sharer.Result(data == null ? null : data.getStringExtra("post_id")));
                } else if (resultCode == Activity.RESULT_CANCELED) {
                    callback.onCancel();
                } else {
                    callback.onError(new FacebookException("Share failed with result " + resultCode));
                }
            }
        });
    }

    public void show(ShareLinkContent content) {
        Log.i("FacebookStub", "share " + content.getContentUrl());
        Intent intent = new Intent(Intent.ACTION_SEND)
                .setType("text/plain")
                .putExtra(Intent.EXTRA_SUBJECT, content.getContentTitle())
                .putExtra(Intent.EXTRA_TEXT, content.getContentUrl().toString());
        if (content.getImageUrl() != null) {
            intent.putExtra(Intent.EXTRA_STREAM, content.getImageUrl());
        }
        mActivity.startActivityForResult(intent, REQUEST_CODE);
    }
}
