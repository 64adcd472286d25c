/*
 * Holds one checklist entry: an id, a description and the id of the scheduling type it belongs to,
 * all kept as strings.
 */
package br.com.telrefen.Classes.CheckList;

public class CheckList {

    String id;
    String descricao;
    String idTipoAgendamento;

    public CheckList(String id ,String descricao, String idTipoAgendamento) {
        this.id = id;
        this.descricao = descricao;
        this.idTipoAgendamento = idTipoAgendamento;
    }
    /**
     * Leaves id null, so getId returns null for entries built here.
     */
    public CheckList(String descricao, String idTipoAgendamento) {
        this.descricao = descricao;
        this.idTipoAgendamento = idTipoAgendamento;
    }

    public String getId() {
        return id;
    }

    public String getDescricao() {
        return descricao;
    }

    public String getIdTipoAgendamento() {
        return idTipoAgendamento;
    }
}
