/*
 * Stores agenda entries in the AGENDA table and tracks their synchronization state in STATUS.
 * Entries received from synchronization are stored with STATUS S. atualizaSincronizado turns N
 * into S. Deleting an already synced entry marks it D, and deleteAllSincronizado later removes
 * those rows. Every read builds Agenda objects from the same eleven columns. busca and
 * buscaWhereLista append the ordering held in orderby. buscaNotification also writes back ALERTADO
 * for the entries it returns, so the read has a side effect on the table.
 */
package br.com.telrefen.dbSQLite;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.widget.Toast;

import br.com.telrefen.Classes.Agenda.Agenda;
import br.com.telrefen.Util.Functions;

import java.util.ArrayList;
import java.util.Date;

public class AgendaDAO {

    private CriaBanco banco;
    private SQLiteDatabase db;

    private ContentValues valores;
    private long resultado = 0;

    private Context _context;

    /**
     * This text is appended verbatim after the query in busca and buscaWhereLista, so it must
     * begin with a space and carry its own ORDER BY keyword, e.g. " ORDER BY TITULO". An empty
     * value selects the default ordering by DATA_AGENDA_PADRAO_SQLITE.
     */
    private String orderby;

    private final String ERRO_INTERNO = "Erro Interno - TelreFen";

    /**
     * A new list is assigned on each busca or buscaWhereLista call, so a list returned earlier is
     * not touched by a later search.
     */
    private ArrayList<Agenda> listaAgenda;

    public AgendaDAO(Context context) {
        banco = new CriaBanco(context);

        if (db == null || !db.isOpen()){
            db = banco.getWritableDatabase();
        }
        _context = context;

        orderby = "";
    }

    public void setOrderby(String orderby) {
        this.orderby = orderby;
    }

    /**
     * Adds a locally created entry. Its CODIGO comes from buscaID (the current maximum plus one),
     * not from the Agenda. STATUS and ALERTADO are not written here, so they take whatever the
     * table defines for them.
     */
    public void insert(Agenda agenda){

        valores = new ContentValues();

        valores.put("CODIGO",buscaID());
        valores.put("DATA",agenda.getData());
        valores.put("DATA_AGENDA_ALERTA",Functions.convertDateToString(agenda.getData_alerta()));
        // Joins the Agenda's year, month, day and hour as the getters return them, with no padding
        // added here. For example, a year Y, month 3, day 7 and hour "09:30" give "Y-3-7 09:30".
        // This column is the default sort key for the searches.
        valores.put("DATA_AGENDA_PADRAO_SQLITE",agenda.getAno()+"-"+agenda.getMes()+"-"+agenda.getDia()+" "+agenda.getHora());
        valores.put("HORA",agenda.getHora());
        valores.put("TITULO",agenda.getTitulo());
        valores.put("COMENTARIO",agenda.getComentario());
        valores.put("TIPO_AGENDAMENTO",agenda.getTipoAgendamento());
        valores.put("HORA",agenda.getHora());
        valores.put("ALERTA",agenda.getAlerta());
        valores.put("ID_ANEXO_PUBLICACAO",agenda.getId_publicacao_anexo());

        resultado = db.insert("AGENDA", null, valores);


        if(resultado==-1){
            Toast.makeText(_context,ERRO_INTERNO,Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Stores an entry that arrived through synchronization. It keeps the incoming CODIGO and
     * ALERTADO values and sets STATUS to S, so the deletion flow treats the entry as already
     * synced.
     */
    public void insertSincronizacao(Agenda agenda){

        valores = new ContentValues();

        valores.put("CODIGO",agenda.getCodigo());
        valores.put("DATA",agenda.getData());
        valores.put("DATA_AGENDA_ALERTA",Functions.convertDateToString(agenda.getData_alerta()));
        valores.put("DATA_AGENDA_PADRAO_SQLITE",agenda.getAno()+"-"+agenda.getMes()+"-"+agenda.getDia()+" "+agenda.getHora());
        valores.put("HORA",agenda.getHora());
        valores.put("TITULO",agenda.getTitulo());
        valores.put("COMENTARIO",agenda.getComentario());
        valores.put("TIPO_AGENDAMENTO",agenda.getTipoAgendamento());
        valores.put("HORA",agenda.getHora());
        valores.put("ALERTA",agenda.getAlerta());
        valores.put("ID_ANEXO_PUBLICACAO",agenda.getId_publicacao_anexo());
        valores.put("STATUS","S");
        valores.put("ALERTADO",agenda.getAlertado());

        resultado = db.insert("AGENDA", null, valores);


        if(resultado==-1){
            Toast.makeText(_context,ERRO_INTERNO,Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Rewrites every editable column of the row whose CODIGO matches the Agenda, including STATUS
     * and ALERTADO taken from the object. CODIGO itself is only used to find the row.
     */
    public void atualizar(Agenda agenda){
        valores = new ContentValues();

        valores.put("DATA",agenda.getData());
        valores.put("DATA_AGENDA_ALERTA",Functions.convertDateToString(agenda.getData_alerta()));
        valores.put("DATA_AGENDA_PADRAO_SQLITE",agenda.getAno()+"-"+agenda.getMes()+"-"+agenda.getDia()+" "+agenda.getHora());
        valores.put("HORA",agenda.getHora());
        valores.put("TITULO",agenda.getTitulo());
        valores.put("COMENTARIO",agenda.getComentario());
        valores.put("TIPO_AGENDAMENTO",agenda.getTipoAgendamento());
        valores.put("HORA",agenda.getHora());
        valores.put("ALERTA",agenda.getAlerta());
        valores.put("ID_ANEXO_PUBLICACAO",agenda.getId_publicacao_anexo());
        valores.put("STATUS",agenda.getStatus());
        valores.put("ALERTADO",agenda.getAlertado());

        String where = "CODIGO = ?";

        try {
            resultado = db.update("AGENDA", valores, where, new String[]{String.valueOf(agenda.getCodigo())});
        }catch(Exception e){
            e.getMessage();
        }


        if(resultado==-1){
            Toast.makeText(_context,ERRO_INTERNO,Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Flags a single entry as alerted, so buscaNotification, which selects ALERTADO = 'N', skips
     * it from then on.
     */
    public void atualizaAlertado(Agenda agenda){
        valores = new ContentValues();
        valores.put("ALERTADO","S");

        String where = "CODIGO = ?";

        try {
            resultado = db.update("AGENDA", valores, where, new String[]{String.valueOf(agenda.getCodigo())});
        }catch(Exception e){
            e.getMessage();
        }
        if(resultado==-1){
            Toast.makeText(_context,ERRO_INTERNO,Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Marks every pending row (STATUS N) as synchronized in a single update. Rows that are already
     * S or D keep their status.
     */
    public void atualizaSincronizado(){
        valores = new ContentValues();

        valores.put("STATUS","S");

        String where = "STATUS = 'N'";

        try {
            resultado = db.update("AGENDA", valores, where, null);
        }catch(Exception e){
            e.getMessage();
        }
        if(resultado==-1){
            Toast.makeText(_context,ERRO_INTERNO,Toast.LENGTH_SHORT).show();
        }
    }

    public void atualizaSincronizadoDelete(Agenda agenda){

        // The branch is chosen from the STATUS held in the Agenda object, not re-read from the
        // table. A null STATUS there throws before either path runs.
        if(agenda.getStatus().equals("N")){//Ainda não sincronizado: remove direto
            delete(String.valueOf(agenda.getCodigo()));
        }else{//Já sincronizado: marca como D para remover na próxima sincronização
            valores = new ContentValues();

            valores.put("STATUS","D");

            String where = "CODIGO = ?";

            try {
                resultado = db.update("AGENDA", valores, where, new String[]{String.valueOf(agenda.getCodigo())});
            }catch(Exception e){
                e.getMessage();
            }
            if(resultado==-1){
                Toast.makeText(_context,ERRO_INTERNO,Toast.LENGTH_SHORT).show();
            }
        }
    }

    public void atualizaDeletado(String status){
        valores = new ContentValues();

        valores.put("STATUS","D");

        String where = "STATUS = 'D'";

        try {
            resultado = db.update("AGENDA", valores, where, null);
        }catch(Exception e){
            e.getMessage();
        }
        if(resultado==-1){
            Toast.makeText(_context,ERRO_INTERNO,Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Physically removes the rows that atualizaSincronizadoDelete earlier marked D.
     */
    public void deleteAllSincronizado(){
        db.delete("AGENDA","STATUS = 'D'", null);
    }

    /**
     * Removes the row by CODIGO whatever its sync status. The code is bound as a query argument
     * rather than joined into the SQL.
     */
    public void delete(String codigo){
        String where = "CODIGO = ?";
        db.delete("AGENDA",where, new String[]{String.valueOf(codigo)});
    }

    public void deleteAll(){
        // An empty where clause makes SQLiteDatabase delete every row of AGENDA.
        db.delete("AGENDA","", null);
    }


    //Buscas

    public ArrayList<Agenda> busca(String parametro){

        String sql = "SELECT CODIGO,DATA,DATA_AGENDA_ALERTA,HORA,TITULO,COMENTARIO,TIPO_AGENDAMENTO,ID_ANEXO_PUBLICACAO,ALERTA,ALERTADO,STATUS FROM AGENDA";
        String[] args = null;

        // An empty parametro lists every entry. Otherwise it is bound as the CODIGO to match, so
        // only rows with that code come back.
        if(parametro.length() > 0){
            sql = "SELECT CODIGO,DATA,DATA_AGENDA_ALERTA,HORA,TITULO,COMENTARIO,TIPO_AGENDAMENTO,ID_ANEXO_PUBLICACAO,ALERTA,ALERTADO,STATUS FROM AGENDA WHERE CODIGO = ?";
            args = new String[]{parametro};
        }

        // A value set through setOrderby replaces the default ordering entirely rather than adding
        // to it.
        if(orderby.length() == 0){
            sql = sql + " ORDER BY DATA_AGENDA_PADRAO_SQLITE";
        }else{
            sql = sql + orderby;
        }

        listaAgenda = new ArrayList<>();

        Cursor cursor = db.rawQuery(sql,args);
        // moveToFirst returns false on an empty result, so the do-while body runs only when at
        // least one row exists, and the method then returns an empty list.
        if (cursor != null && cursor.moveToFirst()) {
            do {
                Agenda agenda = new Agenda(cursor.getString(cursor.getColumnIndex("CODIGO")),
                        cursor.getString(cursor.getColumnIndex("DATA")),
                        cursor.getString(cursor.getColumnIndex("TITULO")),
                        cursor.getString(cursor.getColumnIndex("COMENTARIO")),
                        cursor.getInt(cursor.getColumnIndex("TIPO_AGENDAMENTO")),
                        cursor.getString(cursor.getColumnIndex("HORA")),
                        cursor.getString(cursor.getColumnIndex("ALERTA")),
                        Functions.convertStringToDate(cursor.getString(cursor.getColumnIndex("DATA_AGENDA_ALERTA"))),
                        cursor.getString(cursor.getColumnIndex("ID_ANEXO_PUBLICACAO")),
                        cursor.getString(cursor.getColumnIndex("STATUS")),
                        cursor.getString(cursor.getColumnIndex("ALERTADO")));

                listaAgenda.add(agenda);

            } while (cursor.moveToNext());
        }
        cursor.close();

        return listaAgenda;
    }

    /**
     * Here parametro is raw SQL appended right after the table name. It must start with a space
     * and include its own WHERE, e.g. " WHERE TIPO_AGENDAMENTO = 2". It must not contain an ORDER
     * BY, because the ordering is appended after it. An empty string returns every row.
     */
    public ArrayList<Agenda> buscaWhereLista(String parametro){

        String sql = "SELECT CODIGO,DATA,DATA_AGENDA_ALERTA,HORA,TITULO,COMENTARIO,TIPO_AGENDAMENTO,ID_ANEXO_PUBLICACAO,ALERTA,ALERTADO,STATUS FROM AGENDA";

        if(parametro.length() > 0){
            sql = "SELECT CODIGO,DATA,DATA_AGENDA_ALERTA,HORA,TITULO,COMENTARIO,TIPO_AGENDAMENTO,ID_ANEXO_PUBLICACAO,ALERTA,ALERTADO,STATUS FROM AGENDA"+parametro;
        }

        if(orderby.length() == 0){
            sql = sql + " ORDER BY DATA_AGENDA_PADRAO_SQLITE";
        }else{
            sql = sql + orderby;
        }

        listaAgenda = new ArrayList<>();

        Cursor cursor = db.rawQuery(sql,null);
        if (cursor != null && cursor.moveToFirst()) {
            do {
                String data = cursor.getString(cursor.getColumnIndex("DATA"));

                String alerta = cursor.getString(cursor.getColumnIndex("ALERTA"));

                String alerta_teste = cursor.getString(cursor.getColumnIndex("DATA_AGENDA_ALERTA"));

                Agenda agenda = new Agenda(cursor.getString(cursor.getColumnIndex("CODIGO")),
                        cursor.getString(cursor.getColumnIndex("DATA")),
                        cursor.getString(cursor.getColumnIndex("TITULO")),
                        cursor.getString(cursor.getColumnIndex("COMENTARIO")),
                        cursor.getInt(cursor.getColumnIndex("TIPO_AGENDAMENTO")),
                        cursor.getString(cursor.getColumnIndex("HORA")),
                        cursor.getString(cursor.getColumnIndex("ALERTA")),
                        Functions.convertStringToDate(cursor.getString(cursor.getColumnIndex("DATA_AGENDA_ALERTA"))),
                        cursor.getString(cursor.getColumnIndex("ID_ANEXO_PUBLICACAO")),
                        cursor.getString(cursor.getColumnIndex("STATUS")),
                        cursor.getString(cursor.getColumnIndex("ALERTADO")));



                listaAgenda.add(agenda);

            } while (cursor.moveToNext());
        }
        cursor.close();

        return listaAgenda;
    }

    /**
     * Follows the same raw-suffix rule as buscaWhereLista, but no ORDER BY is added. Because the
     * loop overwrites agenda on each row, the result is the last row the cursor yields, or null
     * when nothing matches.
     */
    public Agenda buscaWhere(String parametro){

        Agenda agenda = null;

        String sql = "SELECT CODIGO,DATA,DATA_AGENDA_ALERTA,HORA,TITULO,COMENTARIO,TIPO_AGENDAMENTO,ID_ANEXO_PUBLICACAO,ALERTA,ALERTADO,STATUS FROM AGENDA"+parametro;

        Cursor cursor = db.rawQuery(sql,null);
        if (cursor != null && cursor.moveToFirst()) {
            do {
                agenda = new Agenda(cursor.getString(cursor.getColumnIndex("CODIGO")),
                        cursor.getString(cursor.getColumnIndex("DATA")),
                        cursor.getString(cursor.getColumnIndex("TITULO")),
                        cursor.getString(cursor.getColumnIndex("COMENTARIO")),
                        cursor.getInt(cursor.getColumnIndex("TIPO_AGENDAMENTO")),
                        cursor.getString(cursor.getColumnIndex("HORA")),
                        cursor.getString(cursor.getColumnIndex("ALERTA")),
                        Functions.convertStringToDate(cursor.getString(cursor.getColumnIndex("DATA_AGENDA_ALERTA"))),
                        cursor.getString(cursor.getColumnIndex("ID_ANEXO_PUBLICACAO")),
                        cursor.getString(cursor.getColumnIndex("STATUS")),
                        cursor.getString(cursor.getColumnIndex("ALERTADO")));

            } while (cursor.moveToNext());
        }
        cursor.close();

        return agenda;
    }

    //Retorna uma lista de Objetos Agenda
    public ArrayList<Agenda> buscaNotification(){
        ArrayList<Agenda> lista = new ArrayList<>();

        // The candidates are rows not yet alerted and not marked D. Whether an alert is actually
        // due is decided in Java below, by comparing times.
        String sql = "SELECT CODIGO,DATA,DATA_AGENDA_ALERTA,HORA,TITULO,COMENTARIO,TIPO_AGENDAMENTO,ID_ANEXO_PUBLICACAO,ALERTA,ALERTADO,STATUS FROM AGENDA WHERE ALERTADO = 'N' AND STATUS NOT IN ('D')";

        Cursor cursor = db.rawQuery(sql,null);

        Date date = Functions.milliSecondsToDate(System.currentTimeMillis(),"");

        if (cursor != null && cursor.moveToFirst()) {
            do {
                Agenda agenda = new Agenda(cursor.getString(cursor.getColumnIndex("CODIGO")),
                        cursor.getString(cursor.getColumnIndex("DATA")),
                        cursor.getString(cursor.getColumnIndex("TITULO")),
                        cursor.getString(cursor.getColumnIndex("COMENTARIO")),
                        cursor.getInt(cursor.getColumnIndex("TIPO_AGENDAMENTO")),
                        cursor.getString(cursor.getColumnIndex("HORA")),
                        cursor.getString(cursor.getColumnIndex("ALERTA")),
                        Functions.convertStringToDate(cursor.getString(cursor.getColumnIndex("DATA_AGENDA_ALERTA"))),
                        cursor.getString(cursor.getColumnIndex("ID_ANEXO_PUBLICACAO")),
                        cursor.getString(cursor.getColumnIndex("STATUS")),
                        cursor.getString(cursor.getColumnIndex("ALERTADO")));

                // An entry is due when its alert time is at or before now. For example, an alert
                // set one minute ago is returned, while one set a minute ahead waits for a later
                // call.
                if(agenda.getData_alerta().getTime() <= date.getTime()){
                    lista.add(agenda);

                    // Each due entry is flagged ALERTADO = S as soon as it is found, so a later
                    // call does not return it again.
                    atualizaAlertado(agenda);
                }

            } while (cursor.moveToNext());
        }
        cursor.close();

        return lista;
    }

    public ArrayList<Date> buscaDatasCalendario(){

        ArrayList<Date> lista = new ArrayList<>();
        // GROUP BY DATA yields one row per distinct DATA value. SQLite picks the
        // DATA_AGENDA_PADRAO_SQLITE value from one of the rows in each group.
        String sql = "SELECT DATA_AGENDA_PADRAO_SQLITE FROM AGENDA GROUP BY DATA";

        Cursor cursor = db.rawQuery(sql,null);
        if (cursor != null && cursor.moveToFirst()) {
            do {
                lista.add(Functions.convertStringToDate(cursor.getString(cursor.getColumnIndex("DATA_AGENDA_PADRAO_SQLITE"))));
            } while (cursor.moveToNext());
        }
        cursor.close();
        return lista;
    }

    public int buscaID(){
        // For stored codes 1, 2 and 5 this yields 6. On an empty table MAX is NULL, and the check
        // below maps the resulting 0 to 1.
        String sql = "SELECT MAX(CODIGO) + 1 AS CODIGO FROM AGENDA";

        int id = 0;

        Cursor cursor = db.rawQuery(sql,null);

        if (cursor != null && cursor.moveToFirst()) {
            do {
                id = cursor.getInt(cursor.getColumnIndex("CODIGO"));
            } while (cursor.moveToNext());
        }

        cursor.close();

        // id also stays 0 if the cursor has no row, since it keeps its initial value.
        if(id == 0){
            id = 1;
        }

        return id;
    }

}
