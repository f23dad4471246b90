/*
 * Turns an item's "localAction" value, written like "{k1:v1,k2:v2}", into a new item of key/value
 * pairs and removes that field from the input item.
 */
package com.garvezo.openx.util;

import android.text.TextUtils;

/**
 * Utility for parsing web specials
 */
public class WebFragmentUtils {
    public static DataFieldUtil.Item pickWebSpecials(DataFieldUtil.Item item) {
        DataFieldUtil.Item ret = null;
        if (item != null) {
            String action = item.getValue("localAction");
            // The field is removed even when its value is empty, so a second call on the same item
            // returns null.
            item.remove("localAction");
            if (!TextUtils.isEmpty(action)) {
                action = action.replaceAll("(\\{|\\})", "");
                String[] pairs = action.split(",");
                if (pairs != null) {
                    ret = new DataFieldUtil.Item();
                    for (int i = 0; i < pairs.length; ++i) {
                        // With a limit of 2 only the first colon splits, so "t:a:b" gives key "t"
                        // and value "a:b"; a pair with no colon is skipped.
                        String key_val[] = pairs[i].split(":",2);
                        assert(key_val != null && key_val.length == 2);
                        if (key_val.length == 2) {
                            ret.put(key_val[0], key_val[1]);
                        }
                    }
                }
            }
        }
        return ret;
    }
}
