// Stand-in for the outside library io.github.yavski:fab-speed-dial, written here because no registry serves it.
// A round "+" button; tapped, it shows one button per item of the menu named by app:fabMenu (each button
// carrying its item's id) and hands the tapped item to the listener given to setMenuListener.
package io.github.yavski.fabspeeddial;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.design.widget.FloatingActionButton;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupMenu;

public class FabSpeedDial extends LinearLayout {

    /**
     * Only onMenuItemSelected is declared here. The library's MenuListener also has onPrepareMenu
     * and onMenuClosed, which this stub never calls.
     */
    public interface MenuListener {
        boolean onMenuItemSelected(MenuItem menuItem);
    }

    private MenuListener menuListener;
    private final LinearLayout itens;

    public FabSpeedDial(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setGravity(Gravity.END);

        itens = new LinearLayout(context);
        itens.setOrientation(VERTICAL);
        itens.setGravity(Gravity.END);
        itens.setVisibility(GONE);
        addView(itens);

        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.FabSpeedDial);
        int menuRes = a.getResourceId(R.styleable.FabSpeedDial_fabMenu, 0);
        a.recycle();
        if (menuRes != 0) {
            Menu menu = new PopupMenu(context, this).getMenu();
            new android.view.MenuInflater(context).inflate(menuRes, menu);
            for (int i = 0; i < menu.size(); i++) {
                final MenuItem item = menu.getItem(i);
                Button botao = new Button(context);
                botao.setId(item.getItemId());
                botao.setText(item.getTitle());
                botao.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        itens.setVisibility(GONE);
                        if (menuListener != null)
                            menuListener.onMenuItemSelected(item);
                    }
                });
                itens.addView(botao);
            }
        }

        FloatingActionButton fab = new FloatingActionButton(context);
        fab.setImageResource(android.R.drawable.ic_input_add);
        fab.setContentDescription("+");
        fab.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                itens.setVisibility(itens.getVisibility() == VISIBLE ? GONE : VISIBLE);
            }
        });
        addView(fab);
    }

    public void setMenuListener(MenuListener menuListener) {
        this.menuListener = menuListener;
    }
}
