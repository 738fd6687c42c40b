/*
 * Grid adapter for the user's account books that appends an add tile after the books and handles
 * editing, deleting and choosing the default book. getView binds each cell through
 * AccountBookItemHolder. The holder's click handlers either start the add or edit screen for
 * result (codes 997 and 998) on the hosting activity, or call deleteBook and setDefaultBook, which
 * send a request to the server and then update the shared books list in place. The showDelete
 * flag, toggled through setShowDelet, switches every cell between edit mode and selection mode.
 * The context must be an Activity, since it is cast to one to start screens, show toasts and
 * finish.
 */
package com.brasatia.qiyifinance.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.brasatia.qiyifinance.activity.account.AddAccountBookAty;
import com.brasatia.qiyifinance.activity.account.EditAccountBookAty;
import com.brasatia.qiyifinance.base.Bean_S_Base;
import com.brasatia.qiyifinance.bean.AccountBookBean;
import com.brasatia.qiyifinance.utils.ActivityStack;
import com.brasatia.qiyifinance.utils.HttpUtils;
import com.brasatia.qiyifinance.utils.JsonUtils;
import com.brasatia.qiyifinance.utils.SpUtils;
import com.brasatia.qiyiplus.R;
import com.brasatia.qiyiplus.c.LoginPreferences;
import com.brasatia.qiyiplus.ui.activity.mine.LoginAty;
import com.brasatia.qiyiplus.utils.ToastHelper;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;

public class AccountBookAdapter extends BaseAdapter {
    /**
     * Held by reference: deleteBook and setDefaultBook change these beans and remove entries from
     * this list directly.
     */
    private List<AccountBookBean> books;
    private Context context;
    private LayoutInflater inflater;
    /**
     * When true, cells show edit and delete buttons and tapping a book does nothing; when false,
     * the default book shows a check mark and tapping a book selects it.
     */
    private boolean showDelete = false;

    public AccountBookAdapter(Context context, List<AccountBookBean> books) {
        this.context = context;
        this.inflater = LayoutInflater.from(this.context);
        this.books = books;
    }

    @Override
    public int getCount() {
        // One extra cell for the add tile: 3 books give 4 cells, with the tile at position 3; a
        // null or empty list gives a single add tile.
        return (books!=null && books.size()>0) ? books.size()+1 : 1;
    }

    @Override
    public Object getItem(int i) {
        return books.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(final int i, View view, ViewGroup viewGroup) {
        View v = null;
        if (books == null || i < books.size()+1) {
            AccountBookItemHolder holder = null;
            // Holders are cached in the view tag so that recycled cells skip the findViewById
            // lookups.
            if(view == null) {
                v = inflater.inflate(R.layout.item_gv_account_book, viewGroup, false);
                holder = new AccountBookItemHolder(v);
                v.setTag(holder);
            } else {
                v = view;
                holder = (AccountBookItemHolder) v.getTag();
            }
            // Positions past the last book, including position 0 of an empty list, bind null,
            // which the holder renders as the add tile.
            if (books != null && i < books.size()) {
                holder.setHolderContent(books.get(i), i);
            } else {
                holder.setHolderContent(null, i);
            }
        }
        return v;
    }

    /**
     * Rebinding every cell is what applies the new mode, since visibility is decided in
     * setHolderContent.
     */
    public void setShowDelet(boolean isShow) {
        showDelete = isShow;
        this.notifyDataSetChanged();
    }

    /**
     * The position is the list index captured at bind time. On code 0 that book is removed from
     * the list. Code 101 means the session has expired: the stored token is cleared, all
     * activities are finished and the login screen is opened.
     */
    private void deleteBook(final AccountBookBean book, final int position) {
        Map<String, String> paramsMap = new HashMap<>();
        paramsMap.put("account_book_id", book.getAccount_book_id());
        String url = "https://books.example/accountbook/delete";
        HttpUtils.post((Activity)context, paramsMap, url , new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
                Toast.makeText((Activity)context, e.getMessage(), Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onResponse(String response, int id) {
                // Code 0 is success; any code other than 101 shows the server's message as a
                // toast.
                Bean_S_Base baseBean = JsonUtils.getModle(response, Bean_S_Base.class);
                switch (baseBean.getCode()) {
                    case 0:
                        Toast.makeText((Activity) context, "删除成功", Toast.LENGTH_SHORT).show();
                        // Removes by object, not by index, so a position captured at an earlier
                        // bind cannot pick the wrong book.
                        books.remove(book);
                        AccountBookAdapter.this.notifyDataSetChanged();
                        break;
                    case 101:
                        ToastHelper.startShortToast("您已掉线，请重新登录", context);
                        LoginPreferences.getInstance(context.getApplicationContext()).setBtokenId("");
                        Intent intent = new Intent(context, LoginAty.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        ActivityStack.finishAll();
                        context.startActivity(intent);
                        break;
                    default:
                        Toast.makeText((Activity) context, "" + baseBean.getMsg(), Toast.LENGTH_SHORT).show();
                        break;
                }
            }
        });
    }

    /**
     * Makes the book at the bound position the default on the server with a GET request. On code 0
     * every book is marked "1" and the chosen one "0", matching the "0" that setHolderContent
     * treats as the default; its id is saved under "account_book_id" and the hosting activity is
     * finished. Example: with three books, tapping position 1 leaves books 0 and 2 at "1" and book
     * 1 at "0".
     */
    private void setDefaultBook(final AccountBookBean book, final int position) {
        Map<String, String> paramsMap = new HashMap<>();
        paramsMap.put("account_book_id", book.getAccount_book_id());
        String url = "https://books.example/accountbook/change";
        HttpUtils.get((Activity)context, paramsMap, url , new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
                Toast.makeText((Activity)context, e.getMessage(), Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onResponse(String response, int id) {
                Bean_S_Base baseBean = JsonUtils.getModle(response, Bean_S_Base.class);
                switch (baseBean.getCode()) {
                    case 0:
                        for (AccountBookBean bean : books) {
                            bean.setDefault_is_book("1");
                        }
                        // Indexes the list by the position captured at bind time rather than by
                        // the bean that was passed in.
                        books.get(position).setDefault_is_book("0");
                        SpUtils.put(context, "account_book_id", books.get(position).getAccount_book_id());
                        AccountBookAdapter.this.notifyDataSetChanged();
                        ((Activity)context).finish();
                        break;
                    case 101:
                        ToastHelper.startShortToast("您已掉线，请重新登录", context);
                        // Same expired-session handling as deleteBook: the token is emptied, all
                        // activities are finished and the login screen is opened.
                        LoginPreferences.getInstance(context.getApplicationContext()).setBtokenId("");
                        Intent intent = new Intent(context, LoginAty.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        ActivityStack.finishAll();
                        context.startActivity(intent);
                        break;
                    default:
                        Toast.makeText((Activity) context, "" + baseBean.getMsg(), Toast.LENGTH_SHORT).show();
                        break;
                }
            }
        });
    }

    /**
     * Caches one grid cell's views. setHolderContent redraws them for either a book or the add
     * tile and reassigns every click listener, because recycled cells would otherwise keep
     * handlers bound to an earlier book.
     */
    class  AccountBookItemHolder{
        private TextView nameView = null;
        private ImageView deleteView = null;
        private ImageView editView = null;
        private ImageView bookView = null;
        private ImageView chooseView = null;


        public AccountBookItemHolder(View v) {
            if (v != null) {
                nameView = (TextView) v.findViewById(R.id.item_gv_account_name);
                deleteView = (ImageView) v.findViewById(R.id.item_gv_delete);
                editView = (ImageView) v.findViewById(R.id.item_gv_edit);
                bookView = (ImageView) v.findViewById(R.id.item_gv_book);
                chooseView = (ImageView) v.findViewById(R.id.item_choose);
            }
        }

        public void setHolderContent(final AccountBookBean bean, final int p) {
            if (bean == null) {
                // Add tile: only the book image stays, showing the add drawable, and tapping it
                // starts the add screen for result 997.
                bookView.setImageDrawable(context.getResources().getDrawable(R.drawable.img_book_add));
                editView.setVisibility(View.GONE);
                deleteView.setVisibility(View.GONE);
                chooseView.setVisibility(View.GONE);

                nameView.setText("");
                bookView.setOnClickListener(new View.OnClickListener(){

                    @Override
                    public void onClick(View view) {
                        Intent intent = new Intent(context, AddAccountBookAty.class);
                        ((Activity)context).startActivityForResult(intent, 997);
                    }
                });
            } else {
                nameView.setText(bean.getName());
                chooseView.setVisibility(View.GONE);
                // Cover images cycle every three positions: position 0 gets the third image, 1 the
                // first, 2 the second, and 3 starts over with the third.
                switch(p%3) {
                    case 1:
                        bookView.setImageDrawable(context.getResources().getDrawable(R.drawable.img_book_first));
                        break;
                    case 2:
                        bookView.setImageDrawable(context.getResources().getDrawable(R.drawable.img_book_second));
                        break;
                    case 0:
                        bookView.setImageDrawable(context.getResources().getDrawable(R.drawable.img_book_third));
                        break;
                }
                editView.setImageDrawable(context.getResources().getDrawable(R.drawable.img_account_edit));
                deleteView.setImageDrawable(context.getResources().getDrawable(R.drawable.img_delete_bg));

                // Edit mode hides the check mark; otherwise only the book whose default flag is
                // "0" shows it.
                if(showDelete){
                    editView.setVisibility(View.VISIBLE);
                    deleteView.setVisibility(View.VISIBLE);
                    chooseView.setVisibility(View.GONE);
                } else {
                    editView.setVisibility(View.GONE);
                    deleteView.setVisibility(View.GONE);
                    if ("0".equals(bean.getDefault_is_book())) {
                        chooseView.setVisibility(View.VISIBLE);
                    } else {
                        chooseView.setVisibility(View.GONE);
                    }
                }


                editView.setOnClickListener(new View.OnClickListener(){
                    @Override
                    public void onClick(View view) {
                        Intent intent = new Intent(context, EditAccountBookAty.class);
                        // The whole bean is passed as an extra under KEY_EDIT_ACCOUNT, and the
                        // edit screen is started for result 998.
                        intent.putExtra("KEY_EDIT_ACCOUNT", bean);
                        ((Activity)context).startActivityForResult(intent, 998);
                    }
                });
                deleteView.setOnClickListener(new View.OnClickListener(){

                    @Override
                    public void onClick(View view) {
                        // Deletion waits for confirmation in a dialog; only the positive button
                        // calls deleteBook.
                        AlertDialog dialog = new AlertDialog.Builder(context)
                                .setTitle("温馨提示")
                                .setMessage("确认删除？删除后不可恢复！")
                                .setPositiveButton(context.getString(R.string.str_text_dialog_commit), new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                        deleteBook(bean, p);
                                    }
                                })
                                .setNegativeButton(context.getString(R.string.str_text_dialog_cancel), new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();

                                    }
                                })
                                .create();
                        dialog.show();
                    }
                });
                bookView.setOnClickListener(new View.OnClickListener(){

                    @Override
                    public void onClick(View view) {
                        // Tapping a book selects it as the default only outside edit mode.
                        if (!showDelete) {
                            setDefaultBook(bean, p);
                        }
                    }
                });
            }
        }
    }
}
