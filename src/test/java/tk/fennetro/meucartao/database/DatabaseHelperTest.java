/*
 * Exercises DatabaseHelper under Robolectric on a prepared database. It covers saving, listing and
 * deleting cards and categories, splitting purchases into installments across monthly invoices,
 * and picking the first invoice month from the card's days. It also covers shifting and editing
 * installments, and filtering invoices by the list-mode preference. Small helpers save a card or a
 * purchase and hand it back with its id, and collect a card's invoices across all its years in
 * date order.
 */
package tk.fennetro.meucartao.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.preference.PreferenceManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import tk.fennetro.meucartao.R;
import tk.fennetro.meucartao.model.Card;
import tk.fennetro.meucartao.model.Category;
import tk.fennetro.meucartao.model.CategoryTotal;
import tk.fennetro.meucartao.model.Compra;
import tk.fennetro.meucartao.model.Installment;
import tk.fennetro.meucartao.model.Invoice;

@RunWith(RobolectricTestRunner.class)
public class DatabaseHelperTest {

    private Context context;
    private DatabaseHelper helper;

    /**
     * The tests count rows from zero, so each one relies on starting with no rows left from
     * earlier tests.
     */
    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        helper = new DatabaseHelper(context);
        helper.prepareDatabase();
    }

    /**
     * Saves a card and returns the stored copy, found by name among getCards so its id is set.
     * Names must be unique within a test, and if no card matches, the test fails with the name as
     * the message.
     */
    private Card card(String nome, double limite, int diaPagamento, int diaVencimento) {
        Card card = new Card();
        card.setNome(nome);
        card.setLimite(limite);
        card.setDiaPagamento(diaPagamento);
        card.setDiaVencimento(diaVencimento);
        helper.saveCard(card);
        for (Card saved : helper.getCards()) {
            if (saved.getNome().equals(nome)) {
                return saved;
            }
        }
        throw new AssertionError(nome);
    }

    /**
     * Returns the same object it saved. Later steps read its id, for shifting or category lookup,
     * so savePurchase is expected to set it.
     */
    private Compra purchase(Card card, String descricao, double valor, int parcelas, int dia,
                            int mes, int ano, long idCategoria) {
        Compra compra = new Compra();
        compra.setIdCartao(card.getId());
        compra.setDescricao(descricao);
        compra.setValor(valor);
        compra.setQtdParcelas(parcelas);
        compra.setDia(dia);
        compra.setMes(mes);
        compra.setAno(ano);
        compra.setIdCategoria(idCategoria);
        helper.savePurchase(card, compra);
        return compra;
    }

    /** All invoices of a card, ordered by year and month, under the default list mode. */
    private List<Invoice> invoices(Card card) {
        List<Invoice> all = new ArrayList<>();
        List<String> years = helper.getYears(card.getId());
        // Sorted here so the result does not depend on the order getYears returns. String order
        // matches numeric order for four-digit years.
        years.sort(null);
        for (String ano : years) {
            // Relies on getFaturas returning a year's invoices by month, which the list-mode test
            // checks (month 10 before 11).
            all.addAll(helper.getFaturas(card.getId(), ano));
        }
        return all;
    }

    /**
     * Stores the resource's text under the list-mode preference key, which getFaturas then filters
     * on. The commit call writes synchronously, so the next query already sees the new mode.
     */
    private void setListMode(int mode) {
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putString(context.getString(R.string.pref_modo_listagem), context.getString(mode))
                .commit();
    }

    @Test
    public void cardsAreSavedListedByNameAndDeletedWithTheirData() {
        card("Visa", 1000, 5, 10);
        Card master = card("Master", 500, 5, 10);
        // Saving a card that already has an id updates it in place: the count stays at 2 and the
        // limit reads 800.
        master.setLimite(800);
        helper.saveCard(master);
        purchase(master, "Mercado", 100, 2, 3, 3, 2026, 0);

        List<Card> cards = helper.getCards();
        assertEquals(2, cards.size());
        // Master comes first even though it was saved second, so cards are listed by name.
        assertEquals("Master", cards.get(0).getNome());
        assertEquals(800, cards.get(0).getLimite(), 0);
        assertEquals("Visa", cards.get(1).getNome());

        // The invoice id is kept before deleting the card, to check that its installments are
        // removed along with it.
        long idFatura = invoices(master).get(0).getId();
        helper.deleteCard(master.getId());
        assertEquals(1, helper.getCards().size());
        assertTrue(helper.getYears(master.getId()).isEmpty());
        assertTrue(helper.getInstallmentsByFatura(idFatura).isEmpty());
    }

    @Test
    public void availableLimitTakesEveryOpenInvoiceAndTheEarliestOpenIsShown() {
        Card visa = card("Visa", 1000, 5, 10);
        Card master = card("Master", 500, 5, 10);
        // Here 300 over 3 gives invoices of 100 for months 4 to 6. Paying April leaves 200 open,
        // so the available limit is 1000 - 200 = 800 and the earliest open invoice is month 5.
        purchase(visa, "TV", 300, 3, 3, 3, 2026, 0);
        helper.markFaturaPaid(invoices(visa).get(0));

        // Index 1 is Visa, because cards are ordered by name.
        Card loaded = helper.getCards().get(1);
        assertEquals(800, loaded.getLimiteDisponivel(), 0.001);
        assertEquals(100, loaded.getTotalFatura(), 0.001);
        assertEquals(5, loaded.getMesFatura());

        loaded = helper.getCards().get(0);
        // A card with no invoices keeps its full limit, shows a total of 0 and gives month -1.
        assertEquals(master.getLimite(), loaded.getLimiteDisponivel(), 0);
        assertEquals(0, loaded.getTotalFatura(), 0);
        assertEquals(-1, loaded.getMesFatura());
    }

    @Test
    public void categoriesAreSavedListedAndFoundByPurchase() {
        Category categoria = new Category();
        categoria.setDescricao("Mercado");
        // The same object saved twice with different text ends up as two rows, Lazer and Mercado,
        // as the count of 2 confirms.
        helper.saveCategory(categoria);
        categoria.setDescricao("Lazer");
        helper.saveCategory(categoria);
        // Index 0 is Lazer, first by description. Renaming it while it carries its loaded id
        // updates that row.
        categoria = helper.getCategories().get(0);
        categoria.setDescricao("Cinema");
        helper.saveCategory(categoria);

        List<Category> categorias = helper.getCategories();
        assertEquals(2, categorias.size());
        assertEquals("Cinema", categorias.get(0).getDescricao());
        assertEquals("Mercado", categorias.get(1).getDescricao());

        Compra compra = purchase(card("Visa", 1000, 5, 10), "Pipoca", 20, 1, 3, 3, 2026,
                categoria.getId());
        assertEquals("Cinema", helper.getCategoryByPurchase(compra.getId()).getDescricao());
        // An id with no purchase gives back an empty Category, with id 0 and a null description,
        // rather than null.
        Category none = helper.getCategoryByPurchase(compra.getId() + 1);
        assertEquals(0, none.getId());
        assertNull(none.getDescricao());
    }

    @Test
    public void purchaseIsSplitOverInvoicesAndDeletedFromThem() {
        Card visa = card("Visa", 1000, 5, 10);
        // Feira's single 50 shares the first invoice with the first 100 of the TV, giving 150. The
        // third invoice holds only the TV's last 100.
        purchase(visa, "Feira", 50, 1, 4, 3, 2026, 0);
        Compra tv = purchase(visa, "TV", 300, 3, 3, 3, 2026, 0);

        List<Invoice> faturas = invoices(visa);
        assertEquals(3, faturas.size());
        assertEquals(150, faturas.get(0).getTotal(), 0.001);
        assertEquals(100, faturas.get(2).getTotal(), 0.001);
        List<Installment> parcelas = helper.getInstallmentsByFatura(faturas.get(2).getId());
        assertEquals("TV 3/3", parcelas.get(0).getDescricao());
        assertEquals(3, parcelas.get(0).getParcela());

        // Deleting the TV removes the two invoices left with no installments and takes 100 off the
        // first one, leaving 50.
        helper.deletePurchase(tv.getId());
        faturas = invoices(visa);
        assertEquals(1, faturas.size());
        assertEquals(50, faturas.get(0).getTotal(), 0.001);
        assertEquals(1, helper.getInstallmentsByFatura(faturas.get(0).getId()).size());
    }

    @Test
    public void firstInvoiceMonthFollowsVencimentoAndPagamento() {
        // {dia, mes, ano, pagamento, vencimento, expected mes, expected ano}
        int[][] cases = {
                {10, 3, 2026, 5, 10, 4, 2026},
                {11, 3, 2026, 5, 10, 5, 2026},
                {10, 3, 2026, 20, 10, 3, 2026},
                {11, 3, 2026, 20, 10, 4, 2026},
                {12, 12, 2026, 5, 10, 2, 2027},
        };
        // Traced from the table: with pagamento 5 and vencimento 10, a March purchase on day 10
        // lands in April and one on day 11 lands in May. With pagamento 20, the same days give
        // March and April. The last case shows the month wrapping into the next year: a December
        // purchase lands in February 2027.
        for (int i = 0; i < cases.length; i++) {
            int[] c = cases[i];
            // Each case gets a unique card name, since card() looks the card up by name.
            Card card = card("Card " + i, 1000, c[3], c[4]);
            purchase(card, "Compra", 10, 1, c[0], c[1], c[2], 0);
            Invoice first = invoices(card).get(0);
            assertEquals("case " + i, c[5], first.getMes());
            assertEquals("case " + i, c[6], first.getAno());
        }
    }

    @Test
    public void singleInstallmentHasNoSuffixAndEarlierPurchaseTakesEarlierSequencia() {
        Card visa = card("Visa", 1000, 5, 10);
        // Padaria is saved first but dated day 8, and Mercado is saved later but dated day 2. This
        // means sequencia follows the purchase date, not the save order.
        purchase(visa, "Padaria", 10, 1, 8, 3, 2026, 0);
        purchase(visa, "Mercado", 20, 1, 2, 3, 2026, 0);

        List<Installment> parcelas = helper.getInstallmentsByFatura(invoices(visa).get(0).getId());
        for (Installment parcela : parcelas) {
            // Matching the bare description exactly also checks that a single installment gets no
            // n/m suffix.
            int expected = parcela.getDescricao().equals("Mercado") ? 1 : 2;
            assertEquals(parcela.getDescricao(), expected, parcela.getSequencia());
        }
        assertEquals(2, parcelas.size());
    }

    @Test
    public void shiftMovesInstallmentsAcrossTheYearAndDropsEmptiedInvoices() {
        Card visa = card("Visa", 1000, 5, 10);
        // The TV, dated 3 November 2026, lands on the December 2026 invoice, and Livro lands on
        // January 2027. Shifting the TV by +1 empties December and puts both on January, for a
        // total of 140.
        Compra compra = purchase(visa, "TV", 100, 1, 3, 11, 2026, 0);
        purchase(visa, "Livro", 40, 1, 3, 12, 2026, 0);

        helper.shiftInstallments(compra.getId(), 1);
        List<Invoice> faturas = invoices(visa);
        assertEquals(1, faturas.size());
        assertEquals(1, faturas.get(0).getMes());
        assertEquals(2027, faturas.get(0).getAno());
        assertEquals(140, faturas.get(0).getTotal(), 0.001);

        // Shifting back by -1 recreates the December 2026 invoice with 100 and leaves 40 on
        // January.
        helper.shiftInstallments(compra.getId(), -1);
        faturas = invoices(visa);
        assertEquals(2, faturas.size());
        assertEquals(12, faturas.get(0).getMes());
        assertEquals(2026, faturas.get(0).getAno());
        assertEquals(100, faturas.get(0).getTotal(), 0.001);
        assertEquals(40, faturas.get(1).getTotal(), 0.001);
    }

    @Test
    public void updateInstallmentMovesTheInvoiceTotalByTheDifference() {
        Card visa = card("Visa", 1000, 5, 10);
        purchase(visa, "Feira", 250, 1, 3, 3, 2026, 0);
        purchase(visa, "Gás", 50, 1, 4, 3, 2026, 0);
        long idFatura = invoices(visa).get(0).getId();

        for (Installment parcela : helper.getInstallmentsByFatura(idFatura)) {
            if (parcela.getDescricao().equals("Gás")) {
                // Raising Gás from 50 to 80 adds the difference of 30 to the invoice: 250 + 80 =
                // 330.
                parcela.setValor(80);
                helper.updateInstallment(parcela);
            }
        }
        assertEquals(330, invoices(visa).get(0).getTotal(), 0.001);
    }

    @Test
    public void invoicesAreListedByYearAndModeAndChangeStatus() {
        Card visa = card("Visa", 1000, 5, 10);
        // Spreading 400 over 4 installments from a purchase on 3 September fills October through
        // January. That gives the years 2026 and 2027, with three invoices in 2026.
        purchase(visa, "TV", 400, 4, 3, 9, 2026, 0);
        List<String> years = helper.getYears(visa.getId());
        years.sort(null);
        assertEquals(List.of("2026", "2027"), years);

        List<Invoice> faturas = helper.getFaturas(visa.getId(), "2026");
        assertEquals(3, faturas.size());
        assertEquals(10, faturas.get(0).getMes());
        assertEquals(11, faturas.get(1).getMes());
        // The second call runs with the status already "pago", and the filter below still finds
        // exactly one closed invoice.
        helper.markFaturaPaid(faturas.get(0));
        faturas.get(0).setStatus("pago");
        helper.markFaturaPaid(faturas.get(0));
        // Reopening November, which is already open, keeps the open count at 2 (November and
        // December).
        helper.markFaturaOpen(faturas.get(1));

        setListMode(R.string.fechadas);
        faturas = helper.getFaturas(visa.getId(), "2026");
        assertEquals(1, faturas.size());
        assertEquals("pago", faturas.get(0).getStatus());
        setListMode(R.string.abertas);
        assertEquals(2, helper.getFaturas(visa.getId(), "2026").size());
        setListMode(R.string.todas);
        assertEquals(3, helper.getFaturas(visa.getId(), "2026").size());

        // At this point faturas holds only the closed invoice from the fechadas listing. Reopening
        // it makes all three invoices open.
        helper.markFaturaOpen(faturas.get(0));
        setListMode(R.string.abertas);
        assertEquals(3, helper.getFaturas(visa.getId(), "2026").size());
    }

    @Test
    public void invoiceDetailListsInstallmentsByCategoryAndTotals() {
        Category categoria = new Category();
        // One Category object is reused for both saves and gives two rows. getCategories then
        // lists Lazer before Mercado.
        for (String descricao : new String[]{"Lazer", "Mercado"}) {
            categoria.setDescricao(descricao);
            helper.saveCategory(categoria);
        }
        long lazer = helper.getCategories().get(0).getId();
        long mercado = helper.getCategories().get(1).getId();
        Card visa = card("Visa", 1000, 5, 10);
        purchase(visa, "Cinema", 30, 1, 3, 3, 2026, lazer);
        purchase(visa, "Feira", 50, 1, 4, 3, 2026, mercado);
        purchase(visa, "Padaria", 20, 1, 5, 3, 2026, mercado);
        long idFatura = invoices(visa).get(0).getId();

        assertEquals(3, helper.getInstallmentsByFatura(idFatura).size());
        // Only Feira and Padaria are in mercado, for 50 + 20 = 70.
        List<Installment> parcelas = helper.getParcelasByCategoria(idFatura, mercado);
        assertEquals(2, parcelas.size());
        assertEquals(70, parcelas.get(0).getValor() + parcelas.get(1).getValor(), 0.001);

        // There is one total per category present on the invoice, so two rows: lazer with 30 and
        // mercado with 70.
        List<CategoryTotal> totals = helper.getCategoryTotals(idFatura);
        assertEquals(2, totals.size());
        for (CategoryTotal total : totals) {
            assertEquals(idFatura, total.getIdFatura());
            assertEquals(total.getIdCategoria() == lazer ? 30 : 70, total.getValor(), 0.001);
        }
    }
}
