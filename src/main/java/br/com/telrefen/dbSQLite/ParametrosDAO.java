/*
 * Reads and writes named settings in the PARAMETROS table through its own CriaBanco helper. TIPO
 * is treated as a key and CAMPO as its text value. A failed insert is reported with a short Toast
 * rather than an exception.
 */
package br.com.telrefen.dbSQLite;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.widget.Toast;

public class ParametrosDAO {

	private CriaBanco banco;
	private SQLiteDatabase db;
	private ContentValues valores;
	private long resultado = 0;
	private final String ERRO_INTERNO = "Erro Interno - Ambientar";
	private Context _context;

	public ParametrosDAO(Context context) {
		banco = new CriaBanco(context);
		if (db == null || !db.isOpen()) {
			db = banco.getWritableDatabase();
		}
		_context = context;
	}
	
	/**
	 * Deletes any existing rows for tipo first, so after a successful call exactly one row holds
	 * campo for that tipo.
	 */
	public void insert(String tipo, String campo) {
		delete(tipo);
		valores = new ContentValues();
		valores.put(CriaBanco.PARAMETROS_TIPO, tipo);
		valores.put(CriaBanco.PARAMETROS_CAMPO, campo);
		
		resultado = db.insert(CriaBanco.TABELA_PARAMETROS, null, valores);
		if (resultado == -1) {
			Toast.makeText(_context, ERRO_INTERNO, Toast.LENGTH_SHORT)
					.show();
		}
	}
	
	/**
	 * String.valueOf turns a null tipo into the text "null", which is then bound as the match
	 * value.
	 */
	public void delete(String tipo) {
		String clausula = CriaBanco.PARAMETROS_TIPO + " = ?";
		db.delete(CriaBanco.TABELA_PARAMETROS, clausula, new String[] { String.valueOf(tipo) });
	}
	
	/**
	 * Returns "N" when no row matches. If several rows share the tipo, the CAMPO of the last row
	 * the cursor visits is returned.
	 */
	public String busca(String tipo) {
		String search = "SELECT * FROM "+CriaBanco.TABELA_PARAMETROS+" WHERE "+CriaBanco.PARAMETROS_TIPO+" = ?";
		String retorno = "N";
		
		Cursor cursor = db.rawQuery(search, new String[] { String.valueOf(tipo) });
		if (cursor != null && cursor.moveToFirst()) {
			do {

				retorno = cursor.getString(cursor
						.getColumnIndex(CriaBanco.PARAMETROS_CAMPO));

			} while (cursor.moveToNext());
		}
		cursor.close();
		
		
		return retorno;
	}
}
