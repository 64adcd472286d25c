/*
 * Keeps a record of accesses in the ACESSOS table. Each insert adds one row holding a quantity
 * string, buscaQuantidade reports how many rows exist, and deleteAll clears the table. All three
 * methods use the database handle opened in the constructor.
 */
package br.com.telrefen.dbSQLite;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.widget.Toast;

public class AcessosDAO {
    private CriaBanco banco;
    private SQLiteDatabase db;

    private ContentValues valores;
    private long resultado = 0;

    private Context _context;

    private final String ERRO_INTERNO = "Erro Interno - Ambientar";

    public AcessosDAO(Context context) {
        banco = new CriaBanco(context);

        if (db == null || !db.isOpen()) {
            db = banco.getWritableDatabase();
        }
        _context = context;
    }

    public void insert(String quantidade){
        valores = new ContentValues();

        valores.put("QUANTIDADE",quantidade);

        resultado = db.insert("ACESSOS", null, valores);


        // db.insert returns -1 when the row could not be written, and the user then sees a short
        // toast instead of an exception.
        if(resultado==-1){
            Toast.makeText(_context,ERRO_INTERNO,Toast.LENGTH_SHORT).show();
        }
    }

    public void deleteAll(){
        db.delete("ACESSOS","", null);
    }

    //Buscas

    public Integer buscaQuantidade(){

        String sql = "SELECT * FROM ACESSOS";

        Cursor cursor = db.rawQuery(sql,null);

        // This is the number of rows, not a sum of QUANTIDADE: three inserts of "5" give 3.
        Integer qtde = cursor.getCount();

        cursor.close();


        return qtde;
    }
}
