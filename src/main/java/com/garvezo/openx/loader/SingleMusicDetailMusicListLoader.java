/*
 * Turns a JSON string given at construction into a list of NetMusicInfo, with no network call.
 * loadInBackgroundImpl returns null for empty input; otherwise it hands the string to ParseHelper.
 * ParseHelper reads the "list" array of the top-level object and maps each entry's author, logo,
 * cid and cname to artist, image, id and name. JSON errors are logged and rethrown, so the loader
 * receives the failure rather than a partial list.
 */
package com.garvezo.openx.loader;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import cn.emagsoftware.ui.BaseTaskLoader;

import com.dalravik.plugin.music.bean.NetMusicInfo;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SingleMusicDetailMusicListLoader extends BaseTaskLoader<List<NetMusicInfo>> {

    private static final String TAG = "SingleMusicDetailMusicListLoader";


    private Context context;

    private String data;

    public SingleMusicDetailMusicListLoader(Context context, String data) {
        super(context);
        this.context = context;
        this.data = data;

    }


    @Override
    protected List<NetMusicInfo> loadInBackgroundImpl(boolean forceLoad) throws Exception {
        // Null means no input was given, which differs from a parsed but empty list.
        List<NetMusicInfo> info = null;
        try {
            if (!TextUtils.isEmpty(data)) {
                info = ParseHelper.parseJsonToMusic(data);
            }
        } catch (JSONException e) {
            // The exception is logged with an empty tag and rethrown unchanged.
            Log.w("", "JSONException happened!");
            throw e;
        }
        return info;
    }

    @Override
    protected void onReleaseData(List<NetMusicInfo> item) {
    }

    private static class ParseHelper {


        private static final String KEY_AUTHOR = "author";

        private static final String KEY_LOGO = "logo";

        private static final String KEY_CID = "cid";

        private static final String KEY_CNAME = "cname";


        public static List<NetMusicInfo> parseJsonToMusic(String musics) throws JSONException {
            List<NetMusicInfo> infos = new ArrayList<NetMusicInfo>();
            // A missing "list" key, or a top level that is not an object, throws JSONException; an
            // empty array yields an empty list.
            JSONArray array = new JSONObject(musics).getJSONArray("list");
            for (int i = 0; i < array.length(); i++) {
                // The cast requires every array entry to be a JSON object; entries keep their
                // array order.
                JSONObject music = (JSONObject) array.get(i);
                NetMusicInfo info = parseMusicFromJson(music);
                infos.add(info);
            }


            return infos;

        }

        public static NetMusicInfo parseMusicFromJson(JSONObject music)
                throws JSONException {
            NetMusicInfo info = new NetMusicInfo();
            // getString throws when any of the four keys is absent, so one incomplete entry fails
            // the whole list.
            String author = music.getString(KEY_AUTHOR);
            String logoIcon = music.getString(KEY_LOGO);
            String sId = music.getString(KEY_CID);
            String sName = music.getString(KEY_CNAME);
            info.setName(sName);
            info.setImage(logoIcon);
            info.setArtistName(author);
            info.setSid(sId);
            return info;

        }

    }


}
