/*
 * Static helpers that turn Ximalaya beans into sounds with XimalayBean.covert and give them to
 * PoxyService. playRadio and playTrack each add one sound. playTracks converts a whole list and
 * replaces the play sounds with it.
 */
package sona.source.ximalaya.utils;

import android.content.Context;

import com.quavitia.db.entity.SonaSound;
import com.quavitia.service.PoxyService;
import com.quavitia.source.bean.XimalayBean;

import java.util.ArrayList;
import java.util.List;

public class Utils
{
    public static void playRadio(Context context, XimalayBean.Radio data)
    {
        PoxyService.userAddPlaySound(context, XimalayBean.covert(data));
    }
    public static void playTrack(Context context, XimalayBean.Track data)
    {
        PoxyService.userAddPlaySound(context, XimalayBean.covert(data));
    }
    public static void playTracks(Context context, List<XimalayBean.Track> data)
    {
        // An empty or null list returns early, so the play sounds are never replaced with nothing.
        if(data == null || data.size() == 0)
            return;

        List<SonaSound> l = new ArrayList<>();
        for (int i = 0; i < data.size(); i++)
            l.add(XimalayBean.covert(data.get(i)));
        PoxyService.userReplacePlaySounds(context, l);
    }
}
