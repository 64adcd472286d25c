/*
 * Defines one string constant whose value is the same as its name.
 */
package br.com.telrefen.Constrants;

public class consCATEGORY {

    public static final String NOTIFICACAO_EXTERNA =  "NOTIFICACAO_EXTERNA";

}
