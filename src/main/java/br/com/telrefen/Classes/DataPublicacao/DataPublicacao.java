/*
 * Holds one day's publication counts as ready-to-show labels, each count followed by a suffix such
 * as " public.", " lida(s)" or " não lida(s)", plus the day as a Date. DataPublicacoesAdapter
 * compares these labels and parses the numbers back by stripping the suffix, so the suffixes must
 * stay in step with it. The JSON constructor also keeps the date both as sent and reordered to
 * year-month-day.
 */
package br.com.telrefen.Classes.DataPublicacao;

import br.com.telrefen.Util.Functions;

import java.io.Serializable;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Modelo para gerenciar os dados retornados da API de datas de publicação, como por exemplo salva em uma variavel
 * serve para salvar em variaveis do android as informações de cada data de publicação
 *
 */

public class DataPublicacao implements Serializable {

    private String dia;

    private String totalPublicacoes;

    private String totalLidas;

    private String totalNaolidas;

    private Date dataPublicacao;

    private String dataPublicacao_string, dataPublicacao_string_br;

    private String qtdeNaoLidoTodos;

    /**
     * Sets only dia, the three labels and dataPublicacao; the two string forms of the date and
     * qtdeNaoLidoTodos stay null. For example totalLidas 4 becomes "4 lida(s)".
     */
    public DataPublicacao(String dia, int totalPublicacoes, int totalLidas, int totalNaoLidas, String dataPublicacao) {
        this.dia = dia;
        this.totalPublicacoes = String.valueOf(totalPublicacoes) + " public.";
        this.totalLidas = String.valueOf(totalLidas) + " lida(s)";
        this.totalNaolidas = String.valueOf(totalNaoLidas) + " não lida(s)";
        this.dataPublicacao = Functions.convertStringToDate(dataPublicacao);
    }


    public DataPublicacao(JSONObject jsonDataPublicacoes){
        try {

            this.dia = jsonDataPublicacoes.getString("dia");

            this.totalPublicacoes = jsonDataPublicacoes.getString("qtdePublicacao") + " public.";
            this.totalLidas = jsonDataPublicacoes.getString("qtdeLido") + " lida(s)";
            this.totalNaolidas = jsonDataPublicacoes.getString("qtdeNaoLido") + " não lida(s)";
            // The date arrives as day/month/year, so parts 2, 1 and 0 are joined as
            // year-month-day: "DD/MM/AAAA" becomes "AAAA-MM-DD".
            String [] dataPublicacaoSplit = jsonDataPublicacoes.getString("dataPublicacao").split("/");
            this.dataPublicacao_string = dataPublicacaoSplit[2] + "-" + dataPublicacaoSplit[1] + "-" + dataPublicacaoSplit[0];
            this.dataPublicacao_string_br = jsonDataPublicacoes.getString("dataPublicacao");
            // A midnight time is appended so the string has the same date-and-time shape that
            // Agenda passes to Functions.convertStringToDate.
            this.dataPublicacao = Functions.convertStringToDate(this.dataPublicacao_string + " " + "00:00");
            this.qtdeNaoLidoTodos = jsonDataPublicacoes.getString("qtdeNaoLidoTodos");

        }catch (JSONException e){
            e.printStackTrace();
        }
    }

    public String getDia() {
        return dia;
    }

    public void setDia(String dia) {
        this.dia = dia;
    }

    public String getTotalPublicacoes() {
        return totalPublicacoes;
    }

    public void setTotalPublicacoes(String totalPublicacoes) {
        this.totalPublicacoes = totalPublicacoes;
    }

    public String getTotalLidas() {
        return totalLidas;
    }

    public void setTotalLidas(String totalLidas) {
        this.totalLidas = totalLidas;
    }

    public String getTotalNaolidas() {
        return totalNaolidas;
    }

    public void setTotalNaolidas(String totalNaolidas) {
        this.totalNaolidas = totalNaolidas;
    }

    public Date getDataPublicacao() {
        return dataPublicacao;
    }

    public void setDataPublicacao(Date dataPublicacao) {
        this.dataPublicacao = dataPublicacao;
    }

    public String getDataPublicacao_string() {
        return dataPublicacao_string;
    }

    public String getDataPublicacao_string_br() {
        return dataPublicacao_string_br;
    }

    public String getQtdeNaoLidoTodos() {
        return qtdeNaoLidoTodos;
    }
}
