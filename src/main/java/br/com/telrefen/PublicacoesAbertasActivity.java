/*
 * Shows a paged, single-column list of publications fetched from the server for the current user,
 * optionally limited to one publication date and to unread items. onCreate reads the date and
 * unread flag from the intent, sets up the list and requests page 0. Later pages are requested
 * through novasPublicacoes, the PublicacoesInterface callback. Every server reply arrives in
 * processFinish, which dispatches on the reply name: page 0 replaces the adapter, and later pages
 * are appended at the recorded position. The adapter and a publication waiting to be scheduled are
 * held in static fields, so they outlive this activity instance.
 */
package br.com.telrefen;

import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.support.v7.widget.Toolbar;
import android.util.TypedValue;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.Toast;

import br.com.telrefen.Classes.DataPublicacao.DataPublicacao;
import br.com.telrefen.Classes.Publicacoes.Publicacoes;
import br.com.telrefen.Classes.Publicacoes.PublicacoesAdapter;
import br.com.telrefen.Classes.Publicacoes.PublicacoesInterface;
import br.com.telrefen.Constrants.consCONEXAO;
import br.com.telrefen.Constrants.consVALIDACAO;
import br.com.telrefen.Dialogs.DialogTemplateInterface;
import br.com.telrefen.Fragment.AgendaFragment;
import br.com.telrefen.Server.Connection;
import br.com.telrefen.Server.ConnectionResponse;
import br.com.telrefen.Server.Message;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PublicacoesAbertasActivity extends AppCompatActivity implements ConnectionResponse, PublicacoesInterface, DialogTemplateInterface {

    /**
     * Intent extra key for the unread flag: true gives the unread title, false the
     * all-publications title, and when absent the title is left unchanged.
     */
    public final static String OPEN = "OPEN";

    private RecyclerView recyclerView;
    /**
     * Static, so processFinish and other classes reach the same adapter; removals go through
     * PublicacoesAdapter.listaPublicacoes and are then redrawn with this adapter.
     */
    public static PublicacoesAdapter adapter;

    protected static final String PUBLICACOES_RET = "PUBLICACOES_RET";
    private String StatusPublicacao;
    /**
     * Page of the latest request. The load methods set it before sending, and preparePublicacoes
     * reads it to choose between replacing the list and appending to it.
     */
    private Integer page = 0;
    private static final String PUBLICACOES_APAGADAS = "PUBLICACOES_APAGADAS";
    protected Boolean bApagada = false;
    /**
     * Insertion index for the next page, recorded by novasPublicacoes and used when appending.
     */
    private Integer position = 0;
    private RelativeLayout relativeSemInternetPub;
    ArrayList<Publicacoes> listaPublicacoes;

    /**
     * Null when the OPEN extra is absent; then neither a title nor somenteNaoLido is set.
     */
    protected Boolean bNaoLida = false;

    private DataPublicacao dataPublicacao;

    /**
     * Consumed by the AGENDAR reply and set back to null once the dialog is shown, so a later
     * AGENDAR reply opens no dialog until it is set again.
     */
    public static Publicacoes publicacoesExterna;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.publicacoes_abertas);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        dataPublicacao = (DataPublicacao) getIntent().getSerializableExtra("DATA_PUBLICACAO");
        bNaoLida = (Boolean) getIntent().getSerializableExtra(OPEN);

        if(bNaoLida != null && bNaoLida) {
            toolbar.setTitle("Publicações Não Lidas");
        }
        else if(bNaoLida != null && !bNaoLida) {
            toolbar.setTitle("Todas Publicações");
        }

        relativeSemInternetPub = findViewById(R.id.relativeSemInternetPub);

        recyclerView = findViewById(R.id.recycler_view_publicacoes);

        recyclerView.setHasFixedSize(true);
        // A single vertical span, so the list behaves as a plain column; the decoration below adds
        // 8 dp around each item.
        StaggeredGridLayoutManager staggeredGridLayoutManager = new StaggeredGridLayoutManager(1, StaggeredGridLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(staggeredGridLayoutManager);
        recyclerView.addItemDecoration(new GridSpacingItemDecoration(1, dpToPx(8), true));

        // A date in the intent selects the date-filtered request; otherwise the unfiltered one is
        // used, and novasPublicacoes keeps the same choice for later pages.
        if(dataPublicacao != null) {
            carregarPublicacoesComData(page, true, dataPublicacao);
        }
        else {
            carregarPublicacoes(page, true);
        }
    }

    /**
     * If building the parameters throws, the error is only printed and the request is still sent
     * with whatever was already added.
     */
    protected void carregarPublicacoesComData(Integer page, Boolean noProgressBar, DataPublicacao data) {
        JSONObject params = new JSONObject();
        try {
            params.put("dataPublicacao", data.getDataPublicacao_string());
            params.put("usuarioId", Prius.usuario.getId());
            params.put("page", page);

            // Sends S for unread only and N for all; when the flag is null the key is omitted.
            if(bNaoLida != null && bNaoLida)
                params.put("somenteNaoLido", "S");
            else if(bNaoLida != null && !bNaoLida)
                params.put("somenteNaoLido", "N");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Stored before execute so that the reply, handled later in preparePublicacoes, is matched
        // against this page.
        this.page = page;

        String msg = "Buscando Publicações\nDia: "+data.getDataPublicacao_string_br();
        // Only the first page names the day in the message; later pages show a generic one.
        if(page > 0)
            msg = "Buscando novas Publicações...";

        Connection conn = new Connection(this);
        conn.setMensagem(msg);
        conn.setName(PUBLICACOES_RET);
        conn.setMetodo(Connection.C_POST);
        conn.setUrl(consCONEXAO.PUBLICACAO_NAOLIDAS);
        conn.setNoProgressBar(noProgressBar);
        conn.setParametros(params);
        conn.execute();
    }

    /**
     * Same URL and reply name as the dated request, so both replies take the PUBLICACOES_RET
     * branch; this one sends no date and no somenteNaoLido.
     */
    protected void carregarPublicacoes(Integer page, Boolean noProgressBar) {
        JSONObject params = new JSONObject();
        try {
            params.put("usuarioId", Prius.usuario.getId());
            params.put("page", page);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        this.page = page;

        String msg = "Buscando novas Publicações...";
        Connection conn = new Connection(this);
        conn.setMensagem(msg);
        conn.setName(PUBLICACOES_RET);
        conn.setMetodo(Connection.C_POST);
        conn.setUrl(consCONEXAO.PUBLICACAO_NAOLIDAS);
        conn.setNoProgressBar(noProgressBar);
        conn.setParametros(params);
        conn.execute();
    }

    /**
     * A null array changes nothing. Elements that fail to read are skipped, so the list can be
     * shorter than the array. For example, page 2 returning an empty array leaves the adapter
     * untouched.
     */
    private void preparePublicacoes(JSONArray publicacoes) {
        if(publicacoes != null) {
            listaPublicacoes = new ArrayList<>();
            for (int i = 0; i <= publicacoes.length() - 1; i++) {
                try {

                    listaPublicacoes.add(new Publicacoes((JSONObject) publicacoes.get(i), bApagada));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            // Page 0 builds a fresh adapter, discarding any items shown before.
            if (page == 0) {
                adapter = new PublicacoesAdapter(this, listaPublicacoes, bNaoLida);
                recyclerView.setAdapter(adapter);
            } else {
                if (listaPublicacoes.size() > 0) {
                    adapter.addItens(position, listaPublicacoes);
                }
            }
        }
    }

    /**
     * Names are checked one after another rather than with else-if; they are distinct strings, so
     * at most one branch runs per reply.
     */
    @Override
    public void processFinish(Message msg) {
        if(msg.getType() == consVALIDACAO.SUCESSO) {
            if(msg.getName().equals(PUBLICACOES_RET)) {
                preparePublicacoes(((JSONArray)msg.getValue()));
            }
            if(msg.getName().equals("PUBLICACOES_APAGAR")) {
                // Removes the item at PublicacoesAdapter.iPosition from the adapter's static list,
                // then redraws the whole list.
                PublicacoesAdapter.listaPublicacoes.remove(PublicacoesAdapter.listaPublicacoes.get(PublicacoesAdapter.iPosition));
                adapter.notifyDataSetChanged();
                // Global flag recording that a publication was deleted.
                Prius.pubApagada = true;
                Toast.makeText(this, "Publicação Apagada com Sucesso!", Toast.LENGTH_SHORT).show();

            }
            if(msg.getName().equals(PUBLICACOES_APAGADAS)) {
                preparePublicacoes(((JSONArray)msg.getValue()));
            }
            if(msg.getName().equals("RESTAURAR")) {
                PublicacoesAdapter.listaPublicacoes.remove(PublicacoesAdapter.listaPublicacoes.get(PublicacoesAdapter.iPosition));
                adapter.notifyDataSetChanged();
                Toast.makeText(this, "Publicação Restaurada com Sucesso!", Toast.LENGTH_SHORT).show();
            }
            if(msg.getName().equals("AGENDAR")) {
                if(publicacoesExterna != null) {
                    // Copies the pending publication but puts the reply value, as a string, in the
                    // eighth argument and false in the ninth.
                    Publicacoes publicacoes = new Publicacoes(publicacoesExterna.getId(), publicacoesExterna.getNomeVinculo(),
                            publicacoesExterna.getDataCadastro(), publicacoesExterna.getDataPublicacao(), publicacoesExterna.getDataDivulgacao(), publicacoesExterna.getVaraDescricao(),
                            publicacoesExterna.getOrgaoDescricao(), String.valueOf(msg.getValue()), false, publicacoesExterna.getDescricaoUF(),
                            publicacoesExterna.getCodPublicacao());

                    // Flags the fragment for access from outside it before the scheduling dialog
                    // is opened for this activity.
                    AgendaFragment.acesso_externo = true;
                    AgendaFragment.DialogNovoAgendamento dnag = new AgendaFragment.DialogNovoAgendamento();
                    dnag.setActivity(this);
                    dnag.setPublicacoes(publicacoes);
                    dnag.showMessage();
                    publicacoesExterna = null;
                }
            }
        }
        else if(msg.getType() == consVALIDACAO.SEM_INTERNET) {
            Toast.makeText(this, "Sem Internet", Toast.LENGTH_SHORT).show();
            recyclerView.setVisibility(View.INVISIBLE);
            relativeSemInternetPub.setVisibility(View.VISIBLE);
        }
        else if(msg.getType() == consVALIDACAO.VALIDACAO) {
            try {
                // The reply value is parsed as JSON and its mensagem field shown; a parse failure
                // is only printed, with no message to the user.
                JSONObject obj = new JSONObject(String.valueOf(msg.getValue()));
                Toast.makeText(this, obj.get("mensagem").toString(), Toast.LENGTH_LONG).show();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        else {
            // Any other message type gets one generic error toast.
            Toast.makeText(this, "Erro de comunicação com o servidor. Tente mais tarde =(.", Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void novasPublicacoes(Integer position) {
        // Example: after page 0 loaded, the first call requests page 1 and appends it at the
        // position given.
        this.position = position;
        ++page;
        if(dataPublicacao != null) {
            carregarPublicacoesComData(page, true, dataPublicacao);
        }
        else {
            carregarPublicacoes(page, true);
        }
    }

    @Override
    public void YesResult(String tag, View view) {
        // Only the APAGAR tag reacts, with a toast; no request is sent here.
        if(tag.equals("APAGAR")) {
            Toast.makeText(this, "Item Apagado com Sucesso!", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void NoResult(String tag, View view) {

    }

    /**
     * Sets item offsets so columns get equal gaps. Here it is built with one span and includeEdge
     * true, so each item gets the full spacing left, right and bottom, and the first item also on
     * top.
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
            int column = position % spanCount; // item column

            if (includeEdge) {
                // Integer division: with spanCount 3, spacing 8 and column 1, left is 8 - 8/3 = 6
                // and right is 2*8/3 = 5.
                outRect.left = spacing - column * spacing / spanCount; // spacing - column * ((1f / spanCount) * spacing)
                outRect.right = (column + 1) * spacing / spanCount; // (column + 1) * ((1f / spanCount) * spacing)

                if (position < spanCount) { // top edge
                    outRect.top = spacing;
                }
                outRect.bottom = spacing; // item bottom
            } else {
                // Without edges, the first column gets no left offset, the last gets no right
                // offset, and the first row gets no top.
                outRect.left = column * spacing / spanCount; // column * ((1f / spanCount) * spacing)
                outRect.right = spacing - (column + 1) * spacing / spanCount; // spacing - (column + 1) * ((1f / spanCount) * spacing)
                if (position >= spanCount) {
                    outRect.top = spacing; // item top
                }
            }
        }
    }

    /**
     * Converts density-independent pixels to pixels and rounds; at density 2.0, 8 dp gives 16 px.
     */
    private int dpToPx(int dp) {
        Resources r = getResources();
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, r.getDisplayMetrics()));
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data){
        super.onActivityResult(requestCode, resultCode, data);
        // Every result is forwarded, whatever the request code, to the static calendar handler in
        // AgendaFragment.
        AgendaFragment.calendarEvento.calendarEventoOnResult(requestCode, resultCode, data);
    }
}
