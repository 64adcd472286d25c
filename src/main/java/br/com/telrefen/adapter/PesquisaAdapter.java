/*
 * Shows search results as cards and opens PesquisaActivity when a card's summary is tapped. The
 * result id is kept as text in a view of the card. The click handler reads that id back together
 * with the current search term. The list is held by reference, so insert and remove change the
 * caller's list.
 */
package br.com.telrefen.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import br.com.telrefen.R;
import br.com.telrefen.activity.PesquisaActivity;
import br.com.telrefen.model.Pesquisa;

import java.util.Collections;
import java.util.List;

public class PesquisaAdapter extends RecyclerView.Adapter<PesquisaAdapter.View_Holder> {
    private Intent intent;
    List<Pesquisa> list = Collections.emptyList();
    Context context;

    private String termoPesquisado;

    public PesquisaAdapter(List<Pesquisa> list, Context context) {
        this.list = list;
        this.context = context;
    }

    /**
     * Read at click time, not at bind time, so a term set after binding still reaches the detail
     * screen.
     */
    public void setTermo(String termo) {
        this.termoPesquisado = termo;
    }

    @Override
    public View_Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.pesquisa_card, parent, false);
        return new View_Holder(view);
    }

    @Override
    public void onBindViewHolder(View_Holder holder, int position) {
        Pesquisa pesquisa = list.get(position);

        // Written as text because the click handler reads the id back from this view.
        holder.idPesquisa.setText(String.valueOf(pesquisa.getId()));
        holder.titulo.setText(pesquisa.getTitulo());
        holder.resumo.setText(pesquisa.getResumo());
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
    }

    public void insert(int position, Pesquisa pesquisa) {
        list.add(position, pesquisa);
        notifyItemInserted(position);
    }

    public void remove(Pesquisa pesquisa) {
        // The item is found with equals; an item not in the list gives -1, and remove then throws.
        int position = list.indexOf(pesquisa);
        list.remove(position);
        notifyItemRemoved(position);
    }

    public class View_Holder extends RecyclerView.ViewHolder {
        TextView titulo;
        TextView resumo;
        TextView idPesquisa;

        View_Holder(View itemView) {
            super(itemView);

            titulo = (TextView) itemView.findViewById(R.id.titulo_pesquisa);
            resumo = (TextView) itemView.findViewById(R.id.resumo_pesquisa);
            idPesquisa = (TextView) itemView.findViewById(R.id.idPesquisa);

            resumo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The intent field is shared by all holders and replaced on each click; the
                    // extra keys must match the ones PesquisaActivity reads.
                    intent = new Intent(context, PesquisaActivity.class);
                    intent.putExtra("IDPESQUISA", idPesquisa.getText().toString());
                    intent.putExtra("TERMOPESQUISA", termoPesquisado);
                    context.startActivity(intent);
                }
            });
        }
    }
}
