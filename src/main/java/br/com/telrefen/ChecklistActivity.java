/*
 * Shows and manages the checklist items of one appointment type, received as the serializable
 * extra "TIPO_AGENDAMENTO". onCreate stores that type in a static field, wires the button that
 * opens DialogChecklist for it, and does the first load. carregaCheckList is static so the dialog
 * and the adapter can refresh the screen after a change. It reads tipoAgendamento, so it works
 * only after onCreate has set that field.
 */
package br.com.telrefen;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;

import br.com.telrefen.Classes.CheckList.CheckList;
import br.com.telrefen.Classes.CheckList.CheckListAdapter;
import br.com.telrefen.Classes.TipoAgendamento.TipoAgendamento;
import br.com.telrefen.Dialogs.DialogChecklist;
import br.com.telrefen.dbSQLite.ChecklistDAO;

import java.util.ArrayList;

public class ChecklistActivity extends AppCompatActivity {

    /**
     * Static so carregaCheckList can use it; it holds the type of the most recently created
     * screen.
     */
    private static TipoAgendamento tipoAgendamento;
    private static ArrayList<CheckList> listaCheckList;
    private static CheckListAdapter adapter;
    Button btnNovoChecklist;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.checklist);

        // Without this extra the value is null and the title line below throws a
        // NullPointerException.
        tipoAgendamento = (TipoAgendamento) getIntent().getSerializableExtra("TIPO_AGENDAMENTO");

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setTitle("Checklist - " + tipoAgendamento.getNome());
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        btnNovoChecklist = (Button) findViewById(R.id.btnNovoChecklist);
        btnNovoChecklist.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                DialogChecklist dialogChecklist = new DialogChecklist();
                // The dialog gets this activity so that, after saving, it can call
                // carregaCheckList on it.
                dialogChecklist.setActivity(ChecklistActivity.this);
                dialogChecklist.setTipoAgendamento(tipoAgendamento);
                dialogChecklist.showMessage();
            }
        });

        RecyclerView recyclerView_checklist = (RecyclerView) findViewById(R.id.recyclerView_checklist);
        recyclerView_checklist.setHasFixedSize(true);
        carregaCheckList(this);
    }

    // Called by DialogChecklist and CheckListAdapter after an item is added or deleted
    public static void carregaCheckList(Activity activity) {
        RecyclerView recyclerView_checklist = (RecyclerView) activity.findViewById(R.id.recyclerView_checklist);
        // Items are fetched by the type's numeric code passed as text.
        listaCheckList = new ChecklistDAO(activity).busca(String.valueOf(tipoAgendamento.getCodigo()));
        // A new adapter is built on every reload and kept in the static field, replacing the
        // previous one.
        adapter = new CheckListAdapter(activity, listaCheckList);
        // a new layout manager each time, so the reloaded rows start at the top
        recyclerView_checklist.setLayoutManager(new StaggeredGridLayoutManager(1, StaggeredGridLayoutManager.VERTICAL));
        recyclerView_checklist.setAdapter(adapter);
    }
}
