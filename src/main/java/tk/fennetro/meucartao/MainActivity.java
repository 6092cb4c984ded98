/*
 * Launcher screen: it prepares the database first, then shows one list row per card, using each
 * card's name in the order getCards returns them.
 */
package tk.fennetro.meucartao;

import android.app.ListActivity;
import android.os.Bundle;
import android.widget.ArrayAdapter;

import java.util.ArrayList;
import java.util.List;

import tk.fennetro.meucartao.database.DatabaseHelper;
import tk.fennetro.meucartao.model.Card;

/**
 * The launcher: installs the database on first run and lists the saved cards by name.
 */
public class MainActivity extends ListActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        DatabaseHelper databaseHelper = new DatabaseHelper(this);
        // Runs before any read, as every test also does, so that getCards works on the prepared
        // database.
        databaseHelper.prepareDatabase();

        List<String> nomes = new ArrayList<>();
        for (Card cartao : databaseHelper.getCards()) {
            nomes.add(cartao.getNome());
        }
        setListAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, nomes));
    }
}
