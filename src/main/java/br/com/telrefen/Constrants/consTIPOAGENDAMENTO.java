/*
 * Fixed type codes 0 to 4; the adapter refuses to delete any type whose code is at most OUTROS.
 */
package br.com.telrefen.Constrants;

public class consTIPOAGENDAMENTO {

    public static final int AUDIENCIA = 0;
    public static final int REUNIAO = 1;
    public static final int DILIGENCIA = 2;
    public static final int LEMBRETES = 3;
    public static final int OUTROS = 4;

}
