/*
 * Holds app-wide static state shared between screens; LoginActivity sets usuario from the server
 * reply after a successful login.
 */
package br.com.telrefen;

import br.com.telrefen.Classes.Usuario;

import java.util.ArrayList;

public class Prius {
    public static Usuario usuario;
    public static Boolean leu = false;
    public static Integer position = null;
    public static Integer totalNaoLidas = null;
    public static Boolean pubApagada = false;
    public static ArrayList<Integer> listaPubLidas;
}
