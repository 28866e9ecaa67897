/*
 * Single-page host activity. onCreate builds the fragment named by the intent's fragment extra
 * through PageFactory, passes it the intent extras as arguments and adds it to the root container.
 * The page talks back through FragmentListener: onUriReceived treats the URI scheme as a command
 * to hide title-bar views or set the title text. Back presses go to the page first.
 */
package com.baidu.universe;

import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.baidu.duUniverse.R;
import com.baidu.universe.fragment.PermissionFragment;

public class SecondNaActivity extends BaseActivity implements PermissionFragment.FragmentListener{

    private PermissionFragment currentPage;
    private TextView titleTextView;
    @Override
    public void onUriReceived(Uri uri) {
        try
        {
            if(TextUtils.equals(uri.getScheme(), "hidetitle")) {
                findViewById(R.id.libui_title_back_btn).setVisibility(View.GONE);
                findViewById(R.id.titlbar).setVisibility(View.GONE);
                findViewById(R.id.titlbar_right_btn).setVisibility(View.GONE);
            } else if(TextUtils.equals(uri.getScheme(), "hideback")) {
                findViewById(R.id.libui_title_back_btn).setVisibility(View.GONE);
            } else if(TextUtils.equals(uri.getScheme(), "title")) {
                // Only the /rec path changes the title, using its title query parameter; other
                // paths are ignored.
                if(TextUtils.equals(uri.getPath(), "/rec")) {
                    String title = uri.getQueryParameter("title");
                    titleTextView.setText(title);
                }
            }
        }
        catch (Exception e)
        {
            // Failures, such as a view missing from the layout, are printed and the URI is
            // dropped.
            e.printStackTrace();
        }
    }

    @Override
    public void showDialog(String title, String content, View.OnClickListener onClickListener) {

    }

    @Override
    public void onBackPressed() {
        // While the page handles back itself, back is consumed and the activity stays open.
        if (currentPage.isBackHandled()) {
            return;
        }
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_second_na);
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        String pageKey = getIntent().getStringExtra("fragment");
        currentPage = PageFactory.createPage(pageKey);
        // All intent extras, including the fragment key itself, become the page's arguments.
        currentPage.setArguments(getIntent().getExtras());
        transaction.add(R.id.rootcontentview, currentPage);
        transaction.commit();
        titleTextView = findViewById(R.id.titlbar);
        findViewById(R.id.libui_title_back_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The title-bar back button goes through onBackPressed so the page can consume the
                // press first.
                onBackPressed();
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        currentPage = null;
    }
}
