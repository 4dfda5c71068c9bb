/*
 * Lists case documents by file name. Tapping one starts DownloadCommonFilesService with that
 * document's common task in the intent.
 */
package com.huawei.idcservice.ui.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.huawei.idcservice.R;
import com.huawei.idcservice.entity.BookInfo;
import com.huawei.idcservice.service.DownloadCommonFilesService;

import java.util.ArrayList;

public class NpCaseListAdapter extends BaseAdapter {
    private ArrayList<BookInfo> bookList = new ArrayList<BookInfo>();
    private LayoutInflater inflater;
    private Context context;

    public NpCaseListAdapter(Context pContext, ArrayList<BookInfo> list) {
        this.bookList = list;
        this.context = pContext;
        inflater = LayoutInflater.from(pContext);
    }

    @Override
    public int getCount() {
        return bookList.size();
    }

    @Override
    public Object getItem(int position) {
        return bookList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A fresh row is inflated on every call and convertView is not reused, so no state carries
        // over between positions.
        View view = inflater.inflate(R.layout.np_space_case_list_item, null);
        TextView text = (TextView) view.findViewById(R.id.npSpace_list_text);
        RelativeLayout rl = (RelativeLayout) view
                .findViewById(R.id.np_integral_rl);
        View line = view.findViewById(R.id.npSpace_list_line);

        text.setText(bookList.get(position).getCommonFileFileName());
        // Only the last row hides its divider. With three books, position 2 is the row without a
        // line.
        if (position == bookList.size() - 1) {
            line.setVisibility(View.GONE);
        }

        rl.setTag(position);
        rl.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent filesIntent = new Intent(context,
                        DownloadCommonFilesService.class);
                // The tag was stored as an Integer, so toString and parseInt recover the same
                // index, such as 1 for the second book.
                int bookIndex = Integer.parseInt(v.getTag().toString());
                BookInfo book = bookList.get(bookIndex);

                Bundle bundle = new Bundle();
                // putSerializable requires the task object to be Serializable.
                bundle.putSerializable("i", book.getCommonTask());
                filesIntent.putExtras(bundle);
                context.startService(filesIntent);
            }

        });
        return view;
    }
}
