package com.telvenia.radioxdevel;

import android.view.Menu;

import com.mumble.nooko.radioreggio.R;

public class ExpandedControlsActivity extends q7.a_2 {
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);

        getMenuInflater().inflate(R.menu.media_route_button_menu_item, menu);

        n7.a_2.a(this,
            menu, R.id.media_route_menu_item);

        return true;
    }


}
