package br.com.telrefen;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.support.v7.widget.Toolbar;
import android.view.View;

import br.com.telrefen.Classes.Publicacoes.PublicacoesAdapter;
import br.com.telrefen.Classes.Publicacoes.PublicacoesInterface;
import br.com.telrefen.dbSQLite.PublicacaoDAO;

public class PublicacoesOffActivity extends AppCompatActivity implements PublicacoesInterface {

    private RecyclerView recyclerView;
    private PublicacoesAdapter adapter;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.publicacoes_off);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setTitle("Publicações Offline");
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        recyclerView = (RecyclerView) findViewById(R.id.recycler_view_publicacoes_off);
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new StaggeredGridLayoutManager(1, StaggeredGridLayoutManager.VERTICAL));

        // The publications kept on the device when an appointment is made from one; the adapter
        // draws the offline card while ehOFFline is true.
        PublicacoesAdapter.ehOFFline = true;
        adapter = new PublicacoesAdapter(this, new PublicacaoDAO(this).busca(""), false);
        recyclerView.setAdapter(adapter);
    }

    // The whole list comes from the device at once, there is no next page to load
    @Override
    public void novasPublicacoes(Integer quantidade) {
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The flag is static: left true, the other publication lists would draw offline cards
        PublicacoesAdapter.ehOFFline = false;
    }
}
