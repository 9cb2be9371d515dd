/*
 * Holds a community mod tile for the store. It can be filled from JSON through the field
 * annotations, or built from an OuyaMod. The second constructor copies the mod's uuid, title and
 * rating figures, and builds a launcher details URL from the uuid. It also looks up the game title
 * for the mod's package through OuyaGameChecker.
 */
package tv.zalvetra.console.launcher.store.adapter;

import android.content.Context;

import com.alibaba.fastjson.annotation.JSONField;

import java.io.Serializable;

import tv.zalvetra.console.util.OuyaGameChecker;
import tv.zalvetra.console.api.content.OuyaMod;

public class ModTileData implements Serializable {

    /**
     * The empty constructor lets JSON deserialization create an instance and then fill its public
     * fields.
     */
    public ModTileData() {
    }

    public ModTileData( Context context, OuyaMod mod ) {
        uuid = mod.getUuid();
        title = mod.getTitle();

        rating = new RatingData();
        rating.average = mod.getAverageRating();
        rating.count = mod.getRatingCount();
        rating.user = mod.getPrice();

        url = "ouya://launcher/details?community_content=" + uuid;
        appPackage = mod.getGamePackage();
        gameTitle = OuyaGameChecker.getGameTitle(context, appPackage);

        this.mod = mod;
    }

    public OuyaMod mod;

    /**
     * The JSON key "identity" is read into uuid.
     */
    @JSONField(name="identity")
    public String uuid;
    public String title;
    public String gameTitle;
    public String appPackage;
    public String url;
    public String image;
    public String type;
    @JSONField(name="updated_at")
    public int updatedAt;
    public RatingData rating;
    public String appUrl;

}
