package com.beldano.sdk.ui.view.recycler;

/**
 * 列表条目点击回调：position 位置，model 数据，tag 动作类型，holder 条目。
 */
public abstract class RecyclerItemCallback<T, F> {
    public void onItemClick(int position, T model, int tag, F holder) {
    }
}
