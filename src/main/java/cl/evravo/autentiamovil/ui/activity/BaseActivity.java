/*
 * Gives subclasses two window-styling helpers: a toolbar installed as the support action bar with
 * a white back arrow, and a solid status-bar color.
 */
package cl.evravo.autentiamovil.ui.activity;

import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.view.Window;
import android.view.WindowManager;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import java.util.Objects;

import cl.evravo.autentiamovil.R;

public class BaseActivity extends AppCompatActivity {

    /**
     * Tints the back arrow white with SRC_ATOP so the arrow's shape keeps its alpha;
     * requireNonNull throws if installing the toolbar left no support action bar.
     */
    protected void setToolbarWithWhiteArrowBack(Toolbar toolbar) {
        Drawable upArrow = getResources().getDrawable(R.drawable.abc_ic_ab_back_mtrl_am_alpha, null);
        upArrow.setColorFilter(getResources().getColor(android.R.color.white), PorterDuff.Mode.SRC_ATOP);
        toolbar.setSubtitleTextColor(Color.WHITE);
        this.setSupportActionBar(toolbar);
        Objects.requireNonNull(this.getSupportActionBar()).setDisplayHomeAsUpEnabled(true);
        this.getSupportActionBar().setHomeAsUpIndicator(upArrow);
    }

    /**
     * Clearing the translucent flag and enabling system-bar background drawing lets
     * setStatusBarColor take effect.
     */
    protected void setColorNotificationBar(int color) {
        Window window = this.getWindow();
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(color);
    }
}
