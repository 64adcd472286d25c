/*
 * Shows one card per DataPublicacao with buttons for all, read and unread publications of that
 * day; each opens PublicacoesActivity with the DataPublicacao and a SUBTITLE extra naming the
 * filter, while LIDO and PUBLICACOES_APAGADAS are always sent as false. The context must implement
 * DataPublicacaointerface: binding the last item of a list of at least TOTAL_FEED entries asks it
 * for more, and the next page arrives through addItens. The unread button records the card's
 * position and unread count in static fields of Prius, which updateItem later reads to adjust that
 * card.
 */
package br.com.telrefen.Classes.DataPublicacao;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import br.com.telrefen.Prius;
import br.com.telrefen.PublicacoesActivity;
import br.com.telrefen.R;

import java.util.ArrayList;
import java.util.List;

//CardView para Data Publicacoes

public class DataPublicacoesAdapter extends RecyclerView.Adapter<DataPublicacoesAdapter.MyViewHolder> {

    /**
     * Static, so every adapter instance shares one list, and each constructor call replaces it for
     * the others.
     */
    private static List<DataPublicacao> dataPublicacaosLista;
    private Context mContext;
    private int postivioNovo;
    /**
     * Lists shorter than this are treated as complete and never ask for another page.
     */
    private final int TOTAL_FEED = 15;
    private DataPublicacaointerface delegate;
    /**
     * Overwritten on every bind, so it holds whichever holder was bound most recently.
     */
    private static MyViewHolder holderS;

    public class MyViewHolder extends RecyclerView.ViewHolder {

        TextView nomedia, data;
        Button btnpublicacoes, btnlidas, btnnaolidas;
        ImageView img_menu_popup;
        CardView cardView;

        public MyViewHolder(View view) {

            super(view);
            cardView = (CardView) view.findViewById(R.id.card_view);
            data = (TextView) view.findViewById(R.id.data);
            btnpublicacoes = (Button) view.findViewById(R.id.btnPublicacoes);
            btnlidas = (Button) view.findViewById(R.id.btnLidas);
            btnnaolidas = (Button) view.findViewById(R.id.btnNaoLidas);

        }
    }

    public DataPublicacoesAdapter(Context mContext, List<DataPublicacao> dataPublicacaosLista) {

        this.mContext = mContext;
        this.dataPublicacaosLista = dataPublicacaosLista;
        // The context is cast to the callback interface; a context that does not implement it
        // throws ClassCastException here.
        this.delegate = (DataPublicacaointerface) mContext;
    }

    @Override
    //Cria a visualização (LayOut)
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.data_publicacoes_card, parent, false);
        return new MyViewHolder(itemView);
    }

    @Override
    //Preenche o card e pede novas postagens ao chegar no último item
    public void onBindViewHolder(final MyViewHolder holder, int position) {

        this.holderS = holder;

        final DataPublicacao dataPublicacao = dataPublicacaosLista.get(position);

        // With 15 items, binding position 14 gives size == 15 and calls novasPostagens(15), the
        // index where the next page starts; with 10 items nothing is requested. The request
        // repeats whenever the last card is bound again, such as after scrolling back.
        if(dataPublicacaosLista.size() == position + 1 && dataPublicacaosLista.size() >= TOTAL_FEED){
            delegate.novasPostagens(position + 1);
        }

        holder.data.setText(dataPublicacao.getDia());

        holder.btnpublicacoes.setText(dataPublicacao.getTotalPublicacoes());
        holder.btnlidas.setText(String.valueOf(dataPublicacao.getTotalLidas()));
        holder.btnnaolidas.setText(String.valueOf(dataPublicacao.getTotalNaolidas()));

        // Button states are decided from the label text, so this matches only the exact "0 não
        // lida(s)" form built by DataPublicacao; a zero count disables the button and greys it
        // out.
        if (holder.btnnaolidas.getText().toString().equals("0 não lida(s)")) {
            holder.btnnaolidas.setEnabled(false);
            holder.btnnaolidas.setCompoundDrawablesWithIntrinsicBounds(mContext.getResources().getDrawable(R.drawable.ic_nao_lida_preto_cinza), null, null, null);
            holder.btnnaolidas.setTextColor(mContext.getResources().getColor(R.color.novoCinza));
        } else {
            holder.btnnaolidas.setEnabled(true);
            holder.btnnaolidas.setCompoundDrawablesWithIntrinsicBounds(mContext.getResources().getDrawable(R.drawable.ic_nao_lida_vermelho), null, null, null);
            holder.btnnaolidas.setTextColor(mContext.getResources().getColor(R.color.naolido1));
        }

        if (holder.btnpublicacoes.getText().toString().equals("0 public.")) {
            holder.btnpublicacoes.setEnabled(false);
            holder.btnpublicacoes.setCompoundDrawablesWithIntrinsicBounds(mContext.getResources().getDrawable(R.drawable.ic_publicacoes_preto_cinza), null, null, null);
            holder.btnpublicacoes.setTextColor(mContext.getResources().getColor(R.color.novoCinza));
        } else {
            holder.btnpublicacoes.setEnabled(true);
            holder.btnpublicacoes.setCompoundDrawablesWithIntrinsicBounds(mContext.getResources().getDrawable(R.drawable.ic_publicacoes_cinza), null, null, null);
        }

        // Read stays enabled unless all three counts are zero, so a day with 0 read but some
        // unread publications keeps it clickable.
        if (holder.btnlidas.getText().toString().equals("0 lida(s)") && holder.btnnaolidas.getText().toString().equals("0 não lida(s)") && holder.btnpublicacoes.getText().toString().equals("0 public.")) {
            holder.btnlidas.setEnabled(false);
            holder.btnlidas.setCompoundDrawablesWithIntrinsicBounds(mContext.getResources().getDrawable(R.drawable.ic_lida_preto_cinza), null, null, null);
            holder.btnlidas.setTextColor(mContext.getResources().getColor(R.color.novoCinza));
        } else {
            holder.btnlidas.setEnabled(true);
            holder.btnlidas.setCompoundDrawablesWithIntrinsicBounds(mContext.getResources().getDrawable(R.drawable.ic_lida_verde), null, null, null);
        }

        // The tag carries the bound DataPublicacao itself, so the click sends the item this holder
        // showed at bind time.
        holder.btnpublicacoes.setTag(dataPublicacao);
        holder.btnpublicacoes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                DataPublicacao data = (DataPublicacao) view.getTag();

                Intent intent = new Intent(mContext, PublicacoesActivity.class);
                //Todas as publicacoes
                intent.putExtra("LIDO", false);
                intent.putExtra("PUBLICACOES_APAGADAS", false);
                //TITULO SUBTITULO
                intent.putExtra("SUBTITLE", "TODAS_PUBLIC");
                intent.putExtra("DATA_PUBLICACAO", data);
                mContext.startActivity(intent);

            }
        });


        holder.btnlidas.setTag(dataPublicacao);
        holder.btnlidas.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                DataPublicacao data = (DataPublicacao) view.getTag();

                Intent intent = new Intent(mContext, PublicacoesActivity.class);
                //Todas as pubicacoes que já foram lidas
                intent.putExtra("LIDO", false);
                intent.putExtra("PUBLICACOES_APAGADAS", false);
                intent.putExtra("SUBTITLE", "LIDAS");
                intent.putExtra("DATA_PUBLICACAO", data);
                mContext.startActivity(intent);

            }
        });

        // This button stores the position instead, because updateItem later needs the index of the
        // card to refresh.
        holder.btnnaolidas.setTag(position);
        holder.btnnaolidas.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Integer posicao = (Integer) view.getTag();
                DataPublicacao data = dataPublicacaosLista.get(posicao);

                // Both Prius fields must be set here before updateItem runs, since it reads them
                // to find and adjust the card.
                Prius.position = posicao;

                // Strips the suffix and parses the count: "3 não lida(s)" gives 3.
                Prius.totalNaoLidas = Integer.valueOf(data.getTotalNaolidas().replace(" não lida(s)", ""));

                Intent intent = new Intent(mContext, PublicacoesActivity.class);
                intent.putExtra("LIDO", false);
                intent.putExtra("PUBLICACOES_APAGADAS", false);
                //Todas as publicacoes que ainda não foram lidas
                intent.putExtra("SUBTITLE", "NAO_LIDAS");
                intent.putExtra("DATA_PUBLICACAO", data);
                mContext.startActivity(intent);

            }
        });

    }

    /**
     * Adjusts the card at Prius.position after one unread publication was handled. If
     * Prius.pubApagada is set, "5 public." with 3 unread becomes "4 public." and "2 não lida(s)",
     * and the flag is cleared; otherwise unread 3 becomes 2 and "2 lida(s)" becomes "3 lida(s)".
     * The unread label is rebuilt from Prius.totalNaoLidas, not from the label text.
     */
    public void updateItem(){

        DataPublicacao dataPublicacao = dataPublicacaosLista.get(Prius.position);
        //Caso o status de publicação apagda seja true, então ...
        if(Prius.pubApagada){
            //Ir no campo total de publicacoessejam subtraidas
            dataPublicacao.setTotalPublicacoes(String.valueOf(Integer.valueOf(dataPublicacao.getTotalPublicacoes().replace(" public.", "")) - 1) + " public.");
            dataPublicacao.setTotalNaolidas(String.valueOf(Prius.totalNaoLidas-1) + " não lida(s)");
            //Remove essa unidade referente a parte de "TotalNaolida..."
            Prius.totalNaoLidas = Prius.totalNaoLidas - 1;
            //Volta o status da publicação apagada para falso
            Prius.pubApagada = false;

        //Ir no campo não lida(s)
        }else{
            dataPublicacao.setTotalNaolidas(String.valueOf(Prius.totalNaoLidas-1) + " não lida(s)");
            Prius.totalNaoLidas = Prius.totalNaoLidas - 1;
            dataPublicacao.setTotalLidas(String.valueOf(Integer.valueOf(String.valueOf(dataPublicacao.getTotalLidas().replace(" lida(s)", ""))) + 1) + " lida(s)");
        }

        // Rebinding the card reruns the label checks in onBindViewHolder, so a count that reaches
        // zero disables its button.
        this.notifyItemChanged(Prius.position);

    }

    @Override
    //Buscar o numero de intens
    public int getItemCount() {
        return dataPublicacaosLista.size();
    }


    /**
     * Appends the new page in order to the shared static list; notifyDataSetChanged then rebinds
     * all visible cards.
     */
    public void addItens(int start, ArrayList<DataPublicacao> dataPublicacoes){
        for(int index = 0; index < dataPublicacoes.size(); index++) {
            dataPublicacaosLista.add(dataPublicacoes.get(index));
        }
        notifyItemChanged(start);
        notifyDataSetChanged();
    }


}
