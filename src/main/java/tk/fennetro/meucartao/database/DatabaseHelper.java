/*
 * Stores credit cards, their purchases, the installments each purchase is split into and the
 * monthly invoices those installments land in, all in an SQLite file that prepareDatabase copies
 * from assets. Most methods open that file straight into the shared database field with
 * openReadDatabase or openWriteDatabase, run SQL built by string concatenation and end with
 * close(). getParcelasByCategoria and getCategoryByPurchase go through getReadableDatabase
 * instead. Adding, editing, moving or deleting a purchase's installments shifts the affected
 * invoice totals by the same amounts. When moving or deleting, an invoice whose total falls to
 * exactly 0 is removed.
 */
package tk.fennetro.meucartao.database;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.preference.PreferenceManager;
import android.util.Log;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import tk.fennetro.meucartao.R;
import tk.fennetro.meucartao.model.Card;
import tk.fennetro.meucartao.model.Category;
import tk.fennetro.meucartao.model.CategoryTotal;
import tk.fennetro.meucartao.model.Compra;
import tk.fennetro.meucartao.model.Installment;
import tk.fennetro.meucartao.model.Invoice;

/**
 * Wraps a prebuilt SQLite file shipped in assets and copied to databasePath; the schema is never
 * created or migrated here, so onCreate and onUpgrade stay empty.
 */
public class DatabaseHelper extends SQLiteOpenHelper {

    /**
     * The constructor replaces this with the app's real database directory plus a trailing slash.
     * The existence check, the asset copy and both direct opens join it with DATABASE_NAME.
     * Because the field is static, the helper constructed last sets it for every instance.
     */
    private static String databasePath = "/data/data/tk.example.meucartao/databases/";
    private static final String DATABASE_NAME = "meu_cartao";
    private static final int DATABASE_VERSION = 1;
    private final Context context;
    /**
     * Connection set by openReadDatabase or openWriteDatabase and released by close().
     * getLastSequence reads through it, so it must already be open when that method runs.
     */
    private SQLiteDatabase database;

    public DatabaseHelper(Context ctx) {
        super(ctx, DATABASE_NAME, null, DATABASE_VERSION);
        this.context = ctx;
        databasePath = ctx.getDatabasePath(DATABASE_NAME).getParent() + "/";
    }

    /**
     * Finds the highest sequencia among one card's installments in one invoice whose stored
     * purchase date is on or before the given day, or 0 when there is none. A new installment can
     * then be slotted in date order. Month and day are zero-padded so the key has a fixed width:
     * mes 3 and dia 7 give the suffix "0307". The query builds the same key from the columns with
     * SUBSTR('00' || x, -2, 2).
     */
    private int getLastSequence(long idCard, long idFatura, int ano, int mes,
                                int dia) {

        int result;
        String date, month, day;
        month = String.valueOf(mes);
        month = (mes < 10) ? "0" + month : month;
        day = String.valueOf(dia);
        day = (dia < 10) ? "0" + day : day;
        // Data no formato aaaammdd, igual à coluna calculada na consulta
        date = String.valueOf(ano) + month + day;

        // The keys are compared as text, which follows date order only while every year has the
        // same number of digits. ORDER BY sequencia DESC puts the maximum in the first row.
        String strSQL = "SELECT * FROM (" + "SELECT ano || "
                + "SUBSTR('00' || mes, -2, 2) || "
                + "SUBSTR('00' || dia, -2, 2) AS data_aammdd, " + "sequencia "
                + "FROM parcela "
                + "WHERE id_cartao = " + idCard
                + " AND id_fatura = " + idFatura + ") WHERE data_aammdd <= '"
                + date + "' ORDER BY sequencia DESC";

        Cursor cursor = database.rawQuery(strSQL, null);
        if (cursor.moveToFirst()) {
            result = cursor.getInt(cursor
                    .getColumnIndex("sequencia"));
        } else {
            result = 0;
        }
        cursor.close();

        return result;
    }

    /**
     * Takes the day, month and year from the purchase being saved.
     */
    private int getLastSequence(long idCard, long idFatura, Compra compra) {

        return getLastSequence(idCard, idFatura, compra.getAno(), compra.getMes(), compra.getDia());
    }

    /**
     * Reports whether the database file at databasePath can be opened; the connection is closed
     * straight away and only its existence is kept.
     */
    private boolean checkDatabase() {

        SQLiteDatabase checkDB = null;

        try {
            checkDB = SQLiteDatabase.openDatabase(DatabaseHelper.databasePath
                    + DatabaseHelper.DATABASE_NAME, null, SQLiteDatabase.OPEN_READONLY);

        } catch (SQLException e) {
            // A missing or unreadable file shows up as SQLException. It is logged and checkDB
            // stays null, so the method answers false instead of throwing.
            Log.e("Erro criação database.", e.getMessage());
        }

        if (checkDB != null) {
            checkDB.close();
        }

        return checkDB != null;
    }

    /**
     * Streams the asset of the same name to databasePath in 1 KB chunks, overwriting any file
     * already there. The loop ends when read returns -1 at end of stream. An IOException goes up
     * to prepareDatabase.
     */
    private void copyDatabase() throws IOException {

        InputStream myInput = context.getAssets().open(DATABASE_NAME);
        String outFileName = DatabaseHelper.databasePath + DatabaseHelper.DATABASE_NAME;
        OutputStream myOutput = new FileOutputStream(outFileName);

        byte[] buffer = new byte[1024];
        int length;
        while ((length = myInput.read(buffer)) > 0) {
            myOutput.write(buffer, 0, length);
        }

        myOutput.flush();
        myOutput.close();
        myInput.close();
    }

    /**
     * Opens the file directly, bypassing the helper's version handling, and keeps the connection
     * in the database field. Callers end with close().
     */
    private void openReadDatabase() {
        Log.i("openDataBase", "Abrindo database");
        database = SQLiteDatabase.openDatabase(DatabaseHelper.databasePath
                + DatabaseHelper.DATABASE_NAME, null, SQLiteDatabase.OPEN_READONLY);
    }

    /**
     * Read-write counterpart used by every method that changes rows. None of them wraps its
     * statements in a transaction, so each insert, update or delete commits on its own.
     */
    private void openWriteDatabase() {
        Log.i("writeDataBase", "Escrevendo database");
        database = SQLiteDatabase.openDatabase(DatabaseHelper.databasePath
                + DatabaseHelper.DATABASE_NAME, null, SQLiteDatabase.OPEN_READWRITE);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Do nothing
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Do nothing
    }

    /**
     * Returns the installments of one invoice whose purchase, reached through the join on compra,
     * has the given category. The list is empty when nothing matches. It uses the helper's own
     * connection and closes it; the shared field is not involved.
     */
    public List<Installment> getParcelasByCategoria(long idFatura, long idCategoria) {

        Installment parcela;
        Cursor cursor;
        SQLiteDatabase db;

        List<Installment> parcelas = new ArrayList<>();

        String strSQL = "SELECT a.*"
                .concat(" FROM ").concat("parcela").concat(" a")
                .concat(" INNER JOIN ").concat("compra").concat(" b")
                .concat(" ON a.").concat("id_compra")
                .concat(" = b.").concat("_id")
                .concat(" WHERE a.").concat("id_fatura")
                .concat(" = " + idFatura).concat(" AND b.")
                .concat("id_categoria").concat(" = " + idCategoria);

        db = this.getReadableDatabase();
        cursor = db.rawQuery(strSQL, null);

        if (cursor.moveToFirst()) {
            do {

                parcela = new Installment();
                parcela.setId(cursor.getLong(cursor.getColumnIndex("_id")));
                parcela.setIdCartao(cursor.getLong(cursor.getColumnIndex("id_cartao")));
                parcela.setIdFatura(cursor.getLong(cursor.getColumnIndex("id_fatura")));
                parcela.setIdCompra(cursor.getLong(cursor.getColumnIndex("id_compra")));
                parcela.setDescricao(cursor.getString(cursor.getColumnIndex("descricao")));
                parcela.setValor(cursor.getDouble(cursor.getColumnIndex("valor")));
                parcela.setParcela(cursor.getInt(cursor.getColumnIndex("parcela")));
                parcela.setDia(cursor.getInt(cursor.getColumnIndex("dia")));
                parcela.setMes(cursor.getInt(cursor.getColumnIndex("mes")));
                parcela.setAno(cursor.getInt(cursor.getColumnIndex("ano")));
                parcela.setSequencia(cursor.getInt(cursor.getColumnIndex("sequencia")));

                parcelas.add(parcela);

            } while (cursor.moveToNext());
        }

        cursor.close();
        db.close();

        return parcelas;
    }

    /**
     * Lists a card's invoices for one year in month order. The list-mode preference sets the
     * filter: abertas keeps status 'pagar', fechadas keeps 'pago', and the default todas or any
     * other value adds no status filter. ano is spliced into the SQL as given, for example a value
     * returned by getYears.
     */
    public List<Invoice> getFaturas(long idCartao, String ano) {

        Invoice fatura;
        Cursor cursor;

        List<Invoice> faturas = new ArrayList<>();

        SharedPreferences sharedPreferences = PreferenceManager
                .getDefaultSharedPreferences(context);
        String modoLista = sharedPreferences.getString(context.getString(R.string.pref_modo_listagem),
                context.getString(R.string.todas));

        String strSQL = "SELECT * FROM fatura WHERE id_cartao = " + idCartao + " AND ano = " + ano;

        if (modoLista.equals(context.getString(R.string.abertas))) {
            strSQL = strSQL.concat(" AND status = 'pagar'");
        } else if (modoLista.equals(context.getString(R.string.fechadas))) {
            strSQL = strSQL.concat(" AND status = 'pago'");
        }

        strSQL = strSQL.concat(" ORDER BY mes ASC");

        this.openReadDatabase();
        cursor = database.rawQuery(strSQL, null);

        if (cursor.moveToFirst()) {
            do {

                fatura = new Invoice();
                fatura.setId(cursor.getLong(cursor.getColumnIndex("_id")));
                fatura.setIdCartao(cursor.getLong(cursor.getColumnIndex("id_cartao")));
                fatura.setAno(cursor.getInt(cursor.getColumnIndex("ano")));
                fatura.setMes(cursor.getInt(cursor.getColumnIndex("mes")));
                fatura.setStatus(cursor.getString(cursor.getColumnIndex("status")));
                fatura.setTotal(cursor.getDouble(cursor.getColumnIndex("total")));

                faturas.add(fatura);

            } while (cursor.moveToNext());
        }

        cursor.close();
        this.close();

        return faturas;
    }

    /**
     * Must run before the other methods, because openReadDatabase and openWriteDatabase open the
     * file without creating it. They rely on the copy this method makes when checkDatabase answers
     * false.
     */
    public void prepareDatabase() {

        if (checkDatabase()) {
            SQLiteDatabase db = this.getReadableDatabase();
            // When the file already exists, the helper's connection is opened only to log the
            // stored schema version. It stays open until the next close().
            Log.i("versão:", String.valueOf(db.getVersion()));
        } else {
            // Opening through the helper first makes the framework create the databases directory,
            // so the copy has somewhere to write; the connection is closed before the file is
            // replaced.
            this.getReadableDatabase();
            this.close();
            try {
                copyDatabase();
            } catch (IOException e) {
                Log.e("Erro copia database.", e.getMessage());
                // A failed copy is raised as an unchecked Error rather than returned, so it
                // propagates to the caller unless caught.
                throw new Error("Error copying database");
            }
        }
    }

    /**
     * Removes a card with everything tied to it. Dependent rows go first (installments, purchases,
     * invoices) and the card row last. Every delete is filtered by this card's id, so other cards'
     * data is untouched.
     */
    public void deleteCard(long idCard) {

        openWriteDatabase();
        database.delete("parcela", "id_cartao = " + idCard, null);
        database.delete("compra", "id_cartao = " + idCard, null);
        database.delete("fatura", "id_cartao = " + idCard, null);
        database.delete("cartao", "_id = " + idCard, null);
        this.close();
    }

    /**
     * Moves each installment of a purchase by monthsToMove invoices, in sequencia order. Each
     * value is taken off its current invoice and added to the card's invoice for the target month.
     * If no such invoice exists, an open ('pagar') one is created with that value as its total.
     * The installment is then pointed at the target invoice.
     */
    public void shiftInstallments(long idCompra, int monthsToMove) {

        double total;
        ContentValues dbData;
        int novoMes, novoAno, mes, ano;
        long idFatura, idNovaFatura;

        Cursor cursor;
        Cursor cursorFatura;
        Cursor cursorNovaFatura;

        String strSQL = "SELECT * FROM parcela WHERE id_compra = " + idCompra
                + " ORDER BY sequencia ASC";

        openWriteDatabase();
        cursor = database.rawQuery(strSQL, null);

        if (cursor.moveToFirst()) {
            do {

                idFatura = cursor.getLong(cursor.getColumnIndex("id_fatura"));
                strSQL = "SELECT * FROM fatura WHERE _id = " + idFatura;

                cursorFatura = database.rawQuery(strSQL, null);

                mes = 0;
                ano = 0;
                if (cursorFatura.moveToFirst()) {

                    mes = cursorFatura.getInt(cursorFatura
                            .getColumnIndex("mes"));
                    ano = cursorFatura.getInt(cursorFatura
                            .getColumnIndex("ano"));
                    total = cursorFatura.getDouble(cursorFatura
                            .getColumnIndex("total"));
                    total = total - cursor.getDouble(cursor
                            .getColumnIndex("valor"));

                    // An invoice whose total drops to exactly 0 is deleted; otherwise the reduced
                    // total is stored.
                    if (total == 0) {
                        database.delete("fatura",
                                "_id = " + idFatura,
                                null);
                    } else {
                        dbData = new ContentValues();
                        dbData.put("total", total);
                        database.update("fatura", dbData,
                                "_id = " + idFatura, null);
                    }
                }

                cursorFatura.close();
                // The target month is the invoice month plus monthsToMove, wrapped only at two
                // edges. December moved by +1 gives 13, which becomes January of ano + 1. January
                // moved by -1 gives 0, which becomes December of ano - 1.
                novoMes = mes + monthsToMove;
                novoAno = ano;

                if (novoMes == 0) {
                    novoMes = 12;
                    novoAno = ano - 1;
                } else if (novoMes == 13) {
                    novoMes = 1;
                    novoAno = ano + 1;
                }

                // The target invoice is looked up for the installment's own card, so installments
                // of different cards never share an invoice.
                strSQL = "SELECT * FROM fatura WHERE mes = " + novoMes + " AND ano = " + novoAno
                        + " AND id_cartao = " + cursor.getLong(cursor.getColumnIndex("id_cartao"));

                cursorNovaFatura = database.rawQuery(strSQL, null);
                if (cursorNovaFatura.moveToFirst()) {

                    dbData = new ContentValues();
                    idNovaFatura = cursorNovaFatura.getLong(cursorNovaFatura
                            .getColumnIndex("_id"));

                    dbData.put("total",
                            cursorNovaFatura.getDouble(cursorNovaFatura.getColumnIndex(
                                    "total"))
                                    + cursor.getDouble(cursor.getColumnIndex("valor")));
                    database.update("fatura", dbData,
                            "_id = " + cursorNovaFatura.getLong(
                                    cursorNovaFatura.getColumnIndex("_id")),
                            null);

                } else {
                    dbData = new ContentValues();
                    dbData.put("id_cartao", cursor
                            .getLong(cursor.getColumnIndex("id_cartao")));
                    dbData.put("mes", novoMes);
                    dbData.put("ano", novoAno);
                    dbData.put("total", cursor.getDouble(cursor
                            .getColumnIndex("valor")));
                    dbData.put("status", "pagar");

                    // insert returns the new row id, used below to repoint the installment.
                    idNovaFatura = database.insert("fatura",
                            "_id", dbData);
                }

                cursorNovaFatura.close();

                // Only id_fatura changes; the installment keeps its stored date, value and
                // sequencia.
                dbData = new ContentValues();
                dbData.put("id_fatura", idNovaFatura);
                database.update("parcela", dbData,
                        "_id = " + cursor.getLong(cursor
                                .getColumnIndex("_id")), null);

            } while (cursor.moveToNext());
        }

        cursor.close();
        this.close();
    }

    /**
     * An id of 0 marks a new card and inserts it; any other id updates that row. The id generated
     * on insert is not written back into cartao.
     */
    public void saveCard(Card cartao) {

        ContentValues dbData = new ContentValues();
        dbData.put("nome", cartao.getNome());
        dbData.put("limite", cartao.getLimite());
        dbData.put("dia_pagamento", cartao.getDiaPagamento());
        dbData.put("dia_vencimento", cartao.getDiaVencimento());

        openWriteDatabase();
        if (cartao.getId() == 0) {
            database.insert("cartao", "_id", dbData);
        } else {
            database.update("cartao", dbData,
                    "_id = " + cartao.getId(), null);
        }
        this.close();
    }

    /**
     * Records a purchase and spreads it over its installments. It inserts the compra row and
     * writes the new id back into compra, then splits valor evenly. The first invoice month comes
     * from the purchase day and the card's two day settings. Each installment adds its share to
     * that month's invoice, creating an open one if needed. It is then inserted with a sequence
     * number that keeps the invoice in purchase-date order, and the month advances by one.
     */
    public void savePurchase(Card cartao, Compra compra) {

        double parcelaAtual;
        Cursor cursor;
        ContentValues dbData;
        int mes, ano, count, sequencia;
        long idCompra, idFatura, idParcela;
        String descricao, strSQL;

        dbData = new ContentValues();
        dbData.put("id_cartao",
                compra.getIdCartao());
        dbData.put("descricao",
                compra.getDescricao());
        dbData.put("valor", compra.getValor());
        dbData.put("id_categoria",
                compra.getIdCategoria());
        dbData.put("dia",
                compra.getDia());
        dbData.put("mes",
                compra.getMes());
        dbData.put("ano",
                compra.getAno());
        dbData.put("qtd_parcelas",
                compra.getQtdParcelas());

        openWriteDatabase();
        idCompra = database.insert("compra",
                "_id", dbData);
        compra.setId(idCompra);

        // Even split with no rounding: valor 300 over 3 installments gives 100 each, and 100 over
        // 3 gives 33.333… each, kept as a double.
        parcelaAtual = compra.getValor() / compra.getQtdParcelas();
        mes = compra.getMes();
        ano = compra.getAno();
        // First invoice month, with dia_vencimento V and dia_pagamento P. A purchase on a day up
        // to V stays in its own month if V ≤ P, else moves to the next. A later day goes to the
        // next month if V ≤ P, else two months ahead. With V 10 and P 20, day 5 of month 3 lands
        // in month 3 and day 15 in month 4. With V 25 and P 5, day 20 lands in month 4 and day 28
        // in month 5.
        if (compra.getDia() <= cartao.getDiaVencimento()) {
            if (cartao.getDiaVencimento() > cartao.getDiaPagamento()) {
                mes = mes + 1;
            }
        } else {
            if (cartao.getDiaVencimento() > cartao.getDiaPagamento()) {
                mes = mes + 2;
            } else {
                mes = mes + 1;
            }
        }
        // At most two months were added, so one subtraction of 12 is enough: month 11 plus 2 is
        // 13, which becomes month 1 of the next year.
        if (mes > 12) {
            ano += 1;
            mes -= 12;
        }

        count = 1;
        // The loop tests its condition at the end, so at least one installment is always written.
        do {

            strSQL = "SELECT * FROM fatura WHERE mes = " + mes + " AND ano = " + ano
                    + " AND id_cartao = " + cartao.getId();

            cursor = database.rawQuery(strSQL, null);

            // Verifica se a fatura existe, se não existir ela é criada
            if (cursor.moveToFirst()) {
                idFatura = cursor.getLong(cursor.getColumnIndex("_id"));
                dbData = new ContentValues();
                dbData.put("total", cursor
                        .getDouble(cursor.getColumnIndex("total"))
                        + parcelaAtual);
                database.update("fatura", dbData,
                        "_id = " + idFatura, null);
            } else {
                dbData = new ContentValues();
                dbData.put("status", "pagar");
                dbData.put("total", parcelaAtual);
                dbData.put("id_cartao", compra.getIdCartao());
                dbData.put("mes", mes);
                dbData.put("ano", ano);

                idFatura = database.insert("fatura",
                        "_id", dbData);
            }

            cursor.close();

            dbData = new ContentValues();
            descricao = compra.getDescricao();
            // Purchases with more than one installment get a " k/n" suffix, such as " 2/3" for the
            // second of three. A single payment keeps the plain description.
            if (compra.getQtdParcelas() > 1) {
                descricao = descricao + " " + count + "/" + compra.getQtdParcelas();
            }
            dbData.put("id_cartao", compra.getIdCartao());
            dbData.put("id_fatura", idFatura);
            dbData.put("id_compra", idCompra);
            dbData.put("descricao", descricao);
            dbData.put("valor", parcelaAtual);
            // Every installment stores the purchase date, not its invoice month; getLastSequence
            // compares against that date.
            dbData.put("dia", compra.getDia());
            dbData.put("mes", compra.getMes());
            dbData.put("ano", compra.getAno());
            dbData.put("parcela", count);

            // Places the installment right after the last one in this invoice dated on or before
            // the purchase. The number may equal the sequencia of a later-dated installment, which
            // the renumbering below shifts up.
            sequencia = getLastSequence(compra.getIdCartao(), idFatura, compra) + 1;
            dbData.put("sequencia", sequencia);

            idParcela = database.insert("parcela",
                    "_id", dbData);

            // Recalcula sequência das despesas posteriores.
            strSQL = "SELECT * FROM parcela WHERE id_cartao = " + compra.getIdCartao()
                    + " AND id_fatura = " + idFatura
                    + " AND sequencia >= " + sequencia
                    + " AND _id <> " + idParcela + " ORDER BY sequencia ASC";
            // Every other installment of the invoice at or above the new number is renumbered
            // consecutively after it. With sequences 1, 2, 3 and a new one given 3, the old 3
            // becomes 4.
            cursor = database.rawQuery(strSQL, null);
            if (cursor.moveToFirst()) {
                do {
                    sequencia = sequencia + 1;
                    dbData = new ContentValues();
                    dbData.put("sequencia", sequencia);
                    database.update("parcela", dbData,
                            "_id = "
                                    + cursor.getInt(cursor.getColumnIndex("_id")), null);
                } while (cursor.moveToNext());
            }
            cursor.close();

            count = count + 1;
            // Later installments fall in consecutive months, wrapping from 12 to January of the
            // next year.
            mes = mes + 1;
            if (mes > 12) {
                ano = ano + 1;
                mes = 1;
            }
        } while (count <= compra.getQtdParcelas());

        this.close();
    }

    /**
     * Follows the same rule as saveCard: id 0 inserts, any other id updates that row.
     */
    public void saveCategory(Category categoria) {

        ContentValues dbData = new ContentValues();
        dbData.put("descricao", categoria.getDescricao());

        openWriteDatabase();
        if (categoria.getId() == 0) {
            database.insert("categoria", "_id", dbData);
        } else {
            database.update("categoria", dbData,
                    "_id = " + categoria.getId(), null);
        }
        this.close();
    }

    /**
     * Changes the stored status from 'pagar' to 'pago'. Any other status leaves the database
     * untouched, and the Invoice object's own status is never changed.
     */
    public void markFaturaPaid(Invoice fatura) {

        if (fatura.getStatus().equals("pagar")) {

            this.openWriteDatabase();
            ContentValues dbData = new ContentValues();
            dbData.put("status", "pago");
            database.update("fatura", dbData,
                    "_id = " + fatura.getId(), null);
            this.close();
        }
    }

    /**
     * Stores a new value for one installment and moves its invoice total by the difference. Total
     * 500, previous value 100 and new value 80 give 500 - (100 - 80) = 480.
     */
    public void updateInstallment(Installment parcela) {

        double total, valorAnterior;
        String strSQL;
        Cursor cursor;
        ContentValues dbData = new ContentValues();
        dbData.put("valor", parcela.getValor());

        this.openWriteDatabase();

        strSQL = "SELECT valor FROM parcela WHERE _id = " + parcela.getId();
        cursor = database.rawQuery(strSQL, null);
        // When the installment row is missing, the previous value counts as 0, so the whole new
        // value is added to the invoice.
        valorAnterior = 0;
        if (cursor.moveToFirst()) {
            valorAnterior = cursor.getDouble(0);
        }
        cursor.close();

        database.update("parcela", dbData,
                "_id = " + parcela.getId(), null);

        // Atualiza valor da fatura
        strSQL = "SELECT * FROM fatura WHERE _id = "
                + parcela.getIdFatura();
        // The invoice is found through parcela's own id_fatura field, not through the stored row.
        cursor = database.rawQuery(strSQL, null);

        if (cursor.moveToFirst()) {

            dbData = new ContentValues();
            total = cursor.getDouble(cursor.getColumnIndex("total")) -
                    (valorAnterior - parcela.getValor());

            dbData.put("total", total);
            database.update("fatura", dbData, "_id = " + parcela.getIdFatura(), null);
        }
        cursor.close();

        this.close();
    }

    /**
     * Lists cards by name and derives figures for each from its open ('pagar') invoices.
     * limiteDisponivel is limite minus the sum of all of them. totalFatura and mesFatura come from
     * the earliest by year and month. A limit of 1000 with open invoices of 200 then 150 gives 650
     * available and a total of 200. With no open invoice, the total is 0 and the month -1.
     */
    public List<Card> getCards() {

        Card cartao;
        Cursor cursor;

        List<Card> cartoes = new ArrayList<>();

        openReadDatabase();
        String strSQL = "SELECT * FROM cartao ORDER BY nome ASC";
        cursor = database.rawQuery(strSQL, null);

        if (cursor.moveToFirst()) {
            do {

                cartao = new Card();
                cartao.setId(cursor.getLong(cursor.getColumnIndex("_id")));
                cartao.setNome(cursor.getString(cursor.getColumnIndex("nome")));
                cartao.setLimite(cursor.getDouble(cursor.getColumnIndex("limite")));
                cartao.setLimiteDisponivel(cursor.getDouble(cursor.getColumnIndex("limite")));
                cartao.setDiaPagamento(cursor.getInt(cursor.getColumnIndex("dia_pagamento")));
                cartao.setDiaVencimento(cursor.getInt(cursor.getColumnIndex("dia_vencimento")));

                double total = 0;
                int mes = -1;
                strSQL = "SELECT * FROM fatura WHERE id_cartao = " + cartao.getId()
                        + " AND status = 'pagar' ORDER BY ano ASC, mes ASC";

                // Opened on the same connection while the card cursor is still in use, and closed
                // before moving to the next card.
                Cursor cursorFatura = database.rawQuery(strSQL, null);
                if (cursorFatura.moveToFirst()) {
                    total = cursorFatura.getDouble(cursorFatura.getColumnIndex("total"));
                    mes = cursorFatura.getInt(cursorFatura.getColumnIndex("mes"));
                    do {
                        cartao.setLimiteDisponivel(cartao.getLimiteDisponivel() - cursorFatura.getDouble(cursorFatura
                                .getColumnIndex("total")));
                    } while (cursorFatura.moveToNext());
                }
                cartao.setTotalFatura(total);
                cartao.setMesFatura(mes);

                cursorFatura.close();
                cartoes.add(cartao);

            } while (cursor.moveToNext());
        }

        cursor.close();
        this.close();

        return cartoes;
    }

    /**
     * Returns each year that has an invoice for the card, once, as a String fit for getFaturas.
     * There is no ORDER BY, so the years come in whatever order SQLite yields.
     */
    public List<String> getYears(long cardId) {

        List<String> lista = new ArrayList<>();

        String strSQL = "SELECT DISTINCT(ano) FROM fatura WHERE id_cartao = " + cardId;

        openReadDatabase();
        Cursor cursor = database.rawQuery(strSQL, null);

        if (cursor.moveToFirst()) {
            do {
                lista.add(String.valueOf(cursor.getInt(0)));
            } while (cursor.moveToNext());
        }

        cursor.close();
        this.close();

        return lista;
    }

    /**
     * Mirror of markFaturaPaid: only a 'pago' invoice is reopened as 'pagar'.
     */
    public void markFaturaOpen(Invoice fatura) {

        if (fatura.getStatus().equals("pago")) {

            this.openWriteDatabase();
            ContentValues dbData = new ContentValues();
            dbData.put("status", "pagar");
            database.update("fatura", dbData, "_id = " + fatura.getId(), null);
            this.close();
        }
    }

    /**
     * Returns all categories ordered by description, or an empty list when there are none.
     */
    public List<Category> getCategories() {

        Category categoria;
        List<Category> categorias = new ArrayList<>();

        openReadDatabase();
        String strSQL = "SELECT * FROM categoria ORDER BY descricao ASC";
        Cursor cursor = database.rawQuery(strSQL, null);

        if (cursor.moveToFirst()) {
            do {

                categoria = new Category();
                categoria.setId(cursor.getLong(cursor.getColumnIndex("_id")));
                categoria.setDescricao(cursor.getString(cursor
                        .getColumnIndex("descricao")));

                categorias.add(categoria);

            } while (cursor.moveToNext());
        }

        cursor.close();
        this.close();

        return categorias;
    }

    /**
     * Returns every installment of one invoice, mapped the same way as getParcelasByCategoria.
     * There is no ORDER BY, so sequencia order is not guaranteed.
     */
    public List<Installment> getInstallmentsByFatura(long idFatura) {

        Installment parcela;
        Cursor cursor;

        List<Installment> parcelas = new ArrayList<>();

        String strSQL = "SELECT * FROM "
                .concat("parcela")
                .concat(" WHERE ").concat("id_fatura")
                .concat(" = " + idFatura);

        openReadDatabase();
        cursor = database.rawQuery(strSQL, null);

        if (cursor.moveToFirst()) {
            do {

                parcela = new Installment();
                parcela.setId(cursor.getLong(cursor.getColumnIndex("_id")));
                parcela.setIdCartao(cursor.getLong(cursor.getColumnIndex("id_cartao")));
                parcela.setIdFatura(cursor.getLong(cursor.getColumnIndex("id_fatura")));
                parcela.setIdCompra(cursor.getLong(cursor.getColumnIndex("id_compra")));
                parcela.setDescricao(cursor.getString(cursor.getColumnIndex("descricao")));
                parcela.setValor(cursor.getDouble(cursor.getColumnIndex("valor")));
                parcela.setParcela(cursor.getInt(cursor.getColumnIndex("parcela")));
                parcela.setDia(cursor.getInt(cursor.getColumnIndex("dia")));
                parcela.setMes(cursor.getInt(cursor.getColumnIndex("mes")));
                parcela.setAno(cursor.getInt(cursor.getColumnIndex("ano")));
                parcela.setSequencia(cursor.getInt(cursor.getColumnIndex("sequencia")));

                parcelas.add(parcela);

            } while (cursor.moveToNext());
        }

        cursor.close();
        this.close();

        return parcelas;
    }

    /**
     * Closes the connection held in the shared field, then, through super.close(), whatever
     * getReadableDatabase opened. Both must go because different methods use different paths.
     */
    @Override
    public synchronized void close() {

        if (database != null) {
            Log.i("myDataBase", "close");
            database.close();
        }

        super.close();
    }

    /**
     * Looks up a purchase's category through the join. When nothing matches, the freshly
     * constructed Category is returned with its fields untouched. Columns are read by position,
     * matching the SELECT order of _id then descricao.
     */
    public Category getCategoryByPurchase(long idCompra) {

        Category categoria = new Category();

        String strSQL = "SELECT categoria._id, categoria.descricao"
                + " FROM compra"
                + " INNER JOIN categoria ON compra.id_categoria = categoria._id"
                + " WHERE compra._id = " + idCompra;
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor result = db.rawQuery(strSQL, null);

        if (result.moveToFirst()) {
            categoria.setId(result.getLong(0));
            categoria.setDescricao(result.getString(1));
        }

        result.close();
        db.close();

        return categoria;
    }

    /**
     * Removes a purchase. For each installment, its value comes off the invoice it sits in, and
     * that invoice is deleted when its total reaches exactly 0. The installment row is then
     * deleted, and the compra row goes last.
     */
    public void deletePurchase(long idCompra) {

        double total;
        String strSQL;
        Cursor cursor, cursorFatura;

        strSQL = "SELECT * FROM parcela WHERE id_compra = "
                + idCompra;

        // Ajusta valor da fatura
        openWriteDatabase();
        cursor = database.rawQuery(strSQL, null);

        if (cursor.moveToFirst()) {
            do {

                cursorFatura = database
                        .rawQuery("SELECT * FROM fatura WHERE _id = "
                                        + cursor.getLong(cursor
                                        .getColumnIndex("id_fatura")),
                                null);

                if (cursorFatura.moveToFirst()) {
                    total = cursorFatura
                            .getDouble(cursorFatura
                                    .getColumnIndex("total"))
                            - cursor.getDouble(cursor
                            .getColumnIndex("valor"));

                    if (total == 0) {
                        database.delete("fatura",
                                "_id = "
                                        + cursorFatura.getLong(cursorFatura
                                        .getColumnIndex("_id")),
                                null);
                    } else {
                        ContentValues dbData = new ContentValues();
                        dbData.put("total", total);
                        database.update("fatura",
                                dbData,
                                "_id = "
                                        + cursorFatura.getLong(cursorFatura
                                        .getColumnIndex("_id")),
                                null);
                    }
                }

                cursorFatura.close();
                database.delete("parcela",
                        "_id = "
                                + cursor.getLong(cursor
                                .getColumnIndex("_id")),
                        null);
            } while (cursor.moveToNext());
        }

        cursor.close();
        database.delete("compra",
                "_id = " + idCompra, null);
        this.close();
    }

    /**
     * Sums installment values per category within one invoice. GROUP BY 1,2,3 groups on the first
     * three selected columns (invoice, category id, description), and the four columns are read
     * back by position. A category with no installments in this invoice produces no row.
     */
    public List<CategoryTotal> getCategoryTotals(long idFatura) {

        CategoryTotal gastoCategoria;
        Cursor cursor;

        List<CategoryTotal> gastos = new ArrayList<>();

        String strSQL = "SELECT a."
                .concat("id_fatura")
                .concat(", b.").concat("id_categoria")
                .concat(", c.").concat("descricao")
                .concat(", SUM(a.").concat("valor")
                .concat(") FROM ").concat("parcela")
                .concat(" a INNER JOIN ").concat("compra")
                .concat(" b ON a.").concat("id_compra")
                .concat(" = b.").concat("_id")
                .concat(" INNER JOIN ").concat("categoria")
                .concat(" c ON ").concat(" b.")
                .concat("id_categoria")
                .concat(" = c.").concat("_id")
                .concat(" WHERE a.").concat("id_fatura")
                .concat(" = " + idFatura).concat(" GROUP BY 1,2,3");

        openReadDatabase();
        cursor = database.rawQuery(strSQL, null);

        if (cursor.moveToFirst()) {
            do {

                gastoCategoria = new CategoryTotal();
                gastoCategoria.setIdFatura(cursor.getLong(0));
                gastoCategoria.setIdCategoria(cursor.getLong(1));
                gastoCategoria.setDescricao(cursor.getString(2));
                gastoCategoria.setValor(cursor.getDouble(3));
                gastos.add(gastoCategoria);

            } while (cursor.moveToNext());
        }

        cursor.close();
        this.close();

        return gastos;
    }
}
