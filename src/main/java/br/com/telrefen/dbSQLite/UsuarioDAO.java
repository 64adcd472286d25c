/*
 * Reads and writes user rows in the local SQLite table USUARIO, each with ID, NOME, EMAIL and
 * STATUS. The constructor opens a writable database from CriaBanco that every method shares.
 * Inserts and status updates show a short error Toast when they fail. buscaUsuario returns a
 * single user: the last row it reads, or null when the table is empty.
 */
package br.com.telrefen.dbSQLite;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.widget.Toast;

import br.com.telrefen.Classes.TipoAgendamento.TipoAgendamento;
import br.com.telrefen.Classes.Usuario;

import java.util.ArrayList;

public class UsuarioDAO {

    private Context _context;
    private CriaBanco banco;
    private SQLiteDatabase db;
    private ContentValues valores;
    /**
     * Holds -1 or a row id after insert, and the number of changed rows after update.
     */
    private long resultado = 0;
    private final String ERRO_INTERNO = "Erro Interno - TelreFen";
    private ArrayList<TipoAgendamento> listaTipoAgendamento;

    public UsuarioDAO(Context context){
        //Constructor
        banco = new CriaBanco(context);
        if(db == null || ! db.isOpen()) {
            // db is a fresh field here, so each instance opens its own writable handle.
            db = banco.getWritableDatabase();
        }

        _context = context;
    }

    /**
     * insert(Usuario)
     * delete(id)
     * busca(clausula)
     * buscaUsuario()
     */


    public void insert(Usuario usuario){
        valores = new ContentValues();
        // ID comes from the Usuario object and is not generated here.
        valores.put("ID", usuario.getId());
        valores.put("NOME", usuario.getNome());
        valores.put("EMAIL", usuario.getEmail());
        valores.put("STATUS", usuario.getStatus());
        resultado = db.insert("USUARIO", null, valores);

        // -1 is the value SQLiteDatabase.insert returns when the row was not written.
        if (resultado == -1) {
            Toast.makeText(_context, ERRO_INTERNO, Toast.LENGTH_SHORT).show();
        }
    }

    public void atualizaStatus(Usuario itemUsuario){
        valores = new ContentValues();

        valores.put("STATUS", itemUsuario.getStatus());

        // The numeric ID is joined into the where text; when no row has that ID, update returns 0
        // and the Toast below appears.
        resultado = db.update("USUARIO", valores, "ID = " + itemUsuario.getId(), null);

        // update returns the number of affected rows: none means the status was not stored.
        if (resultado < 1) {
            Toast.makeText(_context, ERRO_INTERNO, Toast.LENGTH_SHORT).show();
        }
    }

    public void delete(String id){
        String where = "ID = ?";
        // With no row matching the ID, the table is left unchanged and no error is shown.
        db.delete("USUARIO", where, new String[]{id});
    }

    public void deleteAll(){
        // An empty where clause makes SQLiteDatabase.delete remove every user row.
        db.delete("USUARIO", "", null);
    }

    /**
     * clausula is appended straight after "FROM USUARIO", so it must be empty or start with a
     * space, e.g. " WHERE ID = 5"; an empty clausula returns all users.
     */
    public ArrayList<Usuario> busca(String clausula) {
        String sql = "SELECT ID,NOME,EMAIL,STATUS" +
                " FROM USUARIO" + clausula;

        ArrayList<Usuario> usuario = new ArrayList<>();

        Cursor cursor = db.rawQuery(sql, null);

        if (cursor != null && cursor.moveToFirst()) {
            do {
                Usuario itemUsuario = new Usuario(
                        cursor.getInt(cursor.getColumnIndex( "ID")),
                        cursor.getString(cursor.getColumnIndex( "NOME")),
                        cursor.getString(cursor.getColumnIndex( "EMAIL")),
                        cursor.getString(cursor.getColumnIndex("STATUS"))

                );

                usuario.add(itemUsuario);
            } while (cursor.moveToNext());
        }

        cursor.close();

        return usuario;
    }

    public Usuario buscaUsuario() {
        String sql = "SELECT ID,NOME,EMAIL,STATUS" +
                " FROM USUARIO";

        Usuario itemUsuario = null;

        Cursor cursor = db.rawQuery(sql, null);

        if (cursor != null && cursor.moveToFirst()) {
            do {
                // Each row overwrites itemUsuario, so with several rows only the last one read is
                // returned.
                itemUsuario = new Usuario(
                        cursor.getInt(cursor.getColumnIndex(
                                "ID")),
                        cursor.getString(cursor.getColumnIndex(
                                "NOME")),
                        cursor.getString(cursor.getColumnIndex(
                                 "EMAIL")),
                        cursor.getString(cursor.getColumnIndex(
                                "STATUS"))
                );
            } while (cursor.moveToNext());
        }

        cursor.close();

        return itemUsuario;
    }

}
