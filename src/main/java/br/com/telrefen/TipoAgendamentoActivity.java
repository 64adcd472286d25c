/*
 * Lists the stored appointment types in a one-column RecyclerView and opens AgendaFragment's
 * new-type dialog from a floating button. The list, adapter and DAO are static, so the static
 * carregaTipoAgendamento(Activity) can rebuild the list from another class after a change, using
 * the DAO the instance load created. GridSpacingItemDecoration spaces the items, with 8dp
 * converted by dpToPx.
 */
package br.com.telrefen;

import android.app.Activity;
import android.content.res.Resources;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.support.v7.widget.Toolbar;
import android.util.TypedValue;
import android.view.View;

import br.com.telrefen.Classes.TipoAgendamento.TipoAgendamento;
import br.com.telrefen.Classes.TipoAgendamento.TipoAgendamentoListaAdapter;
import br.com.telrefen.Fragment.AgendaFragment;
import br.com.telrefen.dbSQLite.TipoAgendamentoDAO;

import java.util.ArrayList;

public class TipoAgendamentoActivity extends AppCompatActivity {

    /**
     * Static so the static reload can reach them; they hold whatever the latest load set and are
     * shared across instances.
     */
    private static RecyclerView recyclerView_tipoAgendamento;
    private static ArrayList<TipoAgendamento> listaTipoAgendamento;
    private static TipoAgendamentoListaAdapter adapter;
    private static TipoAgendamentoDAO taDAO;
    FloatingActionButton faNovoTipoAgendamento;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tipo_agendamento);

        Toolbar toolbar = (Toolbar) this.findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                finish();
            }
        });

        faNovoTipoAgendamento = (FloatingActionButton)findViewById(R.id.faNovoTipoAgendamento);
        faNovoTipoAgendamento.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AgendaFragment.DialogFiltroAgendamento.DialogNovoTipoAgendamento dialogNovoTipoAgendamento = new AgendaFragment.DialogFiltroAgendamento.DialogNovoTipoAgendamento();
                dialogNovoTipoAgendamento.setActivity(TipoAgendamentoActivity.this);
                // A static flag on the dialog class, set before showMessage so it is in place when
                // the dialog runs; because it is static, it stays true for later dialogs until
                // something resets it.
                AgendaFragment.DialogFiltroAgendamento.DialogNovoTipoAgendamento.novoTipoAgendamentoExterno = true;
                dialogNovoTipoAgendamento.showMessage();
            }
        });

        recyclerView_tipoAgendamento = (RecyclerView) findViewById(R.id.recyclerView_tipoAgendamento);
        recyclerView_tipoAgendamento.setHasFixedSize(true);
        StaggeredGridLayoutManager layoutManager = new StaggeredGridLayoutManager(1, StaggeredGridLayoutManager.VERTICAL);
        recyclerView_tipoAgendamento.setLayoutManager(layoutManager);
        // One span with edges included: each item gets 8dp left, right and bottom, and only the
        // first item also gets 8dp on top.
        recyclerView_tipoAgendamento.addItemDecoration(new TipoAgendamentoActivity.GridSpacingItemDecoration(1, dpToPx(8), true));
        carregaTipoAgendamento();
    }

    public void carregaTipoAgendamento() {
        listaTipoAgendamento = new ArrayList<TipoAgendamento>();
        // The static reload's taDAO depends on this assignment.
        taDAO = new TipoAgendamentoDAO(this);
        listaTipoAgendamento = taDAO.buscaAll();
        adapter = new TipoAgendamentoListaAdapter(this, listaTipoAgendamento);
        recyclerView_tipoAgendamento.setAdapter(adapter);
        adapter.notifyDataSetChanged();
    }

    /**
     * Precondition: an instance load must have run so that taDAO is set. Finds the view again in
     * the given activity and swaps in a new layout manager and adapter, but adds no decoration, so
     * repeated reloads don't stack spacing.
     */
    public static void carregaTipoAgendamento(Activity activity) {
        recyclerView_tipoAgendamento = (RecyclerView) activity.findViewById(R.id.recyclerView_tipoAgendamento);
        recyclerView_tipoAgendamento.setHasFixedSize(true);
        StaggeredGridLayoutManager layoutManager = new StaggeredGridLayoutManager(1, StaggeredGridLayoutManager.VERTICAL);
        recyclerView_tipoAgendamento.setLayoutManager(layoutManager);
        listaTipoAgendamento = taDAO.buscaAll();
        adapter = new TipoAgendamentoListaAdapter(activity, listaTipoAgendamento);
        recyclerView_tipoAgendamento.setAdapter(adapter);
        adapter.notifyDataSetChanged();
    }

    /**
     * RecyclerView item decoration - give equal margin around grid item
     */
    public class GridSpacingItemDecoration extends RecyclerView.ItemDecoration {

        private int spanCount;
        private int spacing;
        private boolean includeEdge;

        public GridSpacingItemDecoration(int spanCount, int spacing, boolean includeEdge) {
            this.spanCount = spanCount;
            this.spacing = spacing;
            this.includeEdge = includeEdge;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            int position = parent.getChildAdapterPosition(view); // item position
            // The column is the position modulo the span count; with spanCount 3, position 4 falls
            // in column 1.
            int column = position % spanCount; // item column

            if (includeEdge) {
                // With edges, spanCount 3 and spacing 24, columns 0, 1 and 2 get left 24, 16, 8
                // and right 8, 16, 24. Each gap between neighbours adds up to 24, the same as the
                // outer edges.
                outRect.left = spacing - column * spacing / spanCount; // spacing - column * ((1f / spanCount) * spacing)
                outRect.right = (column + 1) * spacing / spanCount; // (column + 1) * ((1f / spanCount) * spacing)

                // Only the first row gets a top offset; lower rows are separated by the bottom
                // offset of the row above.
                if (position < spanCount) { // top edge
                    outRect.top = spacing;
                }
                outRect.bottom = spacing; // item bottom
            } else {
                // Without edges and with the same numbers, left is 0, 8, 16 and right is 16, 8, 0.
                // The outer edges get nothing and each inner gap still adds up to 24.
                outRect.left = column * spacing / spanCount; // column * ((1f / spanCount) * spacing)
                outRect.right = spacing - (column + 1) * spacing / spanCount; // spacing - (column + 1) * ((1f /    spanCount) * spacing)
                if (position >= spanCount) {
                    outRect.top = spacing; // item top
                }
            }
        }
    }

    /**
     * Converting dp to pixel
     */
    private int dpToPx(int dp) {
        Resources r = getResources();
        // applyDimension scales by the screen density, so 8dp at density 2.0 is 16px, rounded to
        // the nearest int.
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, r.getDisplayMetrics()));
    }
}
