/*
 * Checks the first-run install of the bundled database. A second preparation must keep data
 * written after the first one, and reads after installing must go through a connection opened on
 * the copied file.
 */
package tk.fennetro.meucartao;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import tk.fennetro.meucartao.database.DatabaseHelper;
import tk.fennetro.meucartao.model.Card;

@RunWith(RobolectricTestRunner.class)
public class InstallTest {

    @Test
    public void prepareDatabaseInstallsTheAssetOnceAndKeepsItsData() {
        Context context = RuntimeEnvironment.getApplication();
        DatabaseHelper helper = new DatabaseHelper(context);
        helper.prepareDatabase();
        Card card = new Card();
        card.setNome("Visa");
        helper.saveCard(card);

        // A new helper on the same context stands in for a later launch. Preparing again must not
        // overwrite the card already saved.
        DatabaseHelper again = new DatabaseHelper(context);
        again.prepareDatabase();
        assertEquals("Visa", again.getCards().get(0).getNome());
    }

    @Test
    public void firstLaunchReadsGoThroughAConnectionOpenedOnTheCopiedFile() {
        DatabaseHelper helper = new DatabaseHelper(RuntimeEnvironment.getApplication());
        helper.prepareDatabase();
        // A connection left open across the copy reads the asset's user_version 0; a fresh one
        // sets the helper's version on the copied file.
        assertEquals(1, helper.getReadableDatabase().getVersion());
    }
}
