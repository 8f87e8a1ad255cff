/*
 * Base for RecyclerView adapters whose item view is inflated from a layout looked up by name
 * through ResourceUtil; subclasses supply that name and the holder factory. addData, setData and
 * removeElement change the public data list and then call notifyDataSetChanged, so every row is
 * rebound. getDataSource hands out that same list, so edits made through it show only after the
 * next notify call.
 */
package adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.beldano.sdk.ui.view.recycler.RecyclerItemCallback;
import com.beldano.sdk.util.ResourceUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 列表适配器基类：条目布局按名字加载，数据保存在 data 中。
 */
public abstract class BaseRecyclerAdapter<T, VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH> {
    public Context context;
    /**
     * Starts empty rather than null, so getItemCount returns 0 before any data is set.
     */
    public List<T> data = new ArrayList<>();
    public RecyclerItemCallback<T, VH> recItemClick;

    public BaseRecyclerAdapter(Context context) {
        this.context = context;
    }

    public abstract VH createViewHolder(View itemView);

    public abstract String getLayoutName();

    @Override
    public VH onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(context).inflate(ResourceUtil.getLayoutId(context, getLayoutName()), parent, false);
        return createViewHolder(itemView);
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    // 追加数据
    public void addData(List<T> list) {
        if (list != null) data.addAll(list);
        notifyDataSetChanged();
    }

    // 替换数据
    public void setData(List<T> list) {
        data.clear();
        // setData(null) leaves the list empty and still refreshes, because addData skips a null
        // list but always notifies.
        addData(list);
    }

    // 当前数据（可直接修改）
    public List<T> getDataSource() {
        return data;
    }

    public void removeElement(int position) {
        if (position >= 0 && position < data.size()) {
            data.remove(position);
            notifyDataSetChanged();
        }
    }

    public void setRecItemClick(RecyclerItemCallback<T, VH> recItemClick) {
        this.recItemClick = recItemClick;
    }
}
