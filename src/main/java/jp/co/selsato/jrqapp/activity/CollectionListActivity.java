/*
 * Lists the user's stamp collections whose has flag is WebUrls.FLAG_ON. A tap shows a progress
 * dialog and forwards the row position to a static ItemListener registered beforehand. The static
 * instance and itemListener fields are cleared in finishWithAnimation. The close button and
 * finishWithReset both return RESULT_OK with "is_reset_layout" set.
 */
package jp.co.selsato.jrqapp.activity;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import app.adapter.CollectionListAdapter;
import app.checkin.touch.ButtonTouchListener;
import app.checkin.touch.DebouncedClickListener;
import app.checkin.constants.WebUrls;
import app.dialog.CircleProgressDialog;
import app.util.BitmapUtils;
import app.util.LayoutUtil;

import java.util.ArrayList;
import java.util.List;

import jp.co.selsato.jrqapp.R;
import jp.co.selsato.jrqapp.data.StampCollection;

public class CollectionListActivity extends BaseActivity {

    /**
     * Set in onCreate and cleared only in finishWithAnimation.
     */
    public static CollectionListActivity instance;

    /**
     * Static, so a listener set before this screen opens is used by it and stays until
     * finishWithAnimation clears it.
     */
    private static ItemListener itemListener;
    CircleProgressDialog progressDialog;

    /**
     * Gives the same result as the close button: the result Intent is created if needed, marked
     * with "is_reset_layout" and returned as RESULT_OK.
     */
    public void finishWithReset(){
            if (result == null) {
                result = new Intent();
            }
            result.putExtra("is_reset_layout", true);
            setResult(RESULT_OK, result);
            finish();
    }


    public static void setItemListener(ItemListener listener){
        itemListener = listener;
    }



    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        instance = this;
        setContentView(R.layout.activity_collection_list);
        progressDialog = new CircleProgressDialog(this);

        ((TextView)findViewById(R.id.header_title_tv)).setTextSize(TypedValue.COMPLEX_UNIT_PX, LayoutUtil.scale(36));
        findViewById(R.id.header_layout).setBackground(new BitmapDrawable(getResources(), BitmapUtils.loadAssetFit(this, "webview/webview_titlebar_bg.png", 0)));
        findViewById(R.id.header_close_iv).setBackground(new BitmapDrawable(getResources(), BitmapUtils.loadAssetFit(this, "webview/webview_close.png", 0)));
        findViewById(R.id.header_close_iv).setOnTouchListener(new ButtonTouchListener(new ButtonTouchListener.TouchClickCallback() {
            @Override
            public void onClick(View v) {
                if (result == null) {
                    result = new Intent();
                }
                result.putExtra("is_reset_layout", true);
                setResult(RESULT_OK, result);
                finish();
            }
        },"webview/webview_close.png", "webview/webview_close_on.png", 0 ) );

    }

    /**
     * The list is built only after the enter animation ends, not in onCreate.
     */
    @Override
    public void onEnterAnimationEnd() {
        setupStampList();


    }

    public void setupStampList(){
        List<StampCollection> stamps = new ArrayList<StampCollection>();
        // getStampCollections() is read again on each iteration, and each element is cast to
        // StampCollection.
        for(int i = 0; i < userData.getStampCollections().size(); i++){
            StampCollection stamp = (StampCollection) userData.getStampCollections().get(i);
            // Only collections whose has equals WebUrls.FLAG_ON are listed. The adapter's
            // positions therefore index this filtered list, not getStampCollections().
            if(stamp.has==WebUrls.FLAG_ON) {
                stamps.add(stamp);
            }
        }

        final CollectionListAdapter adapter = new CollectionListAdapter(this, stamps);
        final ListView listView = (ListView)findViewById(R.id.stamp_collection_list);



        listView.setAdapter(adapter);
        listView.setOnItemClickListener( new DebouncedClickListener(new DebouncedClickListener.ItemClickCallback() {
            @Override
            public void onDebouncedItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Without a listener, a tap changes nothing visible. With one, the progress dialog
                // opens and nothing here closes it; finishWithAnimation dismisses it if it is
                // still showing.
                if(itemListener != null){
                    progressDialog.show();
                    itemListener.onItemSelected(position);

                }
                if(result==null){
                    result = new Intent();
                }
                //結果はほうっとく
            }
        }) );
    }


    @Override
    public void finishWithAnimation(int animationId){

        // Both static references are cleared so they no longer point at this finishing activity.
        // The dialog is dismissed before the field is nulled.
        instance = null;
        itemListener = null;

        if(progressDialog.isShowing()){
            progressDialog.dismiss();
        }
        progressDialog = null;
        super.finishWithAnimation(animationId);
    }


    public interface ItemListener{
        void onItemSelected(int position);
    }
}
