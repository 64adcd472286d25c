/*
 * Binds a list of CheckList items to checklist_card views in a RecyclerView, showing each
 * description. Tapping an item's delete area opens a confirmation dialog; confirming deletes the
 * item through ChecklistDAO and then calls ChecklistActivity.carregaCheckList with the same
 * activity. This class never changes the list it holds, so that reload is what refreshes the
 * screen.
 */
package br.com.telrefen.Classes.CheckList;

import android.app.Activity;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import br.com.telrefen.ChecklistActivity;
import br.com.telrefen.R;
import br.com.telrefen.dbSQLite.ChecklistDAO;

import java.util.ArrayList;

public class CheckListAdapter extends RecyclerView.Adapter<CheckListAdapter.MyViewHolder> {

    private ArrayList<CheckList> listaCheckLists;
    private Activity activity;


    public class MyViewHolder extends RecyclerView.ViewHolder {

        TextView tvDescricaoCk;
        RelativeLayout rlApagarCk;
        CardView cardView;


        public MyViewHolder(View view) {
            super(view);

            tvDescricaoCk = (TextView) view.findViewById(R.id.tvDescricaoCk);
            rlApagarCk = (RelativeLayout) view.findViewById(R.id.rlApagarCk);
            cardView = (CardView) view.findViewById(R.id.card_view);
        }
    }

    /**
     * Keeps the caller's list by reference; the activity serves both as the dialog's owner and as
     * the context for ChecklistDAO.
     */
    public CheckListAdapter(Activity activity, ArrayList<CheckList> listaCheckLists) {

        this.activity = activity;
        this.listaCheckLists = listaCheckLists;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.checklist_card, parent, false);

        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, int position) {
        CheckList checkList = listaCheckLists.get(position);

        holder.tvDescricaoCk.setText(checkList.getDescricao());

        // The position is stored on the view at bind time and read back on click, so the dialog
        // acts on the index this holder was last bound to.
        holder.rlApagarCk.setTag(position);
        holder.rlApagarCk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                builder.setTitle("Apagar este Checklist?");
                final Integer iPosition = (Integer) view.getTag();

                builder.setPositiveButton("Apagar", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // The item is looked up only when Apagar is pressed, using the index saved
                        // when the dialog opened.
                        CheckList chkList = listaCheckLists.get(iPosition);
                        ChecklistDAO checklistDAO = new ChecklistDAO(activity);
                        checklistDAO.delete(chkList);
                        ChecklistActivity.carregaCheckList(activity);

                    }
                });

                builder.setNegativeButton("Cancelar", new DialogInterface.OnClickListener() {
                    // Cancelar only closes the dialog; nothing is deleted.
                    public void onClick(DialogInterface dialog, int which) { }
                });
                AlertDialog alert = builder.create();
                alert.show();
            }
        });

        holder.cardView.setTag(position);
        holder.cardView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

            }
        });
    }

    @Override
    public int getItemCount() {
        // One card per list entry; an empty list shows no cards.
        return listaCheckLists.size();
    }



}
