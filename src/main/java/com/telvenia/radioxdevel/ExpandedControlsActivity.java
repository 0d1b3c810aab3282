/*
 * Expanded Cast controller screen that also puts a Cast button in its options menu, bound to the
 * media_route_menu_item entry inflated from the app's menu resource.
 */
package com.telvenia.radioxdevel;

import android.view.Menu;

import com.mumble.nooko.radioreggio.R;

public class ExpandedControlsActivity extends com.google.android.gms.cast.framework.media.widget.ExpandedControllerActivity {
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);

        getMenuInflater().inflate(R.menu.media_route_button_menu_item, menu);

        com.google.android.gms.cast.framework.CastButtonFactory.setUpMediaRouteButton(this,
            menu, R.id.media_route_menu_item);

        return true;
    }


}
