/*
 * Binds the shared list of publications to RecyclerView cards and wires each card's actions. The
 * list and the ehOFFline flag are static, so all instances and their click handlers read the list
 * passed to the latest constructor. ehOFFline picks the card layout and decides whether the card
 * actions or the local database are used. When the last row of a full page binds, the host, which
 * must implement PublicacoesInterface and be an Activity, is asked for more, and addItens appends
 * what arrives minus records already listed. Delete and restore only send a POST through
 * Connection and leave the list unchanged.
 */
package br.com.telrefen.Classes.Publicacoes;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import br.com.telrefen.Constrants.consCONEXAO;
import br.com.telrefen.Dialogs.DialogTemplateInterface;
import br.com.telrefen.Prius;
import br.com.telrefen.PublicacaoCompletaActivity;
import br.com.telrefen.PublicacaoCompletaOffAcvitivy;
import br.com.telrefen.PublicacoesActivity;
import br.com.telrefen.R;
import br.com.telrefen.Server.Connection;
import br.com.telrefen.Util.Compartilhar;
import br.com.telrefen.dbSQLite.PublicacaoDAO;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class PublicacoesAdapter extends RecyclerView.Adapter<PublicacoesAdapter.MyViewHolder> implements DialogTemplateInterface {

    /**
     * Static: each constructor replaces it for every adapter. The caller's list reference is kept
     * rather than a copy, so addItens appends into the caller's list too.
     */
    public static  List<Publicacoes> listaPublicacoes;
    public static final String PUBLICACOES_APAGAR = "PUBLICACOES_APAGAR";
    public static final String RESTAURAR = "RESTAURAR";

    private Context mContext;
    private PublicacoesInterface delegate;
    /**
     * Read when holders are created and bound, so it must be set before the adapter fills the
     * RecyclerView; holders inflated earlier keep the layout they were made with.
     */
    public static Boolean ehOFFline = false;
    private Boolean naoLida = false;
    /**
     * Row chosen by the last delete or restore click, read by the delete confirmation when it
     * runs.
     */
    public static Integer iPosition;


    /**
     * Page size: no more items are requested while the list holds fewer than this many.
     */
    private Integer TOTAL_PUB = 15;

    public PublicacoesAdapter(Context mContext, List<Publicacoes> listaPublicacoes,Boolean naoLida) {
        this.mContext = mContext;
        this.listaPublicacoes = listaPublicacoes;
        this.naoLida = naoLida;
        // Throws ClassCastException unless the Context implements PublicacoesInterface, which
        // later receives novasPublicacoes.
        delegate = (PublicacoesInterface) mContext;
        TOTAL_PUB = 15;

    }


    public PublicacoesAdapter(Context mContext, List<Publicacoes> listaPublicacoes,Boolean naoLida,int total) {
        this.mContext = mContext;
        this.listaPublicacoes = listaPublicacoes;
        this.naoLida = naoLida;
        delegate = (PublicacoesInterface) mContext;
        this.TOTAL_PUB = total;
    }



    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View itemView = null;
        // The layout comes from the static flag; onBindViewHolder reads the same flag to decide
        // which views get listeners.
        if(PublicacoesAdapter.ehOFFline){
            itemView  = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.publicacoes_card_off, parent, false);
        }else{
            itemView  = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.publicacoes_card, parent, false);
        }
        return new MyViewHolder(itemView);


    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {

        Publicacoes publicacoes = listaPublicacoes.get(position);

        // Asks for the next page when the last row binds and the list has at least TOTAL_PUB
        // items, passing the count as the offset. With 15 items, binding position 14 calls
        // novasPublicacoes(15); with 10 items nothing is requested. Rebinding that row repeats the
        // call with the same count.
        if(listaPublicacoes.size() == (position + 1) && listaPublicacoes.size() >= this.TOTAL_PUB) {
            delegate.novasPublicacoes((position + 1));
        }

        holder.id.setText(String.valueOf( publicacoes.getCodPublicacao()+" - "+publicacoes.getNomeVinculo()));
        holder.dataDisponibilizacao.setText(publicacoes.getDataDivulgacao_string_br());
        holder.dataPublicacao.setText(publicacoes.getDataPublicacao_string_br());

        holder.tribunal.setText("Tribunal: "+ publicacoes.getOrgaoDescricao() + " \nUF: " +publicacoes.getDescricaoUF());
        holder.secretaria.setText("Secretaria: "+publicacoes.getVaraDescricao());
        // Requires a non-null processoPublicacao, since trim() is called on it.
        holder.expediente.setText(publicacoes.getProcessoPublicacao().trim());



        if(!PublicacoesAdapter.ehOFFline) {

            // A null flag counts as not deleted. Deleted rows show only the restore button, and
            // INVISIBLE keeps the hidden buttons' layout space.
            if (publicacoes.getPublicacoes_apagadas() != null && publicacoes.getPublicacoes_apagadas() == true) {
                holder.btnRestaurar.setVisibility(View.VISIBLE);
                holder.btnApagar.setVisibility(View.INVISIBLE);
                holder.btnAgendar.setVisibility(View.INVISIBLE);
                holder.btnCompartilhar.setVisibility(View.INVISIBLE);
            } else {
                holder.btnRestaurar.setVisibility(View.INVISIBLE);
                holder.btnApagar.setVisibility(View.VISIBLE);
                holder.btnAgendar.setVisibility(View.VISIBLE);
                holder.btnCompartilhar.setVisibility(View.VISIBLE);
            }


            // Each button stores the row position at bind time in its tag and the handler reads it
            // back. The holder is reused for other rows and its listeners are reset on every bind.
            holder.btnAgendar.setTag(position);
            holder.btnAgendar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int iPosition = (int) v.getTag();
                    // The record goes through the static PublicacoesActivity.publicacoesExterna,
                    // while only its id goes to carregaPublicacaoCompleta with the "AGENDAR" mode.
                    PublicacoesActivity.publicacoesExterna = listaPublicacoes.get(iPosition);
                    PublicacaoCompletaActivity.carregaPublicacaoCompleta(String.valueOf(listaPublicacoes.get(iPosition).getId()), (Activity) mContext, "AGENDAR");
                }
            });



            holder.btnApagar.setTag(position);
            holder.btnApagar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    final AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
                    builder.setTitle("Deseja apagar esta Publicação?");

                    // Kept in the static field because the confirm listener runs later and reads
                    // iPosition then, not at click time.
                    iPosition = (int) v.getTag();

                    builder.setPositiveButton("Apagar", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {

                            // Sends only the user id and the publication id by POST with no
                            // progress bar; the row is not removed from the list here.
                            String url = consCONEXAO.PUBLICACAO_APAGAR;
                            JSONObject jsonObj = new JSONObject();
                            Publicacoes publicacoes = listaPublicacoes.get(iPosition);

                            try {
                                jsonObj.put("usuarioId", Prius.usuario.getId());
                                jsonObj.put("publicacaoId", publicacoes.getId());
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                            Connection connection = new Connection((Activity) mContext);
                            connection.setMensagem("Apagando Publicações");
                            connection.setName(PublicacoesAdapter.PUBLICACOES_APAGAR);
                            connection.setMetodo(Connection.C_POST);
                            connection.setUrl(url);
                            connection.setNoProgressBar(true);
                            connection.setParametros(jsonObj);
                            connection.execute();
                        }
                    });
                    builder.setNegativeButton("Cancelar", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                        }
                    });

                    AlertDialog dialog = builder.create();
                    dialog.show();
                }
            });


            holder.btnRestaurar.setTag(position);
            holder.btnRestaurar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    final AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
                    builder.setTitle("Deseja Restaurar esta Publicação ?");
                    iPosition = (int) v.getTag();

                    // Captures the clicked row in a final local, so the confirmation uses this row
                    // even if iPosition changes before the user answers.
                    final Integer iPos = (int) v.getTag();
                    builder.setPositiveButton("Restaurar", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {

                            // Same body as delete, sent to SERVER plus "/publicacao/restaurar"
                            // under the RESTAURAR name.
                            String url = consCONEXAO.SERVER + "/publicacao/restaurar";
                            JSONObject jsonObj = new JSONObject();
                            Publicacoes publicacoes = listaPublicacoes.get(iPos);
                            try {
                                jsonObj.put("usuarioId", Prius.usuario.getId());
                                jsonObj.put("publicacaoId", publicacoes.getId());
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                            Connection connection = new Connection((Activity) mContext);
                            connection.setMensagem("Restaurando Publicações");
                            connection.setName(PublicacoesAdapter.RESTAURAR);
                            connection.setMetodo(Connection.C_POST);
                            connection.setUrl(url);
                            connection.setNoProgressBar(true);
                            connection.setParametros(jsonObj);
                            connection.execute();
                        }
                    });
                    builder.setNegativeButton("Cancelar", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                        }
                    });



                    AlertDialog dialog = builder.create();
                    dialog.show();
                }
            });

            holder.btnCompartilhar.setTag(position);
            holder.btnCompartilhar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {


                    Publicacoes publicacoes = null;
                    int iPosition = (int) v.getTag();
                    publicacoes = listaPublicacoes.get(iPosition);

                    // Only the publication id is handed to Compartilhar.share.
                    Compartilhar.share((Activity) mContext, String.valueOf(publicacoes.getId()));

                }
            });

            holder.cardView.setTag(position);
            holder.cardView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int iPosition = (int) v.getTag();
                    Publicacoes publicacoes = listaPublicacoes.get(iPosition);
                    Intent intent = new Intent(mContext, PublicacaoCompletaActivity.class);
                    // The record goes as a Serializable extra, together with naoLida under "LEU"
                    // and the row under "POSITION".
                    intent.putExtra("PUBLICACAO", publicacoes);
                    intent.putExtra("LEU", naoLida);
                    intent.putExtra("POSITION", iPosition);

                    mContext.startActivity(intent);
                }
            });
        }else{
            // Offline cards store the publication id, not the position. The click reloads the
            // record from SQLite through PublicacaoDAO.buscaCodigo and opens the offline detail
            // screen. No other listeners are set in this mode.
            holder.cardView.setTag(publicacoes.getId());
            holder.cardView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    PublicacaoDAO publicacaoDAO = new PublicacaoDAO(mContext);
                    int iPosition = (int) v.getTag();
                    Publicacoes publicacoes = publicacaoDAO.buscaCodigo(String.valueOf(v.getTag()));

                    Intent intent = new Intent(mContext, PublicacaoCompletaOffAcvitivy.class);
                    intent.putExtra("PUBLICACAO", publicacoes);
                    mContext.startActivity(intent);
                }
            });
        }

    }

    @Override

    public int getItemCount() {
        return listaPublicacoes.size();

    }



    /**
     * Appends each item whose id is not already in the list, in the given order, using equals
     * through lastIndexOf. With ids 1 to 15 listed and 15 and 16 received, only 16 is added. Each
     * check scans the whole list. posicao only feeds notifyItemChanged; notifyDataSetChanged then
     * redraws every row anyway.
     */
    public void addItens(int posicao, ArrayList<Publicacoes> lis) {
        Publicacoes publicacoesNova = null;


        for (int j = 0; j < lis.size(); j++) {
            if (listaPublicacoes.lastIndexOf(lis.get(j)) > -1) {
                publicacoesNova = lis.get(j);
            } else {
                listaPublicacoes.add(lis.get(j));
            }
        }

        notifyItemChanged(posicao);
        notifyDataSetChanged();

    }


    /**
     * Redraws all rows from the current contents of the static list.
     */
    public void refresh() {

        notifyDataSetChanged();

    }





    @Override
    public void YesResult(String dialog_tag, View v) {

    }

    @Override
    public void NoResult(String dialog_tag, View v) {

    }


    /**
     * Looks up the views once per inflated card. findViewById gives null for ids the layout lacks,
     * and the buttons are only touched when online.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder {
        CardView cardView;
        TextView id, dataDisponibilizacao, dataPublicacao, tribunal, secretaria, expediente;
        Button btnAgendar, btnApagar, btnCompartilhar, btnRestaurar;


        public MyViewHolder(View v) {

            super(v);

            cardView = (CardView) v.findViewById(R.id.card_view);
            id = (TextView) v.findViewById(R.id.id);
            dataDisponibilizacao = (TextView) v.findViewById(R.id.dataDisponibilizacao);
            dataPublicacao = (TextView) v.findViewById(R.id.dataPublicacao);
            tribunal = (TextView) v.findViewById(R.id.tribunal);
            secretaria = (TextView) v.findViewById(R.id.secretaria);
            expediente = (TextView) v.findViewById(R.id.expediente);
            btnAgendar = (Button) v.findViewById(R.id.btnAgendar);
            btnApagar = (Button) v.findViewById(R.id.btnApagar);
            btnRestaurar = (Button) v.findViewById(R.id.btnRestaurar);
            btnCompartilhar = (Button) v.findViewById(R.id.btnCompartilhar);


        }


    }
}
