/*
 * Single-letter status codes; the adapter leaves out DELETADO rows when it checks for agendas that
 * still use a type.
 */
package br.com.telrefen.Constrants;

public class consSTATUS {

     public static final String DELETADO = "D";                    // marcada para deletar
     public static final String NAO_SINCRONIZADO = "N";
     public static final String SINCRONIZADO = "S";

}
