/*
 * Defines the SQLite schema of the local database as a SQLiteOpenHelper. The DAO classes build
 * their SQL and ContentValues from the table and column name constants here. Each DAO creates its
 * own instance of this helper. The constructor opens the database at once, so SQLiteOpenHelper
 * runs onCreate on first use, or onUpgrade when the stored version is below VERSAO. Both paths
 * execute the same CREATE TABLE IF NOT EXISTS statements.
 */
package br.com.telrefen.dbSQLite;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class CriaBanco extends SQLiteOpenHelper {

	private static final String NOME_BANCO = "dbprius.db";
	public static final String TABELA_TIPO_AGENDAMENTO = "TIPO_AGENDAMENTO";
	public static final String TABELA_PUBLICACAO = "PUBLICACAO";
	public static final String TABELA_ACESSOS = "ACESSOS";
	public static final String TABELA_AGENDA = "AGENDA";
	public static final String TABELA_USUARIO = "USUARIO";
	public static final String TABELA_SINCRONIZACAO = "SINCRONIZACAO";
	public static final String TABELA_CHECKLIST = "CHECKLIST";
	public static final String TABELA_PARAMETROS = "PARAMETROS";

	/**
	 * Schema version passed to SQLiteOpenHelper. Raising it makes the next open call onUpgrade,
	 * which here only creates tables that do not exist yet. Columns added to an existing table's
	 * definition are therefore not applied to databases already created on a device.
	 */
	private static final int VERSAO = 4;
	
	TipoAgendamentoDAO taDAO;

	/**
	 * Several column constants share the same text across tables (ID, NOME, STATUS, CODIGO, DATA).
	 * Each one only identifies a column within the table it is used with.
	 */
	public static final String CHECKLIST_ID = "ID";
	public static final String CHECKLIST_DESCRICAO = "DESCRICAO";
	public static final String CHECKLIST_ID_TIPO_AGENDAMENTO = "ID_TIPO_AGENDAMENTO";
	
	public static final String CODIGO_AGENDA = "CODIGO";

	public static final String TITULO_AGENDA = "TITULO";
	public static final String COMENTARIO_AGENDA = "COMENTARIO";
	public static final String DATA_AGENDA = "DATA";
	public static final String HORA_AGENDA = "HORA";
	public static final String TIPO_AGENDAMENTO_AGENDA = "TIPO_AGENDAMENTO";
	public static final String ALERTA_AGENDA = "ALERTA";
	public static final String DATA_AGENDA_ALERTA = "DATA_AGENDA_ALERTA";
	public static final String DATA_AGENDA_PADRAO_SQLITE = "DATA_AGENDA_PADRAO_SQLITE";
	public static final String STATUS = "STATUS";
	public static final String ALERTADO = "ALERTADO";
	public static final String ID_ANEXO_PUBLICACAO = "ID_ANEXO_PUBLICACAO";

	public static final String STATUS_TIPO_AGENDAMENTO = "STATUS";

	public static final String COR_TIPO_AGENDAMENTO = "COR";

	public static final String CODIGO_TIPO_AGENDAMENTO = "CODIGO";

	public static final String NOME_TIPO_AGENDAMENTO = "NOME";
	
	public static final String ACESSOS_QUANTIDADE = "QUANTIDADE";

	public static final String USUARIO_ID = "ID";
	public static final String USUARIO_NOME = "NOME";
	public static final String USUARIO_EMAIL = "EMAIL";
	public static final String USUARIO_STATUS = "STATUS";

	public static final String PUBLICACAO_ID = "ID";
	public static final String PUBLICACAO_NOME_VINCULO = "NOME_VINCULO";
	public static final String PUBLICACAO_DATA_CADASTRO = "DATA_CADASTRO";
	public static final String PUBLICACAO_DATA_PUBLICACAO = "DATA_PUBLICACAO";
	public static final String PUBLICACAO_DATA_DIVULGACAO = "DATA_DIVULGACAO";
	public static final String PUBLICACAO_VARA_DESCRICAO = "VARA_DESCRICAO";
	public static final String PUBLICACAO_ORGAO_DESCRICAO = "ORGAO_DESCRICAO";
	public static final String PUBLICACAO_PROCESSO_PUBLICACAO = "PROCESSO_PUBLICACAO";
	public static final String PUBLICACAO_DESCRICAO_UF = "DESCRICAO_UF";
	public static final String PUBLICACAO_CODIGO_PUBLICACAO = "PUBLICACAO_CODIGO_PUBLICACAO";

	public static final String SINCRONIZACAO_DATA = "DATA";
	
	public static final String PARAMETROS_TIPO = "TIPO";
	public static final String PARAMETROS_CAMPO = "CAMPO";

	SQLiteDatabase db;
	private Context context;

	/**
	 * Opening the database in the constructor forces schema creation or upgrade right away,
	 * instead of on the first query. The writable handle obtained last is the one kept in db.
	 */
	public CriaBanco(Context ctx) {
		super(ctx, NOME_BANCO, null, VERSAO);
		this.db = getReadableDatabase();
		this.db = getWritableDatabase();
		this.context = ctx;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// TIPO_AGENDAMENTO uses the shared STATUS constant for its status column, defaulting to
		// 'N'. No table except CHECKLIST declares a primary key, so repeated codes or ids are
		// accepted.
		String tabelaTipoAgendamento = "CREATE TABLE IF NOT EXISTS "
				+ TABELA_TIPO_AGENDAMENTO + " ( " + CODIGO_TIPO_AGENDAMENTO
				+ " INTEGER, " + NOME_TIPO_AGENDAMENTO + " TEXT, "
				+ COR_TIPO_AGENDAMENTO + " TEXT, " + STATUS
				+ " CHAR(1) NOT NULL DEFAULT('N') )";
		db.execSQL(tabelaTipoAgendamento);

		// AGENDA keeps its dates and times as TEXT in several columns. ALERTADO and STATUS both
		// default to 'N', and ID_ANEXO_PUBLICACAO may be left null.
		String tabelaAgenda = "CREATE TABLE IF NOT EXISTS " + this.TABELA_AGENDA
				+ " ( " + CODIGO_AGENDA + " INTEGER NOT NULL, " + DATA_AGENDA
				+ " TEXT, " + DATA_AGENDA_PADRAO_SQLITE + " TEXT, " + DATA_AGENDA_ALERTA + " TEXT, "
				+ HORA_AGENDA + " TEXT, " + TITULO_AGENDA + " TEXT, "
				+ COMENTARIO_AGENDA + " TEXT, " + TIPO_AGENDAMENTO_AGENDA
				+ " INTEGER, " + ALERTA_AGENDA + " TEXT, " + ALERTADO+" CHAR(1) NOT NULL DEFAULT('N')," +ID_ANEXO_PUBLICACAO + " INTEGER NULL, "
				+ STATUS + " CHAR(1) NOT NULL DEFAULT('N') )";
		db.execSQL(tabelaAgenda);

		String tabelaPublicacao = "CREATE TABLE IF NOT EXISTS "
				+ this.TABELA_PUBLICACAO + " ( " + PUBLICACAO_ID + " INTEGER, "
				+ PUBLICACAO_NOME_VINCULO + " TEXT, " + PUBLICACAO_DATA_CADASTRO
				+ " DATETIME, " + PUBLICACAO_DATA_PUBLICACAO + " DATETIME, "
				+ PUBLICACAO_DATA_DIVULGACAO + " DATETIME, "
				+ PUBLICACAO_VARA_DESCRICAO + " TEXT, "
				+ PUBLICACAO_ORGAO_DESCRICAO + " TEXT, "
				+ PUBLICACAO_PROCESSO_PUBLICACAO + " TEXT, "
				+ PUBLICACAO_DESCRICAO_UF + " TEXT, "
				+ PUBLICACAO_CODIGO_PUBLICACAO + " TEXT )";
		db.execSQL(tabelaPublicacao);

		// The USUARIO status column defaults to 'A', while the other status columns default to
		// 'N'.
		String tabelaUsuario = "CREATE TABLE IF NOT EXISTS " + this.TABELA_USUARIO
				+ " ( " + USUARIO_ID + " INTEGER, " + USUARIO_NOME + " TEXT, "
				+ USUARIO_EMAIL + " TEXT, " + USUARIO_STATUS
				+ " CHAR(1) NOT NULL DEFAULT('A') )";
		db.execSQL(tabelaUsuario);
		
		String tabelaAcessos = "CREATE TABLE IF NOT EXISTS " + this.TABELA_ACESSOS
				+ " ( " + ACESSOS_QUANTIDADE + " INTEGER )";
		db.execSQL(tabelaAcessos);
		
		// SINCRONIZACAO holds a single nullable date column; SincronizacaoDAO writes it as
		// formatted text.
		String sinc = "CREATE TABLE IF NOT EXISTS " + this.TABELA_SINCRONIZACAO
				+ " ( " + this.SINCRONIZACAO_DATA + " DATE NULL )";
		db.execSQL(sinc);

		// CHECKLIST is the only table whose ID is generated by SQLite through AUTOINCREMENT, so
		// inserts may omit it.
		String tabelaCheckList = "CREATE TABLE IF NOT EXISTS "
				+ TABELA_CHECKLIST + " ( " + CHECKLIST_ID
				+ " INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, "
				+ CHECKLIST_DESCRICAO + " TEXT, "
				+ CHECKLIST_ID_TIPO_AGENDAMENTO + " TEXT )";
		db.execSQL(tabelaCheckList);
		
		// PARAMETROS works as a key/value store: TIPO names a setting and CAMPO holds its value.
		// ParametrosDAO keeps one row per TIPO by deleting before inserting.
		String parametros = "CREATE TABLE IF NOT EXISTS " + this.TABELA_PARAMETROS
				+ " ( " + PARAMETROS_TIPO + " TEXT, " + PARAMETROS_CAMPO + " TEXT )";
		db.execSQL(parametros);

	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Reruns the creation script. Because every statement uses IF NOT EXISTS, existing tables
		// and their data are kept and only missing tables are added.
		onCreate(db);

	}

}
