/*
 * Lists courts with a check mark and toggles each court's check flag on tap, or sets every flag at
 * once through setAllCheck. The adapter itself is the one click listener for all rows. Each row
 * finds its court through the view tag set at bind time. The flags live on the TribunalItem
 * objects, the same flags PesquisaTask turns into courts[] filters.
 */
package br.com.telrefen.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import br.com.telrefen.R;
import br.com.telrefen.model.TribunalItem;

import java.util.List;

public class FiltroAdapter extends RecyclerView.Adapter implements View.OnClickListener {
    public List<TribunalItem> list;

    public FiltroAdapter(List<TribunalItem> t){
        list = t;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_tribunal, parent, false);
        view.setOnClickListener(this);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        TribunalItem t = list.get(position);
        ViewHolder vh = (ViewHolder) holder;
        vh.courtName.setText(t.getName());
        vh.checkMark.setVisibility(
                (t.getCheck() != null && t.getCheck().booleanValue())
                ? View.VISIBLE : View.INVISIBLE );
        // The tag is reset on every bind because rows are recycled; onClick relies on it to find
        // the court the row currently shows.
        vh.root.setTag(t);
   }

    @Override
    public int getItemCount() {
        return list.size();
    }

    @Override
    public void onClick(View view) {
        TribunalItem t = (TribunalItem) view.getTag();
        // A null flag counts as unchecked, so the first tap sets it to true.
        t.setCheck( ! (t.getCheck() != null && t.getCheck().booleanValue()) );
        // Rebinds every row so each check mark follows its flag.
        notifyDataSetChanged();
    }

    class ViewHolder extends RecyclerView.ViewHolder{
        final View root;
        final TextView courtName;
        final ImageView checkMark;

        public ViewHolder(View v){
            super(v);
            root = v;
            courtName = (TextView) v.findViewById(R.id.item_name);
            checkMark = (ImageView) v.findViewById(R.id.item_check);
        }
    }

    public void setAllCheck() { setAllCheck(true); }

    public void setAllCheck(boolean b){
        for ( TribunalItem item : list ) { item.setCheck(b); }
        notifyDataSetChanged();
    }
}
