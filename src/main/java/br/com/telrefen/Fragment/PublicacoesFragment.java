/*
 * Loads a user's publication dates from the server and shows them in a single-column list, with a
 * banner for the unread count. State is kept in static fields so that the static methods can reach
 * it. onCreateView must run first, because it fills the view and activity fields that those
 * methods read. carregaDataPublicacoes records the page offset and posts the request through
 * Connection. prepareDataPublicacoes turns a JSON array into DataPublicacao items and updates the
 * banner. For offset 0 it builds a new adapter; for any later offset it appends the items at
 * position.
 */
package br.com.telrefen.Fragment;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import br.com.telrefen.Classes.DataPublicacao.DataPublicacao;
import br.com.telrefen.Classes.DataPublicacao.DataPublicacoesAdapter;
import br.com.telrefen.Constrants.consCONEXAO;
import br.com.telrefen.Prius;
import br.com.telrefen.PublicacoesAbertasActivity;
import br.com.telrefen.R;
import br.com.telrefen.Server.Connection;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PublicacoesFragment extends Fragment {
    /**
     * Name given to the Connection so this request can be told apart from others.
     */
    public static final String BUSCA_DATA_PUBLICACOES = "BUSCA_DATA_PUBLICACOES";
    /**
     * Each onCreateView overwrites these static views with the newest instance's views.
     */
    private static View view;
    private static Activity activity;

    private static Resources resource;

    public static RelativeLayout rlNaolidas;
    private static TextView tbNaoLidas;
    public static RelativeLayout relativeSemInternet;

    public static SwipeRefreshLayout swipe;
    public static RecyclerView recyclerView;
    public static ArrayList<DataPublicacao> listaDataPublicacao;
    public static DataPublicacoesAdapter adapter;

    /**
     * page holds the offset of the latest request, and position is the adapter index where a later
     * page's items are inserted.
     */
    public static int page, position;
    private SwipeRefreshLayout.OnRefreshListener onRefreshListener = new SwipeRefreshLayout.OnRefreshListener() {
        @Override
        public void onRefresh() {
            PublicacoesFragment.carregaDataPublicacoes(page, false);
        }
    };

    public static Boolean usoOnResume = false;

    public PublicacoesFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        view = inflater.inflate(R.layout.fragment_publicacoes, container, false);

        // Kept statically so the static loaders can build the Connection and the adapter.
        activity = getActivity();

        tbNaoLidas = (TextView) view.findViewById(R.id.tbNaoLidas);
        // Both the banner text and its container open the same activity.
        tbNaoLidas.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent it = new Intent(activity, PublicacoesAbertasActivity.class);
                startActivity(it);
            }
        });

        rlNaolidas = (RelativeLayout) view.findViewById(R.id.rlNaolidas);
        rlNaolidas.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent it = new Intent(activity, PublicacoesAbertasActivity.class);
                startActivity(it);
            }
        });

        swipe = (SwipeRefreshLayout) view.findViewById(R.id.swipe);
        //SETANDO A LISTENER DO SWIPE
        swipe.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Pull-to-refresh always asks for offset 0, so the reply replaces the adapter
                // instead of appending to it.
                PublicacoesFragment.carregaDataPublicacoes(0, false);
            }
        });

        recyclerView = (RecyclerView) view.findViewById(R.id.recycler_view_home);
        relativeSemInternet = (RelativeLayout) view.findViewById(R.id.relativeSemInternet);

        // A grid with span 1 behaves as a plain vertical list, and the decoration adds a 6dp gap
        // around each card.
        RecyclerView.LayoutManager mLayoutManager = new GridLayoutManager(getActivity(), 1);
        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.addItemDecoration(new GridSpacingItemDecoration(1, dpToPx(6), true));
        recyclerView.setItemAnimator(new DefaultItemAnimator());

        // The first load starts at offset 0, with tipoCircle true passed on to setNoProgressBar.
        carregaDataPublicacoes(0, true);
        return view;
    }

    //Create a grid layout with single insets
    public static class GridSpacingItemDecoration extends RecyclerView.ItemDecoration {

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
            // Integer division sets the insets. With spanCount 1, column is always 0, so left =
            // spacing and right = spacing. With spanCount 3 and spacing 12, column 1 gets left
            // 12-4=8 and right 2*12/3=8.
            int column = position % spanCount; // item column

            if (includeEdge) {
                outRect.left = spacing - column * spacing / spanCount; // spacing - column * ((1f / spanCount) * spacing)
                outRect.right = (column + 1) * spacing / spanCount; // (column + 1) * ((1f / spanCount) * spacing)

                // Only the first row gets a top inset; every row gets a bottom inset, so each gap
                // between rows equals spacing.
                if (position < spanCount) { // top edge
                    outRect.top = spacing;
                }
                outRect.bottom = spacing; // item bottom
            } else {
                outRect.left = column * spacing / spanCount; // column * ((1f / spanCount) * spacing)
                outRect.right = spacing - (column + 1) * spacing / spanCount; // spacing - (column + 1) * ((1f /    spanCount) * spacing)
                // Without edges, the outer sides get no space, and rows after the first get only a
                // top gap.
                if (position >= spanCount) {
                    outRect.top = spacing; // item top
                }
            }
        }
    }

    //Function convert to dp sizes of grid to pixels, according to the display resolution
    private int dpToPx(int dp) {
        resource = getResources();
        // applyDimension multiplies dp by the screen density, so 6dp at density 2.0 gives 12px.
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, resource.getDisplayMetrics()));
    }

    public static void prepareDataPublicacoes(JSONArray jsonArray) {

        // A null array leaves the list, the adapter and the banner unchanged.
        if (jsonArray != null) {
            listaDataPublicacao = new ArrayList<DataPublicacao>();
            // An empty array skips the loop. On page 0 it shows an empty adapter; on later pages
            // it adds nothing.
            for (int i = 0; i <= jsonArray.length() - 1; i++) {
                try {
                    DataPublicacao dataPublicacao = new DataPublicacao((JSONObject) jsonArray.get(i));
                    listaDataPublicacao.add(dataPublicacao);
                    // Every item carries the overall unread count, so the last item parsed decides
                    // the banner. "0" collapses it to height 0 and hides it; any other value gives
                    // it a height of 70 pixels.
                    if (dataPublicacao.getQtdeNaoLidoTodos().equals("0")) {
                        rlNaolidas.getLayoutParams().height = 0;
                        tbNaoLidas.setText(dataPublicacao.getQtdeNaoLidoTodos() + " Não Lida(s)");
                        rlNaolidas.setVisibility(View.INVISIBLE);
                    } else {
                        rlNaolidas.getLayoutParams().height = 70;
                        tbNaoLidas.setText(dataPublicacao.getQtdeNaoLidoTodos() + " Não Lida(s)");
                        rlNaolidas.setVisibility(View.VISIBLE);
                    }
                } catch (JSONException e) {
                    // A malformed element is only printed, and the remaining elements still load.
                    e.printStackTrace();
                }
            }

            // page is the offset of the most recent request, so a reply is read against that
            // request.
            if (page == 0) {
                // A new adapter drops all earlier pages and hides the no-internet panel.
                adapter = new DataPublicacoesAdapter(activity, listaDataPublicacao);
                recyclerView.setAdapter(adapter);
                recyclerView.setVisibility(View.VISIBLE);
                relativeSemInternet.setVisibility(View.GONE);
            } else {

                if (listaDataPublicacao.size() > 0) {
                    adapter.addItens(position, listaDataPublicacao);
                }
            }
        }
    }

    /**
     * Posts a body with usuarioId and page, so Prius.usuario must already be set. A JSONException
     * is only printed, and the request still goes out.
     */
    public static void carregaDataPublicacoes(Integer pageOffSet, Boolean tipoCircle) {
        JSONObject jsonObject = new JSONObject();

        try {
            jsonObject.put("usuarioId", Prius.usuario.getId());
            jsonObject.put("page", pageOffSet);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Stored before sending so that prepareDataPublicacoes knows whether to replace the list
        // or append to it.
        page = pageOffSet;
        Connection connection = new Connection(activity);
        connection.setMensagem("Buscando Publicações");
        connection.setName(BUSCA_DATA_PUBLICACOES);
        connection.setMetodo(Connection.C_POST);
        connection.setUrl(consCONEXAO.SERVER + "/publicacao/getPublicacaoTodos");
        connection.setNoProgressBar(tipoCircle);
        connection.setParametros(jsonObject);
        // Starts the request; no result is returned here.
        connection.execute();
    }
}
