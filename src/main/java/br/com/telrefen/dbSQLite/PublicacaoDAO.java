/*
 * Maps Publicacoes objects to rows of the PUBLICACAO table and back. On insert, dates become text
 * through Functions.convertDateToString; on read, Functions.convertStringToDate parses them back,
 * so both must agree on one format. busca and buscaCodigo share the same column list and
 * row-to-object mapping. Each instance opens the database through its own CriaBanco helper.
 */
package br.com.telrefen.dbSQLite;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.widget.Toast;

import br.com.telrefen.Classes.Publicacoes.Publicacoes;
import br.com.telrefen.Classes.TipoAgendamento.TipoAgendamento;
import br.com.telrefen.Util.Functions;

import java.util.ArrayList;

public class PublicacaoDAO {

	private CriaBanco banco;
	private SQLiteDatabase db;
	private ContentValues valores;
	private long resultado = 0;
	private final String ERRO_INTERNO = "Erro Interno - TelreFen";
	private Context _context;

	/**
	 * db is still null at this point, so the writable database is always opened here. Opening it
	 * also runs CriaBanco's schema creation on first use.
	 */
	public PublicacaoDAO(Context context) {
		banco = new CriaBanco(context);
		if (db == null || !db.isOpen()) {
			db = banco.getWritableDatabase();
		}
		_context = context;
	}

	private ArrayList<TipoAgendamento> listaTipoAgendamento;

	/**
	 * Appends a new row without checking for an existing one with the same ID, since the table has
	 * no key. A failed insert shows a Toast and is not reported to the caller.
	 */
	public void insert(Publicacoes pb) {
		valores = new ContentValues();

		valores.put(CriaBanco.PUBLICACAO_ID, pb.getId());
		valores.put(CriaBanco.PUBLICACAO_NOME_VINCULO, pb.getNomeVinculo());
		valores.put(CriaBanco.PUBLICACAO_DATA_CADASTRO,
				Functions.convertDateToString(pb.getDataCadastro()));
		valores.put(CriaBanco.PUBLICACAO_DATA_PUBLICACAO,
				Functions.convertDateToString(pb.getDataPublicacao()));
		valores.put(CriaBanco.PUBLICACAO_DATA_DIVULGACAO,
				Functions.convertDateToString(pb.getDataDivulgacao()));
		valores.put(CriaBanco.PUBLICACAO_VARA_DESCRICAO, pb.getVaraDescricao());
		valores.put(CriaBanco.PUBLICACAO_ORGAO_DESCRICAO,
				pb.getOrgaoDescricao());
		valores.put(CriaBanco.PUBLICACAO_PROCESSO_PUBLICACAO,
				pb.getProcessoPublicacao());
		valores.put(CriaBanco.PUBLICACAO_DESCRICAO_UF, pb.getDescricaoUF());
		valores.put(CriaBanco.PUBLICACAO_CODIGO_PUBLICACAO,
				pb.getCodPublicacao());
		resultado = db.insert(CriaBanco.TABELA_PUBLICACAO, null, valores);
		// Caso ocorra erro o resultado será -1
		if (resultado == -1) {
			Toast.makeText(_context, ERRO_INTERNO, Toast.LENGTH_SHORT)
					.show();
		}
	}

	/**
	 * Removes every row with this ID, since IDs are not unique; the value is bound as a query
	 * argument.
	 */
	public void delete(String id) {
		String clausula = CriaBanco.PUBLICACAO_ID + " = ?";
		db.delete(CriaBanco.TABELA_PUBLICACAO, clausula, new String[] { String.valueOf(id) });
	}

	/**
	 * With an empty where clause the delete has no condition and clears the whole table.
	 */
	public void deleteAll() {
		db.delete(CriaBanco.TABELA_PUBLICACAO, "", null);
	}

	/**
	 * where is appended directly after the table name, so it must start with a space. For example,
	 * " WHERE ID = 5" selects that publication and "" returns all rows. Its text goes into the SQL
	 * as written, not as a bound argument.
	 */
	public ArrayList<Publicacoes> busca(String where) {
		String busca = "SELECT "
				+ CriaBanco.PUBLICACAO_ID + 
				"," + CriaBanco.PUBLICACAO_NOME_VINCULO + 
				"," + CriaBanco.PUBLICACAO_DATA_CADASTRO +
				"," + CriaBanco.PUBLICACAO_DATA_PUBLICACAO + 
				"," + CriaBanco.PUBLICACAO_DATA_DIVULGACAO +
				"," + CriaBanco.PUBLICACAO_VARA_DESCRICAO + 
				"," + CriaBanco.PUBLICACAO_ORGAO_DESCRICAO + 
				"," + CriaBanco.PUBLICACAO_PROCESSO_PUBLICACAO + 
				"," + CriaBanco.PUBLICACAO_CODIGO_PUBLICACAO + 
				"," + CriaBanco.PUBLICACAO_DESCRICAO_UF + 
				" FROM " + CriaBanco.TABELA_PUBLICACAO+where;
		
		ArrayList<Publicacoes> lista = new ArrayList<Publicacoes>();
		

		// Columns are read by name, so the order of the SELECT list does not have to match the
		// constructor arguments. An empty result gives an empty list, not null.
		Cursor cursor = db.rawQuery(busca, null);
		if (cursor != null && cursor.moveToFirst()) {
			do {

				// The ninth constructor argument is always the fixed value false, since the table
				// has no column for it.
				Publicacoes pub = new Publicacoes(
					cursor.getInt(cursor.getColumnIndex(CriaBanco.PUBLICACAO_ID)),
					cursor.getString(cursor.getColumnIndex(CriaBanco.PUBLICACAO_NOME_VINCULO)),
					Functions.convertStringToDate(cursor.getString(cursor.getColumnIndex(CriaBanco.PUBLICACAO_DATA_CADASTRO))),
					Functions.convertStringToDate(cursor.getString(cursor.getColumnIndex(CriaBanco.PUBLICACAO_DATA_PUBLICACAO))),
					Functions.convertStringToDate(cursor.getString(cursor.getColumnIndex(CriaBanco.PUBLICACAO_DATA_DIVULGACAO))),	
					cursor.getString(cursor.getColumnIndex(CriaBanco.PUBLICACAO_VARA_DESCRICAO)),
					cursor.getString(cursor.getColumnIndex(CriaBanco.PUBLICACAO_ORGAO_DESCRICAO)), 
					cursor.getString(cursor.getColumnIndex(CriaBanco.PUBLICACAO_PROCESSO_PUBLICACAO)),
					false,
					cursor.getString(cursor.getColumnIndex(CriaBanco.PUBLICACAO_DESCRICAO_UF)),
					cursor.getString(cursor.getColumnIndex(CriaBanco.PUBLICACAO_CODIGO_PUBLICACAO)));
				
				
				lista.add(pub);

			} while (cursor.moveToNext());
		}
		cursor.close();

		return lista;

	}
	
	public Publicacoes buscaCodigo(String cod) {
		String busca = "SELECT "
				+ CriaBanco.PUBLICACAO_ID + 
				"," + CriaBanco.PUBLICACAO_NOME_VINCULO + 
				"," + CriaBanco.PUBLICACAO_DATA_CADASTRO +
				"," + CriaBanco.PUBLICACAO_DATA_PUBLICACAO + 
				"," + CriaBanco.PUBLICACAO_DATA_DIVULGACAO +
				"," + CriaBanco.PUBLICACAO_VARA_DESCRICAO + 
				"," + CriaBanco.PUBLICACAO_ORGAO_DESCRICAO + 
				"," + CriaBanco.PUBLICACAO_PROCESSO_PUBLICACAO + 
				"," + CriaBanco.PUBLICACAO_CODIGO_PUBLICACAO + 
				"," + CriaBanco.PUBLICACAO_DESCRICAO_UF + 
				" FROM " + CriaBanco.TABELA_PUBLICACAO+" where "+CriaBanco.PUBLICACAO_ID+ " = ?";
		
		Publicacoes pub = null;
		
		// An empty code returns null without querying; a null code would throw at cod.length().
		if(cod.length() == 0){
			return null;
		}

		Cursor cursor = db.rawQuery(busca, new String[] { cod });
		// With no matching row pub stays null. If several rows share the ID, the loop overwrites
		// pub and the last one is returned.
		if (cursor != null && cursor.moveToFirst()) {
			do {

				pub = new Publicacoes(
					cursor.getInt(cursor.getColumnIndex(CriaBanco.PUBLICACAO_ID)),
					cursor.getString(cursor.getColumnIndex(CriaBanco.PUBLICACAO_NOME_VINCULO)),
					Functions.convertStringToDate(cursor.getString(cursor.getColumnIndex(CriaBanco.PUBLICACAO_DATA_CADASTRO))),
					Functions.convertStringToDate(cursor.getString(cursor.getColumnIndex(CriaBanco.PUBLICACAO_DATA_PUBLICACAO))),
					Functions.convertStringToDate(cursor.getString(cursor.getColumnIndex(CriaBanco.PUBLICACAO_DATA_DIVULGACAO))),	
					cursor.getString(cursor.getColumnIndex(CriaBanco.PUBLICACAO_VARA_DESCRICAO)),
					cursor.getString(cursor.getColumnIndex(CriaBanco.PUBLICACAO_ORGAO_DESCRICAO)), 
					cursor.getString(cursor.getColumnIndex(CriaBanco.PUBLICACAO_PROCESSO_PUBLICACAO)),
					false,
					cursor.getString(cursor.getColumnIndex(CriaBanco.PUBLICACAO_DESCRICAO_UF)),
					cursor.getString(cursor.getColumnIndex(CriaBanco.PUBLICACAO_CODIGO_PUBLICACAO)));
				

			} while (cursor.moveToNext());
		}
		cursor.close();

		return pub;

	}
}
