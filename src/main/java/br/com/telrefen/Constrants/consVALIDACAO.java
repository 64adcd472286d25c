/*
 * Result codes 0 to 3, message keys, an error text shown to users and a log tag.
 */
package br.com.telrefen.Constrants;

public class consVALIDACAO {

    public  static final int SUCESSO =  0;
    public  static final int VALIDACAO = 1;
    public  static final int ERRO = 2;
    public  static final int SEM_INTERNET = 3;

    /**
     * The two key names for a message's type and its value.
     */
    public static final String MSG_TYPE = "type";
    public static final String MSG_VALUE = "value";
    public static final String ERRO_COMUNICACAO = "Erro de comunicação com o servidor. Tente mais tarde =(.";

    public static final String LOG_ERROR = "DivitrineError";
    public static final String MENSAGEM = "mensagem";

}
