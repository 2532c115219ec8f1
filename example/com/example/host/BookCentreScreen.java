/*
 * Builds a two-list screen in code: a horizontal subject list above a vertical book list. onCreate
 * seeds the shared filter map with paging values, requests the static metadata for the subject
 * list and sends a first query. Picking a subject writes its id into the same map and queries
 * again. query hands the Retrofit answer to the UI thread, where it replaces the adapter's list.
 */
package com.example.host;

import android.os.Bundle;
import android.widget.LinearLayout;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.pdf.support.PepApiService;

import com.dorlavio.core.foxitpep.adapter.BookCenterAdapter;
import com.dorlavio.core.foxitpep.adapter.BookFilterAdapter;
import com.dorlavio.core.foxitpep.config.StaticCascadeConfig;
import com.dorlavio.core.foxitpep.model.TextBookModel;
import com.dorlavio.core.libnet.PEPHttpManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The host's textbook centre screen: a subject filter row (BookFilterAdapter over the static
 * cascade's subjects) above a RecyclerView fed by BookCenterAdapter with textbook/query.json.
 */
public class BookCentreScreen extends FragmentActivity {

    public RecyclerView filterList;
    public RecyclerView bookList;
    public BookCenterAdapter adapter;
    public BookFilterAdapter filterAdapter;
    /**
     * Request parameters shared by every query; paging is set once, and the zxxkc key is
     * overwritten on each pick, so only the latest subject is ever sent.
     */
    public final Map<String, Object> filter = new HashMap<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        filterList = new RecyclerView(this);
        filterList.setLayoutManager(new LinearLayoutManager(this, RecyclerView.HORIZONTAL, false));
        bookList = new RecyclerView(this);
        bookList.setLayoutManager(new LinearLayoutManager(this));
        // Starts with an empty list so it can be attached before the first answer arrives.
        adapter = new BookCenterAdapter(new ArrayList<>(), this);
        bookList.setAdapter(adapter);
        root.addView(filterList);
        root.addView(bookList);
        setContentView(root);
        filter.put("pageIndex", 1);
        filter.put("pageSize", 20);

        // filterAdapter stays null until this callback runs, which is why callers wait for it to
        // be non-null.
        StaticCascadeConfig.getStaticMetadataBean(model -> {
            filterAdapter = new BookFilterAdapter(this, 0, model.static_metadata.zxxkc.content);
            filterAdapter.listener = (type, id, selected) -> {
                filter.put("zxxkc", id);
                query();
            };
            filterList.setAdapter(filterAdapter);
        });
        // Sent without waiting for the metadata, so this first query carries only the page values.
        query();
    }

    /** textbook/query.json with the chosen filter, shown in the list. */
    public void query() {
        PEPHttpManager.getInstance().getService(PepApiService.class).queryTextBook(filter).enqueue(new Callback<TextBookModel>() {
            @Override
            public void onResponse(Call<TextBookModel> call, Response<TextBookModel> response) {
                List<TextBookModel.DataBean.ListBean> books = response.body() == null ? null : response.body().data.list;
                // The list swap and notifyDataSetChanged are done on the main thread, where
                // RecyclerView expects its adapter to change.
                runOnUiThread(() -> {
                    adapter.bookList = books;
                    adapter.notifyDataSetChanged();
                });
            }

            @Override
            public void onFailure(Call<TextBookModel> call, Throwable t) {
                // A failure is only printed, and the list keeps whatever it showed before.
                System.out.println("[host] textbook query failed: " + t);
            }
        });
    }
}
