package br.com.telrefen.model;

/**
 * Tribunal da lista de filtros da pesquisa; check diz se está marcado.
 */
public class TribunalItem {

    private String id;
    private String name;
    private Boolean check;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Boolean getCheck() {
        return check;
    }

    public void setCheck(Boolean check) {
        this.check = check;
    }
}
