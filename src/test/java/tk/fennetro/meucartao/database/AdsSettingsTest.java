/*
 * Checks that the no-ads flag is false by default, true only after 1 is stored, and false again
 * after another value such as 2 is stored.
 */
package tk.fennetro.meucartao.database;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AdsSettingsTest {

    @Test
    public void noAdsIsFalseUntilSetToOneAndKeptAcrossInstances() {
        Context context = RuntimeEnvironment.getApplication();
        // Every step uses a new instance, so the flag has to come from persistent storage and not
        // from fields of one object.
        assertFalse(new AdsSettings(context).isNoAds());

        new AdsSettings(context).setNoAds(1);
        assertTrue(new AdsSettings(context).isNoAds());

        new AdsSettings(context).setNoAds(2);
        assertFalse(new AdsSettings(context).isNoAds());
    }
}
