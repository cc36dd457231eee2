/*
 * Maps each weather ID to a large and a small drawable icon, and getItem turns a stored ID back
 * into its constant.
 */
package jp.co.dradania.exconnect.diary.data;

import jp.co.dradania.exconnect.R;

public enum WeatherType {
    //ID 天気 ResourceID
    NONE (0, R.drawable.diary_weather_nop_icon, R.drawable.diary_weather_nop_icon_mini),
    FINE (1, R.drawable.diary_weather_fine_icon, R.drawable.diary_weather_fine_icon_mini),
    CLOUDY(2, R.drawable.diary_weather_cloud_icon, R.drawable.diary_weather_cloud_icon_mini),
    RAINY(3, R.drawable.diary_weather_rain_icon, R.drawable.diary_weather_rain_icon_mini),
    SNOW(4, R.drawable.diary_weather_snow_icon, R.drawable.diary_weather_snow_icon_mini);

    private int mId;
    private int mIconId;
    private int mMiniIconId;

    WeatherType(int id, int iconId, int miniIconId) {
        this.mId = id;
        this.mIconId = iconId;
        this.mMiniIconId =miniIconId;
    }

    //ID取得
    public int getId() {
        return mId;
    }

    //アイコンID取得
    public int getIconId() {
        return mIconId;
    }

    //ミニアイコンID取得
    public int getMiniIconId() {
        return mMiniIconId;
    }

    /**
     * 天気 enum型取得
     *
     * @param id 天気ID
     * @return 変換オブジェクト
     */
    public static WeatherType getItem(int id) {
        // Linear search over the constants. Any unmatched ID, including negatives, yields NONE
        // rather than null, so callers can read the icon IDs from the result without a null check.
        for (WeatherType weather : values()) {
            if (weather.getId() == id) {
                return weather;
            }
        }
        return NONE;
    }
}
