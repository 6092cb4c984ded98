/*
 * Runs MainActivity under Robolectric after saving two cards through the helper. It checks that
 * the list shows their names sorted, Master before Visa, even though Visa was saved first.
 */
package tk.fennetro.meucartao;

import static org.junit.Assert.assertEquals;

import android.widget.ListAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import tk.fennetro.meucartao.database.DatabaseHelper;
import tk.fennetro.meucartao.model.Card;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void startShowsTheSavedCardsByName() {
        DatabaseHelper helper = new DatabaseHelper(RuntimeEnvironment.getApplication());
        helper.prepareDatabase();
        for (String nome : new String[]{"Visa", "Master"}) {
            Card card = new Card();
            card.setNome(nome);
            helper.saveCard(card);
        }

        // Calling setup() takes the activity through its start callbacks, so onCreate has already
        // filled the adapter by this point.
        ListAdapter list = Robolectric.buildActivity(MainActivity.class).setup().get().getListAdapter();
        // Prints the two items so the test log shows what the screen lists.
        System.out.println("MainActivity shows: " + list.getItem(0) + ", " + list.getItem(1));
        assertEquals(2, list.getCount());
        assertEquals("Master", list.getItem(0));
        assertEquals("Visa", list.getItem(1));
    }
}
