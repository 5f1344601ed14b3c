/*
 * Opens a link from inside the app. tel:, mailto: and mqqwpa: links start the system dial, send-to
 * and view intents. Any other URL starts the activity class given to the constructor and passes
 * the URL in the geturl extra. The Context must be an Activity, because it is cast to apply the
 * slide transition after starting.
 */
package com.gl.mlsj.util;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.gl.mlsj.R;

import java.util.ArrayList;
import java.util.List;

public class GL_HandleURL {
    private Context mContext;
    private Activity ActivityObj;
    private Class<?> ActivityName;


    public GL_HandleURL(Context c, Class<?> openActivity) {
        this.mContext = c;
        this.ActivityName = openActivity;
    }

    public List<String> ReturnURLType() {
        List<String> ls = new ArrayList<String>();
        ls.add("tel:");
        ls.add("mailto:");
        ls.add("mqqwpa:");
        return ls;
    }

    @SuppressLint("DefaultLocale")
    public void OpenURL(String url) {
        Intent intent = null;
        // Scheme matching ignores case, so "TEL:123" still dials, but the original url, not the
        // lowered copy, is what gets parsed and passed on.
        String getURL = url.toLowerCase();
        String urlTypeName = "";
        for (String strurl : this.ReturnURLType()) {
            // Matches the scheme at the start of the URL only.
            if (getURL.startsWith(strurl)) {
                urlTypeName = strurl;
                break;

            }

        }
        Uri seturl = Uri.parse(url);
        if (urlTypeName != "") {

            if (urlTypeName == "tel:") {
                intent = new Intent(Intent.ACTION_DIAL, seturl);
            } else if (urlTypeName == "mailto:") {
                intent = new Intent(Intent.ACTION_SENDTO, seturl);
            } else if (urlTypeName == "mqqwpa:") {
                intent = new Intent(Intent.ACTION_VIEW, seturl);
            }

        } else {
            intent = new Intent(mContext, ActivityName);
            intent.putExtra("geturl", url);
        }
        mContext.startActivity(intent);
        ((Activity) mContext).overridePendingTransition(R.anim.slide_in_left, R.anim.slide_in_right);


    }
}
