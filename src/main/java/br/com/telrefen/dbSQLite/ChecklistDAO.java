/*
 * Holds checklist items for each ID_TIPO_AGENDAMENTO value in the CHECKLIST table. insert writes a
 * description and type id only when buscaChecklistExist finds no row with the same pair. busca
 * lists one type's items. The two delete overloads remove either one item by ID or the rows
 * matching a raw where clause. All methods share the database handle opened in the constructor.
 */
package br.com.telrefen.dbSQLite;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.widget.Toast;

import br.com.telrefen.Classes.CheckList.CheckList;

import java.util.ArrayList;

public class ChecklistDAO {

    private CriaBanco banco;
    private SQLiteDatabase db;

    private ContentValues valores;
    private long resultado = 0;

    private Context _context;

    private final String ERRO_INTERNO = "Erro Interno - TelreFen";

    public ChecklistDAO(Context context) {
        banco = new CriaBanco(context);

        if (db == null || !db.isOpen()){
            db = banco.getWritableDatabase();
        }
        _context = context;

    }

    public void insert(CheckList list){

        // Duplicates are skipped silently: inserting the same description for the same type a
        // second time changes nothing and shows no toast.
        if(!buscaChecklistExist(list)){
            valores = new ContentValues();

            valores.put("DESCRICAO",list.getDescricao());
            valores.put("ID_TIPO_AGENDAMENTO",list.getIdTipoAgendamento());

            resultado = db.insert("CHECKLIST", null, valores);

            if(resultado==-1){
                Toast.makeText(_context,ERRO_INTERNO,Toast.LENGTH_SHORT).show();
            }
        }
    }

    public void delete(CheckList list){
        String where = "ID = ?";
        db.delete("CHECKLIST",where, new String[]{String.valueOf(list.getId())});
    }

    /**
     * The string is used unchanged as the SQL where clause, with no bound arguments, so an empty
     * string removes every checklist row.
     */
    public void delete(String where){
        db.delete("CHECKLIST",where, null);
    }

    //Buscas

    public ArrayList<CheckList> busca(String idTipoAgendamento){

        // The type id is bound as a string argument, and items come back in ascending ID order. An
        // unknown type gives an empty list.
        String sql = "SELECT ID,DESCRICAO,ID_TIPO_AGENDAMENTO FROM CHECKLIST WHERE ID_TIPO_AGENDAMENTO = ? ORDER BY ID";


        ArrayList<CheckList> lista = new ArrayList<>();

        Cursor cursor = db.rawQuery(sql,new String[]{String.valueOf(idTipoAgendamento)});
        if (cursor != null && cursor.moveToFirst()) {
            do {
                CheckList list = new CheckList(cursor.getString(cursor.getColumnIndex("ID")),
                        cursor.getString(cursor.getColumnIndex("DESCRICAO")),
                        cursor.getString(cursor.getColumnIndex("ID_TIPO_AGENDAMENTO")));

                lista.add(list);
            } while (cursor.moveToNext());
        }
        cursor.close();

        return lista;
    }

    public Boolean buscaChecklistExist(CheckList list){
        Boolean result;
        String sql = "SELECT * FROM CHECKLIST WHERE ID_TIPO_AGENDAMENTO = ? AND DESCRICAO = ?";

        // The match is exact on both columns. String.valueOf turns a null description into the
        // text "null", so such an item matches only a row whose DESCRICAO is that text.
        Cursor cursor = db.rawQuery(sql,new String[]{String.valueOf(list.getIdTipoAgendamento()), String.valueOf(list.getDescricao())});

        if(cursor.getCount() == 0){
            result = false;
        }else{
            result = true;
        }

        cursor.close();

        return result;
    }
}
