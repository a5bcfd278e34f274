package jp.co.selsato.jrqapp.activity;

import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

import app.checkin.touch.DebouncedClickListener;
import app.util.BitmapUtils;
import app.util.LayoutUtil;

import jp.co.selsato.jrqapp.R;

public class CopyrightActivity extends BaseActivity {




    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.view_copyright);
        findViewById(R.id.copyright_header_fl).setBackground(new BitmapDrawable(getResources(), BitmapUtils.loadAssetFit(this, "webview/webview_titlebar_bg.png", 0)));
        findViewById(R.id.copyright_close_iv).setBackground(new BitmapDrawable(getResources(), BitmapUtils.loadAssetFit(this, "webview/webview_close.png", 0)));
        findViewById(R.id.copyright_close_iv).setOnClickListener( new DebouncedClickListener( new DebouncedClickListener.ClickCallback() {
            @Override
            public void onDebouncedClick(View v) {
                finish();
            }
        }));

        // Margins and the title text size go through LayoutUtil, like the scaled sizes on the
        // other screens.
        LayoutUtil.setMargin(findViewById(R.id.copyright_close_iv), 20, 0);

        ((TextView)findViewById(R.id.title_tv)).setText("著作権表示");
        ((TextView)findViewById(R.id.title_tv)).setTextSize(TypedValue.COMPLEX_UNIT_PX, LayoutUtil.scale(36));

        ((TextView)findViewById(R.id.copyright_tv)).setText(R.string.Copyright);

        LayoutUtil.setMargins(findViewById(R.id.copyright_scrollView), 20,20,20,20 );
    }

}
