package br.com.telrefen.Fragment;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.Toast;

import br.com.telrefen.EndlessScrollListener;
import br.com.telrefen.R;
import br.com.telrefen.adapter.FiltroAdapter;
import br.com.telrefen.adapter.PesquisaAdapter;
import br.com.telrefen.async.PesquisaTask;
import br.com.telrefen.async.TribunaisTask;
import br.com.telrefen.model.Pesquisa;
import br.com.telrefen.model.TribunalItem;

import java.util.ArrayList;
import java.util.List;

/**
 * Classe fragmentada de pesquisa dentro da view Home que possibilita a busca de processos na API
 * através de uma palavra passada como parâmetro na classe PesquisaTask, permitindo um modo de visualização com paginação de mais resultados
 */
public class PesquisaFragment extends Fragment implements PesquisaTask.OnPesquisaListener, CompoundButton.OnCheckedChangeListener, TribunaisTask.OnTribunaisListener {

    /**
     * Número total de itens por chamada
     */
    private int PAGE_SIZE;

    /**
     * Activity associada ao fragmento
     */
    private Activity activity;

    /**
     * View raiz inflada a partir do layout do fragmento
     */
    View view;
    /**
     * Os seguintes recyclerViews são responsáveis por gerenciar a lista de processos e a lista de filtros(tribunais).
     */
    private RecyclerView mRecyclerView;
    private RecyclerView listPesquisa;
    private RecyclerView courtList;
    private RecyclerView.Adapter mAdapter;
    private RecyclerView.LayoutManager mLayoutManager;

    private LinearLayoutManager lm;

    /**
     * Campos de controle de paginação (não utilizados nesta classe)
     */
    private int totalItemCount;
    private boolean isLoading,isLastPage;
    private int lastVisibleItem;
    private final int VIEW_ITEM =1;
    private final int VIEW_PROG = 0;
    private int visibleThreshold = 5;
    private int page=1;

    /**
     * A lista pesquisado é um List do tipo Pesquisa e através dela é que os dados das publicações são entregues ao adapter
     */
    private List<Pesquisa> pesquisado;

    /**
     * o paginationList é um objeto da classe EndlessScrollListener que dispara o carregamento de mais resultados
     * durante o scroll, registrado através de addOnScrollListener
      */
    private EndlessScrollListener paginationList;

    /**
     * O pesquisaAdapterOld é um objeto de classe pai, herdado da classe Adapter do Recycler, o pesquisaAdapterOld é responsável
     * por montar a lista de publicações dentro do recyclerView
     */
    private PesquisaAdapter pesquisaAdapterOld;

    /**
     * A pesquisas é um objeto do tipo array
     */
    ArrayList<Pesquisa> pesquisas = new ArrayList<Pesquisa>(  );

    ArrayList<TribunalItem> filtros = new ArrayList<TribunalItem>(  );
    private FiltroAdapter filtroAdapter;

    /**
     * O mToastToShow é a objeto responsável por exibir mensagens de aviso e de erro na tela
     */
    private Toast mToastToShow;

    /**
     * O termoBuscado é variável que guarda o termo de palavra chave que será utilizada na busca pelos processos
     */
    private String termoBuscado;

    /**
     * O edtPesquisa é responsável por ouvir o texto digitado na caixa de enviar para a API
     * o btnPesquisar quando presionado lança o edtPesquisa para a API
     */
    private EditText edtPesquisa;
    private Button btnPesquisar;

    /**
     * O layoutMain é o layout principal de toda a tela, dentro dela é possível localizar, o header, o corpo e o footer.
     */
    private LinearLayout layoutMain;
    private LinearLayout filtroColapse;

    final ArrayList<TribunalItem> tribunaisOld = new ArrayList<TribunalItem>();
    private ImageView dropdownImg;

    private Switch marcarTodos;

    public PesquisaFragment()
    {
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate( savedInstanceState );
    }

    /**
     * Procedimento que inicializa a classe
     * Neste método é configurado o setOnClickListener do btnPesquisar para executar a função de pesquisa na API por meio da classe PesquisaTask
     * Também é iniciado o carregamento da lista de tribunais usada como filtro da busca
     * E por fim, o mRecyclerView com todo o seu adaptativo é iniciado e configurado
     * @param inflater
     * @param container
     * @param savedInstanceState
     * @return View
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        view = inflater.inflate( R.layout.fragment_pesquisa, container, false );

        // initialize the page to 1
        page = 1;
        edtPesquisa = (EditText) view.findViewById( R.id.edtPesquisa );
        btnPesquisar = (Button) view.findViewById( R.id.btnPesquisar );
        listPesquisa = (RecyclerView) view.findViewById( R.id.recycler_view_pesquisa );

        layoutMain = (LinearLayout) view.findViewById( R.id.layoutMain );
        courtList = (RecyclerView) view.findViewById(R.id.courtList);
        marcarTodos = (Switch) view.findViewById(R.id.checkAllFilters);
        filtroColapse = (LinearLayout) view.findViewById( R.id.expandHolder);
        dropdownImg = (ImageView) view.findViewById(R.id.iconDropdown);
        lm = new LinearLayoutManager( getContext() );

        // até os tribunais chegarem, o filtro é a lista vazia (a pesquisa vale para todos)
        filtroAdapter = new FiltroAdapter(filtros);
        marcarTodos.setOnCheckedChangeListener(this);
        //Método que apresenta o list view da lista de tribunais filtráveis
        dropdownImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int newVisibility;
                newVisibility =  filtroColapse.getVisibility() == View.GONE ? View.VISIBLE : View.GONE;
                setCollapseView(newVisibility);
            }
        });

        //Realiza o carregamento da lista de tribunais
        TribunaisTask tribunais = new TribunaisTask(getContext(),PesquisaFragment.this);
        tribunais.buscarTribunais();

        btnPesquisar.setOnClickListener( new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                String termo = edtPesquisa.getText().toString();
                termoBuscado = termo;

                if (TextUtils.isEmpty(termo))
                {
                    mToastToShow = Toast.makeText( getContext(), "O campo de pesquisa está vazio!", Toast.LENGTH_LONG );
                    mToastToShow.setGravity( Gravity.CENTER, 0, 0 );
                    mToastToShow.show();
                }
                else {
                    // Nova pesquisa: volta à primeira página, no lugar dos resultados, tribunais e paginação da anterior
                    page = 1; pesquisado.clear(); tribunaisOld.clear(); pesquisaAdapterOld.notifyDataSetChanged();
                    mRecyclerView.clearOnScrollListeners();

                    ArrayList<TribunalItem> checados = new ArrayList<>();

                    for(int i = 0; i < filtroAdapter.list.size(); i++){

                        TribunalItem item = new TribunalItem();

                        if(filtroAdapter.list.get(i).getCheck() != null) {

                                item.setId(filtroAdapter.list.get(i).getId());
                                item.setCheck(filtroAdapter.list.get(i).getCheck());

                        }

                        checados.add(item);
                        tribunaisOld.add(item);
                        }

                            ////Busca o Process de acordo com o termo
                            PesquisaTask task = new PesquisaTask(getContext(), PesquisaFragment.this);
                            task.buscarJurisprudencia(termo, getContext(), page, checados);
                        }
                    }
                }
        );

        ////Configuração do RecyclerView da lista de Processes
        mRecyclerView = (RecyclerView) view.findViewById( R.id.recycler_view_pesquisa );

        // this setting can improve performance if you know that changes
        // in content do not change the layout size of the RecyclerView
        mRecyclerView.setHasFixedSize( true );

        // use a linear layout manager
        mLayoutManager = new LinearLayoutManager( getContext() );
        mRecyclerView.setLayoutManager( mLayoutManager );

        // specify an adapter
        pesquisado = new ArrayList<Pesquisa>();
        pesquisaAdapterOld = new PesquisaAdapter( pesquisado, getContext() );
        mRecyclerView.setAdapter( pesquisaAdapterOld );

        return view;
        }

    /**
     * Método que apresenta e desaparece o filtro
     */
    private void setCollapseView(int visibility)
    {
        if (filtroColapse.getVisibility() != visibility) {
            rodarImageView(dropdownImg);
        }
        filtroColapse.setVisibility(visibility);
    }

    //Método que gira a ImageView para cima e para baixo do filtro
    private void rodarImageView(ImageView simbolo) {
        if (simbolo.getRotation() == 180) {
            simbolo.setRotation(0);
        } else {
            simbolo.setRotation(180);
        }
    }

    /**
     * O método onPesquisaListener recebe o array de publicações da pesquisa,
     * adiciona os itens à lista base, notifica o adapter sobre as mudanças, seta o termoBuscado
     * e avança o page para a próxima chamada
     * @param pesquisadoList
     */
    @Override
    public void onPesquisaListener(List<Pesquisa> pesquisadoList)
    {
        // o listener da página anterior dá lugar ao desta
        mRecyclerView.removeOnScrollListener(paginationList);
        paginationList = new EndlessScrollListener(mLayoutManager) {
            @Override
            public void onLoadMore() {
                pesquisaTermo( page );
                pesquisaAdapterOld.setTermo(termoBuscado);
            }
        };

        if(pesquisadoList.size() < 10 && paginationList != null){

            paginationList.setNoLoadMore();
        }

        hideKeyboard(getActivity());
        layoutMain.setVisibility( View.INVISIBLE );
        listPesquisa.setVisibility( View.VISIBLE );

        pesquisado.addAll( pesquisadoList );
        paginationList.setOverProgress();
        pesquisaAdapterOld.notifyDataSetChanged();
        pesquisaAdapterOld.setTermo(termoBuscado);
        mRecyclerView.addOnScrollListener(paginationList);

        page++;
    }


    private  void pesquisaTermo(int page)
    {
        paginationList.setInProgress();
        PesquisaTask task = new PesquisaTask(getContext(),this );
        task.buscarJurisprudencia( termoBuscado, getContext(), page,tribunaisOld );
    }

    /**
     * Este é o mètodo responsável por receber mensagens de erro caso ocorra uma falha em algum momento
     * no processo de consulta à API
     * @param mensagem
     */
    @Override
    public void onPesquisaError(String mensagem)
    {
        mToastToShow = Toast.makeText( getContext(), mensagem, Toast.LENGTH_LONG );
        mToastToShow.setGravity( Gravity.CENTER, 0, 0 );
        mToastToShow.show();
    }

    //Método responsável por ocultar o teclado quando a pesquisa é executada
    public static void hideKeyboard(Activity activity)
    {
        InputMethodManager inputManager = (InputMethodManager) activity
                .getSystemService(Context.INPUT_METHOD_SERVICE);

        // check if no view has focus:
        View currentFocusedView = activity.getCurrentFocus();
        if (currentFocusedView == null) {
            currentFocusedView = new View(activity);
        }
        inputManager.hideSoftInputFromWindow(currentFocusedView.getWindowToken(),
                InputMethodManager.RESULT_UNCHANGED_SHOWN);
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        filtroAdapter.setAllCheck(isChecked);
    }

    @Override
    public void onTribunaisListener(List<TribunalItem> tribunais) {
        // the page's view may be built again: its courts replace the earlier ones
        filtros.clear();

        for(int i = 0; i < tribunais.size(); i++){

            TribunalItem item = new TribunalItem();

            item.setId(tribunais.get(i).getId());
            item.setName(tribunais.get(i).getName());
            filtros.add(item);
        }

            //Monta a lista de tribunais filtráveis, todos marcados
        filtroAdapter = new FiltroAdapter(filtros);
        filtroAdapter.setAllCheck();
        courtList.setLayoutManager(lm);
        courtList.setAdapter(filtroAdapter);

        courtList.setNestedScrollingEnabled(false);
    }

    @Override
    public void onTribunaisError(String mensagem) {
        mToastToShow = Toast.makeText( getContext(), mensagem, Toast.LENGTH_LONG );
        mToastToShow.setGravity( Gravity.CENTER, 0, 0 );
        mToastToShow.show();
    }
}
