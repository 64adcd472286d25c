/*
 * Records and reads the last synchronization time in the SINCRONIZACAO table, using its own
 * CriaBanco helper. A failed insert only shows a Toast.
 */
package br.com.telrefen.dbSQLite;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.widget.Toast;

import java.text.SimpleDateFormat;
import java.util.Date;

public class SincronizacaoDAO {

	private CriaBanco banco;
	private SQLiteDatabase db;
	private ContentValues valores;
	private long resultado = 0;
	private final String ERRO_INTERNO = "Erro Interno - Ambientar";
	private Context _context;

	public SincronizacaoDAO(Context context) {
		banco = new CriaBanco(context);
		if (db == null || !db.isOpen()) {
			db = banco.getWritableDatabase();
		}
		_context = context;
	}

	public void insert() {

		
		// Current local time formatted to the minute as year-month-day hour:minute. Earlier rows
		// stay in the table unless deleteALL is called first.
		String dataHoraAtual = new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date());
		
		valores = new ContentValues();

		valores.put(CriaBanco.SINCRONIZACAO_DATA,dataHoraAtual);


		resultado = db.insert(CriaBanco.TABELA_SINCRONIZACAO, null, valores);

		if (resultado == -1) {
			Toast.makeText(_context, ERRO_INTERNO, Toast.LENGTH_SHORT)
					.show();
		}
	}

	public void deleteALL() {
		// An empty where clause means no condition, so every recorded time is removed.
		db.delete(CriaBanco.TABELA_SINCRONIZACAO, "", null);
	}
	
	/**
	 * Returns "" when the table is empty. With several rows it returns the value of the last row
	 * the cursor visits, and the query sets no order.
	 */
	public String busca() {
		String retorno = "";
		String busca = "SELECT * FROM " + CriaBanco.TABELA_SINCRONIZACAO;
		
		Cursor cursor = db.rawQuery(busca, null);
		if (cursor != null && cursor.moveToFirst()) {
			do {

				retorno = cursor.getString(cursor.getColumnIndex(CriaBanco.SINCRONIZACAO_DATA));

			} while (cursor.moveToNext());
		}
		cursor.close();
		return retorno;
		
	}
}
