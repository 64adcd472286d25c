/*
 * Keeps the local SQLite table TIPO_AGENDAMENTO of appointment types and seeds four default types,
 * each with checklist items written through ChecklistDAO. Each row carries a STATUS: N for rows
 * created on the device, S for rows in step with the server, D for rows marked as deleted. Sync
 * reads the N and D rows with buscaSincronizacao, then atualizaSincronizado turns N into S and
 * deleteAllSincronizado removes the D rows, while the lookups used elsewhere read only N and S
 * rows. All methods share one writable database opened in the constructor, and the insert and
 * update methods reuse the fields valores and resultado.
 */
package br.com.telrefen.dbSQLite;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.widget.Toast;

import br.com.telrefen.Classes.CheckList.CheckList;
import br.com.telrefen.Classes.TipoAgendamento.TipoAgendamento;

import java.util.ArrayList;

public class TipoAgendamentoDAO {

    private Context _context;
    private CriaBanco banco;
    private SQLiteDatabase db;
    private ContentValues valores;
    /**
     * Holds the return of the last insert or update; for an insert, -1 means the row was not
     * written.
     */
    private long resultado = 0;
    /**
     * Text shown in a short Toast when a write reports -1.
     */
    private final String ERRO_INTERNO = "Erro Interno - TelreFen";
    /**
     * Replaced by a new list on each busca, buscaAll and qtdTipoAgendamento call, so a list
     * already handed to a caller is not changed by later queries.
     */
    private ArrayList<TipoAgendamento> listaTipoAgendamento;

    public TipoAgendamentoDAO(Context context){
        //Constructor
        banco = new CriaBanco(context);
        if(db == null || ! db.isOpen()) {
            // db is a fresh field at this point, so every DAO instance opens its own writable
            // handle from CriaBanco.
            db = banco.getWritableDatabase();
        }

        // _context must be set before seeding, because carregaTipoAgendamento passes it to
        // ChecklistDAO and insert uses it for the error Toast.
        _context = context;

       // Runs on every construction, so the default types are seeded each time a DAO is created;
       // insert skips a name and color pair that already exists and is not deleted.
       carregaTipoAgendamento();
    }

    // CADASTRA OS TIPOS DE AGENDAMENTO PADRÃO E OS ITENS DE CHECKLIST DE CADA UM
    private void carregaTipoAgendamento() {
        insert("Audiência", "#feae01");
        // Each CheckList pairs an item text with the type's code turned into a string, which links
        // the item to its type.
        ChecklistDAO dao = new ChecklistDAO(_context);
        // The code is read back by name right after the insert because insert does not return it.
        // LIKE '%Audiência%' matches any name containing the word, and buscaWhere keeps the last
        // matching row with status N or S, which the insert above guarantees.
        CheckList itemCheckList = new CheckList("Avisar cliente",String.valueOf(buscaWhere(" WHERE NOME LIKE '%Audiência%'").getCodigo()));
        dao.insert(itemCheckList);
        itemCheckList = new CheckList("Avisar testemunhas",String.valueOf(buscaWhere(" WHERE NOME LIKE '%Audiência%'").getCodigo()));
        dao.insert(itemCheckList);
        itemCheckList = new CheckList("Fazer agendamento",String.valueOf(buscaWhere(" WHERE NOME LIKE '%Audiência%'").getCodigo()));
        dao.insert(itemCheckList);

        insert("Diligência", "#b91f1f");
        itemCheckList = new CheckList("Avisar cliente",String.valueOf(buscaWhere(" WHERE NOME LIKE '%Diligência%'").getCodigo()));
        dao.insert(itemCheckList);
        itemCheckList = new CheckList("Fazer agendamento",String.valueOf(buscaWhere(" WHERE NOME LIKE '%Diligência%'").getCodigo()));
        dao.insert(itemCheckList);
        itemCheckList = new CheckList("Verificar documentos necessários",String.valueOf(buscaWhere(" WHERE NOME LIKE '%Diligência%'").getCodigo()));
        dao.insert(itemCheckList);

        insert("Reunião", "#586867");
        itemCheckList = new CheckList("Agendar com participantes",String.valueOf(buscaWhere(" WHERE NOME LIKE '%Reunião%'").getCodigo()));
        dao.insert(itemCheckList);
        itemCheckList = new CheckList("Fazer agendamento",String.valueOf(buscaWhere(" WHERE NOME LIKE '%Reunião%'").getCodigo()));
        dao.insert(itemCheckList);
        itemCheckList = new CheckList("Preparar documentos necessários",String.valueOf(buscaWhere(" WHERE NOME LIKE '%Reunião%'").getCodigo()));
        dao.insert(itemCheckList);

        insert("Lembrete", "#1d8b82");
        itemCheckList = new CheckList("Fazer agendamento",String.valueOf(buscaWhere(" WHERE NOME LIKE '%Lembrete%'").getCodigo()));
        dao.insert(itemCheckList);

    }

    /**
     * insert(nome, cor)
     * deleteAll()
     * delete(codigo)
     * busca(clausula)
     * buscaWhere(clausula)
     * verificaSeExiste(nome, cor)
     */

    public void insert(String nome, String cor){
        //VERIFICA SE JÁ EXISTE UM TIPOAGENDAMENTO COM O MESMO NOME E COR
        if(!verificaSeExiste(nome,cor)) {
            valores = new ContentValues();
            // buscaID yields the highest stored code plus one, so codes grow with each local
            // insert; rows marked D still count, so their codes are not handed out again.
            valores.put("CODIGO", buscaID());
            valores.put("NOME", nome);
            valores.put("COR", cor);
            // N marks a row as created locally and not yet sent; atualizaSincronizado later turns
            // it into S.
            valores.put("STATUS", "N");
            resultado = db.insert("TIPO_AGENDAMENTO", null, valores);

            // SQLiteDatabase.insert returns the new row id, or -1 when the row could not be
            // written.
            if (resultado == -1) {
                Toast.makeText(_context, ERRO_INTERNO, Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Used for rows arriving from sync. There is no duplicate check, unlike insert, and the code
     * is the server's, which the downloaded appointments refer to.
     */
    public void insertSincronizacao(TipoAgendamento itemTipoAgendamento){

        valores = new ContentValues();
        valores.put("CODIGO", itemTipoAgendamento.getCodigo());
        valores.put("NOME", itemTipoAgendamento.getNome());
        valores.put("COR", itemTipoAgendamento.getCor());
        // S at once, because the row already exists on the server and must not show up in
        // buscaSincronizacao.
        valores.put("STATUS", "S");
        resultado = db.insert("TIPO_AGENDAMENTO", null, valores);

        if (resultado == -1) {
            Toast.makeText(_context, ERRO_INTERNO, Toast.LENGTH_SHORT).show();
        }

    }

    /**
     * Soft delete: the row gets status D, vanishes at once from busca, buscaAll and buscaWhere, is
     * listed by buscaSincronizacao, and is removed physically only by deleteAllSincronizado.
     */
    public void atualizarDelete(TipoAgendamento tipoAgendamento){
        valores = new ContentValues();
        valores.put("STATUS", "D");
        String where = "CODIGO = '" +tipoAgendamento.getCodigo() + "'";
        try {
            resultado = db.update("TIPO_AGENDAMENTO", valores, where, null);
        }catch (Exception error){
            error.getMessage();
        }
        if (resultado == -1) {
            Toast.makeText(_context, ERRO_INTERNO, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Hard delete by code whatever the status, so the removal never appears in buscaSincronizacao.
     */
    public void delete(String codigo){
        String where = "CODIGO = ?";
        db.delete("TIPO_AGENDAMENTO", where, new String[]{codigo});
    }

    public void deleteAll(){
        // With an empty where clause SQLiteDatabase.delete removes every row, including N rows not
        // yet sent and D rows not yet reported.
        db.delete("TIPO_AGENDAMENTO", "", null);
    }

    /**
     * Physically removes the rows that atualizarDelete marked D.
     */
    public void deleteAllSincronizado() {
        String sql = "STATUS = 'D'";
        db.delete("TIPO_AGENDAMENTO", sql, null);
    }

    /**
     * Turns every N row into S in one update; rows already S or D are left as they are.
     */
    public void atualizaSincronizado() {
        valores = new ContentValues();
        valores.put("STATUS", "S");
        try {
            resultado = db.update("TIPO_AGENDAMENTO", valores, "STATUS = 'N'", null);
        } catch (Exception e) {
            e.getMessage();
        }
        if (resultado == -1) {
            Toast.makeText(_context, ERRO_INTERNO, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * codigo must not be null, since length() is called on it. An empty string returns all active
     * rows; any other text returns at most the active row with that code, e.g. "3" gives a list
     * with type 3 or an empty list.
     */
    public ArrayList<TipoAgendamento> busca(String codigo){

        String sql = "SELECT CODIGO,NOME,COR,STATUS" +
                " FROM TIPO_AGENDAMENTO";
        String[] args = null;


        if (codigo.length() > 0) {

            sql = "SELECT CODIGO,NOME,COR,STATUS" +
                    " FROM TIPO_AGENDAMENTO" +
                    " WHERE CODIGO = ?" +
                    " AND STATUS IN ('N','S')";
            args = new String[]{codigo};
        }else if(codigo.length() == 0) {
            sql = "SELECT CODIGO,NOME,COR,STATUS" +
                    " FROM TIPO_AGENDAMENTO" +
                    " WHERE STATUS IN ('N','S')";

        }

        listaTipoAgendamento = new ArrayList<>();

        Cursor cursor = db.rawQuery(sql, args);

        // With no matching row the list comes back empty, never null.
        if(cursor != null && cursor.moveToFirst()) {
            do {
                TipoAgendamento itemTipoAgendamento = new TipoAgendamento(
                        cursor.getInt(cursor.getColumnIndex(
                                "CODIGO")),
                        cursor.getString(cursor.getColumnIndex(
                                "NOME")),
                        cursor.getString(cursor.getColumnIndex(
                                "COR")),
                        cursor.getString(cursor.getColumnIndex(
                                "STATUS"))
                );

                listaTipoAgendamento.add(itemTipoAgendamento);
            } while (cursor.moveToNext());
        }

        cursor.close();

        return listaTipoAgendamento;
    }

    /**
     * Same rows as busca(""), but ordered by code from highest to lowest, so the codes most
     * recently issued by buscaID come first.
     */
    public ArrayList<TipoAgendamento> buscaAll() {

        String sql = "SELECT CODIGO,NOME,COR,STATUS" +
                " FROM TIPO_AGENDAMENTO" +
                " WHERE STATUS IN ('N','S')"+
                " ORDER BY CODIGO DESC ";

        listaTipoAgendamento = new ArrayList<>();

        Cursor cursor = db.rawQuery(sql, null);

        if (cursor != null && cursor.moveToFirst()) {
            do {
                TipoAgendamento tipoAgendamento = new TipoAgendamento(
                        cursor.getInt(cursor.getColumnIndex(
                                "CODIGO")),
                        cursor.getString(cursor.getColumnIndex(
                                "NOME")),
                        cursor.getString(cursor.getColumnIndex(
                                "COR")),
                        cursor.getString(cursor.getColumnIndex(
                                "STATUS"))
                );
                listaTipoAgendamento.add(tipoAgendamento);
            } while (cursor.moveToNext());
        }

        cursor.close();

        return listaTipoAgendamento;
    }

    /**
     * clausula must be a space, WHERE and a condition, because " AND STATUS..." is appended
     * straight after it. An empty clausula gives invalid SQL. Each matching row overwrites the
     * previous one, so the last row read is returned, or null when nothing matches.
     */
    public TipoAgendamento buscaWhere(String clausula){

        String sql = "SELECT CODIGO,NOME,COR,STATUS" +
                " FROM TIPO_AGENDAMENTO" + clausula + " AND " +
                "STATUS IN ('N','S')";

        TipoAgendamento itemTipoAgendamento = null;

        Cursor cursor = db.rawQuery(sql, null);

        if (cursor != null && cursor.moveToFirst()) {
            do {
                itemTipoAgendamento = new TipoAgendamento(
                        cursor.getInt(cursor.getColumnIndex(
                                "CODIGO")),

                        cursor.getString(cursor.getColumnIndex(
                                "NOME")),

                        cursor.getString(cursor.getColumnIndex("COR")),
                        cursor.getString(cursor.getColumnIndex("STATUS"))
                );

            } while (cursor.moveToNext());
        }
        cursor.close();
        return itemTipoAgendamento;
    }

    /**
     * Returns the rows the server has not been told about: N rows to create and D rows to delete;
     * S rows are left out.
     */
    public ArrayList<TipoAgendamento> buscaSincronizacao() {
        String sql = "SELECT CODIGO,NOME,COR,STATUS" +
                " FROM TIPO_AGENDAMENTO" +
                " WHERE STATUS IN ('N','D')";

        ArrayList<TipoAgendamento> tipoAgendamento = new ArrayList<>();

        Cursor cursor = db.rawQuery(sql, null);

        if (cursor != null && cursor.moveToFirst()) {
            do {
                TipoAgendamento itemTipoAgendamento = new TipoAgendamento(
                        cursor.getInt(cursor.getColumnIndex(
                                "CODIGO")),
                        cursor.getString(cursor.getColumnIndex(
                                "NOME")),
                        cursor.getString(cursor.getColumnIndex(
                                "COR")),
                        cursor.getString(cursor.getColumnIndex(
                                "STATUS"))
                );

                tipoAgendamento.add(itemTipoAgendamento);
            } while (cursor.moveToNext());
        }
        cursor.close();
        return tipoAgendamento;
    }

    /**
     * Example: stored codes 1, 4 and 7 give 8. On an empty table MAX is NULL, NULL + 1 is NULL and
     * getInt reads it as 0, so the method returns 1.
     */
    public int buscaID(){
        String MAX = "SELECT MAX(CODIGO) + 1 AS CODIGO FROM TIPO_AGENDAMENTO";
        int codigo = 0;
        Cursor cursor = db.rawQuery(MAX, null);

        if (cursor != null && cursor.moveToFirst()) {
            do {
                codigo = cursor.getInt(cursor.getColumnIndex("CODIGO"));
            } while (cursor.moveToNext());
        }

        cursor.close();
        return codigo == 0 ? 1 : codigo;
    }

    /**
     * Matches active rows ("N" and "S") only, so a soft-deleted type with the same name and color
     * is inserted again.
     */
    public Boolean verificaSeExiste(String nome, String cor){
        String sql = "SELECT * FROM TIPO_AGENDAMENTO WHERE " +
                "NOME = ? AND " +
                "COR = ? AND STATUS IN ('N','S')";

        Cursor cursor = db.rawQuery(sql, new String[]{nome, cor});

        // Any match, even several duplicate rows, yields true.
        int qtd = cursor.getCount();
        cursor.close();

        return (qtd == 0) ? false : true;
    }

    /**
     * Counts every row, including D rows, unlike the queries above that filter by status.
     */
    public int qtdTipoAgendamento() {
        String sql = "SELECT * FROM TIPO_AGENDAMENTO";
        listaTipoAgendamento = new ArrayList<>();
        Cursor cursor = db.rawQuery(sql, null);
        int qtd = cursor.getCount();
        cursor.close();
        return qtd;
    }

}
