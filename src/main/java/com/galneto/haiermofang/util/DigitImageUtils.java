/*
 * Renders text as rows of digit images. Each digit, the decimal point, minus and percent map to a
 * drawable, and createCharImage wraps one in an ImageView sized in dip for a LinearLayout. Any
 * other character maps to 0, and its view is hidden. splitRecords breaks a message that starts
 * with $0SA into its CRLF-separated lines.
 */
package com.galneto.haiermofang.util;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.galneto.haiermofang.R;
import com.pelmelio.tools.DisplayUtil;

/**
 * 数据显示图片工具
 */
public class DigitImageUtils {
    public static int getCharResId(char number) {
        int resId = 0;

        // Characters with no case here, such as a letter or a space, leave resId at 0.
        switch (number) {
            case '0':
                resId = R.drawable.shuzi_0;
                break;
            case '1':
                resId = R.drawable.shuzi_1;
                break;
            case '2':
                resId = R.drawable.shuzi_2;
                break;
            case '3':
                resId = R.drawable.shuzi_3;
                break;
            case '4':
                resId = R.drawable.shuzi_4;
                break;
            case '5':
                resId = R.drawable.shuzi_5;
                break;
            case '6':
                resId = R.drawable.shuzi_6;
                break;
            case '7':
                resId = R.drawable.shuzi_7;
                break;
            case '8':
                resId = R.drawable.shuzi_8;
                break;
            case '9':
                resId = R.drawable.shuzi_9;
                break;
            case '.':
                resId = R.drawable.xiaoshudian;
                break;
            case '-':
                resId = R.drawable.fuhao;
                break;
            case '%':
                resId = R.drawable.hum_danwei;
                break;
        }

        return resId;
    }

    public static ImageView createCharImage(Context mContext, char ch, int dipWidth, int dipHeight) {
        int resId = getCharResId(ch);
        ImageView iv = new ImageView(mContext);
        // The width and height are converted from dip to pixels. These are LinearLayout params, so
        // the view is meant for a LinearLayout parent.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                DisplayUtil.dipToPx(mContext, dipWidth),
                DisplayUtil.dipToPx(mContext, dipHeight));
        iv.setLayoutParams(params);
        iv.setBackgroundResource(resId);
        // A view with no drawable becomes GONE so it takes no space. For example, "1 2" yields
        // three views with the middle one hidden.
        if (resId == 0) {
            iv.setVisibility(View.GONE);
        }
        return iv;
    }

    /**
     * 分割成相对数据
     *
     * @param str
     * @return
     */
    public static String[] splitRecords(String str) {
        String[] record = null;

        // Null, empty or other-prefixed input returns null, not an empty array. split also drops
        // trailing empty strings.
        if (str != null && !"".equals(str) && str.startsWith("$0SA")) {
            record = str.split("\r\n");
        }
        return record;
    }
}
