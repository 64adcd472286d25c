/*
 * Holds one sign-up's data and turns it into a JSONObject with GeraJson. The class is filled once
 * through its constructor and has no setters, so what it serializes is the values passed in plus
 * fixed defaults for the rest.
 */
package br.com.telrefen.Classes;

import org.json.JSONException;
import org.json.JSONObject;

public class Cadastro {

    /**
     * Never assigned anywhere else in the class, so GeraJson always sends "0" as the id.
     */
    private String id = "0";
    private String nome;
    private String email;
    private String telefone;
    private String cidade;
    private String numeroOAB;
    private String ufOAB;
    private String tipoPessoa;
    private Boolean ehClientePrius;
    private String senha;

    private String idPush;
    private String codigoEscritorio;
    private String senhaEscritorio;
    private String status;
    private Boolean novaPostagem;

    /**
     * The five fields not taken as arguments start as empty strings or false, so GeraJson sends
     * them as "" and false rather than leaving them out.
     */
    public Cadastro(String nome, String email, String telefone, String cidade, String numeroOAB, String ufOAB, String tipoPessoa, Boolean ehClientePrius, String senha) {
        this.nome = nome;
        this.email = email;
        this.telefone = telefone;
        this.cidade = cidade;
        this.numeroOAB = numeroOAB;
        this.ufOAB = ufOAB;
        this.tipoPessoa = tipoPessoa;
        this.ehClientePrius = ehClientePrius;
        this.senha = senha;

        this.idPush = "";
        this.codigoEscritorio = "";
        this.senhaEscritorio = "";
        this.status = "";
        this.novaPostagem = false;
    }

    /**
     * The object exists before the first put, so if a put fails the partly filled object is
     * returned, not null. In org.json a null value removes the key, so any argument passed as
     * null, the Boolean one included, is left out of the JSON rather than sent as null.
     */
    public JSONObject GeraJson() {
        // Montando JSON
        JSONObject jObject = null;
        try {
            jObject = new JSONObject();
            jObject.put("id", id);
            jObject.put("nome", nome);
            jObject.put("email", email);
            jObject.put("telefone", telefone);
            jObject.put("cidade", cidade);
            jObject.put("numeroOAB", numeroOAB);
            jObject.put("ufOAB", ufOAB);
            jObject.put("tipoPessoa", tipoPessoa);
            // ehClientePrius and novaPostagem go into the JSON as booleans, not strings.
            jObject.put("ehClientePrius", ehClientePrius);
            jObject.put("senha", senha);
            jObject.put("idPush", idPush);
            jObject.put("codigoEscritorio", codigoEscritorio);
            jObject.put("senhaEscritorio", senhaEscritorio);
            jObject.put("status", status);
            jObject.put("novaPostagem", novaPostagem);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jObject;
    }

    public String getNome() {
        return nome;
    }

    public String getEmail() {
        return email;
    }

    public String getTelefone() {
        return telefone;
    }

    public String getCidade() {
        return cidade;
    }

    public String getNumeroOAB() {
        return numeroOAB;
    }

    public String getUfOAB() {
        return ufOAB;
    }

    public String getTipoPessoa() {
        return tipoPessoa;
    }

    public Boolean getEhClientePrius() {
        return ehClientePrius;
    }

    public String getSenha() {
        return senha;
    }

    public String getIdPush() {
        return idPush;
    }

    public String getCodigoEscritorio() {
        return codigoEscritorio;
    }

    public String getSenhaEscritorio() {
        return senhaEscritorio;
    }

    public String getStatus() {
        return status;
    }

    public Boolean getNovaPostagem() {
        return novaPostagem;
    }
}
