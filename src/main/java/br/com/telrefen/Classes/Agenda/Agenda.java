/*
 * Holds one agenda entry, built either from separate values or from a JSON object, and keeps the
 * same day in several shapes: dia, mes and ano as strings, data as display text, data_alerta_usa
 * as year-month-day plus hora, and Date values parsed through Functions.convertStringToDate. Both
 * constructors derive data_alerta_usa and date_from_sql from the day parts and hora, so those
 * parts must be set first. It implements Serializable, so instances go through Java serialization
 * together with their Date fields.
 */
package br.com.telrefen.Classes.Agenda;

import br.com.telrefen.Util.Functions;

import java.io.Serializable;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Modelo para gerenciar os dados retornados da API de Agenda, como por exemplo salva em uma variavel
 * serve para salvar em variaveis do android as informações da agenda
 *
 */

public class Agenda implements Serializable{

    private int codigo;

    //Dia, mes e ano formatado para agenda
    private String dia, mes, ano, data;

    private String titulo;

    private String comentario;

    private int tipoAgendamento;

    private int nomeTipoAgendamento;

    private String hora;

    private String alerta;

    private Date data_alerta;

    private String id_publicacao_anexo;

    /**
     * Year-month-day plus time: dia "DD", mes "MM", ano "AAAA" and hora "hh:mm" give "AAAA-MM-DD
     * hh:mm", the string date_from_sql is parsed from.
     */
    private String data_alerta_usa;

    private String status, alertado;

    //Data e hora da agenda convertidas a partir do formato ano-mes-dia
    private Date date_from_sql;

    /**
     * Expects data as day/month/year split by slashes. Fewer than three parts throws
     * ArrayIndexOutOfBoundsException, and a non-numeric codigo throws NumberFormatException from
     * Integer.valueOf.
     */
    public Agenda(String codigo, String data, String titulo, String comentario, int tipoAgendamento, String hora, String alerta, Date data_alerta, String id_publicacao_anexo, String status, String alertado) {

        String []dataSplit = data.split("/");

        this.codigo = Integer.valueOf(codigo);
        this.dia = dataSplit[0];
        this.mes = dataSplit[1];
        this.ano = dataSplit[2];
        this.data = data;

        this.titulo = titulo;
        this.comentario = comentario;
        this.tipoAgendamento = tipoAgendamento;
        this.hora = hora;
        this.alerta = alerta;
        this.data_alerta = data_alerta;
        this.id_publicacao_anexo = id_publicacao_anexo;
        // Must come after ano, mes, dia and hora are assigned; placed earlier it would read nulls
        // and build "null-null-null null".
        this.data_alerta_usa = ano + "-" + mes + "-" + dia + " " + hora;
        this.date_from_sql = Functions.convertStringToDate(this.data_alerta_usa);
        this.status = status;
        this.alertado = alertado;
    }

    /**
     * A null object leaves every field at its default of 0 or null. A missing or mistyped key
     * stops at that key, prints the JSONException and leaves the later fields unset.
     */
    public Agenda(JSONObject jsonAgenda){

        if(jsonAgenda!=null){

            try {

                // Keeps the part before the first space and splits it on dashes, so "AAAA-MM-DD
                // hh:mm" gives ano at index 0, mes at 1 and dia at 2, the reverse of the slash
                // order in the other constructor.
                String []dataApiSplit = jsonAgenda.getString("data_agenda_alerta").split(" ")[0].split("-");

                this.codigo = jsonAgenda.getInt("codigo");

                this.dia = dataApiSplit[2];
                this.mes = dataApiSplit[1];
                this.ano = dataApiSplit[0];
                this.data = Functions.dataBrasil(jsonAgenda.getString("data_agenda_alerta"));

                this.titulo = jsonAgenda.getString("titulo");
                this.comentario = jsonAgenda.getString("comentario");
                this.tipoAgendamento = jsonAgenda.getInt("tipo_agendamento");
                this.hora = jsonAgenda.getString("hora");
                this.alerta = jsonAgenda.getString("alerta");
                // Parsed from the full API string, while date_from_sql below joins the date part
                // with the separate hora field, so the two Date values differ when the API time
                // and hora differ.
                this.data_alerta = Functions.convertStringToDate(jsonAgenda.getString("data_agenda_alerta"));
                this.id_publicacao_anexo = jsonAgenda.getString("id_anexo_publicacao");
                this.data_alerta_usa = ano + "-" + mes + "-" + dia + " " + hora;
                this.date_from_sql = Functions.convertStringToDate(this.data_alerta_usa);
                this.status = jsonAgenda.getString("status");
                this.alertado = jsonAgenda.getString("alertado");


            }catch (JSONException e){
                e.printStackTrace();
            }
        }

    }


    public int getCodigo() {
        return codigo;
    }

    public void setCodigo(int codigo) {
        this.codigo = codigo;
    }

    public String getDia() {
        return dia;
    }

    /**
     * Setters for dia, mes, ano and hora do not recompute data, data_alerta_usa or date_from_sql.
     */
    public void setDia(String dia) {
        this.dia = dia;
    }

    public String getMes() {
        return mes;
    }

    public void setMes(String mes) {
        this.mes = mes;
    }

    public String getAno() {
        return ano;
    }

    public void setAno(String ano) {
        this.ano = ano;
    }

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }

    public String getTitulo() {
        return titulo;
    }

    public void setTitulo(String titulo) {
        this.titulo = titulo;
    }

    public String getComentario() {
        return comentario;
    }

    public void setComentario(String comentario) {
        this.comentario = comentario;
    }

    public int getTipoAgendamento() {
        return tipoAgendamento;
    }

    public void setTipoAgendamento(int tipoAgendamento) {
        this.tipoAgendamento = tipoAgendamento;
    }

    public String getHora() {
        return hora;
    }

    public void setHora(String hora) {
        this.hora = hora;
    }

    public String getAlerta() {
        return alerta;
    }

    public void setAlerta(String alerta) {
        this.alerta = alerta;
    }

    public Date getDate_from_sql() {
        return date_from_sql;
    }

    public Date getData_alerta() {
        return data_alerta;
    }

    public void setData_alerta(Date data_alerta) {
        this.data_alerta = data_alerta;
    }

    public String getId_publicacao_anexo() {
        return id_publicacao_anexo;
    }

    public void setId_publicacao_anexo(String id_publicacao_anexo) {
        this.id_publicacao_anexo = id_publicacao_anexo;
    }

    public String getStatus() {
        return status;
    }

    public String getAlertado() {
        return alertado;
    }

    public String getData_alerta_usa() {
        return data_alerta_usa;
    }
}
