package br.com.telrefen;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

/**
 * Chama onLoadMore() quando a lista chega perto do fim, a não ser que um carregamento esteja em
 * andamento (setInProgress até setOverProgress) ou que não haja mais o que carregar (setNoLoadMore).
 */
public abstract class EndlessScrollListener extends RecyclerView.OnScrollListener {

    // Quantos itens antes do fim o próximo carregamento começa
    private static final int VISIBLE_THRESHOLD = 3;

    private RecyclerView.LayoutManager layoutManager;
    private boolean inProgress = false;
    private boolean noLoadMore = false;

    public EndlessScrollListener(RecyclerView.LayoutManager layoutManager) {
        this.layoutManager = layoutManager;
    }

    public abstract void onLoadMore();

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        super.onScrolled(recyclerView, dx, dy);

        if (inProgress || noLoadMore) {
            return;
        }

        int totalItens = layoutManager.getItemCount();
        int ultimoVisivel = ((LinearLayoutManager) layoutManager).findLastVisibleItemPosition();

        if (totalItens > 0 && ultimoVisivel + VISIBLE_THRESHOLD >= totalItens - 1) {
            onLoadMore();
        }
    }

    public void setInProgress() {
        inProgress = true;
    }

    public void setOverProgress() {
        inProgress = false;
    }

    public void setNoLoadMore() {
        noLoadMore = true;
    }
}
