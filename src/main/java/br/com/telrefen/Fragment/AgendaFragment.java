/*
 * Shows the local appointment (Agenda) records in a list, lets the user filter that list by day or
 * by appointment type, and hosts the dialogs that create, edit and delete appointments and
 * appointment types through the SQLite DAOs. The fragment's fields, except view, are static, so
 * the nested dialog classes and the static helpers reach the same list, adapter and form widgets.
 * onCreateView binds the list views and DialogNovoAgendamento binds the form buttons.
 * DialogCalendario, DialogHora, DialogAlerta and the type chooser then write their choices into
 * those buttons and into tempoAlerta, which Salvar reads. Whether the calendar and type dialogs
 * filter the list or fill the form depends on dialogNovoAgendamento being null and acesso_externo
 * being false.
 */
package br.com.telrefen.Fragment;

import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.text.format.DateFormat;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import br.com.telrefen.AgendaAlertadaActivity;
import br.com.telrefen.Classes.Agenda.Agenda;
import br.com.telrefen.Classes.CheckList.CheckList;
import br.com.telrefen.Classes.Publicacoes.Publicacoes;
import br.com.telrefen.Classes.TempoAlerta;
import br.com.telrefen.Classes.TipoAgendamento.TipoAgendamento;
import br.com.telrefen.Dialogs.DialogEditarApagar;
import br.com.telrefen.Exceptions.ValidationException;
import br.com.telrefen.PublicacaoCompletaOffAcvitivy;
import br.com.telrefen.R;
import br.com.telrefen.TipoAgendamentoActivity;
import br.com.telrefen.Util.CalendarEvento;
import br.com.telrefen.Util.Functions;
import br.com.telrefen.dbSQLite.AgendaDAO;
import br.com.telrefen.dbSQLite.ChecklistDAO;
import br.com.telrefen.dbSQLite.ParametrosDAO;
import br.com.telrefen.dbSQLite.PublicacaoDAO;
import br.com.telrefen.dbSQLite.TipoAgendamentoDAO;

import com.prolificinteractive.materialcalendarview.CalendarDay;
import com.prolificinteractive.materialcalendarview.CalendarMode;
import com.prolificinteractive.materialcalendarview.DayViewDecorator;
import com.prolificinteractive.materialcalendarview.DayViewFacade;
import com.prolificinteractive.materialcalendarview.MaterialCalendarView;
import com.prolificinteractive.materialcalendarview.OnDateSelectedListener;
import com.prolificinteractive.materialcalendarview.spans.DotSpan;

import io.github.yavski.fabspeeddial.FabSpeedDial;
import io.github.yavski.fabspeeddial.SimpleMenuListenerAdapter;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.HashSet;
import java.util.List;

import petrov.kristiyan.colorpicker.ColorPicker;

/**
 * Because the state is static, each call to onCreateView rebinds it to the newest views. The
 * nested static dialogs and the static methods carregaAgenda, loadChecklist and filtroMargin then
 * act on whatever was bound last. A refresh clears and refills the single listaAgenda instance
 * that the adapter holds, re-runs filtroMargin and switches between the list layout and the
 * empty-state layout.
 */
public class AgendaFragment extends Fragment {

    /**
     * Public so other screens can reach it; filtroMargin changes its top margin to make room for
     * the filter banner.
     */
    public static RecyclerView recyclerViewAgenda;
    private View view;
    private static RelativeLayout conteudoAgenda;
    private static RelativeLayout conteudoSemAgenda;
    /**
     * The same ArrayList object is handed to adapterAgenda, so refreshes clear and refill it in
     * place; reassigning it would leave the adapter showing the old object.
     */
    private static ArrayList<Agenda> listaAgenda;
    private static AgendaDAO aDAO;
    /**
     * The adapter class is nested inside DialogNovoAgendamento; it is created in onCreateView and
     * notified after each change to listaAgenda.
     */
    private static DialogNovoAgendamento.AgendaAdapter adapterAgenda;

    /**
     * Filled by DialogFiltroAgendamento when it opens; DialogNovoTipoAgendamento appends a newly
     * created type to it so the open chooser shows it at once.
     */
    private static ArrayList<TipoAgendamento> listaNovoTipoAgendamento;

    /**
     * Kept static so the nested type-creation dialog can notify the chooser's adapter after an
     * insert.
     */
    private static DialogFiltroAgendamento.TipoAgendamentoAdapter adapterTipoAgendamento;
    private static TipoAgendamentoDAO taDAO;
    /**
     * Label inside the calendar dialog that shows the chosen day in long form, rewritten on every
     * day selection.
     */
    private static TextView datadata;
    private static SwipeRefreshLayout swipe;
    /**
     * While true, the calendar and type dialogs fill the form instead of filtering the list, even
     * when dialogNovoAgendamento is null; Salvar and Cancelar reset it to false.
     */
    public static Boolean acesso_externo = false;
    /**
     * Form widgets shared with the helper dialogs: DialogCalendario writes novaData, DialogHora
     * writes novaHora, DialogAlerta writes btnAlerta, and the type chooser writes
     * btnTipoAgendamento's text and tag plus the colour swatch.
     */
    private static Button novaData;
    private static Button novaHora;
    private static Button btnAlerta;
    private static Button btnTipoAgendamento;
    private static RelativeLayout corTipoAgendamentoSelecionado;
    private static RelativeLayout relativeFiltro;
    private static TextView filtrotexto;
    /**
     * Chosen day as zero-padded day/month/year text, used for the filter banner and for the form
     * date.
     */
    private static String dataSelecionada;
    /**
     * Same day as year-month-day text; the calendar OK button passes it through
     * Functions.dataBrasil before putting it into the DATA condition.
     */
    private static String dataPadraoSqlite;
    private static EditText novoTitulo;
    private static EditText novoComentario;
    private static String diaSelecionado;
    /**
     * Its visibility marks edit mode: onCreateDialog shows it only when agendaEdicao is set, and
     * Salvar reads it to choose between update and insert.
     */
    private static TextView txtEditando;
    private static LinearLayout llChecklist;
    /**
     * Non-null while the create/edit form is open, because action_novo and editarAgenda set it and
     * Salvar and Cancelar clear it.
     */
    private static DialogNovoAgendamento dialogNovoAgendamento;

    /**
     * Alert lead time that geraDataAlerta subtracts from the event moment. The form resets it on
     * open, DialogAlerta replaces it, and edit mode restores it from the stored record.
     */
    private static TempoAlerta tempoAlerta = null;
    /**
     * Record being edited; null makes the form open blank and save as a new row.
     */
    private static Agenda agendaEdicao = null;

    /**
     * Set only after an insert, so the onStop of the form sends only newly created appointments to
     * CalendarEvento, and it is cleared there afterwards.
     */
    private static Agenda AgendaRetorno = null;

    /**
     * Holds the last CalendarEvento task started from the form's onStop.
     */
    public static CalendarEvento calendarEvento = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        // The inflated root is kept in the instance field view, while the child views found below
        // go into the static fields.
        view = inflater.inflate(R.layout.fragment_agenda, container, false);

        recyclerViewAgenda = (RecyclerView) view.findViewById(R.id.recycler_view_agenda);
        conteudoAgenda = (RelativeLayout) view.findViewById(R.id.conteudoAgenda);
        conteudoSemAgenda = (RelativeLayout) view.findViewById(R.id.conteudoSemAgenda);

        // Pull-to-refresh calls carregaAgenda, which re-runs the default query and clears the
        // filter banner. It also stops the spinner.
        swipe = (SwipeRefreshLayout) view.findViewById(R.id.swipe);
        swipe.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                carregaAgenda(getActivity());
            }
        });

        // Default query: records still marked ALERTADO = 'N' whose STATUS is not 'D'. The 0=0 term
        // lets every condition that follows begin with AND.
        aDAO = new AgendaDAO(getActivity());
        listaAgenda = aDAO.buscaWhereLista(" WHERE 0=0 AND ALERTADO = 'N' AND STATUS not in ( 'D' )");
        // The adapter receives the list object itself, not a copy, which is what lets later
        // clear/add refreshes show up.
        adapterAgenda = new DialogNovoAgendamento.AgendaAdapter(getActivity(), listaAgenda);

        recyclerViewAgenda.setHasFixedSize(true);
        // A staggered grid with one span behaves as a plain vertical list of cards.
        RecyclerView.LayoutManager mLayoutManager = new StaggeredGridLayoutManager(1, StaggeredGridLayoutManager.VERTICAL);
        recyclerViewAgenda.setLayoutManager(mLayoutManager);

        // With one span and includeEdge, every card gets 4 dp on the left, right and bottom, and
        // only the first card also gets it on top. For example, at a density of 2.0 that is 8 px
        // each.
        recyclerViewAgenda.addItemDecoration(new GridSpacingItemDecoration(1, dpToPx(4), true));
        recyclerViewAgenda.setAdapter(adapterAgenda);
        adapterAgenda.notifyDataSetChanged();

        filtrotexto = (TextView) view.findViewById(R.id.filtrotexto);
        relativeFiltro = (RelativeLayout) view.findViewById(R.id.relativeFiltro);
        // Tapping the filter banner drops whatever date or type filter is active: it reloads the
        // default query and hides the banner again.
        relativeFiltro.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                aDAO = new AgendaDAO(getActivity());
                listaAgenda.clear();
                adapterAgenda.notifyDataSetChanged();

                ArrayList<Agenda> list = aDAO.buscaWhereLista(" WHERE 0=0 AND ALERTADO = 'N' AND STATUS not in ( 'D' )");
                for (int i = 0; i < list.size(); i++) {
                    listaAgenda.add(list.get(i));
                    adapterAgenda.notifyDataSetChanged();
                }
                filtroMargin(false, "");

                // When the refreshed list is empty, the empty-state layout replaces the list
                // layout; otherwise the list layout is shown. The same switch appears after each
                // refresh in this class.
                if (listaAgenda.size() == 0) {
                    conteudoAgenda.setVisibility(RelativeLayout.INVISIBLE);
                    conteudoSemAgenda.setVisibility(RelativeLayout.VISIBLE);
                } else {
                    conteudoAgenda.setVisibility(RelativeLayout.VISIBLE);
                    conteudoSemAgenda.setVisibility(RelativeLayout.INVISIBLE);
                }
            }
        });
        // The list opens unfiltered, so the banner starts hidden and the list has no top margin.
        filtroMargin(false, "");

        FabSpeedDial fabSpeedDial = (FabSpeedDial) view.findViewById(R.id.fab_speed_dial);
        fabSpeedDial.setMenuListener(new SimpleMenuListenerAdapter() {
            @Override
            public boolean onMenuItemSelected(MenuItem menuItem) {

                // agendaEdicao is cleared first so the form opens blank even if an earlier edit
                // was left unfinished.
                if (menuItem.getItemId() == R.id.action_novo) {
                    agendaEdicao = null;
                    dialogNovoAgendamento = new DialogNovoAgendamento();
                    dialogNovoAgendamento.setActivity(getActivity());
                    dialogNovoAgendamento.showMessage();
                } else if (menuItem.getItemId() == R.id.action_calendario) {
                    DialogCalendario dialogCalendario = new DialogCalendario();
                    dialogCalendario.setActivity(getActivity());
                    dialogCalendario.showMessage();
                } else if (menuItem.getItemId() == R.id.action_tipo_agendamento) {
                    DialogFiltroAgendamento dialogFiltroAgendamento = new DialogFiltroAgendamento();
                    dialogFiltroAgendamento.setActivity(getActivity());
                    dialogFiltroAgendamento.showMessage();
                }
                // Returning false tells the speed-dial that the selection was not consumed.
                return false;
            }
        });

        if (listaAgenda.size() == 0) {
            conteudoAgenda.setVisibility(RelativeLayout.INVISIBLE);
            conteudoSemAgenda.setVisibility(RelativeLayout.VISIBLE);
        } else {
            conteudoAgenda.setVisibility(RelativeLayout.VISIBLE);
            conteudoSemAgenda.setVisibility(RelativeLayout.INVISIBLE);
        }

        return view;
    }

    /**
     * Static reload that the swipe listener, and any code holding a Context, can call. If
     * listaAgenda is still null it only loads a fresh list, without creating an adapter. Both
     * paths then call filtroMargin and touch the layouts and swipe, so onCreateView must have
     * bound them before this runs.
     */
    public static void carregaAgenda(Context context) {
        aDAO = new AgendaDAO(context);

        if (listaAgenda == null) {
            listaAgenda = aDAO.buscaWhereLista(" WHERE 0=0 AND ALERTADO = 'N' AND STATUS not in ( 'D' )");
        } else {
            listaAgenda.clear();
            adapterAgenda.notifyDataSetChanged();

            ArrayList<Agenda> list = aDAO.buscaWhereLista(" WHERE 0=0 AND ALERTADO = 'N' AND STATUS not in ( 'D' )");
            for (int i = 0; i < list.size(); i++) {
                listaAgenda.add(list.get(i));
                adapterAgenda.notifyDataSetChanged();
            }
        }
        filtroMargin(false, "");

        if (listaAgenda.size() == 0) {
            conteudoAgenda.setVisibility(RelativeLayout.INVISIBLE);
            conteudoSemAgenda.setVisibility(RelativeLayout.VISIBLE);
        } else {
            conteudoAgenda.setVisibility(RelativeLayout.VISIBLE);
            conteudoSemAgenda.setVisibility(RelativeLayout.INVISIBLE);
        }

        // Stops the pull-to-refresh spinner only when one is running, so a call made outside a
        // swipe leaves it alone.
        if (swipe.isRefreshing()) {
            swipe.setRefreshing(false);
        }
    }

    /**
     * Converts density-independent pixels to whole pixels with the screen's display metrics and
     * rounds. For example, 4 dp at a density of 1.5 gives 6.0, which becomes 6.
     */
    private int dpToPx(int dp) {
        Resources r = getResources();
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, r.getDisplayMetrics()));
    }

    /**
     * Asks for days, hours and minutes of alert lead time. It stores them in tempoAlerta and
     * writes a readable label on btnAlerta, which Salvar saves as the record's alert text.
     * setActivity must be called before it is shown, because onCreateDialog inflates through that
     * activity.
     */
    public static class DialogAlerta extends DialogFragment {
        private Activity activity = null;

        public void setActivity(Activity activity) {
            this.activity = activity;
        }

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            super.onCreateDialog(savedInstanceState);

            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

            LayoutInflater inflater = activity.getLayoutInflater();
            final View view = inflater.inflate(R.layout.dialog_alerta, null);

            builder.setTitle("Alerta");
            builder.setPositiveButton("Criar Alerta", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    EditText alertDias = (EditText) view.findViewById(R.id.alertDias);
                    EditText alertaHoras = (EditText) view.findViewById(R.id.alertaHoras);
                    EditText alertaMinutos = (EditText) view.findViewById(R.id.alertaMinutos);

                    // The three raw texts go to TempoAlerta, whose getters give the numbers that
                    // are tested below and later subtracted by geraDataAlerta.
                    tempoAlerta = new TempoAlerta(alertDias.getText().toString(), alertaHoras.getText().toString(), alertaMinutos.getText().toString());

                    // Only parts above zero enter the label, which uses the typed text with a
                    // singular or plural unit. For example, days 2, hours 0 and minutes 30 give "2
                    // dias 30 minutos antes"; a value of exactly 1 picks "dia", "hora" or
                    // "minuto".
                    String str = "";
                    if (tempoAlerta.getDia() > 0) {
                        str = "" + alertDias.getText().toString() + (tempoAlerta.getDia() == 1 ? " dia " : " dias ");
                    }
                    if (tempoAlerta.getHora() > 0) {
                        str += alertaHoras.getText().toString() + (tempoAlerta.getHora() == 1 ? " hora " : " horas ");
                    }
                    if (tempoAlerta.getMinutos() > 0) {
                        str += alertaMinutos.getText().toString() + (tempoAlerta.getMinutos() == 1 ? " minuto " : " minutos ");
                    }

                    // When no part is above zero, the alert is 15 minutes before, as the label reads.
                    if (str.length() == 0) {
                        str = "15 minutos ";
                        tempoAlerta = new TempoAlerta("", "", "15");
                    }

                    btnAlerta.setText(str + "antes");
                }
            });

            builder.setNegativeButton("Cancelar", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    getDialog().dismiss();
                }
            });

            builder.setView(view);
            return builder.create();
        }

        public void showMessage() {
            // Shown through the activity's framework FragmentManager with an empty tag, matching
            // the android.app.DialogFragment base class.
            show(activity.getFragmentManager(), "");
        }
    }

    /**
     * Rebuilds the checklist preview in the form for the given type. It clears llChecklist and
     * adds one row per item that ChecklistDAO returns for the type's code, each an icon of 27×27
     * px with a 7 px right margin, followed by the description in 10 sp primary-colour text.
     * llChecklist must already be bound by an open form.
     */
    public static void loadChecklist(Activity activity, TipoAgendamento tipoAgendamento) {
        llChecklist.removeAllViews();
        ChecklistDAO cDAO = new ChecklistDAO(activity);
        ArrayList<CheckList> listChecks = cDAO.busca(String.valueOf(tipoAgendamento.getCodigo()));

        for (int i = 0; i < listChecks.size(); i++) {
            LinearLayout lL = new LinearLayout(activity);
            lL.setOrientation(LinearLayout.HORIZONTAL);
            LinearLayout.LayoutParams paramsll = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            lL.setLayoutParams(paramsll);

            ImageView imageView = new ImageView(activity);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(27, 27);
            params.setMargins(0, 0, 7, 0);
            imageView.setLayoutParams(params);
            imageView.setImageDrawable(activity.getResources().getDrawable(R.drawable.ic_checklist));
            lL.addView(imageView);

            TextView myTextView = new TextView(activity);
            myTextView.setText(listChecks.get(i).getDescricao());
            myTextView.setTextSize(10);
            myTextView.setTextColor(activity.getResources().getColor(R.color.colorPrimary));
            lL.addView(myTextView);
            llChecklist.addView(lL);
        }
    }

    /**
     * Create/edit form. Edit mode is chosen when agendaEdicao is set before show. Salvar validates
     * the fields, optionally stores an attached publication, computes the alert moment with
     * geraDataAlerta, inserts or updates through AgendaDAO and then refreshes whichever lists
     * exist.
     */
    public static class DialogNovoAgendamento extends DialogFragment {
        private Activity activity = null;
        public AlertDialog alertDialog;
        private Button btnSalvar;
        private Button btnCancelar;
        private Button btnAnexo;
        private PublicacaoDAO pDAO;
        /**
         * When set, the attach button is shown, the publication is inserted on save, and its id
         * becomes the appointment's attachment id.
         */
        private Publicacoes publicacoes = null;

        /**
         * The type chooser opened here fills the form's type button, because dialogNovoAgendamento
         * is non-null while this form is open.
         */
        private OnClickListener btnTipoAgendamentoClick = new OnClickListener() {
            @Override
            public void onClick(View v) {
                DialogFiltroAgendamento dialogFiltroAgendamento = new DialogFiltroAgendamento();
                dialogFiltroAgendamento.setActivity(getActivity());
                dialogFiltroAgendamento.showMessage();
            }
        };

        private OnClickListener btnAlertaClick = new OnClickListener() {
            @Override
            public void onClick(View v) {
                DialogAlerta dialogAlerta = new DialogAlerta();
                dialogAlerta.setActivity(getActivity());
                dialogAlerta.showMessage();
            }
        };

        /**
         * Hides the keyboard first so the calendar dialog is not covered. On OK, the date goes
         * into novaData while this form is open.
         */
        private OnClickListener novaDataClick = new OnClickListener() {
            @Override
            public void onClick(View v) {
                Functions.HideKeyboard(activity, v);
                DialogCalendario dialogCalendario = new DialogCalendario();
                dialogCalendario.setActivity(getActivity());
                dialogCalendario.showMessage();
            }
        };

        private OnClickListener novaHoraClick = new OnClickListener() {
            @Override
            public void onClick(View v) {
                // DialogHora writes the picked time straight into the static novaHora button.
                DialogFragment newFragment = new DialogHora();
                newFragment.show(getActivity().getFragmentManager(), "timePicker");
            }
        };

        public void setActivity(Activity activity) {
            this.activity = activity;
        }

        public void setPublicacoes(Publicacoes publicacoes) {
            this.publicacoes = publicacoes;
        }

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            super.onCreateDialog(savedInstanceState);

            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

            LayoutInflater inflater = activity.getLayoutInflater();
            final View view = inflater.inflate(R.layout.dialog_novo_agendamento, null);

            btnCancelar = (Button) view.findViewById(R.id.btnCancelar);
            btnSalvar = (Button) view.findViewById(R.id.btnSalvar);
            btnAnexo = (Button) view.findViewById(R.id.btnAnexo);

            // INVISIBLE rather than GONE, so the button keeps its space in the layout when there
            // is no publication.
            if(publicacoes != null){
                btnAnexo.setVisibility(View.VISIBLE);
            } else {
                btnAnexo.setVisibility(View.INVISIBLE);
            }

            // Reset on each open so a lead time chosen in an earlier form does not carry over into
            // this one.
            tempoAlerta = new TempoAlerta("", "", "");

            novaData = (Button) view.findViewById(R.id.novaData);
            novaHora = (Button) view.findViewById(R.id.novaHora);
            btnAlerta = (Button) view.findViewById(R.id.btnAlerta);
            btnTipoAgendamento = (Button) view.findViewById(R.id.btnTipoAgendamento);
            corTipoAgendamentoSelecionado = (RelativeLayout) view.findViewById(R.id.corTipoAgendamentoSelecionado);
            llChecklist = (LinearLayout) view.findViewById(R.id.llChecklist);

            novoTitulo = (EditText) view.findViewById(R.id.novoTituloText);
            novoComentario = (EditText) view.findViewById(R.id.novoComentarioText);
            txtEditando = (TextView) view.findViewById(R.id.txtEditando);
            txtEditando.setVisibility(RelativeLayout.INVISIBLE);

            // Default date and time are now. The month comes from Calendar, which counts from
            // zero, so 1 is added. Day and month are not zero-padded, while minutes are: 9 hours
            // and 5 minutes gives "9:05".
            final Calendar c = Calendar.getInstance();
            int mes = c.get(Calendar.MONTH) + 1;
            String data_alerta = String.valueOf(c.get(Calendar.DAY_OF_MONTH)) + "/" + mes + "/" + String.valueOf(c.get(Calendar.YEAR));
            String hora_alerta = String.valueOf(c.get(Calendar.HOUR_OF_DAY)) + ":" + String.valueOf(c.get(Calendar.MINUTE) < 10 ? "0" + c.get(Calendar.MINUTE) : c.get(Calendar.MINUTE));

            novaData.setText(Functions.dataBrasil(data_alerta));
            novaHora.setText(hora_alerta);

            novaData.setOnClickListener(novaDataClick);
            novaHora.setOnClickListener(novaHoraClick);

            btnAlerta.setOnClickListener(btnAlertaClick);

            btnTipoAgendamento.setOnClickListener(btnTipoAgendamentoClick);

            // Edit mode: the form is filled from agendaEdicao, and the type is looked up by its
            // code so that its name, colour and checklist can be shown.
            if (agendaEdicao != null) {
                txtEditando.setVisibility(RelativeLayout.VISIBLE);

                novaData.setText(Functions.dataBrasil(agendaEdicao.getData_alerta_usa()));
                novaHora.setText(agendaEdicao.getHora());

                novoTitulo.setText(agendaEdicao.getTitulo());
                novoComentario.setText(agendaEdicao.getComentario());

                taDAO = new TipoAgendamentoDAO(activity);
                TipoAgendamento tipoAgendamento = taDAO.buscaWhere(" WHERE CODIGO = " + agendaEdicao.getTipoAgendamento());
                btnTipoAgendamento.setText(tipoAgendamento.getNome());

                corTipoAgendamentoSelecionado.setBackgroundColor(Color.parseColor(tipoAgendamento.getCor()));
                // The tag holds the type code that Salvar turns into an Integer; an empty tag is
                // what triggers the "choose a type" check.
                btnTipoAgendamento.setTag(agendaEdicao.getTipoAgendamento());

                loadChecklist(activity, tipoAgendamento);

                // Restores the label and the stored lead time (the event moment minus the alert
                // moment, in minutes); the alert dialog, if used again, replaces both.
                btnAlerta.setText(agendaEdicao.getAlerta());
                tempoAlerta = new TempoAlerta("", "", String.valueOf((agendaEdicao.getDate_from_sql().getTime() - agendaEdicao.getData_alerta().getTime()) / 60000));
            }

            // The shared button fields are rebound to this form's own widgets before they are
            // read, so that a value left by another form instance is not used.
            btnSalvar.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    btnAlerta = (Button) view.findViewById(R.id.btnAlerta);
                    btnTipoAgendamento = (Button) view.findViewById(R.id.btnTipoAgendamento);
                    corTipoAgendamentoSelecionado = (RelativeLayout) view.findViewById(R.id.corTipoAgendamentoSelecionado);

                    novaData = (Button) view.findViewById(R.id.novaData);
                    novaHora = (Button) view.findViewById(R.id.novaHora);

                    // Checks run in order: title, then comment, then type. Each failure returns
                    // early and leaves the form open, with an error on the field or a toast.
                    if (novoTitulo.getText().toString().length() == 0) {
                        novoTitulo.requestFocus();
                        novoTitulo.setError("Informe o Titulo para Salvar");
                        return;
                    } else if (novoComentario.getText().toString().length() == 0) {
                        novoComentario.requestFocus();
                        novoComentario.setError("Informe o Comentário para Salvar");
                        return;
                    }

                    if (btnTipoAgendamento.getTag() == null || btnTipoAgendamento.getTag().equals("")) {
                        Toast.makeText(activity, "Escolha um Tipo de Agendamento", Toast.LENGTH_SHORT).show();
                        // After the toast, the type chooser is opened automatically by triggering
                        // the type button's own click listener.
                        btnTipoAgendamento.callOnClick();
                        return;
                    }

                    Agenda agenda = null;

                    // The attached publication is stored locally before the appointment row that
                    // refers to its id is written.
                    if(publicacoes != null){
                        pDAO = new PublicacaoDAO(getActivity());
                        pDAO.insert(publicacoes);
                    }

                    aDAO = new AgendaDAO(getActivity());

                    // Edit mode keeps the existing code and, unless a new publication was
                    // attached, the existing attachment id. A new record starts with code "0" and
                    // an empty attachment id when there is none. Both paths compute the alert
                    // moment from the form's date and time text.
                    if (txtEditando.getVisibility() == RelativeLayout.VISIBLE) {
                        agenda = new Agenda(
                                String.valueOf(agendaEdicao.getCodigo()),
                                novaData.getText().toString(),
                                novoTitulo.getText().toString(),
                                novoComentario.getText().toString(),
                                Integer.valueOf(btnTipoAgendamento.getTag().toString()),
                                novaHora.getText().toString(),
                                btnAlerta.getText().toString(),
                                geraDataAlerta(tempoAlerta, novaData.getText().toString(), novaHora.getText().toString()),
                                publicacoes == null? agendaEdicao.getId_publicacao_anexo() : String.valueOf(publicacoes.getId()),
                                "N",
                                "N");
                        aDAO.atualizar(agenda);
                        // Cleared so that the next form opens blank.
                        agendaEdicao = null;
                    } else {
                        agenda = new Agenda(
                                "0",
                                novaData.getText().toString(),
                                novoTitulo.getText().toString(),
                                novoComentario.getText().toString(),
                                Integer.valueOf(btnTipoAgendamento.getTag().toString()),
                                novaHora.getText().toString(),
                                btnAlerta.getText().toString(),
                                geraDataAlerta(tempoAlerta, novaData.getText().toString(), novaHora.getText().toString()),
                                publicacoes == null? "" : String.valueOf(publicacoes.getId()),
                                "N",
                                "N");
                        aDAO.insert(agenda);
                        // Only inserts are remembered for the calendar push in onStop.
                        AgendaRetorno = agenda;
                    }

                    getDialog().dismiss();
                    // Clearing these flags puts the calendar and type dialogs back into
                    // list-filter mode.
                    dialogNovoAgendamento = null;
                    acesso_externo = false;

                    // An edit from AgendaAlertadaActivity reloads its list; the Agenda tab's list
                    // exists only once the tab has been built (not when that screen was opened
                    // from a notification).
                    if (activity instanceof AgendaAlertadaActivity) {
                        AgendaAlertadaActivity.carregaAgendaAlertada(activity);
                    }
                    // The Agenda tab's list is refreshed only if it has been loaded. Its query
                    // repeats the default conditions in lower case, and the banner is hidden
                    // again.
                    if (listaAgenda != null) {
                        listaAgenda.clear();
                        adapterAgenda.notifyDataSetChanged();

                        ArrayList<Agenda> list = aDAO.buscaWhereLista(" where 0=0 AND ALERTADO = 'N' AND STATUS not in ('D')");
                        for (int i = 0; i < list.size(); i++) {
                            listaAgenda.add(list.get(i));
                            adapterAgenda.notifyDataSetChanged();
                        }
                        filtroMargin(false, "");

                        if (listaAgenda.size() == 0) {
                            conteudoAgenda.setVisibility(RelativeLayout.INVISIBLE);
                            conteudoSemAgenda.setVisibility(RelativeLayout.VISIBLE);
                        } else {
                            conteudoAgenda.setVisibility(RelativeLayout.VISIBLE);
                            conteudoSemAgenda.setVisibility(RelativeLayout.INVISIBLE);
                        }
                    }

                    if(publicacoes != null) {
                        Toast.makeText(activity, "Agendamento da Publicação " + String.valueOf(publicacoes.getId()) + "\ncriado com Sucesso!", Toast.LENGTH_LONG).show();
                    }
                }
            });

            btnCancelar.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    getDialog().dismiss();
                    dialogNovoAgendamento = null;
                    acesso_externo = false;
                }
            });

            // Back presses and outside taps cannot close the form, so it closes through Salvar or
            // Cancelar, the two paths that reset dialogNovoAgendamento and acesso_externo.
            builder.setCancelable(false);
            builder.setView(view);
            alertDialog = builder.show();
            alertDialog.setCanceledOnTouchOutside(false);
            return alertDialog;
        }

        @Override
        public void onStop(){
            super.onStop();

            ParametrosDAO pDAO = new ParametrosDAO(activity);

            if(AgendaRetorno != null){
                if(pDAO.busca("AGENDA_GOOGLE").equals("S")){
                    calendarEvento = new CalendarEvento(getActivity(), AgendaRetorno);
                    calendarEvento.execute();
                }
            }
            AgendaRetorno = null;
        }

        // Event date/time minus the alert lead time
        private Date geraDataAlerta(TempoAlerta tempoAlerta, String data, String hora) {
            // Expects the form date as day/month/year separated by slashes and rearranges it to
            // year-month-day followed by the time text for Functions.convertStringToDate. Text
            // without two slashes makes split[2] throw.
            String[] split = data.split("/");

            String dataForGregorianCalendar = split[2]+"-"+split[1]+"-"+split[0] + " " + hora;

            Date datain = Functions.convertStringToDate(dataForGregorianCalendar);

            Calendar calendar = Calendar.getInstance();
            calendar.setTime(datain);

            // Each part above zero is subtracted, and Calendar rolls over units and days. For
            // example, an event at 14:10 with 0 days, 1 hour and 30 minutes alerts at 12:40, and
            // an event at 00:10 with 15 minutes alerts at 23:55 of the previous day. A null
            // tempoAlerta leaves the alert at the event moment.
            if (tempoAlerta != null) {
                if (tempoAlerta.getDia() > 0) {
                    calendar.add(Calendar.DATE, -tempoAlerta.getDia());
                }

                if (tempoAlerta.getHora() > 0) {
                    calendar.add(Calendar.HOUR, -tempoAlerta.getHora());
                }

                if (tempoAlerta.getMinutos() > 0) {
                    calendar.add(Calendar.MINUTE, -tempoAlerta.getMinutos());
                }
            }
            return calendar.getTime();
        }

        public void showMessage() {
            show(activity.getFragmentManager(), "");
        }

        @Override
        public void onDismiss(DialogInterface dialog) {
            super.onDismiss(dialog);
        }

        /**
         * Delete confirmation for a card. The card position is read now from the view's tag, which
         * the adapter set. On confirm, the attached publication is deleted by its id and the
         * record goes to aDAO.atualizaSincronizadoDelete before it leaves the in-memory list. aDAO
         * must already have been created by an earlier load.
         */
        public static void apagarAgenda(final Context context, View v) {
            AlertDialog.Builder builder = new AlertDialog.Builder(context);

            builder.setTitle("Apagar este Agendamento ?");
            final Integer iPosition = (Integer) v.getTag();

            builder.setPositiveButton("Apagar", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    int position = iPosition;
                    Agenda agenda = listaAgenda.get(position);

                    PublicacaoDAO pDAO = new PublicacaoDAO(context);
                    pDAO.delete(agenda.getId_publicacao_anexo());

                    aDAO.atualizaSincronizadoDelete(agenda);
                    listaAgenda.remove(agenda);
                    adapterAgenda.notifyDataSetChanged();

                    if (listaAgenda.size() == 0) {
                        conteudoAgenda.setVisibility(RelativeLayout.INVISIBLE);
                        conteudoSemAgenda.setVisibility(RelativeLayout.VISIBLE);
                    } else {
                        conteudoAgenda.setVisibility(RelativeLayout.VISIBLE);
                        conteudoSemAgenda.setVisibility(RelativeLayout.INVISIBLE);
                    }
                }
            });

            builder.setNegativeButton("Cancelar", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                }
            });

            AlertDialog dialog = builder.create();
            dialog.show();
        }

        public static void editarAgenda(final Context context, View v) {
            // The tag set in onBindViewHolder is the position in listaAgenda, so the list must not
            // have been refreshed between binding and this tap.
            final int position = (Integer) v.getTag();
            editarAgenda(context, listaAgenda.get(position));
        }

        /**
         * Opens the form on that record; AgendaAlertadaActivity uses it for its own cards.
         */
        public static void editarAgenda(final Context context, Agenda agenda) {
            // agendaEdicao must be set before showMessage, because onCreateDialog reads it to
            // switch into edit mode. The context must be an Activity, since it is cast.
            agendaEdicao = agenda;
            dialogNovoAgendamento = new DialogNovoAgendamento();
            dialogNovoAgendamento.setActivity((Activity) context);
            dialogNovoAgendamento.showMessage();
        }

        /**
         * Binds each Agenda to an agenda_card. Tap and long tap go through DialogEditarApagar,
         * using the card position stored in the view tag, and a tap on a card with an attachment
         * opens the stored publication.
         */
        public static class AgendaAdapter extends RecyclerView.Adapter<AgendaAdapter.MyViewHolder> {

            private Context mContext;
            private PublicacaoDAO pDAO;
            /**
             * Shadows the fragment's static list but refers to the same object passed in, so
             * clear/add refreshes done from outside show up here.
             */
            private List<Agenda> listaAgenda;
            private ArrayList<TipoAgendamento> listTipoAgendamento;
            private TipoAgendamentoDAO taDAO;

            public AgendaAdapter(Context mContext, List<Agenda> listaAgenda) {
                this.mContext = mContext;
                this.listaAgenda = listaAgenda;
                taDAO = new TipoAgendamentoDAO(mContext);
            }

            @Override
            public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.agenda_card, parent, false);
                return new MyViewHolder(itemView);
            }

            @Override
            public void onBindViewHolder(MyViewHolder holder, final int position) {
                Agenda agenda = listaAgenda.get(position);

                holder.comentario.setText(agenda.getComentario());
                holder.dia.setText(agenda.getDia());
                // The month text goes through formataData, so "3" or "03" shows "MAR".
                holder.mes.setText(AgendaFragment.formataData(agenda.getMes()));
                holder.ano.setText(agenda.getAno());
                holder.titulo.setText(agenda.getTitulo());
                holder.horas.setText(agenda.getHora());

                // Looks up the type for each card and uses the first match for its name and
                // colour; an empty result would make get(0) throw.
                listTipoAgendamento = taDAO.busca(String.valueOf(agenda.getTipoAgendamento()));

                // Alert time shown as zero-padded hours and minutes from the stored alert Date;
                // for example, 7 hours and 5 minutes gives "07:05".
                String hora = String.valueOf(agenda.getData_alerta().getHours() < 10 ? "0" + agenda.getData_alerta().getHours() : agenda.getData_alerta().getHours()) + ":" + String.valueOf(agenda.getData_alerta().getMinutes() < 10 ? "0" + agenda.getData_alerta().getMinutes() : agenda.getData_alerta().getMinutes());
                holder.horaAlerta.setText(hora);

                holder.tipo.setText(listTipoAgendamento.get(0).getNome());
                holder.relativeTipo.setBackgroundColor(Color.parseColor(listTipoAgendamento.get(0).getCor()));

                // Both the delete area and the long tap carry the position, which
                // DialogEditarApagar passes on through setvExterno.
                holder.linearApagarAgenda.setTag(position);
                holder.linearApagarAgenda.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        DialogEditarApagar dialogEditarApagar = new DialogEditarApagar();
                        dialogEditarApagar.setActivity((Activity)mContext);
                        dialogEditarApagar.setvExterno(v);
                        dialogEditarApagar.showMessage();
                    }
                });

                holder.cardView.setTag(position);
                holder.cardView.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        DialogEditarApagar dialogEditarApagar = new DialogEditarApagar();
                        dialogEditarApagar.setActivity((Activity)mContext);
                        dialogEditarApagar.setvExterno(v);
                        dialogEditarApagar.showMessage();
                        return true;
                    }
                });

                // A non-empty attachment id shows the attachment button and makes a plain tap open
                // PublicacaoCompletaOffAcvitivy. The tap sends the publication loaded by that id
                // as PUBLICACAO and the raw id as PUB_OFF.
                if (agenda.getId_publicacao_anexo().length() > 0) {
                    holder.anexoe.setVisibility(View.VISIBLE);

                    holder.cardView.setTag(position);
                    holder.cardView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The position is read back from the tag at tap time rather than from
                            // the bound parameter.
                            int position = (Integer) v.getTag();
                            Agenda agenda = listaAgenda.get(position);

                            pDAO = new PublicacaoDAO(mContext);
                            Publicacoes publicacao = pDAO.buscaCodigo(agenda.getId_publicacao_anexo());

                            Intent it = new Intent(mContext, PublicacaoCompletaOffAcvitivy.class);
                            it.putExtra("PUBLICACAO", publicacao);
                            it.putExtra("PUB_OFF", agenda.getId_publicacao_anexo());
                            mContext.startActivity(it);
                        }
                    });
                } else {
                    holder.anexoe.setVisibility(View.INVISIBLE);
                    // a recycled card may still hold the tap of an attached appointment
                    holder.cardView.setOnClickListener(null);
                }
            }

            @Override
            public int getItemCount() {
                return listaAgenda.size();
            }

            public class MyViewHolder extends RecyclerView.ViewHolder {
                TextView dia, mes, ano, titulo, comentario, tipo, horas, horaAlerta;
                Button anexoe;
                ImageView editIcon;
                RelativeLayout relativeTipo;
                RelativeLayout linearApagarAgenda;
                CardView cardView;

                public MyViewHolder(View view) {
                    super(view);
                    dia = (TextView) view.findViewById(R.id.dia);
                    mes = (TextView) view.findViewById(R.id.mes);
                    ano = (TextView) view.findViewById(R.id.ano);
                    titulo = (TextView) view.findViewById(R.id.titulo);
                    comentario = (TextView) view.findViewById(R.id.comentario);
                    tipo = (TextView) view.findViewById(R.id.tipo);
                    horas = (TextView) view.findViewById(R.id.horas);
                    horaAlerta = (TextView) view.findViewById(R.id.horaAlerta);

                    anexoe = (Button) view.findViewById(R.id.anexoe);

                    editIcon = (ImageView) view.findViewById(R.id.editIcon);

                    relativeTipo = (RelativeLayout) view.findViewById(R.id.relativeTipo);
                    linearApagarAgenda = (RelativeLayout) view.findViewById(R.id.linearApagarAgenda);

                    cardView = (CardView) view.findViewById(R.id.card_view);
                }
            }
        }
    }

    /**
     * Puts a dot of radius 5 in the given colour under each calendar day in the set. The days are
     * copied into a HashSet so that shouldDecorate is a simple lookup.
     */
    public static class EventDecorator implements DayViewDecorator {

        private final int color;
        private final HashSet<CalendarDay> dates;

        public EventDecorator(int color, Collection<CalendarDay> dates) {
            this.color = color;
            this.dates = new HashSet<>(dates);
        }

        @Override
        public boolean shouldDecorate(CalendarDay day) {
            return dates.contains(day);
        }

        @Override
        public void decorate(DayViewFacade view) {
            view.addSpan(new DotSpan(5, color));
        }
    }

    /**
     * Day picker. OK either filters the Agenda list to the chosen day, when no form is open and
     * acesso_externo is false, or writes the day into the form's novaData; in both cases it shows
     * the filter banner.
     */
    public static class DialogCalendario extends DialogFragment {
        private Activity activity = null;

        public void setActivity(Activity activity) {
            this.activity = activity;
        }

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            super.onCreateDialog(savedInstanceState);

            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

            LayoutInflater inflater = activity.getLayoutInflater();
            View view = inflater.inflate(R.layout.dialog_calendario, null);

            datadata = (TextView) view.findViewById(R.id.datadata);

            final Calendar c = Calendar.getInstance();
            // Initial label in the form "day de MON, year", using formataData; day 7 of the third
            // month reads "7 de MAR, " followed by the year.
            String data = String.valueOf(c.get(Calendar.DAY_OF_MONTH)) + " de " + AgendaFragment.formataData(String.valueOf(c.get(Calendar.MONTH) + 1)) + ", " + String.valueOf(c.get(Calendar.YEAR));
            datadata.setText(data);

            builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    // dataPadraoSqlite is overwritten with its converted form. Every open re-runs
                    // diaEscolhido and resets it, so the conversion is applied once per OK. This
                    // date filter does not check ALERTADO.
                    if (dialogNovoAgendamento == null && !acesso_externo) {
                        aDAO = new AgendaDAO(getActivity());
                        listaAgenda.clear();
                        adapterAgenda.notifyDataSetChanged();

                        dataPadraoSqlite = Functions.dataBrasil(dataPadraoSqlite);

                        ArrayList<Agenda> list = aDAO.buscaWhereLista(" WHERE DATA = '" + dataPadraoSqlite + "' AND STATUS not in ('D')");
                        for (int i = 0; i < list.size(); i++) {
                            listaAgenda.add(list.get(i));
                            adapterAgenda.notifyDataSetChanged();
                        }
                    } else {
                        novaData.setText(Functions.dataBrasil(dataSelecionada));
                    }

                    // The banner is shown on both paths. It reads dataSelecionada: the day tapped,
                    // or the one the dialog marked when it opened.
                    filtroMargin(true, "Filtro por Data: " + dataSelecionada);

                    // Runs on both branches, so in form mode the list layouts are switched based
                    // on the list as it already stood.
                    if (listaAgenda.size() == 0) {
                        conteudoAgenda.setVisibility(RelativeLayout.INVISIBLE);
                        conteudoSemAgenda.setVisibility(RelativeLayout.VISIBLE);
                    } else {
                        conteudoAgenda.setVisibility(RelativeLayout.VISIBLE);
                        conteudoSemAgenda.setVisibility(RelativeLayout.INVISIBLE);
                    }

                    getDialog().dismiss();
                }
            });

            builder.setNegativeButton("Cancelar", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    getDialog().dismiss();
                }
            });

            final MaterialCalendarView calendarView = (MaterialCalendarView) view.findViewById(R.id.calendarView);

            // Selectable range from 1 Jan 2016 to 31 Dec ten years from now (CalendarDay months
            // are zero-based, as Calendar's), with weeks starting on Sunday.
            calendarView.state().edit()
                    .setFirstDayOfWeek(Calendar.SUNDAY)
                    .setMinimumDate(CalendarDay.from(2016, Calendar.JANUARY, 1))
                    .setMaximumDate(CalendarDay.from(c.get(Calendar.YEAR) + 10, Calendar.DECEMBER, 31))
                    .setCalendarDisplayMode(CalendarMode.MONTHS)
                    .commit();
            // The weekday labels are in Sunday-first order to match setFirstDayOfWeek, and there
            // are twelve month titles in calendar order.
            calendarView.setSelectionColor(getResources().getColor(R.color.colorPrimaryLeve));
            calendarView.setContentDescriptionCalendar("Calendário");
            calendarView.setWeekDayLabels(new CharSequence[]{"Dom", "Seg", "Ter", "Qua", "Qui", "Sex", "Sab"});
            calendarView.setTitleMonths(new CharSequence[]{"Janeiro", "Fevereiro", "Março", "Abril", "Maio", "Junho", "Julho", "Agosto", "Setembro", "Outubro", "Novembro", "Dezembro"});

            calendarView.setDateSelected(new CalendarDay().getDate(), true);

            // Marks the days that have appointments
            aDAO = new AgendaDAO(getActivity());
            // Each appointment Date becomes a CalendarDay, which drops the time of day; the
            // HashSet merges several appointments on the same day into one dot.
            ArrayList<Date> dates = aDAO.buscaDatasCalendario();
            Collection<CalendarDay> calendarDays = new HashSet<>();
            for (int i = 0; i < dates.size(); i++) {
                Calendar calendar = Calendar.getInstance();
                calendar.setTime(dates.get(i));
                calendarDays.add(new CalendarDay(calendar));
            }
            calendarView.addDecorator(new EventDecorator(Color.RED, calendarDays));

            // Builds both text forms of the tapped day. The library's month counts from zero, so 1
            // is added, and day and month are zero-padded. Day 7 with month index 2 gives "07/03/"
            // plus the year for dataSelecionada, the year plus "-03-07" for dataPadraoSqlite, and
            // "07 de MAR, " plus the year for the label.
            OnDateSelectedListener diaEscolhido = new OnDateSelectedListener() {
                @Override
                public void onDateSelected(@NonNull MaterialCalendarView widget, @NonNull CalendarDay date, boolean selected) {

                    String dia = "";
                    String mes = "";
                    if (Integer.valueOf(date.getDay()) < 10) {
                        dia = "0" + String.valueOf(date.getDay());
                    } else {
                        dia = String.valueOf(date.getDay());
                    }

                    if (Integer.valueOf(date.getMonth()) + 1 < 10) {
                        mes = "0" + String.valueOf(Integer.valueOf(date.getMonth()) + 1);
                    } else {
                        mes = String.valueOf(Integer.valueOf(date.getMonth()) + 1);
                    }

                    dataSelecionada = dia + "/" + mes + "/" + date.getYear();
                    dataPadraoSqlite = date.getYear() + "-" + mes + "-" + dia;

                    dataSelecionada = dia + "/" + mes + "/" + date.getYear();
                    String data = dia + " de " + AgendaFragment.formataData(mes) + ", " + date.getYear();
                    datadata.setText(data);
                }
            };
            calendarView.setOnDateChangedListener(diaEscolhido);
            // The day marked above counts as chosen until another one is tapped.
            diaEscolhido.onDateSelected(calendarView, new CalendarDay(), true);

            builder.setView(view);
            return builder.create();
        }

        /**
         * setActivity must come first, because onCreateDialog inflates through the stored
         * activity.
         */
        public void showMessage() {
            show(activity.getFragmentManager(), "");
        }
    }

    /**
     * Time picker that opens at the current time, in 24-hour mode when the device uses it. The
     * picked time goes into the static novaHora, so the form must already be open.
     */
    public static class DialogHora extends DialogFragment implements TimePickerDialog.OnTimeSetListener {
        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            final Calendar c = Calendar.getInstance();
            int hours = c.get(Calendar.HOUR_OF_DAY);
            int minutes = c.get(Calendar.MINUTE);

            return new TimePickerDialog(getActivity(), this, hours, minutes, DateFormat.is24HourFormat(getActivity()));
        }

        public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
            // Zero-pads both parts: 9 hours and 5 minutes gives "09:05", unlike the form's default
            // time, which leaves the hour unpadded.
            String hora = String.valueOf(hourOfDay < 10 ? "0" + hourOfDay : hourOfDay) + ":" + String.valueOf(minute < 10 ? "0" + minute : minute);
            novaHora.setText(hora);
        }
    }

    /**
     * Type chooser, shown as a two-column grid of coloured cards. A tap either filters the Agenda
     * list by type or fills the form's type fields. A long tap offers deletion, and the button
     * opens TipoAgendamentoActivity.
     */
    public static class DialogFiltroAgendamento extends DialogFragment {
        private Activity activity = null;
        RecyclerView recyclerView;
        private TipoAgendamentoDAO taDAO;

        public void setActivity(Activity activity) {
            this.activity = activity;
        }

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            super.onCreateDialog(savedInstanceState);

            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            View v = activity.getLayoutInflater().inflate(R.layout.dialog_filtro_agendamento, null);

            Functions.HideKeyboard(activity, v);

            // The chooser is dismissed before TipoAgendamentoActivity starts, so it does not stay
            // behind that screen.
            btnnovotipo = (Button) v.findViewById(R.id.btnnovotipo);
            btnnovotipo.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    DialogFiltroAgendamento.this.dismiss();
                    Intent intent = new Intent().setClass(activity, TipoAgendamentoActivity.class);
                    startActivity(intent);
                }
            });

            recyclerView = (RecyclerView) v.findViewById(R.id.recycler_view_filtro_agendamento);

            taDAO = new TipoAgendamentoDAO(getActivity());
            // The static list and adapter are replaced on each open, and DialogNovoTipoAgendamento
            // appends to whichever was created last.
            listaNovoTipoAgendamento = taDAO.busca("");
            adapterTipoAgendamento = new TipoAgendamentoAdapter(getActivity(), listaNovoTipoAgendamento);

            recyclerView.setHasFixedSize(true);

            RecyclerView.LayoutManager mLayoutManager = new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);
            recyclerView.setLayoutManager(mLayoutManager);

            // With a spacing of 0 dp every offset is 0, so the cards touch and only the card
            // layout provides gaps.
            recyclerView.addItemDecoration(new GridSpacingItemDecoration(2, dpToPx(0), true));
            recyclerView.setAdapter(adapterTipoAgendamento);
            adapterTipoAgendamento.notifyDataSetChanged();

            builder.setView(v);
            return builder.create();
        }

        public void showMessage() {
            show(activity.getFragmentManager(), "");
        }

        Button btnnovotipo;

        /**
         * Creates a type from a typed name and a colour picked with ColorPicker. The insert is
         * skipped, with a toast, when the name or colour is missing. After an insert, it refreshes
         * either TipoAgendamentoActivity or the open chooser.
         */
        public static class DialogNovoTipoAgendamento extends DialogFragment {
            private Activity activity = null;

            /**
             * When true, a new type reloads TipoAgendamentoActivity's list; when false, the type
             * is appended to the chooser's static list.
             */
            public static Boolean novoTipoAgendamentoExterno = false;
            private Button btncor;
            /**
             * Stored as "#" plus the hex of the ARGB int. For example, opaque red 0xFFFF0000 gives
             * "#ffff0000"; toHexString drops leading zeros, so a fully transparent colour gives
             * fewer digits.
             */
            private String COR_SELECIONADO = "";
            private TipoAgendamentoDAO taDAO;
            private EditText nomeTipoAgendamento;

            public void setActivity(Activity activity) {
                this.activity = activity;
            }

            @Override
            public Dialog onCreateDialog(Bundle savedInstanceState) {
                super.onCreateDialog(savedInstanceState);

                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                LayoutInflater inflater = activity.getLayoutInflater();
                final View view = inflater.inflate(R.layout.dialog_novo_tipo_agendamento, null);

                taDAO = new TipoAgendamentoDAO(activity);

                final Button btncolor = (Button) view.findViewById(R.id.btncolor);
                btncolor.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        final ColorPicker colorPicker = new ColorPicker(activity);
                        colorPicker.setTitle("Selecione uma cor");

                        colorPicker.getPositiveButton().setText("Selecionar");
                        colorPicker.getNegativeButton().setText("Cancelar");

                        colorPicker.show();

                        colorPicker.setOnChooseColorListener(new ColorPicker.OnChooseColorListener() {
                            @Override
                            public void onChooseColor(int position, int color) {
                                btncolor.setBackgroundColor(color);
                                COR_SELECIONADO = "#" + Integer.toHexString(color);
                            }

                            @Override
                            public void onCancel() {
                            }
                        });
                    }
                });

                builder.setPositiveButton("Salvar", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        try {
                            nomeTipoAgendamento = (EditText) view.findViewById(R.id.tipoAgendamentoText);
                            String titulo = nomeTipoAgendamento.getText().toString();

                            // Both-missing is tested first so the message names both gaps. The
                            // specific messages for a missing name or a missing colour follow.
                            // Each failure skips the insert, and its message is shown as a toast.
                            if (titulo.length() == 0 && COR_SELECIONADO.length() == 0) {
                                throw new ValidationException("Tipo Agendamento não criado,\nDefina um nome e uma cor.");
                            } else if (titulo.length() == 0) {
                                throw new ValidationException("Tipo Agendamento não criado,\nDefina um nome...");
                            } else if (COR_SELECIONADO.length() == 0) {
                                throw new ValidationException("Tipo Agendamento não criado,\nDefina uma cor...");
                            }

                            taDAO.insert(titulo, COR_SELECIONADO);

                            if(novoTipoAgendamentoExterno) {
                                TipoAgendamentoActivity.carregaTipoAgendamento(activity);
                            } else {
                                // The new row is read back by name to get its stored code. Single
                                // quotes are doubled for the SQL literal, so a name like it's is
                                // searched as 'it''s'.
                                TipoAgendamento ta = taDAO.buscaWhere(" where NOME = '" + titulo.replace("'", "''") + "'");
                                listaNovoTipoAgendamento.add(ta);
                                adapterTipoAgendamento.notifyDataSetChanged();
                            }
                        } catch (ValidationException e) {
                            Toast.makeText(activity, e.getMensagem(), Toast.LENGTH_SHORT).show();
                        }
                    }
                });

                builder.setNegativeButton("Cancelar", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        getDialog().dismiss();
                    }
                });

                builder.setView(view);
                return builder.create();
            }

            public void showMessage() {
                show(activity.getFragmentManager(), "");
            }
        }

        /**
         * An inner, non-static class, so it uses the enclosing chooser's activity, getActivity()
         * and getDialog() to fill the form and to close the chooser after a tap.
         */
        public class TipoAgendamentoAdapter extends RecyclerView.Adapter<TipoAgendamentoAdapter.MyViewHolder> {

            private Context mContext;
            private TipoAgendamentoDAO taDAO;
            private List<TipoAgendamento> listaTipoAgendamento;

            public TipoAgendamentoAdapter(Context mContext, List<TipoAgendamento> listaTipoAgendamento) {
                this.mContext = mContext;
                this.listaTipoAgendamento = listaTipoAgendamento;
            }

            @Override
            public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.tipo_agendamento_card, parent, false);
                return new MyViewHolder(itemView);
            }

            @Override
            public void onBindViewHolder(final MyViewHolder holder, final int position) {
                TipoAgendamento tipoAgendamento = listaTipoAgendamento.get(position);
                // Color.parseColor accepts the stored "#RRGGBB" or "#AARRGGBB" text and throws on
                // anything else.
                holder.cardView.setCardBackgroundColor(Color.parseColor(tipoAgendamento.getCor()));
                holder.titulo.setText(tipoAgendamento.getNome());
                holder.cardView.setTag(position);

                holder.cardView.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The filter branch looks the type up again by name to get its code, then
                        // loads the appointments of that type, excluding STATUS 'D', and shows the
                        // banner. The form branch copies the type's name, code tag and colour into
                        // the form and reloads its checklist.
                        TipoAgendamento tipoAgendamento = listaTipoAgendamento.get(position);

                        if (dialogNovoAgendamento == null && !acesso_externo) {
                            taDAO = new TipoAgendamentoDAO(getActivity());
                            TipoAgendamento ta = taDAO.buscaWhere(" where NOME = '" + tipoAgendamento.getNome().replace("'", "''") + "'");

                            aDAO = new AgendaDAO(getActivity());
                            listaAgenda.clear();
                            adapterAgenda.notifyDataSetChanged();

                            // The tipo filter does not exclude alerted rows, unlike the default
                            // query; deleted ones stay out.
                            ArrayList<Agenda> listAgenda = aDAO.buscaWhereLista(" WHERE  TIPO_AGENDAMENTO = " + ta.getCodigo() + " AND STATUS not in ('D')");
                            for (int i = 0; i < listAgenda.size(); i++) {
                                listaAgenda.add(listAgenda.get(i));
                                adapterAgenda.notifyDataSetChanged();
                            }
                            filtroMargin(true, "Filtrado por Tipo de Agendamento");

                            if (listaAgenda.size() == 0) {
                                conteudoAgenda.setVisibility(RelativeLayout.INVISIBLE);
                                conteudoSemAgenda.setVisibility(RelativeLayout.VISIBLE);
                            } else {
                                conteudoAgenda.setVisibility(RelativeLayout.VISIBLE);
                                conteudoSemAgenda.setVisibility(RelativeLayout.INVISIBLE);
                            }
                        } else {
                            btnTipoAgendamento.setText(tipoAgendamento.getNome());
                            btnTipoAgendamento.setTag(tipoAgendamento.getCodigo());
                            corTipoAgendamentoSelecionado.setBackgroundColor(Color.parseColor(tipoAgendamento.getCor()));
                            loadChecklist(activity, tipoAgendamento);
                        }
                        // The chooser is closed after either branch.
                        Functions.HideKeyboard(activity, v);
                        getDialog().dismiss();
                    }
                });

                holder.cardView.setOnLongClickListener(new OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
                        builder.setTitle("Apagar este Tipo de Agendamento?");
                        // The position is read from the tag set during binding. On confirm, the
                        // type is deleted only if no appointment outside STATUS 'D' uses it and
                        // its code is above 4. For example, code 3 shows the fixed-type toast even
                        // when unused, code 7 with one appointment shows the linked toast, and
                        // code 7 with none is removed.
                        final Integer iPosition = (Integer) v.getTag();
                        builder.setPositiveButton("Apagar", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                TipoAgendamento tipoAgendamento = listaTipoAgendamento.get(iPosition);
                                aDAO = new AgendaDAO(mContext);
                                // This local list only counts the appointments that use the type;
                                // it shadows, and does not change, the fragment's static
                                // listaAgenda.
                                ArrayList<Agenda> listaAgenda = aDAO.buscaWhereLista(" where TIPO_AGENDAMENTO = " + tipoAgendamento.getCodigo() + " AND STATUS NOT IN ('D')");
                                // Types with code up to 4 are fixed and cannot be deleted
                                if (listaAgenda.size() == 0 && tipoAgendamento.getCodigo() > 4) {
                                    taDAO = new TipoAgendamentoDAO(mContext);
                                    taDAO.atualizarDelete(tipoAgendamento);
                                    listaTipoAgendamento.remove(tipoAgendamento);
                                    adapterTipoAgendamento.notifyDataSetChanged();
                                } else if (tipoAgendamento.getCodigo() <= 4) {
                                    Toast.makeText(mContext, "Este Tipo Agendamento é Fixo.", Toast.LENGTH_LONG).show();
                                } else {
                                    Toast.makeText(mContext, "Este Tipo Agendamento está vinculado a uma agendamento, para excluí-lo é preciso apagar o agendamento.", Toast.LENGTH_LONG).show();
                                }
                            }
                        });
                        builder.setNegativeButton("Cancelar", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {

                            }
                        });
                        AlertDialog dialog = builder.create();
                        dialog.show();
                        return true;
                    }
                });
            }

            @Override
            public int getItemCount() {
                return listaTipoAgendamento.size();
            }

            public class MyViewHolder extends RecyclerView.ViewHolder {
                TextView titulo;
                CardView cardView;

                public MyViewHolder(View view) {
                    super(view);
                    cardView = (CardView) view.findViewById(R.id.card_view);
                    titulo = (TextView) view.findViewById(R.id.titulo);
                }
            }
        }

        /**
         * Splits the spacing across the columns. With includeEdge, 2 columns and a spacing of 10,
         * column 0 gets left 10 and right 5, and column 1 gets left 5 and right 10, so the edges
         * and the gap between columns each total 10; only the first row gets the top space, and
         * every item gets the bottom space. Without includeEdge, column 0 gets 0 and 5, column 1
         * gets 5 and 0, and only later rows get the top space.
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
                int position = parent.getChildAdapterPosition(view);
                int column = position % spanCount;

                if (includeEdge) {
                    outRect.left = spacing - column * spacing / spanCount;
                    outRect.right = (column + 1) * spacing / spanCount;

                    if (position < spanCount) {
                        outRect.top = spacing;
                    }

                    outRect.bottom = spacing;
                } else {
                    outRect.left = column * spacing / spanCount;
                    outRect.right = spacing - (column + 1) * spacing / spanCount;
                    if (position >= spanCount) {
                        outRect.top = spacing;
                    }
                }
            }
        }

        /**
         * Same conversion as the fragment's dpToPx, here through the hosting activity's resources;
         * 0 dp always gives 0.
         */
        private int dpToPx(int dp) {
            Resources r = getActivity().getResources();
            return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, r.getDisplayMetrics()));
        }
    }

    /**
     * Maps a month number in text to its three-letter Portuguese abbreviation. Leading zeros are
     * accepted because Integer.valueOf("03") is 3. Numbers outside 1 to 12 give an empty string,
     * and non-numeric text throws NumberFormatException.
     */
    private static String formataData(String mes) {
        switch (Integer.valueOf(mes)) {
            case 1:
                mes = "JAN";
                break;
            case 2:
                mes = "FEV";
                break;
            case 3:
                mes = "MAR";
                break;
            case 4:
                mes = "ABR";
                break;
            case 5:
                mes = "MAI";
                break;
            case 6:
                mes = "JUN";
                break;
            case 7:
                mes = "JUL";
                break;
            case 8:
                mes = "AGO";
                break;
            case 9:
                mes = "SET";
                break;
            case 10:
                mes = "OUT";
                break;
            case 11:
                mes = "NOV";
                break;
            case 12:
                mes = "DEZ";
                break;
            default:
                mes = "";
                break;
        }
        return mes;
    }

    /**
     * Shows the banner with the given text and pushes the list down 65 px, a raw pixel margin, so
     * the banner does not cover the first card. Hiding the banner sets the margin back to 0. It
     * needs the views bound by onCreateView.
     */
    private static void filtroMargin(Boolean isFiltro, String texto) {
        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) recyclerViewAgenda.getLayoutParams();
        if (!isFiltro) {
            relativeFiltro.setVisibility(RelativeLayout.INVISIBLE);
            params.setMargins(0, 0, 0, 0);
        } else {
            relativeFiltro.setVisibility(RelativeLayout.VISIBLE);
            filtrotexto.setText(texto);
            params.setMargins(0, 65, 0, 0);
        }
        recyclerViewAgenda.setLayoutParams(params);
    }

    /**
     * Same offset math as the chooser's decoration, used for the Agenda list. With one span and a
     * spacing of 8, each card gets 8 on the left, right and bottom, and only the first card also
     * gets 8 on top.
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
            int position = parent.getChildAdapterPosition(view);
            int column = position % spanCount;

            if (includeEdge) {
                outRect.left = spacing - column * spacing / spanCount;
                outRect.right = (column + 1) * spacing / spanCount;

                if (position < spanCount) {
                    outRect.top = spacing;
                }

                outRect.bottom = spacing;
            } else {
                outRect.left = column * spacing / spanCount;
                outRect.right = spacing - (column + 1) * spacing / spanCount;
                if (position >= spanCount) {
                    outRect.top = spacing;
                }
            }
        }
    }
}
