/*
 * Persists one flag, no_ads, in a private preferences file; isNoAds reads false until setNoAds has
 * stored a value.
 */
package tk.fennetro.meucartao.database;

import android.content.Context;
import android.content.SharedPreferences;

public class AdsSettings {

    private SharedPreferences preferences;
    private SharedPreferences.Editor editor;

    public AdsSettings(Context ctx) {

        preferences = ctx.getSharedPreferences("preferences", Context.MODE_PRIVATE);
    }

    public void setNoAds(int status) {

        editor = preferences.edit();
        // Only a status of exactly 1 stores true; 0, 2 or a negative value stores false.
        editor.putBoolean("no_ads", status == 1);
        editor.apply();
    }

    public boolean isNoAds() {

        return preferences.getBoolean("no_ads", false);
    }

}
