/*
 * Holds one publication record for the list screens and keeps each of its three dates in up to
 * three forms: a Date, the text as received or converted, and a day/month/year display string.
 * Three constructors fill these from different sources: typed values, JSON whose dates feed
 * Functions.convertStringToDate directly, and JSON whose dates are already display strings.
 * Instances travel between activities as Serializable Intent extras. Equality and hashing use only
 * id, so lists can skip records they already hold. After construction only jalida and
 * processoPublicacao can change.
 */
package br.com.telrefen.Classes.Publicacoes;

import br.com.telrefen.Util.Functions;

import java.io.Serializable;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class Publicacoes implements Serializable{

    /**
     * Starts false and changes only through setJalida; no constructor sets it.
     */
    private Boolean jalida =false;
    private int id;
    private String nomeVinculo;
    private Date dataCadastro;
    private String dataCadastro_string_br;
    private Date dataPublicacao ;
    private String dataPublicacao_string_br;
    private Date dataDivulgacao;
    private String dataDivulgacao_string_br;


    private String varaDescricao;
    private String orgaoDescricao;
    private String processoPublicacao;
    /**
     * Set only by the first and third constructors; the second leaves it null, which
     * PublicacoesAdapter treats the same as false.
     */
    private Boolean publicacoes_apagadas;
    private String descricaoUF;
    private String codPublicacao;



    /**
     * Filled only by the JSON constructors; objects built from Date values return null from the
     * matching getters.
     */
    private String dataCadastro_string;
    private String dataPublicacao_string;
    private String dataDivulgacao_string;






    /**
     * Builds the display strings from the Date values. The converted text loses a literal " 00:00"
     * and is split on dashes, and the three pieces are joined with slashes in reverse order, so
     * text shaped like "yyyy-MM-dd 00:00" becomes "dd/MM/yyyy". Any other time part stays attached
     * to the day piece, and text with fewer than two dashes throws ArrayIndexOutOfBoundsException.
     */
    public Publicacoes(int id, String nomeVinculo, Date dataCadastro, Date dataPublicacao, Date dataDivulgacao, String varaDescricao, String orgaoDescricao, String processoPublicacao, Boolean publicacoes_apagadas,String descricaoUF,String codPublicacao){

        this.id = id;
        this.nomeVinculo = nomeVinculo;
        this.dataCadastro = dataCadastro;

        String[] dtCadEntry;
        dtCadEntry = Functions.convertDateToString(dataCadastro).replace(" 00:00","").split("-");
        this.dataCadastro_string_br = dtCadEntry[2] + "/" + dtCadEntry[1] + "/" + dtCadEntry[0];



        this.dataPublicacao = dataPublicacao;

        String[] dtPubEntry;
        dtPubEntry = Functions.convertDateToString(dataPublicacao).replace(" 00:00","").split("-");
        this.dataPublicacao_string_br = dtPubEntry[2] + "/" + dtPubEntry[1] + "/" + dtPubEntry[0];

        this.dataDivulgacao = dataDivulgacao;

        String[] dtDiv;
        dtDiv = Functions.convertDateToString(dataDivulgacao).replace(" 00:00","").split("-");
        this.dataDivulgacao_string_br = dtDiv[2] + "/" + dtDiv[1]+ "/" + dtDiv[0];

        this.varaDescricao = varaDescricao;
        this.orgaoDescricao = orgaoDescricao;
        this.processoPublicacao = processoPublicacao;
        this.publicacoes_apagadas = publicacoes_apagadas;
        this.descricaoUF = descricaoUF;
        this.codPublicacao = codPublicacao;

    }


    /**
     * Reads a record whose date strings go straight to Functions.convertStringToDate and are also
     * kept raw in the _string fields. Any missing key makes org.json throw JSONException, which is
     * printed and swallowed. Fields read before the failing key keep their values and later ones
     * stay at their defaults. publicacoes_apagadas is never set here.
     */
    public Publicacoes(JSONObject jsonObject) {
        try {
            this.id = jsonObject.getInt("id");
            this.nomeVinculo = jsonObject.getString("nomeVinculo");
            this.dataCadastro = Functions.convertStringToDate(jsonObject.getString("dataCadastro"));
            this.dataPublicacao = Functions.convertStringToDate(jsonObject.getString("dataPublicacao"));
            this.dataDivulgacao = Functions.convertStringToDate(jsonObject.getString("dataDivulgacao"));

            this.dataCadastro_string = jsonObject.getString("dataCadastro");
            this.dataPublicacao_string = jsonObject.getString("dataPublicacao");
            this.dataDivulgacao_string = jsonObject.getString("dataDivulgacao");

            // Only the text before the first space is used, so a time part is dropped and
            // "yyyy-MM-dd hh:mm" yields "dd/MM/yyyy". A date without two dashes throws
            // ArrayIndexOutOfBoundsException, which the JSONException catch below does not handle.
            String[] dtCadEntry;
            dtCadEntry = this.dataCadastro_string.split(" ")[0].split("-");
            this.dataCadastro_string_br = dtCadEntry[2] + "/" + dtCadEntry[1] + "/" + dtCadEntry[0];


            String[] dtPubEntry;
            dtPubEntry = this.dataPublicacao_string.split(" ")[0].split("-");
            this.dataPublicacao_string_br = dtPubEntry[2] + "/" + dtPubEntry[1] + "/" + dtPubEntry[0];

            String[] dtDiv;
            dtDiv = this.dataDivulgacao_string.split(" ")[0].split("-");
            this.dataDivulgacao_string_br = dtDiv[2] + "/" + dtDiv[1]+ "/" + dtDiv[0];

            this.varaDescricao = jsonObject.getString("varaDescricao");
            this.orgaoDescricao = jsonObject.getString("orgaoDescricao");
            this.processoPublicacao = jsonObject.getString("processoPublicacao");
            this.descricaoUF = jsonObject.getString("descricaoUF");
            this.codPublicacao = jsonObject.getString("codPublicacao");

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads a record whose dates arrive as display strings. These go unchanged into the _br
     * fields, and Functions.DateToFormatoAmericano converts them for the _string fields. The
     * converted text plus " 00:00" is then parsed into the Date fields. The deleted flag is
     * assigned before any JSON read, so it survives a JSONException, which is printed and
     * swallowed.
     */
    public Publicacoes(JSONObject jsonObject, Boolean publicacoes_apagadas){
        try {
            this.publicacoes_apagadas = publicacoes_apagadas;
            this.id = jsonObject.getInt("id");
            this.nomeVinculo = jsonObject.getString("nomeVinculo");
            this.dataCadastro = Functions.convertStringToDate(Functions.DateToFormatoAmericano(jsonObject.getString("dataCadastro")) + " 00:00");
            this.dataPublicacao = Functions.convertStringToDate(Functions.DateToFormatoAmericano(jsonObject.getString("dataPublicacao")) + " 00:00");
            this.dataDivulgacao = Functions.convertStringToDate(Functions.DateToFormatoAmericano(jsonObject.getString("dataDivulgacao")) + " 00:00");

            this.dataCadastro_string = Functions.DateToFormatoAmericano(jsonObject.getString("dataCadastro"));
            this.dataPublicacao_string = Functions.DateToFormatoAmericano(jsonObject.getString("dataPublicacao"));
            this.dataDivulgacao_string = Functions.DateToFormatoAmericano(jsonObject.getString("dataDivulgacao"));

            this.dataCadastro_string_br = jsonObject.getString("dataCadastro");
            this.dataPublicacao_string_br = jsonObject.getString("dataPublicacao");
            this.dataDivulgacao_string_br = jsonObject.getString("dataDivulgacao");

            this.varaDescricao = jsonObject.getString("varaDescricao");
            this.orgaoDescricao = jsonObject.getString("orgaoDescricao");
            this.processoPublicacao = jsonObject.getString("processoPublicacao");
            this.descricaoUF = jsonObject.getString("descricaoUF");
            this.codPublicacao = jsonObject.getString("codPublicacao");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public int getId() {
        return id;
    }

    public String getNomeVinculo() {
        return nomeVinculo;
    }



    public Date getDataCadastro() {
        return dataCadastro;
    }

    public String getDataCadastro_string() {
        return dataCadastro_string;
    }

    public Date getDataPublicacao() {
        return dataPublicacao;
    }

    public String getDataPublicacao_string() {
        return dataPublicacao_string;
    }

    public Date getDataDivulgacao() {
        return dataDivulgacao;
    }

    public String getDataDivulgacao_string() {
        return dataDivulgacao_string;
    }

    public String getVaraDescricao() {
        return varaDescricao;
    }



    public String getProcessoPublicacao() {
        return processoPublicacao;
    }


    public String getDataCadastro_string_br() {
        return dataCadastro_string_br;
    }

    public String getDataPublicacao_string_br() {
        return dataPublicacao_string_br;
    }

    public String getDataDivulgacao_string_br() {
        return dataDivulgacao_string_br;
    }


    public Boolean getPublicacoes_apagadas() {
        return publicacoes_apagadas;
    }


    public String getOrgaoDescricao() {
        return orgaoDescricao;
    }

    public Boolean getJalida() {
        return jalida;
    }

    public void setJalida(Boolean jalida) {
        this.jalida = jalida;
    }

    public void setProcessoPublicacao(String processoPublicacao) {
        this.processoPublicacao = processoPublicacao;
    }


    public String getDescricaoUF() {
        return descricaoUF;
    }

    public String getCodPublicacao() {
        return codPublicacao;
    }

    // A mesma publicação é a de mesmo id (PublicacoesAdapter.addItens não repete as que já estão na lista)
    @Override
    public boolean equals(Object o) {
        return o instanceof Publicacoes && ((Publicacoes) o).id == id;
    }

    /**
     * Returns id, so records that are equal always share a hash code, as HashMap and HashSet
     * require.
     */
    @Override
    public int hashCode() {
        return id;
    }
}
