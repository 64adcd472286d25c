/*
 * Callback through which the adapter asks its host for more publications; quantidade is the
 * current list size.
 */
package br.com.telrefen.Classes.Publicacoes;

public interface PublicacoesInterface {
    public void novasPublicacoes(Integer quantidade);
}
