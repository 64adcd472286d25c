/*
 * Drives the main screen: a drawer and toolbar around three tabs (PUBLICAÇÕES, AGENDA, PESQUISA)
 * held by ViewPagerAdapter. On creation it fills the drawer header from Prius.usuario and, while
 * the access table is empty, posts a full agenda download through Connection. The reply arrives in
 * processFinish, which rebuilds the local Agenda and TipoAgendamento tables and records an access
 * so later launches skip the download; processFinish also routes publication-date replies to
 * PublicacoesFragment and reports network or validation failures. Menu, drawer and dialog
 * callbacks start other screens or log out, and onResume/onPause bracket a local broadcast
 * receiver.
 */
package br.com.telrefen;

import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.design.widget.NavigationView;
import android.support.design.widget.TabLayout;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.GravityCompat;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import br.com.telrefen.Classes.Agenda.Agenda;
import br.com.telrefen.Classes.AlarmeAgenda;
import br.com.telrefen.Classes.DataPublicacao.DataPublicacaointerface;
import br.com.telrefen.Classes.TipoAgendamento.TipoAgendamento;
import br.com.telrefen.Constrants.consCONEXAO;
import br.com.telrefen.Constrants.consVALIDACAO;
import br.com.telrefen.Dialogs.DialogNovasPublicacoes;
import br.com.telrefen.Dialogs.DialogSincronizacaoAgora;
import br.com.telrefen.Dialogs.DialogTemplate;
import br.com.telrefen.Dialogs.DialogTemplateInterface;
import br.com.telrefen.Fragment.AgendaFragment;
import br.com.telrefen.Fragment.PesquisaFragment;
import br.com.telrefen.Fragment.PublicacoesFragment;
import br.com.telrefen.Server.Connection;
import br.com.telrefen.Server.ConnectionResponse;
import br.com.telrefen.Server.Message;
import br.com.telrefen.Util.Compartilhar;
import br.com.telrefen.dbSQLite.AcessosDAO;
import br.com.telrefen.dbSQLite.AgendaDAO;
import br.com.telrefen.dbSQLite.TipoAgendamentoDAO;
import br.com.telrefen.dbSQLite.UsuarioDAO;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HomeActivity extends AppCompatActivity
        implements NavigationView.OnNavigationItemSelectedListener, DialogTemplateInterface, ConnectionResponse, DataPublicacaointerface {

    /**
     * Name given to the first-access sync request; processFinish compares the reply's name against
     * it to pick the branch that rebuilds the agenda tables.
     */
    public static final  String SINCRONIZACAO_AGENDA = "SINCRONIZACAO_AGENDA";
    /**
     * Dialog id set on the logout confirmation, which YesResult checks before wiping local user
     * data.
     */
    private static final String DESEJA_SAIR          = "DESEJA_SAIR";
    private AcessosDAO acessosDAO;
    private DialogNovasPublicacoes dialogNovasPublicacoes;
    private DialogSincronizacaoAgora dialogSincronizacaoAgora;
    private String flag;
    private UsuarioDAO uDAO;
    private Intent intent;
    private TextView nomeuser, emailuser, versaoUser;

    private ViewPager viewPager;
    private ViewPagerAdapter adapter;
    private TabLayout tabLayout;
    private String tag = "";

    /**
     * Keeps two parallel lists, fragments and tab titles, that addFragment always grows together,
     * so the same position indexes both in getItem and getPageTitle.
     */
    class ViewPagerAdapter extends FragmentPagerAdapter {
        private final List<Fragment> mFragmentList = new ArrayList<>();
        private final List<String>   mFragmentTitleList  = new ArrayList<>();

        public ViewPagerAdapter(FragmentManager manager) {
            super(manager);
        }

        @Override
        public Fragment getItem(int position) {
            return mFragmentList.get(position);
        }

        @Override
        public int getCount() {
            return mFragmentList.size();
        }

        /**
         * Insertion order fixes the tab index; the rest of the activity relies on index 0 being
         * publications and 1 the agenda.
         */
        public void addFragment(Fragment fragment, String title) {
            mFragmentList.add(fragment);
            mFragmentTitleList.add(title);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return mFragmentTitleList.get(position);
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.home);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.setDrawerListener(toggle);
        toggle.syncState();

        NavigationView navigationView = (NavigationView) findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);

        View viewHeader = navigationView.getHeaderView(0);
        nomeuser = (TextView) viewHeader.findViewById(R.id.nomeuser);
        emailuser = (TextView) viewHeader.findViewById(R.id.emailuser);
        versaoUser = (TextView) viewHeader.findViewById(R.id.versaoUser);

        // The header is filled only when a user is loaded; otherwise the layout's own texts stay.
        if (Prius.usuario != null) {
            nomeuser.setText(Prius.usuario.getNome());
            emailuser.setText(Prius.usuario.getEmail());
            versaoUser.setText(verificaVersao());
        }

        viewPager = (ViewPager) findViewById(R.id.viewpager);
        setupViewPager(viewPager);

        tabLayout = (TabLayout) findViewById(R.id.tabs);
        tabLayout.setupWithViewPager(viewPager);

        acessosDAO = new AcessosDAO(this);
        // First access: download all agenda data from the server
        if (acessosDAO.buscaQuantidade().intValue() == 0) {
            dialogSincronizacaoAgora = new DialogSincronizacaoAgora();
            dialogSincronizacaoAgora.setActivity(this);
            // The progress dialog is opened before the request and is dismissed in processFinish
            // on success or on any failure branch.
            dialogSincronizacaoAgora.showMessage();

            JSONObject jsonObject = null;
            try {
                jsonObject = new JSONObject();
                // The server is asked for all agendas of the logged-in user, identified by id.
                jsonObject.put("usuarioId", Prius.usuario.getId());
            } catch (JSONException e) {
                e.printStackTrace();
            }

            final Connection connection = new Connection(this);
            connection.setMensagem("Sincronizando Agendas, Aguarde...");
            connection.setName(SINCRONIZACAO_AGENDA);
            connection.setMetodo(Connection.C_POST);
            connection.setUrl(consCONEXAO.SERVER + "/agenda/getAgendaTodos");
            // Passing false keeps Connection's own progress bar in use alongside the sync dialog.
            connection.setNoProgressBar(false);
            connection.setParametros(jsonObject);
            // Sent once the tabs are built: processFinish fills the Agenda and Publicações tabs' views
            viewPager.post(new Runnable() { public void run() { connection.execute(); } });
        }

        // The agenda alarm is turned on at every creation; YesResult turns it off again on logout.
        AlarmeAgenda.ativar(this);
    }

    /**
     * Returns "Versão: " plus the installed versionName, or the fixed "Versão 0.0" text when the
     * package lookup throws.
     */
    private String verificaVersao() {
        PackageInfo packageInfo = null;
        String versao = "Versão 0.0";
        try {
            packageInfo = this.getPackageManager().getPackageInfo(this.getPackageName(), 0);
            versao = "Versão: " + packageInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        return versao;
    }

    /**
     * Tab order here is 0 PUBLICAÇÕES, 1 AGENDA, 2 PESQUISA; onBackPressed, the refresh item and
     * the drawer items all select tabs by these indices.
     */
    private void setupViewPager(ViewPager viewPager) {
        adapter = new ViewPagerAdapter(getSupportFragmentManager());
        adapter.addFragment(new PublicacoesFragment(), "PUBLICAÇÕES");
        adapter.addFragment(new AgendaFragment(), "AGENDA");
        adapter.addFragment(new PesquisaFragment(), "PESQUISA");
        viewPager.setAdapter(adapter);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Back closes an open drawer first; from the AGENDA tab it returns to the first tab instead of
     * leaving. On PUBLICAÇÕES or PESQUISA it falls through to the default behaviour, so from tab 2
     * back leaves the screen directly.
     */
    @Override
    public void onBackPressed() {
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else {
            if (tabLayout.getSelectedTabPosition() == 1) {
                TabLayout.Tab tab = tabLayout.getTabAt(0);
                tab.select();
            } else {
                super.onBackPressed();
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.home, menu);
        return true;
    }

    /**
     * Every branch falls through to the superclass call, so the return value comes from the
     * default handling whichever item was chosen.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();
        if (id == R.id.action_agenda_apagada) {
            Intent intent = new Intent(this, AgendaAlertadaActivity.class);
            startActivity(intent);
        } else if (id == R.id.action_publicacoes_apagadas) {
            Intent intent = new Intent(this, PublicacoesActivity.class);
            intent.putExtra("LIDO", false);
            intent.putExtra("PUBLICACOES_APAGADAS", true);
            startActivity(intent);
        } else if (id == R.id.action_pub_off) {
            Intent intent = new Intent(this, PublicacoesOffActivity.class);
            startActivity(intent);
        } else if (id == R.id.facebook) {
            Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.facebook.com/AppExemplo"));
            startActivity(browserIntent);
        } else if (id == R.id.shareApp) {
            Compartilhar.shareApp(HomeActivity.this);
        } else if (id == R.id.refresh) {
            // Refresh acts only when PUBLICAÇÕES is the selected tab, reloading from page 0 with
            // the true flag, unlike novasPostagens, which asks for the next page with false.
            if (tabLayout.getSelectedTabPosition() == 0) {
                PublicacoesFragment.carregaDataPublicacoes(0, true);
            }
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        // Handle navigation view item clicks here.
        int id = item.getItemId();

        // Tab items only switch pages; the other items start activities or open dialogs, and the
        // drawer is closed afterwards in every case.
        if (id == R.id.nav_sincroniza) {
            Intent intent = new Intent(this, SincronizacaoActivity.class);
            startActivity(intent);
        } else if (id == R.id.nav_publicacoes) {
            tabLayout.getTabAt(0).select(); //switches to the first tab
        } else if (id == R.id.nav_agenda) {
            tabLayout.getTabAt(1).select(); //switches to the second tab
        } else if (id == R.id.nav_checklist) {
            Intent intent = new Intent(this, TipoAgendamentoActivity.class);
            startActivity(intent);
        } else if (id == R.id.nav_configuracao) {
            Intent intent = new Intent(this, ConfiguracaoActivity.class);
            startActivity(intent);
        } else if (id == R.id.nav_publicacoes_apagadas) {
            Intent intent = new Intent(this, PublicacoesActivity.class);
            intent.putExtra("LIDO", false);
            intent.putExtra("PUBLICACOES_APAGADAS", true);
            startActivity(intent);
        } else if (id == R.id.nav_contato) {
            DialogTemplate dialogTemplate = new DialogTemplate(this);
            dialogTemplate.setLayout(R.layout.dialog_contato);
            dialogTemplate.showMessage();
        } else if (id == R.id.nav_criticas) {
            Intent i = new Intent(Intent.ACTION_SEND);
            i.setType("message/rfc822");
            i.putExtra(Intent.EXTRA_EMAIL, new String[]{"suporte@empresa.example"});
            i.putExtra(Intent.EXTRA_SUBJECT, "Critica / Sugestões - Exemplo Mobile");
            try {
                startActivity(Intent.createChooser(i, "Enviar E-mail..."));
            } catch (ActivityNotFoundException ex) {
                Toast.makeText(this, "Não há clientes de e-mail instalados.", Toast.LENGTH_SHORT).show();
            }
        } else if (id == R.id.nav_sobre) {
            DialogTemplate dialogTemplate = new DialogTemplate(this);
            dialogTemplate.setLayout(R.layout.dialog_sobre);
            dialogTemplate.showMessage();
        } else if (id == R.id.nav_compartilhar) {
            Compartilhar.shareApp(HomeActivity.this);
        } else if (id == R.id.nav_sair) {
            DialogTemplate dialogTemplate = new DialogTemplate(this);
            dialogTemplate.setTitulo("Porque se vai ?");
            dialogTemplate.setMensagem("Deseja realmente sair do " + getResources().getString(R.string.app_name) + " ?");
            dialogTemplate.setYesNo(true);
            dialogTemplate.setNoButtonLabel("Cancelar");
            dialogTemplate.setYesButtonLabel("Sair");
            dialogTemplate.setIdDialog(DESEJA_SAIR);
            dialogTemplate.showMessage();
        }

        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        drawer.closeDrawer(GravityCompat.START);
        // Returning true marks the clicked drawer item as handled.
        return true;
    }

    @Override
    public void YesResult(String idDialog, View view) {

        // The literal matches the DESEJA_SAIR constant that the logout dialog was tagged with.
        if (idDialog.equals("DESEJA_SAIR")) {
            AlarmeAgenda.desativar(this);
            uDAO = new UsuarioDAO(this);
            uDAO.deleteAll();
            // Clearing the access table makes the access count zero again, so the next
            // HomeActivity creation after login repeats the full agenda download.
            acessosDAO.deleteAll();
            Intent intent = new Intent(HomeActivity.this, LoginActivity.class);
            startActivity(intent);
            // Finishing the whole task keeps Back on the login screen from reaching screens of the
            // logged-out user.
            ActivityCompat.finishAffinity(this);
        }
    }

    /**
     * Declining any dialog needs no action here.
     */
    @Override
    public void NoResult(String idDialog, View view) {
    }

    // BROADCAST MESSAGE
    private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A new dialog is built only when none is on screen, so a burst of broadcasts shows a
            // single dialog instead of a stack of copies.
            if (dialogNovasPublicacoes == null || !dialogNovasPublicacoes.isAdded()) {
                dialogNovasPublicacoes = new DialogNovasPublicacoes();
                dialogNovasPublicacoes.setActivity(HomeActivity.this);
                dialogNovasPublicacoes.showMessage();
            }
        }
    };

    @Override
    public void processFinish(Message message) {
        if (message.getType() == consVALIDACAO.SUCESSO) {
            if (message.getName().equals("BUSCA_DATA_PUBLICACOES")) {
                // Replies named BUSCA_DATA_PUBLICACOES carry a JSON array that is passed as is to
                // PublicacoesFragment.
                PublicacoesFragment.prepareDataPublicacoes((JSONArray) message.getValue());
            } else if (message.getName().equals(SINCRONIZACAO_AGENDA)) {

                try {
                    JSONObject jo = ((JSONObject) message.getValue());
                    JSONArray jAgendas = jo.getJSONArray("Agenda");
                    JSONArray jTipoAgendamento = jo.getJSONArray("TipoAgendamento");
                    AgendaDAO agendaDAO = new AgendaDAO(this);
                    // Local rows are wiped before inserting, so the tables mirror the server reply
                    // instead of gaining duplicates of earlier syncs.
                    agendaDAO.deleteAll();
                    for (int i = 0; i < jAgendas.length(); i++) {
                        try {
                            agendaDAO.insertSincronizacao(new Agenda((JSONObject) jAgendas.get(i)));
                        } catch (JSONException e) {
                            // A single bad agenda entry is skipped and the loop continues with the
                            // next one.
                            e.printStackTrace();
                        }
                    }

                    TipoAgendamentoDAO tipoAgendamentoDAO = new TipoAgendamentoDAO(this);
                    tipoAgendamentoDAO.deleteAll();
                    for (int i = 0; i < jTipoAgendamento.length(); i++) {
                        try {
                            tipoAgendamentoDAO.insertSincronizacao(new TipoAgendamento((JSONObject) jTipoAgendamento.get(i)));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // This row is what makes onCreate's access count non-zero, so the full download
                // happens only once per login.
                acessosDAO.insert("2");
                dialogSincronizacaoAgora.dismiss();
                // The agenda tab is reloaded from the freshly written tables.
                AgendaFragment.carregaAgenda(this);
                Toast.makeText(HomeActivity.this, "Sincronização realizada com Sucesso!", Toast.LENGTH_SHORT).show();
            }
        } else if (message.getType() == consVALIDACAO.SEM_INTERNET) {
            Toast.makeText(HomeActivity.this, "Sem Internet", Toast.LENGTH_SHORT).show();
            // Without internet the publication list is hidden and its offline panel shown in its
            // place.
            PublicacoesFragment.recyclerView.setVisibility(View.INVISIBLE);
            PublicacoesFragment.relativeSemInternet.setVisibility(View.VISIBLE);
            if (dialogSincronizacaoAgora != null) {
                dialogSincronizacaoAgora.dismiss();
            }
        } else if (message.getType() == consVALIDACAO.VALIDACAO) {
            try {
                // The value is read as JSON text whose mensagem field is shown to the user; if
                // parsing fails, the finally block still closes the sync dialog.
                JSONObject jsonObject = new JSONObject(String.valueOf(message.getValue()));
                Toast.makeText(this, jsonObject.get("mensagem").toString(), Toast.LENGTH_LONG).show();
            } catch (JSONException e) {
                e.printStackTrace();
            } finally {
                if (dialogSincronizacaoAgora != null) {
                    dialogSincronizacaoAgora.dismiss();
                }
            }
        } else {
            Toast.makeText(this, "Erro de comunicação com o servidor. Tente mais tarde =(.", Toast.LENGTH_LONG).show();
            if (dialogSincronizacaoAgora != null) {
                dialogSincronizacaoAgora.dismiss();
            }
        }

        // Runs after every branch, so a pull-to-refresh spinner stops on success and on every kind
        // of failure alike.
        if (PublicacoesFragment.swipe.isRefreshing()) {
            PublicacoesFragment.swipe.setRefreshing(false);
        }
    }

    @Override
    public void novasPostagens(Integer position) {
        PublicacoesFragment.position = position;
        PublicacoesFragment.page++;
        PublicacoesFragment.carregaDataPublicacoes(PublicacoesFragment.page, false);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Back from a day's "não lidas" list: that day's counters follow what was read or deleted there
        if (Prius.position != null) {
            // Calls updateItem once per publication read there plus once more if one was deleted;
            // for example, three read and one deleted give four calls.
            for (int i = Prius.listaPubLidas.size() + (Prius.pubApagada ? 1 : 0); i > 0; i--)
                PublicacoesFragment.adapter.updateItem();
            Prius.listaPubLidas.clear();
            Prius.position = null;
        }
        // Reset on every resume so a deletion flag cannot carry over to a later return.
        Prius.pubApagada = false;
        // New-publication messages are shown only while Home is in front
        LocalBroadcastManager.getInstance(this).registerReceiver(mMessageReceiver,
                new IntentFilter("br.com.telrefen_FCM-MESSAGE"));
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Unregistering here pairs with the registration in onResume, keeping the receiver active
        // only while the screen is resumed.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mMessageReceiver);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Results of activities started for calendar events are handed on to the agenda fragment's
        // calendar helper, whatever the request code.
        AgendaFragment.calendarEvento.calendarEventoOnResult(requestCode, resultCode, data);
    }

}
