package br.com.telrefen.Server;

/**
 * Resposta de uma Connection. type: 0 sucesso, 1 validação, 2 erro, 3 sem internet (consVALIDACAO);
 * value: JSONObject, JSONArray ou String; name: o nome dado à Connection.
 */
public class Message {

    ///////////////////////
    ///   DECLARAÇÕES   ///
    ///////////////////////
    private int type;
    private Object value;
    private String name;

    ///////////////////////
    /// GETTERS/SETTERS ///
    ///////////////////////
    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public Object getValue() {
        return value;
    }

    public void setValue(Object value) {
        this.value = value;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
