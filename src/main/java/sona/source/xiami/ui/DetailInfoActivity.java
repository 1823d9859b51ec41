/*
 * Shows a title, a name and a text body passed as Intent extras, as CollectionDetailActivity sends
 * them from its info button. onCreate reads the extras before initView puts them into the title
 * bar and the two text views.
 */
package sona.source.xiami.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.quavitia.ui.BaseAppCompatActivity;

import sona.source.xiami.R;

public class DetailInfoActivity extends BaseAppCompatActivity implements View.OnClickListener {

    private String title;
    private String name;
    private String content;

    private void initView() {
        initTitle(title);
        TextView infotext = (TextView) findViewById(R.id.info_text);
        TextView infocontent = (TextView) findViewById(R.id.info_content);
        infotext.setText(name);
        infocontent.setText(content);
    }

    public void onClick(View v) {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.xiami_detailinfo);
        // The extras are read before initView, which needs all three.
        title = getIntent().getStringExtra("title");
        name = getIntent().getStringExtra("name");
        content = getIntent().getStringExtra("content");
        initView();

    }
}
