/*
 * Builds server endpoint URLs as constants. The base comes from the telrefen.ip system property,
 * with a fixed default when the property is missing. Port 8080 is appended to the base, and then
 * each path is appended to that.
 */
package br.com.telrefen.Constrants;

public class consCONEXAO {

    /**
     * The property is read once, when the class initializes, so setting it later does not change
     * any of these constants.
     */
    public static final String IP = System.getProperty("telrefen.ip", "http://203.0.113.10");
    public static final String SERVER = IP + ":8080";
    public static final String LOGIN = SERVER + "/login/usuario";
    public static final String ACCESS = SERVER + "/usuario/access";
    public static final String CADASTRO = SERVER + "/cadastro/usuario";
    public static final String PUBLICACAO = SERVER + "/publicacao/getPublicacaoItem";
    public static final String DATA_PUBLICACAO = SERVER + "/publicacao/getPublicacaoTodos";
    public static final String PUBLICACAO_NAOLIDAS = SERVER + "/publicacao/getAllNaoLidas";
    public static final String PUBLICACAO_COMPLETA = SERVER + "/publicacao/ler";
    public static final String PUBLICACAO_APAGAR = SERVER + "/publicacao/apagar";
    public static final String RESTAURAR = SERVER + "/publicacao/restaurar";
    public static final String GET_SINCRONIZAR = SERVER + "/agenda/getAgendaTodos";
    public static final String SINCRONIZAR = SERVER + "/agenda/sincronizar";
    public static final String PUBLICACOES_APAGADAS = SERVER + "/publicacao/getPublicacaoApagadas";
    public static final String NEWS = SERVER + "/publicacao/news";
    /**
     * Unlike the other constants, this one ends with a slash, so anything appended to it becomes a
     * further path segment.
     */
    public static final String PUBLICACAO_GET = SERVER + "/publicacao/";
}
